/*
 * Tests of the invite screen's contacts tab read from a content provider under the contacts
 * authority, backed by an in-memory SQLite database with three contacts. openContactsPage signs
 * in, registers the provider, opens InviteActivity and selects tab 1. One test grants
 * READ_CONTACTS first and expects the list straight away. The other starts without it, answers the
 * permission request screen, and then expects the list. inviteRow taps a row's invite button and
 * returns the recipients of the mail intent it started.
 */
package com.pelvilia.android.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.R;
import com.pelvilia.android.invite.InviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest extends SocialTest {

    /** The device's contacts: a provider under ContactsContract's authority over three tables. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory database that onCreate creates and fills; it is gone with the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns follow the contacts contract's names: data1 holds the address or number and
            // data2 its type.
            db.execSQL("create table contacts (_id integer, display_name text, photo_uri text, has_phone_number integer)");
            db.execSQL("create table emails (contact_id integer, data1 text, data2 integer)");
            db.execSQL("create table phones (contact_id integer, data1 text, data2 integer)");
            // Ids 1 and 11 let a test confirm that contact 1's rows do not pick up contact 11's
            // email.
            contact(1, "Ann Lee", "ann.lee@example.com");
            contact(2, "Ben Ray", "ben@example.com");
            contact(11, "Kim Ito", "kim@example.com");
            return true;
        }

        /**
         * Each contact gets one email of type 1 and has_phone_number 0, with no phone rows.
         */
        private void contact(int id, String name, String email) {
            db.execSQL("insert into contacts values (?, ?, null, 0)", new Object[]{id, name});
            db.execSQL("insert into emails values (?, ?, 1)", new Object[]{id, email});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI's last segment is the table name, so the contacts, data/emails and
            // data/phones URIs read the three tables; grouping is not supported.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sort);
        }

        // read-only, as the app uses it
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private InviteActivity openContactsPage() {
        signIn("Zoe");
        // The provider is registered before the activity is built, so the contacts load finds it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ((TabLayout) invite.findViewById(R.id.tab_layout)).getTabAt(1).select();
        return invite;
    }

    private static String[] inviteRow(Activity activity, RecyclerView list, int position) {
        // The holder at that position must already be laid out, or this throws; callers wait for
        // it first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_invite).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries no address; the recipients travel in EXTRA_EMAIL.
        assertEquals("mailto:", mail.getDataString());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    @Test
    public void grantedContactsListOnOpenFilterAndInviteByEmail() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteActivity invite = openContactsPage();
        RecyclerView list = invite.findViewById(R.id.rv_contacts);
        // All three contacts are listed once the adapter is set.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, invite.findViewById(R.id.ll_contacts_not_granted).getVisibility());
        ((SearchView) invite.findViewById(R.id.search_view)).setQuery("Ray", false);
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertArrayEquals(new String[]{"ben@example.com"}, inviteRow(invite, list, 0));
    }

    @Test
    public void withoutPermissionAskThenLoadAndAddressOnlyThatContact() {
        InviteActivity invite = openContactsPage();
        // Without the permission the not-granted panel shows and the search bar is hidden.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_contacts_not_granted).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.ll_search).getVisibility());
        invite.findViewById(R.id.ll_contacts_not_granted).performClick();
        // the host asks the user, who allows it
        Activity asking = next(invite);
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked);
        // The permission is granted in the shadow application before the result is delivered with
        // the request's own code, so the check that follows succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = invite.findViewById(R.id.rv_contacts);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_search).getVisibility());
        // contact 1 is Ann Lee; contact 11's address is not hers
        assertArrayEquals(new String[]{"ann.lee@example.com"}, inviteRow(invite, list, 0));
    }
}
