/*
 * Walks the main screen in one test whose steps build on each other. Setup seeds a friend request
 * and a device token, and the test then checks the bar's badge and the referral data, switching
 * tabs, the friends menu, the bell and profile picture, and the "+" card's shortcuts. The pager
 * page and the pending started intents carry over from step to step. opened takes one started
 * intent each time, so each check sees only the intent from its own tap.
 */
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

/** The main screen: tabs, bell, profile picture, the "+" card, the friends menu, start-up work. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends HomeAreaTest {
    @Test
    public void mainScreenJoinsTabsBellProfileCardAndMenus() throws Exception {
        Backend.User ann = signIn("Ann");
        // Bob's friend request gives Ann one notification, which is the count the bell shows
        // below.
        as(user("Bob"), 1, "/friend", new JSONObject().put("userId", ann.id));
        // The token is stored before start-up so the app registers it on Ann's account, which the
        // await checks through ann.deviceId.
        IssuedToken.store("device-token-1");
        BottomNavActivity main = startApp();
        View bar = main.getSupportActionBar().getCustomView();
        TextView count = bar.findViewById(R.id.txt_nf_count), title = bar.findViewById(R.id.txt_screen_title);
        // The start-up requests run independently, so the badge, the device id and the referral
        // code are awaited together.
        await(() -> count.isShown() && "device-token-1".equals(ann.deviceId) && !UserPrefs.getUserReferralCode(context).isEmpty());
        assertEquals("1", count.getText().toString());
        // The referral code is PV followed by the user's id, and the invite message embeds it.
        assertEquals("PV" + ann.id, UserPrefs.getUserReferralCode(context));
        assertTrue(UserPrefs.getUserReferralInviteMessage(context).contains("PV" + ann.id));

        // tabs from the bar and by swiping; Back returns home
        ViewPager pager = main.findViewById(R.id.view_pager);
        main.findViewById(R.id.fl_friend).performClick();
        // Pager index and title are joined so both are checked at once: 1 Friends, 2 Events, 3
        // Wish List.
        assertEquals("1 Friends", pager.getCurrentItem() + " " + title.getText());
        // Setting the pager page stands for a swipe; the title follows the page change as well as
        // taps on the bar.
        pager.setCurrentItem(2);
        assertEquals("2 Events", pager.getCurrentItem() + " " + title.getText());
        main.findViewById(R.id.fl_wish_list).performClick();
        assertEquals("3 Wish List", pager.getCurrentItem() + " " + title.getText());
        // Back on a tab other than home goes to page 0 instead of finishing the activity, and the
        // bell shows again.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        assertTrue(bar.findViewById(R.id.ll_bell_icon).isShown());

        // the friends tab's menu
        main.findViewById(R.id.fl_friend).performClick();
        bar.findViewById(R.id.img_more_vert_black).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with each item instead of clicking rows of the
        // popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_new_group));
        assertEquals("SelectFriends2Activity", opened(main));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_new_suggest));
        assertEquals("CreateSuggestActivity", opened(main));
        // Brings the pager back to home before the bell and the profile picture are used.
        main.onBackPressed();

        // the bell, the profile picture, and the "+" card (below the bar until "+" is tapped)
        bar.findViewById(R.id.ll_bell_icon).performClick();
        assertEquals("NotificationActivity", opened(main));
        bar.findViewById(R.id.img_action_profile_pic).performClick();
        assertEquals("MyProfileActivity", opened(main));
        View card = main.findViewById(R.id.card_view);
        // Hidden means translated down by at least its own height.
        assertTrue(card.getTranslationY() >= card.getHeight());
        main.findViewById(R.id.fl_plus_minus).performClick();
        // Advances the main looper by one second so the card's slide-in animation runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, card.getTranslationY(), 0f);
        int[] items = {R.id.txt_add_to_event, R.id.txt_add_to_wish_list, R.id.txt_search, R.id.txt_wallet};
        String[] screens = {"AddEventActivity", "AddWishActivity", "SearchActivity", "WalletActivity"};
        // Each shortcut opens its own screen, and opened takes the started intent, so a stale
        // intent from an earlier tap cannot pass a later check.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i], opened(main));
        }
    }
}
