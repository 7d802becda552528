package com.pelvilia.android.suggest;

import static com.pelvilia.android.wish.add_wish.AddWishTest.answer;
import static com.pelvilia.android.wish.add_wish.AddWishTest.app;
import static com.pelvilia.android.wish.add_wish.AddWishTest.awaitShown;
import static com.pelvilia.android.wish.add_wish.AddWishTest.bar;
import static com.pelvilia.android.wish.add_wish.AddWishTest.pickFromGallery;
import static com.pelvilia.android.wish.add_wish.AddWishTest.picture;
import static com.pelvilia.android.wish.add_wish.AddWishTest.send;
import static com.pelvilia.android.wish.add_wish.AddWishTest.signIn;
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
}
