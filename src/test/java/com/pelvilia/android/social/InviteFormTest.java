/*
 * Tests of the invite form on InviteActivity, checked through the on-screen text and the
 * invitations the fake backend recorded. One test sends a valid invitation and checks the cleared
 * fields and the JSON received. The other walks through the validation rules and checks that no
 * invite request is ever made. Messages are awaited because they may appear after the click
 * returns.
 */
package com.pelvilia.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvilia.android.R;
import com.pelvilia.android.invite.InviteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFormTest extends SocialTest {

    @Test
    public void formSendsTheInvitationAndClearsTheFields() throws Exception {
        signIn("Ann");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        TextView name = invite.findViewById(R.id.edt_name), email = invite.findViewById(R.id.edt_email_id),
                mobile = invite.findViewById(R.id.edt_mobile_no);
        name.setText("Dan");
        // An address without a top-level domain is refused as invalid.
        email.setText("dan@example");
        invite.findViewById(R.id.btn_send_invite).performClick();
        await(() -> describe(invite).contains("Please enter a valid Email ID."));

        // The surrounding spaces are trimmed before sending, as the stored email shows.
        email.setText(" dan@example.com ");
        mobile.setText("5551234");
        invite.findViewById(R.id.btn_send_invite).performClick();
        await(() -> describe(invite).contains("Invitation Successfully Sent Out."));
        assertEquals("", name.getText().toString() + email.getText() + mobile.getText());
        // Exactly one invite is recorded, so the rejected first attempt sent nothing.
        assertEquals(1, backend.friendRoutes.invites.size());
        JSONObject sent = backend.friendRoutes.invites.get(0);
        assertEquals("Dan dan@example.com 5551234", sent.getString("name") + " " + sent.getString("email") + " " + sent.getString("mobile"));
        JSONObject country = sent.getJSONObject("mobileCountry");
        // The mobile country is never chosen here, so the form's default, India with ISD code 91,
        // is sent.
        assertEquals("91 IN India", country.getInt("isdCode") + " " + country.getString("code") + " " + country.getString("name"));
    }

    @Test
    public void eachFormRuleShowsItsMessageAndSendsNothing() {
        signIn("Ann");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // Each row is name, email, mobile and expected message. Whitespace counts as blank, a
        // 3-digit mobile is invalid, and an email differing from Ann's own only in case is
        // refused.
        String[][] cases = {{"", "", "", "Name, Email ID and Mobile number cannot be blank."},
                {" ", "dan@example.com", "", "Name cannot be blank."}, {"Dan", " ", "", "Email ID cannot be blank."},
                {"Dan", "dan@example.com", "555", "Please enter a valid Mobile Number."},
                {"Dan", "ANN@example.com", "", "Can not invite yourself."}};
        // All three fields are rewritten each round, so no value carries over between cases.
        for (String[] c : cases) {
            ((TextView) invite.findViewById(R.id.edt_name)).setText(c[0]);
            ((TextView) invite.findViewById(R.id.edt_email_id)).setText(c[1]);
            ((TextView) invite.findViewById(R.id.edt_mobile_no)).setText(c[2]);
            invite.findViewById(R.id.btn_send_invite).performClick();
            await(() -> describe(invite).contains(c[3]));
        }
        // No recorded request path contains /invite, so every case was refused before sending.
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/invite")));
    }
}
