package com.pelvilia.android.suggest;

import static com.pelvilia.android.wish.add_wish.AddWishTest.answer;
import static com.pelvilia.android.wish.add_wish.AddWishTest.app;
import static com.pelvilia.android.wish.add_wish.AddWishTest.awaitShown;
import static com.pelvilia.android.wish.add_wish.AddWishTest.bar;
import static com.pelvilia.android.wish.add_wish.AddWishTest.nextParceled;
import static com.pelvilia.android.wish.add_wish.AddWishTest.pickFriend;
import static com.pelvilia.android.wish.add_wish.AddWishTest.pickFromGallery;
import static com.pelvilia.android.wish.add_wish.AddWishTest.picture;
import static com.pelvilia.android.wish.add_wish.AddWishTest.send;
import static com.pelvilia.android.wish.add_wish.AddWishTest.signIn;
import static com.pelvilia.android.wish.add_wish.AddWishTest.startApp;
import static com.pelvilia.android.wish.add_wish.AddWishTest.tap;
import static com.pelvilia.android.wish.add_wish.AddWishTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.R;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.SelectGroupActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Making suggestions, and the screens that list and show them. */
@RunWith(RobolectricTestRunner.class)
public class SuggestTest extends AppTest {

    /** The suggestion screen as the app's menu opens it, filled in and shared with a group. */
    private CreateSuggestActivity filledIn(Backend.User bob) throws Exception {
        send(1, "/friend/group", new JSONObject().put("name", "Family").put("friends", new JSONArray().put(bob.id)));
        CreateSuggestActivity screen = Robolectric.buildActivity(CreateSuggestActivity.class,
                CreateSuggestActivity.newIntent(app(), "BottomNavActivity", new Wish())).setup().get();
        RecyclerView types = screen.findViewById(R.id.rv_wish_type);
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0);
        tap(types, 2);
        ((EditText) screen.findViewById(R.id.edt_wish_name)).setText("Board game");
        ((EditText) screen.findViewById(R.id.edt_des)).setText("Catan, for four");
        screen.findViewById(R.id.switch_group).performClick();
        answer(screen, (SelectGroupActivity groups) -> {
            RecyclerView list = groups.findViewById(R.id.rv_groups);
            await(() -> list.getAdapter().getItemCount() == 1);
            tap(list, 0);
            bar(groups, R.id.img_done).performClick();
        });
        assertEquals("1 Group selected", text(screen, R.id.txt_group_count));
        return screen;
    }

    @Test
    public void createSuggestionNeedsAPictureThenGoesThrough() throws Exception {
        Backend.User[] users = signIn(backend);
        CreateSuggestActivity screen = filledIn(users[1]);
        pickFriend(screen);
        bar(screen, R.id.img_done).performClick();
        await(() -> describe(screen).contains("Please add a picture for the suggestion."));
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.img_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        next(screen); // Dexter's permission screen
        answer(screen, (CropImageActivity crop) -> { });
        bar(screen, R.id.img_done).performClick();
        await(() -> "Suggested Successfully".equals(ShadowToast.getTextOfLatestToast()));

        UserPrefs.saveAuthToken(app(), backend.signIn(users[1]));
        JSONObject received = send(0, "/suggest/friend/suggestion", null).getJSONArray("suggest").getJSONObject(0);
        assertEquals("Board game", received.getString("name"));
        assertEquals("3", received.getJSONObject("category").getString("id"));
        UserPrefs.saveAuthToken(app(), backend.signIn(users[0]));
        JSONObject mine = send(0, "/suggest/" + received.getString("id"), null);
        assertEquals(users[1].id, mine.getJSONArray("friends").getJSONObject(0).getString("userId")); // friends[] by user id
        assertEquals(1, mine.getJSONArray("groups").length());
    }

    @Test
    public void aFailedUploadShowsItsMessageAndDoneWorksAgain() throws Exception {
        Backend.User[] users = signIn(backend);
        CreateSuggestActivity screen = filledIn(users[1]);
        android.net.Uri gone = picture(32);
        pickFromGallery(screen, gone);
        new java.io.File(gone.getPath()).delete();
        bar(screen, R.id.img_done).performClick();
        awaitShown(screen, "Image File Not Found.......");
        pickFromGallery(screen, picture(32));
        bar(screen, R.id.img_done).performClick();
        await(() -> "Suggested Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    private int made;

    /** Bob suggests n more things to Ann (his friend); returns their ids, oldest first. */
    private java.util.List<String> suggestions(Backend.User[] users, int n) throws Exception {
        String ann = UserPrefs.getAuthToken(app());
        UserPrefs.saveAuthToken(app(), backend.signIn(users[1]));
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 1; i <= n; i++) {
            ids.add(send(1, "/suggest", new JSONObject().put("name", "Kayak " + ++made).put("description", "Two seats")
                    .put("categoryId", "2").put("imageId", "").put("url", "https://shop.example/kayak")
                    .put("friends", new JSONArray().put(users[0].id))).getString("id"));
        }
        UserPrefs.saveAuthToken(app(), ann);
        return ids;
    }

    @Test
    public void suggestionDetailsLikeShopAddToWishAndRemove() throws Exception {
        Backend.User[] users = signIn(backend);
        startApp();
        String id = suggestions(users, 1).get(0);
        SuggestDetailsActivity d = Robolectric.buildActivity(SuggestDetailsActivity.class,
                SuggestDetailsActivity.newIntent(app(), "HomeFragment", new Wish(id, "", ""))).setup().get();
        await(() -> describe(d).contains("Kayak 1") && describe(d).contains("Bob's"));
        d.findViewById(R.id.img_like).performClick();
        await(() -> describe(d).contains("1 Like"));
        d.findViewById(R.id.txt_like_count).performClick();
        com.pelvilia.android.like.LikeDetailsActivity likers = next(d);
        await(() -> describe(likers).contains("Ann"));

        d.findViewById(R.id.btn_shop_now).performClick();
        assertEquals("https://shop.example/kayak", shadowOf(d).getNextStartedActivity().getDataString());
        bar(d, R.id.img_action_profile_pic).performClick();
        assertEquals(true, ShadowDialog.getLatestDialog().findViewById(R.id.img_profile_pic).isShown());

        d.findViewById(R.id.btn_add_wish).performClick();
        com.pelvilia.android.wish.add_wish.AddWishActivity add = nextParceled(d);
        assertEquals("Kayak 1", text(add, R.id.edt_wish_name));
        RecyclerView types = add.findViewById(R.id.rv_wish_type);
        await(() -> !add.findViewById(R.id.progress_circular).isShown() && types.getAdapter() != null);
        tap(types, 0);
        bar(add, R.id.img_done).performClick();
        await(() -> "Wish Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject wish = send(0, "/wish", null).getJSONArray("wishes").getJSONObject(0);
        assertEquals(id, send(0, "/wish/" + wish.getString("id"), null).getString("sourceSuggestId"));

        bar(d, R.id.img_more_vert_black).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove_suggest));
        await(d::isFinishing);
        assertEquals("Suggestion is removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, send(0, "/suggest/friend/suggestion", null).getInt("total"));
    }

    @Test
    public void suggestionListPagesAndOpensDetails() throws Exception {
        Backend.User[] users = signIn(backend);
        java.util.List<String> ids = suggestions(users, 12);
        SuggestListActivity list = Robolectric.buildActivity(SuggestListActivity.class,
                new android.content.Intent(app(), SuggestListActivity.class).putExtra("from_activity", "HomeFragment")).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_suggestions);
        await(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(0);
        tap(rows, 0);
        android.content.Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SuggestDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ids.get(11), ((Wish) open.getParcelableExtra("STR_WISH_PARCEL")).getId());
    }

    @Test
    public void suggestionsAndInspirationsTabsFilterRefreshPageAndOpen() throws Exception {
        Backend.User[] users = signIn(backend);
        startApp();
        suggestions(users, 12);
        InspireSuggestListActivity screen = Robolectric.buildActivity(InspireSuggestListActivity.class,
                InspireSuggestListActivity.createIntent(app(), "HomeFragment")).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_suggestions);
        RecyclerView products = screen.findViewById(R.id.rv_inspiration);
        await(() -> rows.getAdapter().getItemCount() == 10 && products.getAdapter().getItemCount() == 5);
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() == 12);

        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals(true, products.isShown() && !rows.isShown());
        tabs.selectTab(tabs.getTabAt(0));

        assertEquals("[All, Charity, Experiences, Gifts]", filter(screen, 3)); // the stored categories
        await(() -> describe(screen).contains("No suggestions yet") && products.getAdapter().getItemCount() == 3);
        assertEquals("Gifts", text(screen, R.id.btn_filter));
        filter(screen, 0);

        suggestions(users, 1);
        java.lang.reflect.Field pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(screen.findViewById(R.id.swipe_refresh))).onRefresh();
        await(() -> rows.getAdapter().getItemCount() == 10 && describe(screen).contains("Kayak 13"));

        tap(rows, 0);
        assertEquals(SuggestDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.img_heart).performClick();
        assertEquals(com.pelvilia.android.wish.add_wish.AddWishActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.img_plus).performClick();
        assertEquals(com.pelvilia.android.search.SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks an entry of the category filter; returns the entries it offered. */
    private static String filter(InspireSuggestListActivity screen, int which) {
        screen.findViewById(R.id.btn_filter).performClick();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        java.util.List<Object> names = new java.util.ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add(items.getAdapter().getItem(i));
        }
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        return names.toString();
    }
}
