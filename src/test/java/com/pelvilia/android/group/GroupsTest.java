/*
 * Robolectric tests of group and friend-picking flows. One flow starts from the friends tab's
 * overflow menu, passes through SelectFriends2Activity and ConfirmGroupActivity, and ends back on
 * the home screen. The others cover a group's details with paged members, edit and delete, and
 * picking friends for a wish. A screen started for a result is built by hand from the queued
 * intent, and its result code and intent are passed back to the caller with receiveResult. The
 * validation test checks the messages and that no group request reaches the backend. Users come
 * from Ui.users, where the first is signed in and is friends with the rest.
 */
package com.pelvilia.android.group;

import static com.pelvilia.android.events.Ui.click;
import static com.pelvilia.android.events.Ui.count;
import static com.pelvilia.android.events.Ui.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Ui;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The group jobs: a new group, a group's details with edit and delete, picking friends. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {

    private static String text(Activity activity, int barViewId) {
        // The bar view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) bar(activity, barViewId)).getText().toString();
    }

    /** Runs the cropper the activity started, as the host would, and hands its result back. */
    private static void crop(Activity activity) {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Skips queued intents until it reaches the cropper's; if none is left,
        // getNextStartedActivity returns null and the getComponent call throws.
        while (!crop.getComponent().getClassName().equals(CropImageActivity.class.getName())) {
            crop = shadowOf(activity).getNextStartedActivity();
        }
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Passes back the result the cropper holds after setup, so the activity gets the picture
        // as the cropper would return it.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Runs the screen the caller started for a result, as the host would, once its friends are listed. */
    private static SelectFriends2Activity picker(Activity caller, int friends) {
        // peekNextStartedActivity leaves the intent queued, so the caller can still take it with
        // getNextStartedActivity when handing the result back.
        SelectFriends2Activity select = Robolectric.buildActivity(SelectFriends2Activity.class,
                shadowOf(caller).peekNextStartedActivity()).setup().get();
        // friends is the number of rows the picker must list before it is returned.
        await(() -> count(select.findViewById(R.id.rv_friends)) == friends);
        return select;
    }

    @Test
    public void newGroupWithCameraPictureIsCreated() {
        // Ann's three friends make three picker rows.
        Ui.users(backend, "Ann", "Bob", "Cat", "Dan");
        BottomNavActivity home = tab(R.id.fl_friend);
        click(bar(home, R.id.img_more_vert_black));
        Ui.menu(R.id.action_new_group);
        SelectFriends2Activity select = picker(home, 3);
        RecyclerView friends = select.findViewById(R.id.rv_friends);
        // The search "bo" narrows the list to Bob alone; clearing it brings back all three rows,
        // and row 2 is Dan, as the confirm screen then shows.
        type(select, R.id.edt_search, "bo");
        await(() -> count(friends) == 1);
        tapRow(friends, 0);
        type(select, R.id.edt_search, "");
        await(() -> count(friends) == 3);
        tapRow(friends, 2);
        assertEquals("2", text(select, R.id.txt_member_count));
        click(bar(select, R.id.img_done));

        ConfirmGroupActivity confirm = next(select);
        assertTrue(describe(confirm).matches("(?=.*Bob)(?=.*Dan).*"));
        // Granting the camera lets the icon tap offer the camera option instead of the permission
        // message seen in the rules test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(confirm.findViewById(R.id.img_group_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera));
        crop(confirm);
        type(confirm, R.id.edt_group_name, "Climbers");
        click(bar(confirm, R.id.img_done));
        await(() -> "New Group created.".equals(ShadowToast.getTextOfLatestToast()));
        BottomNavActivity after = next(confirm);
        await(() -> describe(after).contains("Climbers"));
        // the upload, and its copy as the group's picture
        assertEquals(2, backend.images.size());
    }

    @Test
    public void groupDetailsPageMembersAndItsMenuEditsAndDeletes() {
        // Ann plus twelve friends; the friends tab pages at ten rows, so its count stays 10
        // throughout.
        String[] names = {"Ann", "F11", "F12", "F13", "F14", "F15", "F16", "F17", "F18", "F19", "F20", "F21", "F22"};
        Backend.User[] u = Ui.users(backend, names);
        List<Friend> members = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            members.add(new Friend(u[i].id, names[i], "", ""));
        }
        boolean[] made = {false};
        // The group is created through the app's own request while Ann is signed in; its id is
        // empty because the backend assigns it.
        ApiRequests2.createGroup(host(), new com.pelvilia.android.friends.Group("", "Team", "", members),
                (code, g, message) -> made[0] = true);
        await(() -> made[0]);

        BottomNavActivity home = tab(R.id.fl_friend);
        await(() -> count(home.findViewById(R.id.rv_friends)) == 10);
        // Row 0 of the friends tab is the group, since tapping it opens the group details.
        tapRow(home.findViewById(R.id.rv_friends), 0);
        MyGroupDetailsActivity details = next(home);
        RecyclerView rows = details.findViewById(R.id.rv_group_members);
        await(() -> count(rows) == 10);
        rows.scrollToPosition(9);
        // The members list shows ten rows and loads the other two on scrolling to row 9.
        await(() -> count(rows) == 12);
        rows.scrollToPosition(0);
        tapRow(rows, 0);
        Intent wishes = shadowOf(details).getNextStartedActivity();
        // Tapping the first member opens that member's wishes, with the user parcel naming F11.
        assertEquals("F11", ((UserProfile) wishes.getParcelableExtra("STR_USER_PARCEL")).getName());

        // edit: the members come picked; one is unpicked
        click(bar(details, R.id.img_more_vert_black));
        Ui.menu(R.id.action_edit_group);
        SelectFriends2Activity select = next(details);
        await(() -> count(select.findViewById(R.id.rv_friends)) == 10);
        // Editing opens the picker with all twelve members already picked; tapping row 0 unpicks
        // F11, leaving 11.
        assertEquals("12", text(select, R.id.txt_member_count));
        tapRow(select.findViewById(R.id.rv_friends), 0);
        assertEquals("11", text(select, R.id.txt_member_count));
        click(bar(select, R.id.img_done));
        ConfirmGroupActivity confirm = next(select);
        assertTrue(describe(confirm).contains("Team"));
        click(bar(confirm, R.id.img_done));
        await(() -> "Group Edited.".equals(ShadowToast.getTextOfLatestToast()));
        BottomNavActivity after = next(confirm);
        await(() -> count(after.findViewById(R.id.rv_friends)) == 10);
        tapRow(after.findViewById(R.id.rv_friends), 0);
        MyGroupDetailsActivity edited = next(after);
        RecyclerView rows2 = edited.findViewById(R.id.rv_group_members);
        await(() -> count(rows2) == 10);
        rows2.scrollToPosition(9);
        // After the edit the group has eleven members and F11 is gone.
        await(() -> count(rows2) == 11 && !describe(edited).contains("F11"));

        click(bar(edited, R.id.img_more_vert_black));
        Ui.menu(R.id.action_delete_group);
        await(() -> "Group Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper clock by 100 ms so that a step posted with a delay after the
        // toast runs before next reads the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BottomNavActivity last = next(edited);
        // The group's row is gone from the friends tab.
        await(() -> count(last.findViewById(R.id.rv_friends)) == 10 && !describe(last).contains("Team"));
    }

    @Test
    public void friendsPickedForAWishGoBackAndComeBackPicked() {
        Ui.users(backend, "Ann", "Bob", "Cat", "Dan");
        // The wish screen is built directly for a new Wish, with BottomNavActivity as caller.
        AddWishActivity add = Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(RuntimeEnvironment.getApplication(), "BottomNavActivity", "", new Wish())).setup().get();
        click(add.findViewById(R.id.switch_friend));
        SelectFriends2Activity select = picker(add, 3);
        // Rows 0 and 2 pick Bob and Dan.
        tapRow(select.findViewById(R.id.rv_friends), 0);
        tapRow(select.findViewById(R.id.rv_friends), 2);
        click(bar(select, R.id.img_done));
        // getNextStartedActivity takes the intent that picker only peeked, and the picker's result
        // is delivered for it.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertTrue(describe(add).contains("2 Friends selected"));

        // they come back picked; Bob is unpicked, Cat picked
        click(add.findViewById(R.id.btn_friend_edit));
        SelectFriends2Activity again = picker(add, 3);
        // The adapter's current list is read directly to check each row's selected flag.
        List<Friend> rows = ((FriendAdapter) ((RecyclerView) again.findViewById(R.id.rv_friends)).getAdapter()).getCurrentList();
        assertTrue(rows.get(0).isSelected() && !rows.get(1).isSelected() && rows.get(2).isSelected());
        assertEquals("2", text(again, R.id.txt_member_count));
        tapRow(again.findViewById(R.id.rv_friends), 0);
        tapRow(again.findViewById(R.id.rv_friends), 1);
        click(bar(again, R.id.img_done));
        List<Friend> picked = shadowOf(again).getResultIntent().getParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL");
        // Dan, kept from the first pick, comes before Cat, picked in this session.
        assertEquals("Dan Cat", picked.get(0).getName() + " " + picked.get(1).getName());
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), shadowOf(again).getResultCode(),
                shadowOf(again).getResultIntent());
        assertTrue(describe(add).contains("2 Friends selected"));
    }

    @Test
    public void groupRulesSayWhatIsMissingAndSendNothing() {
        Ui.users(backend, "Ann", "Bob", "Cat", "Dan");
        // A friend picker for a wish with nothing passed in refuses done when no friend is picked.
        SelectFriends2Activity one = Robolectric.buildActivity(SelectFriends2Activity.class, SelectFriends2Activity
                .friendSelectIntent(RuntimeEnvironment.getApplication(), "AddWishActivity", new ArrayList<>(), new ArrayList<>())).setup().get();
        click(bar(one, R.id.img_done));
        assertTrue(describe(one).contains("Select atleast 1 friend."));

        // A new-group picker needs at least two friends; with one picked it shows the message and
        // starts nothing.
        SelectFriends2Activity select = Robolectric.buildActivity(SelectFriends2Activity.class, SelectFriends2Activity
                .newGroupIntent(RuntimeEnvironment.getApplication(), "BottomNavActivity", new com.pelvilia.android.friends.Group())).setup().get();
        RecyclerView rows = select.findViewById(R.id.rv_friends);
        await(() -> count(rows) == 3);
        tapRow(rows, 0);
        click(bar(select, R.id.img_done));
        assertTrue(describe(select).contains("Atleast 2 friends needed to create a group."));
        assertTrue(shadowOf(select).peekNextStartedActivity() == null);
        tapRow(rows, 1);
        click(bar(select, R.id.img_done));
        ConfirmGroupActivity confirm = next(select);
        // Without the camera permission granted, the icon tap shows the permissions message.
        click(confirm.findViewById(R.id.img_group_icon));
        assertTrue(describe(confirm).contains("Camera & Gallery Permissions Required"));
        // A single letter with surrounding spaces is rejected as a group name.
        type(confirm, R.id.edt_group_name, " A ");
        click(bar(confirm, R.id.img_done));
        assertTrue(describe(confirm).contains("Invalid Group Name"));
        // No validation step sent a group request to the backend.
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/friend/group")));
    }
}
