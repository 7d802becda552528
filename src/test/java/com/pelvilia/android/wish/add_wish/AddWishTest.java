/*
 * Drives the add-wish and edit-wish screens under Robolectric, then checks what the backend stored
 * after the done tap. Each test builds a screen, fills its fields and works the pickers through
 * the static helpers below. The core helper is answer: it builds the activity that the screen
 * started for a result, lets a callback work it, waits for it to finish and hands its result back
 * to the caller. Most tests call signIn first, because the sharing test shows that a signed-out
 * user is sent to log in.
 */
package com.pelvilia.android.wish.add_wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.SplashScreenActivity;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.WishCategoryStore;
import com.pelvilia.android.events.AddEventActivity;
import com.pelvilia.android.group.SelectFriends2Activity;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.WishDetailsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Adding and editing wishes with pictures, sharing into the app, and the event and group
 * pickers. The static helpers serve the suggestion tests too. */
@RunWith(RobolectricTestRunner.class)
public class AddWishTest extends AppTest {
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs Ann in (token and the profile the app stores at sign-in); Bob is her friend. */
    public static Backend.User[] signIn(Backend backend) {
        // Both users get the same password and the same last argument. Only the first one is
        // signed in; the second exists to be a friend, a group member and the owner of a wish to
        // copy.
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        // Calls the two-argument signIn, so index 0 of the returned array is the signed-in user
        // and index 1 is the friend. The tests rely on this order, for example users[1] as the
        // group member.
        signIn(backend, ann);
        return new Backend.User[]{ann, bob};
    }

