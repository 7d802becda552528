package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.adapters.HomeFragment;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.inspiration_board.InspireDetailsActivity;
import com.pelvilia.android.wish.Wish;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An inspiration's details: from the home list or fetched by id; like, likers, shop, add wish. */
@RunWith(RobolectricTestRunner.class)
public class InspireDetailsTest extends HomeAreaTest {
    private static String text(InspireDetailsActivity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    @Test
    public void productFromTheListLikesShowsLikersShopsAndAddsWish() throws Exception {
        signIn("Ann");
        Backend.User bob = user("Bob");
        as(bob, 1, "/product/p1/like/toggle", null);
        BottomNavActivity main = startApp();
        RecyclerView products = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().getView().findViewById(R.id.rv_product);
        await(() -> products.getAdapter().getItemCount() == 5);
        tapRow(products, 0);
        InspireDetailsActivity details = next(main);
        assertEquals("Bamboo toothbrush set", text(details, R.id.txt_name));
        assertEquals("Shop Now", text(details, R.id.btn_shop_now));
        assertEquals("1 Like", text(details, R.id.txt_like_count));

        details.findViewById(R.id.img_like).performClick();
        await(() -> "2 Likes".equals(text(details, R.id.txt_like_count)));
        details.findViewById(R.id.img_like).performClick();
        await(() -> "1 Like".equals(text(details, R.id.txt_like_count)));
        details.findViewById(R.id.txt_like_count).performClick();
        Intent likers = shadowOf(details).getNextStartedActivity();
        assertEquals("LikeDetailsActivity", likers.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals("p1", ((Wish) likers.getParcelableExtra("STR_WISH_PARCEL")).getId());

        details.findViewById(R.id.btn_shop_now).performClick();
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/products/p1", shop.getDataString());
        await(() -> backend.requests().contains("POST /api-prod/user/click"));

        details.findViewById(R.id.btn_add_wish).performClick();
        Intent addWish = shadowOf(details).getNextStartedActivity();
        assertEquals("STR_INSPIRE_PRODUCT", addWish.getStringExtra("category_of_data"));
        assertEquals("Bamboo toothbrush set", ((Wish) addWish.getParcelableExtra("STR_WISH_PARCEL")).getTitle());
        details.findViewById(R.id.btn_add_suggest).performClick();
        Intent suggest = shadowOf(details).getNextStartedActivity();
        assertEquals("CreateSuggestActivity", suggest.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals("p1", ((Wish) suggest.getParcelableExtra("STR_WISH_PARCEL")).getId());
    }

    @Test
    public void productOpenedByIdIsFetchedAndItsDonateLinkRecorded() throws Exception {
        signIn("Ann");
        backend.data.getJSONArray("products").put(new JSONObject().put("id", "pd").put("name", "Clean water")
                .put("description", "A well for a village.").put("url", "https://give.example/water")
                .put("category", new JSONObject().put("id", "9").put("name", "donate")));
        InspireDetailsActivity details = Robolectric.buildActivity(InspireDetailsActivity.class,
                InspireDetailsActivity.createIntent(context, MyFirebaseMessagingService.logTag, new Wish("pd", "", ""))).setup().get();
        await(() -> "Clean water".equals(text(details, R.id.txt_name)));
        assertEquals("A well for a village.", text(details, R.id.txt_des));
        assertEquals("Donate Now", text(details, R.id.btn_shop_now));
        assertEquals("", text(details, R.id.txt_like_count));
        details.findViewById(R.id.btn_shop_now).performClick();
        assertEquals("https://give.example/water", shadowOf(details).getNextStartedActivity().getDataString());
        await(() -> backend.requests().contains("POST /api-prod/user/click"));
    }
}
