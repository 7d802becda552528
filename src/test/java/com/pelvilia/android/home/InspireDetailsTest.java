/*
 * Checks the inspiration details screen reached two ways: by tapping the first product on home,
 * and built directly from an intent that carries only an id, which makes the screen fetch the
 * product itself. Both tests set the details field once the screen is up, and click and shown read
 * it, so neither helper may run before that. Actions that record a click are awaited in the
 * backend's request log because that request completes asynchronously.
 */
package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.R;
import com.pelvilia.android.adapters.HomeFragment;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.inspiration_board.InspireDetailsActivity;
import com.pelvilia.android.wish.Wish;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An inspiration's details: from the home list or fetched by id; like, likers, shop, add wish. */
@RunWith(RobolectricTestRunner.class)
public class InspireDetailsTest extends HomeAreaTest {
    /**
     * The screen under test; each test sets it before click or shown is used.
     */
    private InspireDetailsActivity details;

    /** Clicks the view; returns "Screen id" of what it opened, or the link it opened. */
    private String click(int id) {
        details.findViewById(id).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        Wish item = next.getParcelableExtra("STR_WISH_PARCEL");
        // An intent with no component is a link view, so its data string is returned; otherwise
        // the result is the short class name plus the carried item's id, for example
        // "LikeDetailsActivity p1".
        return next.getComponent() == null ? next.getDataString()
                : next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + item.getId();
    }

    private String shown() {
        // Removes the fixed tail of the action bar from the description, so assertions compare
        // only the screen's own text.
        return describe(details).replaceFirst(", Pelvilia, Product Details]", "");
    }

    @Test
    public void productFromTheListLikesShowsLikersShopsAndAddsWish() {
        signIn("Ann");
        // Bob likes p1 beforehand, so the screen opens with one like and Ann's first tap makes
        // two.
        as(user("Bob"), 1, "/product/p1/like/toggle", null);
        RecyclerView products = startApp().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().getView().findViewById(R.id.rv_product);
        // Five is the number of seeded products on the first page.
        await(() -> products.getAdapter().getItemCount() == 5);
        tapRow(products, 0);
        details = next(mainScreen.get());
        assertEquals("InspireDetailsActivity [Bamboo toothbrush set, 1 Like, Four toothbrushes with bamboo handles., "
                + "Shop Now, Add to Wish List, Suggest to a Friend", shown());
        // The like is a toggle: the first tap adds Ann's like and the second removes it, each
        // shown only once the backend answers, hence the awaits.
        details.findViewById(R.id.img_like).performClick();
        await(() -> shown().contains(", 2 Likes, "));
        details.findViewById(R.id.img_like).performClick();
        await(() -> shown().contains(", 1 Like, "));
        assertEquals("LikeDetailsActivity p1", click(R.id.txt_like_count));
        assertEquals("https://shop.example/products/p1", click(R.id.btn_shop_now));
        await(() -> backend.requests().contains("POST /api-prod/user/click"));
        assertEquals("AddWishActivity p1", click(R.id.btn_add_wish));
        assertEquals("CreateSuggestActivity p1", click(R.id.btn_add_suggest));
    }

    @Test
    public void productOpenedByIdIsFetchedAndItsDonateLinkRecorded() throws Exception {
        signIn("Ann");
        // A product in the donate category; its button reads Donate Now instead of Shop Now, as
        // the assertion below shows.
        backend.data.getJSONArray("products").put(new JSONObject().put("id", "pd").put("name", "Clean water")
                .put("description", "A well for a village.").put("url", "https://give.example/water")
                .put("category", new JSONObject().put("id", "9").put("name", "donate")));
        // The Wish carries only the id, so the screen has nothing to show until it fetches pd,
        // which the await below waits for.
        details = Robolectric.buildActivity(InspireDetailsActivity.class, InspireDetailsActivity.createIntent(
                context, MyFirebaseMessagingService.logTag, new Wish("pd", "", ""))).setup().get();
        await(() -> shown().contains("Clean water"));
        assertEquals("InspireDetailsActivity [Clean water, A well for a village., Donate Now, Add to Wish List, "
                + "Suggest to a Friend", shown());
        assertEquals("https://give.example/water", click(R.id.btn_shop_now));
        await(() -> backend.requests().contains("POST /api-prod/user/click"));
    }
}