    /** The app's start (splash), which loads the picture addresses and the categories. */
    public static void startApp() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Setup can return before both stores are filled, so the wait checks both: a non-null
        // first large-picture address and a non-empty category list.
        await(() -> ImageUrlStore.getWishPicUrls("key_large_suffix")[0] != null
                && !WishCategoryStore.getWishCategories(app()).isEmpty());
    }

    /** The details of the user's newest wish, as stored. */
    public static JSONObject newestWish() throws Exception {
        // Makes two requests: the first lists the user's wishes and takes the id at index 0 as the
        // newest, the second fetches that wish's full record. This only holds if the list comes
        // back newest first.
        return send(0, "/wish/" + send(0, "/wish", null).getJSONArray("wishes").getJSONObject(0).getString("id"), null);
    }

    /** Waits for the categories and taps one. */
    public static void category(Activity screen, int position) {
        RecyclerView types = screen.findViewById(R.id.rv_wish_type);
        // The adapter can still be null, or empty, while the spinner shows, and tapRow needs a row
        // at that position. So the wait checks the spinner, the adapter and the item count.
        await(() -> !screen.findViewById(R.id.progress_circular).isShown() && types.getAdapter() != null
                && types.getAdapter().getItemCount() > 0);
        tapRow(types, position);
    }

    public static void done(Activity a) {
        // The done check mark is reached through the toolbar via bar, and the cast throws
        // ClassCastException for an activity that is not an AppCompatActivity.
        bar((AppCompatActivity) a, R.id.img_done).performClick();
    }

    public static String text(Activity a, int id) {
        // EditText fields work here because they extend TextView; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen holds the copied item's downloaded picture (the Uri that it uploads
     * on done) and its progress is gone. The categories can hide the progress before the
     * download ends, so the progress alone does not tell. */
    private void downloaded(AddWishActivity screen) throws Exception {
        // Reads the private field by reflection, so renaming it in the activity makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field picture = AddWishActivity.class.getDeclaredField("imageUri");
        picture.setAccessible(true);
        await(() -> {
            try {
                return picture.get(screen) != null
                        && screen.findViewById(R.id.progress_circular).getVisibility() == View.GONE;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so an access failure is rethrown as
                // an AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        });
    }

    public static void toast(String text) {
        // Only the latest toast is compared. If an earlier toast had the same text, this cannot
        // tell the two apart.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an item of the popup menu that the view opens. */
    public static void menu(View opener, int item) {
        opener.performClick();
        // Robolectric records the last popup shown, so the click must open the menu first. The
        // item listener is then called directly rather than by tapping a view.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Waits for a text on the screen, looking after every main-thread task, so a snackbar that
     * comes and goes while a loader turns (and the clock runs) is still seen. */
    public static void awaitShown(Activity screen, String text) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time. The failure message includes the
        // screen's text to show what was there instead.
        long end = System.currentTimeMillis() + 10_000;
        while (!describe(screen).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not shown: " + text + " in " + describe(screen));
            }
            // Runs one queued main-looper task at a time and checks the screen after each one.
            // Draining the whole queue could show and dismiss a snackbar between two checks. When
            // the queue is empty, it sleeps 5 ms so background work can post more tasks.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
    }

    /** A JPEG of noise, side x side pixels. */
    public static Uri picture(int side) throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        int[] pixels = new int[side * side];
        // The fixed seed 7 makes the image identical on every run. Noise compresses poorly as
        // JPEG, so a 1600-pixel side gives a file over 1 MB, as the first test asserts.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing with 0xff000000 makes each pixel fully opaque; nextInt(0xffffff) gives colour
            // values from 0 to 0xfffffe.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the screen that the activity started for a result, as the host would, and hands its
     * result back. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> void answer(Activity from, Consumer<T> use) {
        // Takes the oldest pending start-for-result, so calls must follow the order in which the
        // screen started activities.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        try {
            // Builds the class named in the intent's component with that same intent, so the
            // picker sees the extras the caller put in.
            T screen = Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()),
                    started.intent).setup().get();
            use.accept(screen);
            // The callback's actions, or the screen itself, must call finish. receiveResult then
            // matches the intent to its request code and delivers the result code and data to the
            // caller.
            await(screen::isFinishing);
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a picture in the gallery (the host's picker) and crops it (the cropper stand-in). */
    public static void pickFromGallery(Activity screen, Uri picture) {
        screen.findViewById(R.id.img_camera).performClick();
        // The camera icon opens a dialog, and its gallery row must start an ACTION_OPEN_DOCUMENT
        // request. That request is answered with the picture as the result data.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The callback does nothing, so answer just waits for the crop screen to finish on its own
        // after setup, then passes back whatever result it set.
        answer(screen, (CropImageActivity crop) -> { });
    }

    /** Turns on sharing with friends and picks the one friend in the friend picker. */
    public static void pickFriend(Activity screen) {
        // The switch starts the friend picker for a result. The count text afterwards assumes
        // exactly one friend, as the one-argument signIn creates.
        screen.findViewById(R.id.switch_friend).performClick();
        answer(screen, (SelectFriends2Activity friends) -> {
            RecyclerView list = friends.findViewById(R.id.rv_friends);
            // The friend list's adapter can be absent at first, so the null check comes before the
            // count.
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            tapRow(list, 0);
            done(friends);
        });
        assertEquals("1 Friend selected", text(screen, R.id.txt_friend_count));
    }

    /** Turns on sharing with groups and picks the one group in the group picker. */
    public static void pickGroup(Activity screen) {
        // A group must already exist, made for example with group; the count text assumes exactly
        // one.
        screen.findViewById(R.id.switch_group).performClick();
        answer(screen, (SelectGroupActivity groups) -> {
            RecyclerView list = groups.findViewById(R.id.rv_groups);
            await(() -> list.getAdapter().getItemCount() == 1);
            tapRow(list, 0);
            done(groups);
        });
        assertEquals("1 Group selected", text(screen, R.id.txt_group_count));
    }

    public static JSONObject group(String name, Backend.User member) throws Exception {
        // Creates the group straight on the backend with the given user as its only member, and
        // returns the stored JSON with its id.
        return send(1, "/friend/group", new JSONObject().put("name", name).put("friends", new JSONArray().put(member.id)));
    }

    private JSONObject event(String name, String date) throws Exception {
        // Uses the first event type in the backend data. The first date field is the day, as the
        // picker test writes 10 to 21 there.
        return send(1, "/event", new JSONObject().put("name", name).put("description", "").put("eventDate", date)
                .put("eventTypeId", backend.data.getJSONArray("eventTypes").getJSONObject(0).getString("id")));
    }

    /** The add-wish screen as the home screen's "Add Wish" opens it. */
    private static AddWishActivity newWish() {
        // A null item and an empty category give a new wish. A draft kept from an earlier screen
        // can still fill it, as the draft test shows.
        return Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(app(), "BottomNavActivity", "", null)).setup().get();
    }

    private static JSONObject wish(String name, boolean allFriends) throws Exception {
        // allFriends true shares with all friends and is not private; false makes the wish
        // private. The description is the name plus " in blue", which details waits for.
        return send(1, "/wish", new JSONObject().put("name", name).put("description", name + " in blue")
                .put("wishCategoryId", "2").put("isPrivate", !allFriends).put("isWishSharedWithAllFriends", allFriends));
    }

    private static WishDetailsActivity details(JSONObject wish, String category) throws Exception {
        // Only the id is passed in the Wish; the details come from the backend. The edit test
        // passes STR_MY_WISH and reaches the edit menu, while the copy test passes an empty
        // category.
        WishDetailsActivity d = Robolectric.buildActivity(WishDetailsActivity.class, WishDetailsActivity.createIntent(app(),
                "WishListFragment", category, new Wish(wish.getString("id"), "", ""), false)).setup().get();
        await(() -> describe(d).contains(" in blue"));
        return d;
    }

    @Test
    public void addWishWithPictureFriendGroupAndEvent() throws Exception {
        Backend.User[] users = signIn(backend);
        JSONObject group = group("Family", users[1]);
        // One group and one event exist, so each picker below has exactly one row to tap.
        JSONObject event = event("Birthday", "01/01/2099 10:00");
        AddWishActivity screen = newWish();
        category(screen, 1);
        type(screen, R.id.edt_wish_name, "Red bike");
        type(screen, R.id.edt_des, "A red bike, size M");
        Uri large = picture(1600);
        long size = new File(large.getPath()).length();
        // The file must be over 1 MB before upload, so the later size check shows that the stored
        // image was made smaller.
        assertTrue(size > 1024 * 1024);
        pickFromGallery(screen, large);
        screen.findViewById(R.id.img_share_with_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Who can see your wish ?", ((TextView) info.findViewById(R.id.txt_title)).getText().toString());
        // The share info dialog must list six rows and close from its own close icon before the
        // pickers are used.
        assertEquals(6, ((RecyclerView) info.findViewById(R.id.rv_share_with_info)).getAdapter().getItemCount());
        info.findViewById(R.id.img_close_dialog).performClick();
        pickGroup(screen);
        pickFriend(screen);
        screen.findViewById(R.id.switch_link_with_event).performClick();
        answer(screen, (SelectEventActivity events) -> {
            RecyclerView list = events.findViewById(R.id.rv_my_events);
            await(() -> list.getAdapter().getItemCount() == 1);
            tapRow(list, 0);
            done(events);
        });
        assertEquals("1 Event", text(screen, R.id.txt_events_count));

        // Group, friend and event are all chosen before done, so one save can be checked for every
        // link.
        done(screen);
        toast("Wish Added Successfully");
        JSONObject stored = newestWish();
        assertEquals("Red bike", stored.getString("name"));
        assertEquals(group.getString("id"), stored.getJSONArray("groups").getJSONObject(0).getString("id"));
        assertEquals(users[1].id, stored.getJSONArray("friends").getJSONObject(0).getString("userId"));
        assertEquals(event.getString("id"), stored.getJSONArray("events").getJSONObject(0).getString("id"));
        assertTrue(backend.images.get(stored.getString("id")).length < size); // compressed
        // After saving, the screen moves on to the home screen, where the new wish must be listed.
        BottomNavActivity home = next(screen);
        await(() -> describe(home).contains("Red bike"));
    }

    @Test
    public void missingPictureOrNameShowsItsHintAndSendsNothing() throws Exception {
        signIn(backend);
        AddWishActivity screen = newWish();
        category(screen, 0);
        type(screen, R.id.edt_wish_name, "Lamp");
        type(screen, R.id.edt_des, "A desk lamp");
        // Name and description are filled, so the first done can only fail on the missing picture.
        done(screen);
        await(() -> describe(screen).contains("Please add a picture for the wish."));
        pickFromGallery(screen, picture(32));
        // A single space must count as no title once the picture is there.
        type(screen, R.id.edt_wish_name, " ");
        done(screen);
        await(() -> describe(screen).contains("Please enter the title of your wish."));
        // Neither refused done may reach the backend: no request may touch the image path or start
        // with POST.
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/wish/image") || r.startsWith("POST")));
    }

    @Test
    public void leavingKeepsADraftAndBackClearsIt() {
        signIn(backend);
        ActivityController<AddWishActivity> first = Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(app(), "BottomNavActivity", "", null)).setup();
        type(first.get(), R.id.edt_wish_name, "Tent");
        type(first.get(), R.id.edt_des, "For two");
        // userLeaving runs the leave hook. The next new screen shows the same name and
        // description, so they were kept as a draft.
        first.userLeaving();
        AddWishActivity second = newWish();
        assertEquals("Tent", text(second, R.id.edt_wish_name));
        assertEquals("For two", text(second, R.id.edt_des));
        // Back, unlike leaving, drops the draft, so a third screen opens with an empty name.
        second.onBackPressed();
        assertEquals("", text(newWish(), R.id.edt_wish_name));
    }

    @Test
    public void editWishFromItsDetails() throws Exception {
        signIn(backend);
        // Details and the edit screen need the picture addresses and categories that startApp
        // waits for.
        startApp();
        JSONObject wish = wish("Scarf", false);
        WishDetailsActivity d = details(wish, "STR_MY_WISH");
        menu(bar(d, R.id.img_more_vert_black), R.id.action_edit_wish);
        AddWishActivity edit = next(d);
        assertEquals("Edit Wish", ((TextView) bar(edit, R.id.txt_screen_title)).getText().toString());
        assertEquals("Scarf", text(edit, R.id.edt_wish_name));
        type(edit, R.id.edt_wish_name, "Long scarf");
        // The wish was created private, so the switch must turn it public, and the stored record
        // must then show isPublic true.
        edit.findViewById(R.id.switch_public).performClick();
        done(edit);
        toast("Wish Edited Successfully");
        JSONObject stored = send(0, "/wish/" + wish.getString("id"), null);
        assertEquals("Long scarf", stored.getString("name"));
        assertTrue(stored.getBoolean("isPublic"));
    }

    @Test
    public void addWishCopiedFromAWishAndFromAProduct() throws Exception {
        Backend.User[] users = signIn(backend);
        startApp();
        String ann = UserPrefs.getAuthToken(app());
        // Swaps the stored token to the friend's while the wish is created, then restores it. The
        // first user is then copying someone else's wish.
        UserPrefs.saveAuthToken(app(), backend.signIn(users[1]));
        JSONObject bobs = wish("Kite", true);
        UserPrefs.saveAuthToken(app(), ann);
        WishDetailsActivity d = details(bobs, "");
        d.findViewById(R.id.img_copy_wish).performClick();
        AddWishActivity copy = next(d);
        // The copy fills its fields from the source and downloads its picture before a category is
        // picked, since done uploads that picture.
        downloaded(copy);
        assertEquals("Kite in blue", text(copy, R.id.edt_des));
        category(copy, 0);
        done(copy);
        toast("Wish Added Successfully");
        JSONObject stored = newestWish();
        assertEquals("Kite", stored.getString("name"));
        // The stored copy must point back to the source wish by id.
        assertEquals(bobs.getString("id"), stored.getString("sourceCopyWishId"));
        assertTrue(backend.images.containsKey(stored.getString("id"))); // its picture, downloaded and uploaded

        // as InspireDetailsActivity's "add to wish" opens it
        JSONObject p = backend.data.getJSONArray("products").getJSONObject(0);
        Wish product = new Wish(p.getString("id"), p.getString("name"), p.getString("description"));
        // The preview of type "product" is what makes the saved wish record its product source.
        product.setPreview(new ItemPreview("product", p.getString("id"), "", ""));
        AddWishActivity fromProduct = Robolectric.buildActivity(AddWishActivity.class, AddWishActivity.createIntent(app(),
                "InspireDetailsActivity", "STR_INSPIRE_PRODUCT", product)).setup().get();
        assertEquals(p.getString("name"), text(fromProduct, R.id.edt_wish_name));
        downloaded(fromProduct);
        category(fromProduct, 0);
        done(fromProduct);
        // The first copy already showed the same success text, so the toast count of 2 is what
        // shows the second save finished.
        await(() -> ShadowToast.shownToastCount() == 2);
        stored = newestWish();
        assertEquals("product", stored.getString("sourceType"));
        assertEquals(p.getString("id"), stored.getString("sourceProductId"));
        assertTrue(backend.images.containsKey(stored.getString("id")));
    }

    @Test
    public void sharingIntoTheAppFillsTheFormOrAsksToLogIn() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_TEXT, "Blue mug https://shop.example/mug").putExtra(Intent.EXTRA_STREAM, picture(48));
        List<ResolveInfo> targets = app().getPackageManager().queryIntentActivities(share, 0);
        assertEquals(2, targets.size()); // AddWishActivity and CreateSuggestActivity
        for (ResolveInfo target : targets) {
            // Before sign-in, every target must toast a log-in request and start the splash
            // screen.
            Activity screen = open(share, target);
            assertEquals("Please Log in first", ShadowToast.getTextOfLatestToast());
            assertEquals(SplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        signIn(backend);
        Activity addWish = null;
        for (ResolveInfo target : targets) {
            Activity screen = open(share, target);
            // The whole shared text, link included, goes into the description, and the shared
            // picture then goes through the crop screen.
            assertEquals("Blue mug https://shop.example/mug", text(screen, R.id.edt_des));
            answer(screen, (CropImageActivity crop) -> { });
            // Keeps whichever of the two targets is the add-wish screen, so the order the host
            // lists them in does not matter.
            addWish = screen instanceof AddWishActivity ? screen : addWish;
        }
        category(addWish, 0);
        type(addWish, R.id.edt_wish_name, "Mug");
        done(addWish);
        toast("Wish Added Successfully"); // with the shared picture
    }

    /** Starts the screen that the host resolved for an intent from another app. */
    private static Activity open(Intent intent, ResolveInfo target) throws Exception {
        // Copies the shared intent and points it at the resolved class, because the share itself
        // names no component.
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class),
                new Intent(intent).setClassName(app(), target.activityInfo.name)).setup().get();
    }

    @Test
    public void eventGroupAndFriendPickersHandBackTheirPicks() throws Exception {
        Backend.User[] users = signIn(backend);
        // Twelve events, dated the 10th to the 21st, so the picker must load a second page to show
        // them all.
        for (int i = 10; i < 22; i++) {
            event("Party " + i, i + "/01/2099 10:00");
        }
        group("Family", users[1]);
        group("Work", users[1]);
        AddWishActivity screen = newWish();
        screen.findViewById(R.id.switch_link_with_event).performClick();
        answer(screen, (SelectEventActivity events) -> {
            RecyclerView list = events.findViewById(R.id.rv_my_events);
            await(() -> list.getAdapter().getItemCount() == 12); // two pages
            done(events);
            // Done with nothing picked is refused with a message, and the picker stays open.
            await(() -> describe(events).contains("Select atleast one event"));
            tapRow(list, 0);
            tapRow(list, 11);
            tapRow(list, 5);
            // Three rows are tapped but only two count; the third shows the limit message, and the
            // screen later reads "2 Events".
            await(() -> describe(events).contains("Maximum 2 events can be added"));
            events.findViewById(R.id.fab_add_event).performClick();
            // The add button must start the event-creation screen; the test only checks its class
            // and does not open it.
            assertEquals(AddEventActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
            done(events);
        });
        assertEquals("2 Events", text(screen, R.id.txt_events_count));

        screen.findViewById(R.id.switch_group).performClick();
        answer(screen, (SelectGroupActivity groups) -> {
            RecyclerView list = groups.findViewById(R.id.rv_groups);
            RecyclerView chips = groups.findViewById(R.id.rv_chips);
            await(() -> list.getAdapter().getItemCount() == 2);
            tapRow(list, 0); // Family, which the search below does not show
            type(groups, R.id.edt_search, "wor");
            await(() -> list.getAdapter().getItemCount() == 1 && describe(groups).contains("Work"));
            tapRow(list, 0);
            // Only one chip shows at this point, and the member count in the toolbar reads 1.
            assertEquals(1, chips.getAdapter().getItemCount());
            assertEquals("1", ((TextView) bar(groups, R.id.txt_member_count)).getText().toString());
            tapRow(chips, 0);
            // Tapping a chip removes it from the chip list.
            assertEquals(0, chips.getAdapter().getItemCount());
            done(groups);
            // With no chips left, done is refused with the minimum-group message.
            await(() -> describe(groups).contains("Minimum 1 Group required"));
            tapRow(list, 0);
            // the search cleared, Family is picked again
            type(groups, R.id.edt_search, "");
            await(() -> list.getAdapter().getItemCount() == 2 && chips.getAdapter().getItemCount() == 2);
            done(groups);
        });
        // Both groups come back to the add-wish screen, so the count text is plural.
        assertEquals("2 Groups selected", text(screen, R.id.txt_group_count));

        // two friends picked; the x on one leaves one
        backend.befriend(users[0].id, backend.addUser("Cid", "cid@example.com", "secret1", true).id);
        screen.findViewById(R.id.switch_friend).performClick();
        answer(screen, (SelectFriends2Activity friends) -> {
            RecyclerView list = friends.findViewById(R.id.rv_friends);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            tapRow(list, 0);
            tapRow(list, 1);
            done(friends);
        });
        assertEquals("2 Friends selected", text(screen, R.id.txt_friend_count));
        RecyclerView chosen = screen.findViewById(R.id.rv_selected_friends);
        // The chosen-friends list lays out its rows after the result arrives, so the test waits
        // for row 0 before tapping its delete icon.
        await(() -> chosen.getLayoutManager().findViewByPosition(0) != null);
        chosen.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_delete).performClick();
        // Deleting one chosen friend updates the count at once, from two to one.
        assertEquals("1 Friend selected", text(screen, R.id.txt_friend_count));
    }
}
