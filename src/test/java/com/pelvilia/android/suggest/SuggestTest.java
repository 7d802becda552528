/*
 * Robolectric tests of making suggestions and of the screens that list, filter and show them, run
 * against the AppTest backend. Users come from AddWishTest.signIn, with Ann (users[0]) signed in
 * and Bob (users[1]) as her friend. Suggestions to Ann are made by switching the stored auth token
 * to Bob for the requests and then restoring Ann's token. The made counter numbers the suggestions
 * within one test, so every name is unique and can be searched for on screen.
 */
package com.pelvilia.android.suggest;

import static com.pelvilia.android.wish.add_wish.AddWishTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.AppTest;
import com.pelvilia.android.R;
import com.pelvilia.android.like.LikeDetailsActivity;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.AddWishActivity;
import com.pelvilia.android.wish.add_wish.AddWishTest;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
    /**
     * JUnit creates a new instance for each test, so numbering starts again at Kayak 1 in every
     * test.
     */
    private int made;

    /** The suggestion screen as the app's "new suggestion" menu opens it, filled in and shared
     * with a group. */
    private static CreateSuggestActivity filledIn(Backend.User bob) throws Exception {
        // A group is made with Bob before the screen opens, so the screen has one for pickGroup to
        // choose.
        group("Family", bob);
        CreateSuggestActivity screen = Robolectric.buildActivity(CreateSuggestActivity.class,
                CreateSuggestActivity.newIntent(app(), "BottomNavActivity", new Wish())).setup().get();
        // Category position 2 reaches the server as category id 3, as the first test asserts.
        category(screen, 2);
        type(screen, R.id.edt_wish_name, "Board game");
        type(screen, R.id.edt_des, "Catan, for four");
        pickGroup(screen);
        return screen;
    }

    /** Bob suggests n more things to Ann (his friend); returns their ids, oldest first. */
    private List<String> suggestions(Backend.User[] users, int n) throws Exception {
        // Ann's token is kept so it can be put back afterwards; when this returns, the app is
        // signed in as Ann again.
        String ann = UserPrefs.getAuthToken(app());
        UserPrefs.saveAuthToken(app(), backend.signIn(users[1]));
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // The pre-increment numbers the names across calls, so a later call with n = 1 after
            // twelve gives Kayak 13. Each suggestion is shared with Ann alone, and only its new id
            // is kept.
            ids.add(send(1, "/suggest", new JSONObject().put("name", "Kayak " + ++made).put("description", "Two seats")
                    .put("categoryId", "2").put("imageId", "").put("url", "https://shop.example/kayak")
                    .put("friends", new JSONArray().put(users[0].id))).getString("id"));
        }
        UserPrefs.saveAuthToken(app(), ann);
        return ids;
    }

    private static String started(android.app.Activity from) {
        // Reading the next started intent removes it from the shadow's queue, so successive calls
        // see successive screens.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The first Done is refused because there is no picture. Granting the camera and storage
     * permissions beforehand lets the permission screen pass straight through, and the crop screen
     * is answered without changes before Done is pressed again.
     */
    @Test
    public void createSuggestionNeedsAPictureThenGoesThrough() throws Exception {
        Backend.User[] users = AddWishTest.signIn(backend);
        CreateSuggestActivity screen = filledIn(users[1]);
        pickFriend(screen);
        done(screen);
        await(() -> describe(screen).contains("Please add a picture for the suggestion."));
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.img_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        next(screen); // Dexter's permission screen, which finds them granted
        answer(screen, (CropImageActivity crop) -> { });
        done(screen);
        toast("Suggested Successfully");

        // Bob, the friend it was shared with, receives it. Ann, its author, then reads it back
        // with Bob as its friend, one group and an image stored under the suggestion's id.
        UserPrefs.saveAuthToken(app(), backend.signIn(users[1]));
        JSONObject received = send(0, "/suggest/friend/suggestion", null).getJSONArray("suggest").getJSONObject(0);
        assertEquals("Board game", received.getString("name"));
        assertEquals("3", received.getJSONObject("category").getString("id"));
        UserPrefs.saveAuthToken(app(), backend.signIn(users[0]));
        JSONObject mine = send(0, "/suggest/" + received.getString("id"), null);
        assertEquals(users[1].id, mine.getJSONArray("friends").getJSONObject(0).getString("userId"));
        assertEquals(1, mine.getJSONArray("groups").length());
        assertTrue(backend.images.containsKey(received.getString("id")));
    }

    @Test
    public void aFailedUploadShowsItsMessageAndDoneWorksAgain() throws Exception {
        Backend.User[] users = AddWishTest.signIn(backend);
        CreateSuggestActivity screen = filledIn(users[1]);
        // The picked file is deleted before Done, so the upload cannot read it. A fresh pick
        // followed by Done then succeeds, which shows that the failure left Done usable.
        Uri gone = picture(32);
        pickFromGallery(screen, gone);
        new File(gone.getPath()).delete();
        done(screen);
        awaitShown(screen, "Image File Not Found.......");
        pickFromGallery(screen, picture(32));
        done(screen);
        toast("Suggested Successfully");
    }

    @Test
    public void suggestionDetailsLikeShopAddToWishAndRemove() throws Exception {
        Backend.User[] users = AddWishTest.signIn(backend);
        // startApp runs before the suggestion exists. The details screen is then opened directly
        // with a Wish that carries only the suggestion's id, and the screen loads the rest.
        startApp();
        String id = suggestions(users, 1).get(0);
        SuggestDetailsActivity d = Robolectric.buildActivity(SuggestDetailsActivity.class,
                SuggestDetailsActivity.newIntent(app(), "HomeFragment", new Wish(id, "", ""))).setup().get();
        await(() -> describe(d).contains("Kayak 1") && describe(d).contains("Bob's"));
        // One like shows 1 Like; tapping the count opens the likers screen, which lists Ann.
        d.findViewById(R.id.img_like).performClick();
        await(() -> describe(d).contains("1 Like"));
        d.findViewById(R.id.txt_like_count).performClick();
        LikeDetailsActivity likers = next(d);
        await(() -> describe(likers).contains("Ann"));
        // Shop Now opens the suggestion's url as the intent data. The picture in the action bar
        // opens a dialog that shows the profile picture.
        d.findViewById(R.id.btn_shop_now).performClick();
        assertEquals("https://shop.example/kayak", shadowOf(d).getNextStartedActivity().getDataString());
        bar(d, R.id.img_action_profile_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_profile_pic).isShown());

        // Add to wish opens the wish screen with the suggestion's name filled in. The saved wish
        // keeps the suggestion's id as its sourceSuggestId.
        d.findViewById(R.id.btn_add_wish).performClick();
        AddWishActivity add = next(d);
        assertEquals("Kayak 1", text(add, R.id.edt_wish_name));
        category(add, 0);
        done(add);
        toast("Wish Added Successfully");
        assertEquals(id, newestWish().getString("sourceSuggestId"));

        // Removing the suggestion through the action bar menu closes the screen, and afterwards
        // the total of Ann's received suggestions is 0.
        menu(bar(d, R.id.img_more_vert_black), R.id.action_remove_suggest);
        await(d::isFinishing);
        assertEquals("Suggestion is removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, send(0, "/suggest/friend/suggestion", null).getInt("total"));
    }

    @Test
    public void suggestionListPagesAndOpensDetails() throws Exception {
        Backend.User[] users = AddWishTest.signIn(backend);
        // Twelve suggestions make one page of ten plus two more. Scrolling to row 9, the last row
        // of the first page, loads the rest.
        List<String> ids = suggestions(users, 12);
        SuggestListActivity list = Robolectric.buildActivity(SuggestListActivity.class,
                new Intent(app(), SuggestListActivity.class).putExtra("from_activity", "HomeFragment")).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_suggestions);
        await(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(0);
        // The list is newest first, so row 0 is the last id made, ids.get(11). Its details screen
        // receives it as the STR_WISH_PARCEL extra.
        tapRow(rows, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SuggestDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ids.get(11), ((Wish) open.getParcelableExtra("STR_WISH_PARCEL")).getId());
    }

    @Test
    public void suggestionsAndInspirationsTabsFilterRefreshPageAndOpen() throws Exception {
        Backend.User[] users = AddWishTest.signIn(backend);
        startApp();
        suggestions(users, 12);
        InspireSuggestListActivity screen = Robolectric.buildActivity(InspireSuggestListActivity.class,
                InspireSuggestListActivity.createIntent(app(), "HomeFragment")).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_suggestions);
        RecyclerView products = screen.findViewById(R.id.rv_inspiration);
        // Both tabs load together: ten suggestions on the first page and five products.
        await(() -> rows.getAdapter().getItemCount() == 10 && products.getAdapter().getItemCount() == 5);
        rows.scrollToPosition(9);
        await(() -> rows.getAdapter().getItemCount() == 12);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // Tab 1 shows the products and hides the suggestions. Tab 0 is selected again before the
        // filter is used.
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(products.isShown() && !rows.isShown());
        tabs.selectTab(tabs.getTabAt(0));

        assertEquals("[All, Donate, Experiences, Gifts]", filter(screen, 3)); // the stored categories
        // Position 3, Gifts, leaves no suggestion and three products. The button then shows Gifts,
        // and position 0, All, clears the filter.
        await(() -> describe(screen).contains("No suggestions yet") && products.getAdapter().getItemCount() == 3);
        assertEquals("Gifts", text(screen, R.id.btn_filter));
        filter(screen, 0);

        suggestions(users, 1);
        // The pull gesture itself is skipped: the private mListener field of SwipeRefreshLayout is
        // read by reflection and its onRefresh is called directly. The refresh starts again at a
        // page of ten, and the new Kayak 13 is among those rows.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(screen.findViewById(R.id.swipe_refresh))).onRefresh();
        await(() -> rows.getAdapter().getItemCount() == 10 && describe(screen).contains("Kayak 13"));

        // Row 0, the heart and the plus each start a different screen; each one is read off the
        // queue in turn.
        tapRow(rows, 0);
        assertEquals(SuggestDetailsActivity.class.getName(), started(screen));
        screen.findViewById(R.id.img_heart).performClick();
        assertEquals(AddWishActivity.class.getName(), started(screen));
        screen.findViewById(R.id.img_plus).performClick();
        assertEquals(SearchActivity.class.getName(), started(screen));
    }

    /** Picks an entry of the category filter; returns the entries it offered. */
    private static String filter(InspireSuggestListActivity screen, int which) {
        // The entries are read from the dialog's adapter before the pick, and List.toString joins
        // them in brackets with commas.
        screen.findViewById(R.id.btn_filter).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add(items.getAdapter().getItem(i));
        }
        // performItemClick needs a row view; getView builds a fresh one for the position, and the
        // position is also passed as the id.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        return names.toString();
    }
}
