package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.IssuedToken;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.util.UserPrefs;

import java.time.Duration;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen: tabs, the bell, the profile picture, the "+" card, the friends menu, and the
 * start-up work (referral, push token). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends HomeAreaTest {
    @Test
    public void mainScreenJoinsTabsBellProfileCardAndMenus() throws Exception {
        Backend.User ann = signIn("Ann");
        Backend.User bob = user("Bob");
        as(bob, 1, "/friend", new JSONObject().put("userId", ann.id));
        IssuedToken.store("device-token-1");
        BottomNavActivity main = startApp();
        View bar = main.getSupportActionBar().getCustomView();
        TextView count = bar.findViewById(R.id.txt_nf_count);
        await(() -> count.getVisibility() == View.VISIBLE && "device-token-1".equals(ann.deviceId)
                && !UserPrefs.getUserReferralCode(context).isEmpty());
        assertEquals("1", count.getText().toString());
        assertEquals("PV" + ann.id, UserPrefs.getUserReferralCode(context));
        assertTrue(UserPrefs.getUserReferralInviteMessage(context).contains("PV" + ann.id));

        // tabs from the bar and by swiping; Back returns home
        ViewPager pager = main.findViewById(R.id.view_pager);
        TextView title = bar.findViewById(R.id.txt_screen_title);
        main.findViewById(R.id.fl_friend).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Friends", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Events", title.getText().toString());
        main.findViewById(R.id.fl_wish_list).performClick();
        assertEquals("Wish List", title.getText().toString());
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_bell_icon).getVisibility());

        // the friends tab's menu
        main.findViewById(R.id.fl_friend).performClick();
        bar.findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener pick = shadowOf(menu).getOnMenuItemClickListener();
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.action_new_group));
        assertEquals("SelectFriends2Activity", opened(main));
        pick.onMenuItemClick(menu.getMenu().findItem(R.id.action_new_suggest));
        assertEquals("CreateSuggestActivity", opened(main));
        main.onBackPressed();

        // the bell and the profile picture
        bar.findViewById(R.id.ll_bell_icon).performClick();
        assertEquals("NotificationActivity", opened(main));
        bar.findViewById(R.id.img_action_profile_pic).performClick();
        assertEquals("MyProfileActivity", opened(main));

        // the "+" card: below the bar until "+" is tapped
        View card = main.findViewById(R.id.card_view);
        assertTrue(card.getTranslationY() >= card.getHeight());
        main.findViewById(R.id.fl_plus_minus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, card.getTranslationY(), 0f);
        int[] items = {R.id.txt_add_to_event, R.id.txt_add_to_wish_list, R.id.txt_search, R.id.txt_wallet};
        String[] screens = {"AddEventActivity", "AddWishActivity", "SearchActivity", "WalletActivity"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i], opened(main));
        }
    }
}
