package com.pelvilia.android.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Ui;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.wish.FriendsWishListActivity;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The group jobs: a new group, a group's details with edit and delete, picking friends. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {
    private Backend.User ann;

    /** Ann with the friends Bob, Cat and Dan, signed in. */
    private void annWithFriends() {
        ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        for (String name : new String[]{"Bob", "Cat", "Dan"}) {
            backend.befriend(ann.id, backend.addUser(name, name + "@example.com", "secret1", true).id);
        }
        Ui.signIn(backend, ann);
    }

    private static BottomNavActivity friendsTab() {
        BottomNavActivity home = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        home.findViewById(R.id.fl_friend).performClick();
        return home;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View action(Activity activity, int id) {
        return ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
    }

    private static void pick(Activity activity, int menuId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuId));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Runs the cropper the activity started, as the host would, and hands its result back. */
    private static void crop(Activity activity) {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        while (!crop.getComponent().getClassName().equals(CropImageActivity.class.getName())) {
            crop = shadowOf(activity).getNextStartedActivity();
        }
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void newGroupWithCameraPictureIsCreated() {
        annWithFriends();
        BottomNavActivity home = friendsTab();
        click(action(home, R.id.img_more_vert_black));
        pick(home, R.id.action_new_group);
        SelectFriends2Activity select = next(home);
        RecyclerView friends = select.findViewById(R.id.rv_friends);
        await(() -> count(friends) == 3);
        ((EditText) select.findViewById(R.id.edt_search)).setText("bo");
        await(() -> count(friends) == 1);
        Ui.tapRow(friends, 0);
        ((EditText) select.findViewById(R.id.edt_search)).setText("");
        await(() -> count(friends) == 3);
        Ui.tapRow(friends, 2);
        assertEquals("2", ((android.widget.TextView) action(select, R.id.txt_member_count)).getText().toString());
        click(action(select, R.id.img_done));

        ConfirmGroupActivity confirm = next(select);
        assertTrue(describe(confirm), describe(confirm).contains("Bob") && describe(confirm).contains("Dan"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(confirm.findViewById(R.id.img_group_icon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera));
        crop(confirm);
        ((EditText) confirm.findViewById(R.id.edt_group_name)).setText("Climbers");
        click(action(confirm, R.id.img_done));
        await(() -> "New Group created.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requests().contains("PUT /api-prod/friend/group/image"));

        BottomNavActivity after = next(confirm);
        await(() -> describe(after).contains("Climbers"));
        // the upload, and its copy as the group's picture
        assertEquals(2, backend.images.size());
    }

    @Test
    public void groupDetailsPageMembersAndItsMenuEditsAndDeletes() {
        ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        List<Friend> members = new ArrayList<>();
        for (int i = 10; i < 22; i++) {
            Backend.User friend = backend.addUser("F" + i, i + "@example.com", "secret1", true);
            backend.befriend(ann.id, friend.id);
            members.add(new Friend(friend.id, "F" + i, "", ""));
        }
        Ui.signIn(backend, ann);
        boolean[] made = {false};
        ApiRequests2.createGroup(Ui.host(RuntimeEnvironment.getApplication()), new Group("", "Team", "", members),
                (code, g, message) -> made[0] = code == 200);
        await(() -> made[0]);

        BottomNavActivity home = friendsTab();
        RecyclerView list = home.findViewById(R.id.rv_friends);
        await(() -> count(list) == 10);
        Ui.tapRow(list, 0);
        MyGroupDetailsActivity details = next(home);
        RecyclerView rows = details.findViewById(R.id.rv_group_members);
        await(() -> count(rows) == 10);
        rows.scrollToPosition(9);
        await(() -> count(rows) == 12);
        rows.scrollToPosition(0);
        Ui.tapRow(rows, 0);
        Intent wishes = shadowOf(details).getNextStartedActivity();
        assertEquals(FriendsWishListActivity.class.getName(), wishes.getComponent().getClassName());
        assertEquals("F10", ((UserProfile) wishes.getParcelableExtra("STR_USER_PARCEL")).getName());

        // edit: the members come picked; unpicking one keeps eleven
        click(action(details, R.id.img_more_vert_black));
        pick(details, R.id.action_edit_group);
        SelectFriends2Activity select = next(details);
        RecyclerView friends = select.findViewById(R.id.rv_friends);
        await(() -> count(friends) == 10);
        assertEquals("12", ((TextView) action(select, R.id.txt_member_count)).getText().toString());
        Ui.tapRow(friends, 0);
        assertEquals("11", ((TextView) action(select, R.id.txt_member_count)).getText().toString());
        click(action(select, R.id.img_done));
        ConfirmGroupActivity confirm = next(select);
        assertEquals("Team", ((EditText) confirm.findViewById(R.id.edt_group_name)).getText().toString());
        click(action(confirm, R.id.img_done));
        await(() -> "Group Edited.".equals(ShadowToast.getTextOfLatestToast()));
        BottomNavActivity after = next(confirm);
        RecyclerView list2 = after.findViewById(R.id.rv_friends);
        await(() -> count(list2) == 10);
        Ui.tapRow(list2, 0);
        MyGroupDetailsActivity edited = next(after);
        RecyclerView rows2 = edited.findViewById(R.id.rv_group_members);
        await(() -> count(rows2) == 10);
        rows2.scrollToPosition(9);
        await(() -> count(rows2) == 11 && !describe(edited).contains("F10"));

        // delete
        click(action(edited, R.id.img_more_vert_black));
        pick(edited, R.id.action_delete_group);
        await(() -> "Group Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BottomNavActivity last = next(edited);
        RecyclerView list3 = last.findViewById(R.id.rv_friends);
        await(() -> count(list3) == 10);
        assertTrue(!describe(last).contains("Team"));
    }

    /** Runs the friend picker the wish screen started, as the host would, and picks rows. */
    private SelectFriends2Activity picker(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivity();
        SelectFriends2Activity select = Robolectric.buildActivity(SelectFriends2Activity.class, request).setup().get();
        RecyclerView friends = select.findViewById(R.id.rv_friends);
        await(() -> count(friends) == 3);
        return select;
    }

    @Test
    public void friendsPickedForAWishGoBackAndComeBackPicked() {
        annWithFriends();
        AddWishActivity add = Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(RuntimeEnvironment.getApplication(), "BottomNavActivity", "", new Wish())).setup().get();
        click(add.findViewById(R.id.switch_friend));
        Intent request = shadowOf(add).peekNextStartedActivity();
        SelectFriends2Activity select = picker(add);
        assertEquals("Select Friends", ((TextView) action(select, R.id.txt_screen_title)).getText().toString());
        RecyclerView rows = select.findViewById(R.id.rv_friends);
        Ui.tapRow(rows, 0);
        Ui.tapRow(rows, 2);
        click(action(select, R.id.img_done));
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(describe(add), describe(add).contains("2 Friends selected"));

        // the picks come back picked; Bob is unpicked, Cat picked
        click(add.findViewById(R.id.btn_friend_edit));
        request = shadowOf(add).peekNextStartedActivity();
        SelectFriends2Activity again = picker(add);
        FriendAdapter adapter = (FriendAdapter) ((RecyclerView) again.findViewById(R.id.rv_friends)).getAdapter();
        assertTrue(adapter.getCurrentList().get(0).isSelected() && adapter.getCurrentList().get(2).isSelected());
        assertEquals("2", ((TextView) action(again, R.id.txt_member_count)).getText().toString());
        Ui.tapRow(again.findViewById(R.id.rv_friends), 0);
        Ui.tapRow(again.findViewById(R.id.rv_friends), 1);
        click(action(again, R.id.img_done));
        List<Friend> picked = shadowOf(again).getResultIntent().getParcelableArrayListExtra("STR_FRIEND_LIST_PARCEL");
        assertEquals("[Dan, Cat]", picked.stream().map(Friend::getName).collect(java.util.stream.Collectors.toList()).toString());
        shadowOf(add).receiveResult(request, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertTrue(describe(add), describe(add).contains("2 Friends selected"));
    }
}
