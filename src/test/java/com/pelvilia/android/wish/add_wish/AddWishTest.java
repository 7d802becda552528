package com.pelvilia.android.wish.add_wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.AppTest;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequest;
import com.pelvilia.android.util.UserPrefs;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding and editing wishes, with pictures, share options and the event and group pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddWishTest extends AppTest {
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs Ann in (token and the profile the app stores at sign-in); Bob is her friend. */
    public static Backend.User[] signIn(Backend backend) {
        Backend.User ann = backend.addUser("Ann", "ann@example.com", "secret1", true);
        Backend.User bob = backend.addUser("Bob", "bob@example.com", "secret1", true);
        backend.befriend(ann.id, bob.id);
        UserPrefs.saveAuthToken(app(), backend.signIn(ann));
        UserPrefs.saveUserProfile(app(), ann.id, "Ann", "", "", "", ann.email, "", "", "", "", "", "", true, true);
        return new Backend.User[]{ann, bob};
    }

    /** Sends a request through the app's client, as seeding. */
    public static JSONObject send(int method, String path, JSONObject body) {
        AtomicReference<Object> out = new AtomicReference<>();
        ScreenHost host = new ScreenHost() {
            public String getTag() { return "seed"; }
            public Context getContext() { return app(); }
            public void showMessage(String m, int d) { }
        };
        ApiClient.postJson(host, new ApiRequest(method, "https://app.example/api-prod" + path, "seed"), body, new c.b.g.g_2() {
            public void b(JSONObject r) { out.set(r); }
            public void a(c.b.e.a_2 e) { out.set(e); }
        });
        await(() -> out.get() != null);
        return (JSONObject) out.get();
    }

    /** Taps a list row as a finger would (RecyclerItemTouchListener's gesture). */
    public static void tap(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Like next(from), but the intent goes through a Parcel as on a device, so the two screens
     * don't share the objects in its extras. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextParceled(Activity from) throws Exception {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Waits for a text on the screen, looking after every main-thread task, so a snackbar that
     * comes and goes while a loader animates (and the clock runs) is still seen. */
    public static void awaitShown(Activity screen, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!describe(screen).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not shown: " + text + " in " + describe(screen));
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
    }

    public static View bar(AppCompatActivity a, int id) {
        return a.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** A JPEG of noise, side x side pixels. */
    public static Uri picture(int side) throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[side * side];
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the screen the activity started for a result, as the host would, and hands the result back. */
    public static <T extends Activity> T answer(Activity from, java.util.function.Consumer<T> use) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(type, started.intent).setup().get();
            use.accept(screen);
            await(screen::isFinishing);
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a picture in the gallery (the host's picker) and crops it (the cropper stand-in). */
    public static void pickFromGallery(Activity screen, Uri picture) {
        screen.findViewById(R.id.img_camera).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        answer(screen, (CropImageActivity crop) -> { });
    }

    /** Turns on sharing with friends and picks the one friend in the friend picker. */
    public static void pickFriend(Activity screen) {
        screen.findViewById(R.id.switch_friend).performClick();
        answer(screen, (com.pelvilia.android.group.SelectFriends2Activity friends) -> {
            RecyclerView list = friends.findViewById(R.id.rv_friends);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            tap(list, 0);
            bar(friends, R.id.img_done).performClick();
        });
        assertEquals("1 Friend selected", text(screen, R.id.txt_friend_count));
    }

    @Test
    public void addWishWithPictureGroupAndEvent() throws Exception {
        Backend.User[] users = signIn(backend);
        JSONObject group = send(1, "/friend/group", new JSONObject().put("name", "Family").put("friends", new JSONArray().put(users[1].id)));
        JSONObject event = send(1, "/event", new JSONObject().put("name", "Birthday").put("description", "")
                .put("eventTypeId", backend.data.getJSONArray("eventTypes").getJSONObject(0).getString("id"))
                .put("eventDate", "01/01/2099 10:00"));

        AddWishActivity screen = Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(app(), "BottomNavActivity", "", null)).setup().get();
        RecyclerView types = screen.findViewById(R.id.rv_wish_type);
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0);
        tap(types, 1);
        ((EditText) screen.findViewById(R.id.edt_wish_name)).setText("Red bike");
        ((EditText) screen.findViewById(R.id.edt_des)).setText("A red bike, size M");
        Uri large = picture(1600);
        assertTrue(new File(large.getPath()).length() > 1024 * 1024);
        pickFromGallery(screen, large);
        screen.findViewById(R.id.img_share_with_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Who can see your wish ?", ((TextView) info.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(6, ((RecyclerView) info.findViewById(R.id.rv_share_with_info)).getAdapter().getItemCount());
        info.findViewById(R.id.img_close_dialog).performClick();

        screen.findViewById(R.id.switch_group).performClick();
        answer(screen, (SelectGroupActivity groups) -> {
            RecyclerView list = groups.findViewById(R.id.rv_groups);
            await(() -> list.getAdapter().getItemCount() == 1);
            tap(list, 0);
            bar(groups, R.id.img_done).performClick();
        });
        assertEquals("1 Group selected", ((TextView) screen.findViewById(R.id.txt_group_count)).getText().toString());
        pickFriend(screen);

        screen.findViewById(R.id.switch_link_with_event).performClick();
        answer(screen, (SelectEventActivity events) -> {
            RecyclerView list = events.findViewById(R.id.rv_my_events);
            await(() -> list.getAdapter().getItemCount() == 1);
            tap(list, 0);
            bar(events, R.id.img_done).performClick();
        });
        assertEquals("1 Event", ((TextView) screen.findViewById(R.id.txt_events_count)).getText().toString());

        bar(screen, R.id.img_done).performClick();
        await(() -> "Wish Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject wish = send(0, "/wish", null).getJSONArray("wishes").getJSONObject(0);
        JSONObject details = send(0, "/wish/" + wish.getString("id"), null);
        assertEquals("Red bike", details.getString("name"));
        assertEquals(group.getString("id"), details.getJSONArray("groups").getJSONObject(0).getString("id"));
        assertEquals(users[1].id, details.getJSONArray("friends").getJSONObject(0).getString("userId"));
        assertEquals(event.getString("id"), details.getJSONArray("events").getJSONObject(0).getString("id"));
        assertTrue(backend.images.get(wish.getString("id")).length < new File(large.getPath()).length());

        com.pelvilia.android.BottomNavActivity home = next(screen);
        await(() -> describe(home).contains("Red bike"));
        System.out.println(describe(home));
    }

    /** The app's start (splash), which loads the image addresses and the categories. */
    public static void startApp() {
        Robolectric.buildActivity(com.pelvilia.android.SplashScreenActivity.class).setup();
        await(() -> com.pelvilia.android.api.ImageUrlStore.getWishPicUrls("key_large_suffix")[0] != null
                && !com.pelvilia.android.api.WishCategoryStore.getWishCategories(app()).isEmpty());
    }

    public static JSONObject seedWish(String name, boolean allFriends) throws Exception {
        return send(1, "/wish", new JSONObject().put("name", name).put("description", name + " in blue")
                .put("wishCategoryId", "2").put("isPrivate", !allFriends).put("isWishSharedWithAllFriends", allFriends));
    }

    public static com.pelvilia.android.wish.WishDetailsActivity details(String id, String category) {
        com.pelvilia.android.wish.WishDetailsActivity d = Robolectric.buildActivity(com.pelvilia.android.wish.WishDetailsActivity.class,
                com.pelvilia.android.wish.WishDetailsActivity.createIntent(app(), "WishListFragment", category,
                        new com.pelvilia.android.wish.Wish(id, "", ""), false)).setup().get();
        await(() -> describe(d).contains(" in blue"));
        return d;
    }

    @Test
    public void editWishFromItsDetails() throws Exception {
        signIn(backend);
        startApp();
        JSONObject wish = seedWish("Scarf", false);
        com.pelvilia.android.wish.WishDetailsActivity d = details(wish.getString("id"), "STR_MY_WISH");
        bar(d, R.id.img_more_vert_black).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit_wish));
        AddWishActivity edit = next(d);
        assertEquals("Edit Wish", ((TextView) bar(edit, R.id.txt_screen_title)).getText().toString());
        assertEquals("Scarf", ((EditText) edit.findViewById(R.id.edt_wish_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_wish_name)).setText("Long scarf");
        edit.findViewById(R.id.switch_public).performClick();
        bar(edit, R.id.img_done).performClick();
        await(() -> "Wish Edited Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = send(0, "/wish/" + wish.getString("id"), null);
        assertEquals("Long scarf", stored.getString("name"));
        assertTrue(stored.getBoolean("isPublic"));
    }

    @Test
    public void addWishCopiedFromAWishAndFromAProduct() throws Exception {
        Backend.User[] users = signIn(backend);
        startApp();
        String ann = UserPrefs.getAuthToken(app());
        UserPrefs.saveAuthToken(app(), backend.signIn(users[1]));
        JSONObject bobs = seedWish("Kite", true);
        UserPrefs.saveAuthToken(app(), ann);

        com.pelvilia.android.wish.WishDetailsActivity d = details(bobs.getString("id"), "");
        d.findViewById(R.id.img_copy_wish).performClick();
        AddWishActivity copy = next(d);
        assertEquals("Kite in blue", ((EditText) copy.findViewById(R.id.edt_des)).getText().toString());
        RecyclerView types = copy.findViewById(R.id.rv_wish_type);
        await(() -> !copy.findViewById(R.id.progress_circular).isShown() && types.getAdapter() != null);
        tap(types, 0);
        bar(copy, R.id.img_done).performClick();
        await(() -> "Wish Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject mine = send(0, "/wish", null).getJSONArray("wishes").getJSONObject(0);
        JSONObject stored = send(0, "/wish/" + mine.getString("id"), null);
        assertEquals("Kite", stored.getString("name"));
        assertEquals(bobs.getString("id"), stored.getString("sourceCopyWishId"));
        assertTrue(backend.images.containsKey(mine.getString("id")));

        JSONObject p = backend.data.getJSONArray("products").getJSONObject(0);
        com.pelvilia.android.wish.Wish product = new com.pelvilia.android.wish.Wish(p.getString("id"), p.getString("name"), p.getString("description"));
        product.setPreview(new com.pelvilia.android.wish.ItemPreview("product", p.getString("id"), "", ""));
        AddWishActivity fromProduct = Robolectric.buildActivity(AddWishActivity.class, AddWishActivity.createIntent(app(),
                "InspireDetailsActivity", "STR_INSPIRE_PRODUCT", product)).setup().get();
        assertEquals(p.getString("name"), ((EditText) fromProduct.findViewById(R.id.edt_wish_name)).getText().toString());
        RecyclerView types2 = fromProduct.findViewById(R.id.rv_wish_type);
        await(() -> !fromProduct.findViewById(R.id.progress_circular).isShown() && types2.getAdapter() != null);
        tap(types2, 0);
        bar(fromProduct, R.id.img_done).performClick();
        await(() -> "Wish Added Successfully".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        mine = send(0, "/wish", null).getJSONArray("wishes").getJSONObject(0);
        stored = send(0, "/wish/" + mine.getString("id"), null);
        assertEquals("product", stored.getString("sourceType"));
        assertEquals(p.getString("id"), stored.getString("sourceProductId"));
    }

    public static AddWishActivity newWish() {
        AddWishActivity screen = Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(app(), "BottomNavActivity", "", null)).setup().get();
        RecyclerView types = screen.findViewById(R.id.rv_wish_type);
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void missingPictureOrNameShowsItsHintAndSendsNothing() throws Exception {
        signIn(backend);
        AddWishActivity screen = newWish();
        tap(screen.findViewById(R.id.rv_wish_type), 0);
        ((EditText) screen.findViewById(R.id.edt_wish_name)).setText("Lamp");
        ((EditText) screen.findViewById(R.id.edt_des)).setText("A desk lamp");
        bar(screen, R.id.img_done).performClick();
        await(() -> describe(screen).contains("Please add a picture for the wish."));
        pickFromGallery(screen, picture(32));
        ((EditText) screen.findViewById(R.id.edt_wish_name)).setText(" ");
        bar(screen, R.id.img_done).performClick();
        await(() -> describe(screen).contains("Please enter the title of your wish."));
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/wish/image") || r.startsWith("POST")));
    }

    @Test
    public void leavingKeepsADraftAndBackClearsIt() {
        signIn(backend);
        org.robolectric.android.controller.ActivityController<AddWishActivity> first = Robolectric.buildActivity(AddWishActivity.class,
                AddWishActivity.createIntent(app(), "BottomNavActivity", "", null)).setup();
        ((EditText) first.get().findViewById(R.id.edt_wish_name)).setText("Tent");
        ((EditText) first.get().findViewById(R.id.edt_des)).setText("For two");
        first.userLeaving();
        AddWishActivity second = newWish();
        assertEquals("Tent", ((EditText) second.findViewById(R.id.edt_wish_name)).getText().toString());
        assertEquals("For two", ((EditText) second.findViewById(R.id.edt_des)).getText().toString());
        second.onBackPressed();
        assertEquals("", ((EditText) newWish().findViewById(R.id.edt_wish_name)).getText().toString());
    }

    @Test
    public void sharingIntoTheAppFillsTheFormOrAsksToLogIn() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_TEXT, "Blue mug https://shop.example/mug").putExtra(Intent.EXTRA_STREAM, picture(48));
        java.util.List<android.content.pm.ResolveInfo> targets = app().getPackageManager().queryIntentActivities(share, 0);
        assertEquals(2, targets.size());
        for (android.content.pm.ResolveInfo target : targets) {
            Activity screen = open(share, target);
            assertEquals("Please Log in first", ShadowToast.getTextOfLatestToast());
            Intent start = shadowOf(screen).getNextStartedActivity();
            assertEquals(com.pelvilia.android.SplashScreenActivity.class.getName(), start.getComponent().getClassName());
        }
        signIn(backend);
        AddWishActivity addWish = null;
        for (android.content.pm.ResolveInfo target : targets) {
            Activity screen = open(share, target);
            assertEquals("Blue mug https://shop.example/mug", ((EditText) screen.findViewById(R.id.edt_des)).getText().toString());
            answer(screen, (CropImageActivity crop) -> { });
            addWish = screen instanceof AddWishActivity ? (AddWishActivity) screen : addWish;
        }
        RecyclerView types = addWish.findViewById(R.id.rv_wish_type);
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0);
        tap(types, 0);
        ((EditText) addWish.findViewById(R.id.edt_wish_name)).setText("Mug");
        bar(addWish, R.id.img_done).performClick();
        await(() -> "Wish Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requests().contains("PUT /api-prod/wish/image"));
    }

    /** Starts the app's screen that the host resolved for an intent from another app. */
    public static Activity open(Intent intent, android.content.pm.ResolveInfo target) throws Exception {
        return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class),
                new Intent(intent).setClassName(app(), target.activityInfo.name)).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eventAndGroupPickersHandBackTheirPicks() throws Exception {
        Backend.User[] users = signIn(backend);
        String type = backend.data.getJSONArray("eventTypes").getJSONObject(0).getString("id");
        for (int i = 10; i < 22; i++) {
            send(1, "/event", new JSONObject().put("name", "Party " + i).put("description", "").put("eventTypeId", type)
                    .put("eventDate", i + "/01/2099 10:00"));
        }
        send(1, "/friend/group", new JSONObject().put("name", "Family").put("friends", new JSONArray().put(users[1].id)));
        send(1, "/friend/group", new JSONObject().put("name", "Work").put("friends", new JSONArray().put(users[1].id)));
        AddWishActivity screen = newWish();

        screen.findViewById(R.id.switch_link_with_event).performClick();
        answer(screen, (SelectEventActivity events) -> {
            RecyclerView list = events.findViewById(R.id.rv_my_events);
            await(() -> list.getAdapter().getItemCount() == 12);
            bar(events, R.id.img_done).performClick();
            await(() -> describe(events).contains("Select atleast one event"));
            tap(list, 0);
            tap(list, 11);
            tap(list, 5);
            await(() -> describe(events).contains("Maximum 2 events can be added"));
            events.findViewById(R.id.fab_add_event).performClick();
            assertEquals(com.pelvilia.android.events.AddEventActivity.class.getName(),
                    shadowOf(events).getNextStartedActivity().getComponent().getClassName());
            bar(events, R.id.img_done).performClick();
        });
        assertEquals("2 Events", text(screen, R.id.txt_events_count));

        screen.findViewById(R.id.switch_group).performClick();
        answer(screen, (SelectGroupActivity groups) -> {
            RecyclerView list = groups.findViewById(R.id.rv_groups);
            RecyclerView chips = groups.findViewById(R.id.rv_chips);
            await(() -> list.getAdapter().getItemCount() == 2);
            ((EditText) groups.findViewById(R.id.edt_search)).setText("wor");
            await(() -> list.getAdapter().getItemCount() == 1 && describe(groups).contains("Work"));
            tap(list, 0);
            assertEquals(1, chips.getAdapter().getItemCount());
            assertEquals("1", ((TextView) bar(groups, R.id.txt_member_count)).getText().toString());
            tap(chips, 0);
            assertEquals(0, chips.getAdapter().getItemCount());
            bar(groups, R.id.img_done).performClick();
            await(() -> describe(groups).contains("Minimum 1 Group required"));
            tap(list, 0);
            bar(groups, R.id.img_done).performClick();
        });
        assertEquals("1 Group selected", text(screen, R.id.txt_group_count));
    }
}
