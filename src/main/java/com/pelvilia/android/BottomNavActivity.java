/*
 * Main screen that hosts four tab fragments in a ViewPager under a custom action bar, with a
 * slide-in card of quick actions, a notification badge, an in-app review prompt and push-token
 * registration. Taps on the bottom nav frames and page swipes both end in navClickListener, which
 * keeps selectedTab, the nav icons, the pager position and the action bar in step. selectTab and
 * selectScreenByName reuse that same path by calling performClick on a nav frame. onCreate must
 * run setupActionBar and fill navFrames before selecting the first screen, because the click path
 * needs both. The card's visible state is tracked in isCardShown and toggled by showCard and
 * hideCard.
 */
package com.pelvilia.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.adapters.HomeFragment;
import com.pelvilia.android.events.AddEventActivity;
import com.pelvilia.android.events.MyEventListFragment;
import com.pelvilia.android.friends.FriendsFragment;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.group.SelectFriends2Activity;
import com.pelvilia.android.invite.InviteActivity;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.notification.NotificationActivity;
import com.pelvilia.android.profile.MyProfileActivity;
import com.pelvilia.android.search.SearchActivity;
import com.pelvilia.android.suggest.CreateSuggestActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.DisplayUtils;
import com.pelvilia.android.util.TouchTargetKt;
import com.pelvilia.android.util.UserPrefs;
import com.pelvilia.android.wallet.WalletActivity;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.WishListFragment;
import com.pelvilia.android.wish.add_wish.AddWishActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Main screen with bottom navigation tabs
 * Home      - HomeFragment
 * Friends   - FriendsFragment
 * Events    - MyEventListFragment
 * Wish List - WishListFragment
 * - MyProfileActivity
 * - NotificationActivity
 */
public class BottomNavActivity extends AppCompatActivity
        implements FriendsFragment.FriendsFragmentListener,
        MyEventListFragment.OnFragmentInteractionListener,
        WishListFragment.OnWishErrorListener,
        HomeFragment.OnFragmentInteractionListener,
        ScreenHost {

    private static final String TAG = "BottomNavActivity";

    private View rootView;
    private CircleImageView profilePic;
    private LinearLayout wishxTextLayout;
    private TextView screenTitle, notificationCountText;
    private View bellIcon;
    private MaterialButton inviteButton, addFriendsButton;
    private ImageView moreVertIcon, backIcon;
    private ProgressBar progressBar;
    private FrameLayout plusMinusLayout;
    private ImageView plusMinusIcon;
    private CardView cardView;
    private LinearLayout addEventWishlistLayout;
    private TextView addToEventText, addToWishListText, searchText, walletText;

    private boolean isInitialized = false;
    private Snackbar snackbar;
    private View actionBarView;
    /**
     * Index of the current tab, 0 to 3, matching the pager position; read by the back button, the
     * overflow menu and navClickListener to know which icon to reset.
     */
    private int selectedTab = 0;

    private ViewPager viewPager;

    /**
     * reviewManager is created in onCreate, and reviewInfo is filled only when its request task
     * completes, so requestReview does nothing until then.
     */
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    /**
     * The four id arrays below are indexed by tab position and must keep the same length and order
     * as each other, as TabPagerAdapter's fragments and as the cases in updateActionBar; onCreate
     * walks navImageIds.length and indexes navFrameIds with the same index.
     */
    private int[] navFrameIds = new int[]{
            R.id.fl_home,
            R.id.fl_friend,
            R.id.fl_message,
            R.id.fl_wish_list
    };
    private int[] navImageIds = new int[]{
            R.id.img_home,
            R.id.img_friend,
            R.id.img_message,
            R.id.img_wish_list
    };
    private int[] normalIconResIds = new int[]{
            R.drawable.ic_home_normal,
            R.drawable.ic_friend_normal,
            R.drawable.ic_message_normal,
            R.drawable.ic_wish_list_normal
    };
    private int[] selectedIconResIds = new int[]{
            R.drawable.ic_home_selected,
            R.drawable.ic_friend_selected,
            R.drawable.ic_message_selected,
            R.drawable.ic_wish_list_selected
    };
    /**
     * Sized from the id arrays and filled with the found views in onCreate; navFrames are what
     * selectTab clicks programmatically.
     */
    private ImageView navIcons[] = new ImageView[navImageIds.length];
    private View[] navFrames = new View[navFrameIds.length];

    /**
     * Static, so it is shared by every instance of this activity; it is replaced each time a
     * TabPagerAdapter is constructed.
     */
    private static Fragment[] fragments;
    private static long animDuration = 300;
    private String userId = "";
    private String fcmTokenKey = "";
    /**
     * Starts true so the first hideCard call passes its guard; after that it is flipped only
     * inside the callbacks in showCard and hideCard.
     */
    private boolean isCardShown = true;
    /**
     * Pixel height of the card, computed lazily from 138 dp on first show or hide and then reused.
     */
    private int cardHeight = 0;

    /**
     * create and return Intent
     *
     * @param tabTitle     - for selecting tab
     */
    public static Intent createIntent(Context context, String fromActivity, String tabTitle) {
        // Both extras are read back in onCreate; "open_this_screen" must be one of the names
        // handled by selectScreenByName or the home tab is shown.
        Intent intent = new Intent(context, BottomNavActivity.class);
        intent.putExtra("from_activity", fromActivity);
        intent.putExtra("open_this_screen", tabTitle);
        return intent;
    }

    /**
     * request app review
     */
    private void requestReview() {
        // Silently skips the prompt while the review manager or the ReviewInfo from onCreate's
        // request is missing; the result of the flow is only logged.
        if (reviewManager == null || reviewInfo == null) return;
        Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppLogger.logInfo(TAG, "App Review Flow is Success.");
                } else {
                    AppLogger.logException(TAG, "App Review Flow is Failed. :- " + task.getException());
                }
            }
        });
    }

    /**
     * open InviteActivity
     */
    private void openInviteScreen() {
        // CLEAR_TASK with NEW_TASK clears the current task, so this activity is finished and back
        // from the invite screen does not return here.
        Intent intent = new Intent(this, InviteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void onPostSetup() {
    }

    /**
     * Add Click Listener
     */
    private View.OnClickListener addActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Routes the four card actions by view id; any other view id returns without starting
            // an activity, so intent is always assigned before startActivity.
            switch (v.getId()) {
                case R.id.txt_add_to_event:
                    intent = AddEventActivity.createIntent(BottomNavActivity.this, "BottomNavActivity", null);
                    break;
                case R.id.txt_add_to_wish_list:
                    intent = AddWishActivity.createIntent(BottomNavActivity.this, "BottomNavActivity", "", null);
                    break;
                case R.id.txt_search:
                    intent = SearchActivity.createIntent(BottomNavActivity.this, "BottomNavActivity");
                    break;
                case R.id.txt_wallet:
                    intent = WalletActivity.newIntent(BottomNavActivity.this, "BottomNavActivity");
                    break;
                default:
                    return;
            }
            startActivity(intent);
        }
    };

    /**
     * Nav Click Listener
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Finds the tapped frame's position; a view that is not one of the four nav frames
            // matches nothing and the click is ignored.
            for (int i = 0; i < navFrameIds.length; i++) {
                if (id == navFrameIds[i]) {
                    // The previous tab's icon is reset before selectedTab changes, because
                    // selectedTab is the only record of which icon is currently highlighted.
                    Glide.with(getApplicationContext())
                            .load(normalIconResIds[selectedTab])
                            .into(navIcons[selectedTab]);
                    selectedTab = i;
                    Glide.with(getApplicationContext())
                            .load(selectedIconResIds[selectedTab])
                            .into(navIcons[selectedTab]);
                    // Moving the pager to a different page fires onPageSelected, which calls back
                    // into this listener with the same frame; by then selectedTab already equals i
                    // and the pager is already on i, so the second pass only reloads the same
                    // icons and the page does not change again.
                    viewPager.setCurrentItem(i, true);
                    updateActionBar(i);

                    // Any tab change closes the quick-action card if it is open.
                    if (isCardShown)
                        hideCard(animDuration);

                    break;
                }
            }
        }
    };

    /**
     * ViewPager Page Change Listener
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {
            // A swipe reaches the same code as a tap, so the icons and action bar follow the page;
            // e.g. swiping to page 2 clicks navFrames[2] and sets selectedTab to 2.
            navClickListener.onClick(navFrames[i]);
        }
    };

    /**
     * Change Title and Show/Hide Action Bar Buttons
     */
    private void updateActionBar(int selectedTab) {
        // actionBarView stays null when getSupportActionBar returned null in setupActionBar, in
        // which case none of the action bar views below were looked up either.
        if (actionBarView == null) return;

        // Uses the parameter, not the selectedTab field, so callers can update the bar for a tab
        // before or after the field changes.
        switch (selectedTab) {
            case 0: // HomeFragment
                profilePic.setVisibility(View.VISIBLE);
                wishxTextLayout.setVisibility(View.VISIBLE);
                bellIcon.setVisibility(View.VISIBLE);

                backIcon.setVisibility(View.GONE);
                screenTitle.setVisibility(View.GONE);
                moreVertIcon.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                addFriendsButton.setVisibility(View.GONE);
                break;
            case 1: // FriendsFragment
                profilePic.setVisibility(View.GONE);
                wishxTextLayout.setVisibility(View.GONE);
                bellIcon.setVisibility(View.GONE);

                backIcon.setVisibility(View.VISIBLE);
                screenTitle.setVisibility(View.VISIBLE);

                moreVertIcon.setVisibility(View.VISIBLE);
                inviteButton.setVisibility(View.GONE);
                screenTitle.setText("Friends");
                addFriendsButton.setVisibility(View.GONE);
                break;
            case 2: // MyEventListFragment
                profilePic.setVisibility(View.GONE);
                wishxTextLayout.setVisibility(View.GONE);
                bellIcon.setVisibility(View.GONE);

                backIcon.setVisibility(View.VISIBLE);
                screenTitle.setVisibility(View.VISIBLE);
                moreVertIcon.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                screenTitle.setText("Events");
                addFriendsButton.setVisibility(View.GONE);
                break;
            case 3: // WishListFragment
                profilePic.setVisibility(View.GONE);
                wishxTextLayout.setVisibility(View.GONE);
                bellIcon.setVisibility(View.GONE);

                backIcon.setVisibility(View.VISIBLE);
                screenTitle.setVisibility(View.VISIBLE);
                moreVertIcon.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                screenTitle.setText("Wish List");
                addFriendsButton.setVisibility(View.GONE);
                break;
            // Positions outside 0 to 3 show the profile picture and title layout with every other
            // control hidden.
            default:
                profilePic.setVisibility(View.VISIBLE);
                wishxTextLayout.setVisibility(View.VISIBLE);
                bellIcon.setVisibility(View.GONE);

                backIcon.setVisibility(View.GONE);
                screenTitle.setVisibility(View.GONE);
                moreVertIcon.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
                addFriendsButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * set up a custom Action Bar
     */
    private void setupActionBar() {
        // Initializing toolbar
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar none of the action bar fields are assigned and no listeners
        // are attached.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.bottom_nav_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);

            actionBarView = actionBar.getCustomView();
            profilePic = actionBarView.findViewById(R.id.img_action_profile_pic);
            wishxTextLayout = actionBarView.findViewById(R.id.ll_wishx_text);
            screenTitle = actionBarView.findViewById(R.id.txt_screen_title);
            bellIcon = actionBarView.findViewById(R.id.ll_bell_icon);
            notificationCountText = actionBarView.findViewById(R.id.txt_nf_count);
            // The badge stays hidden until loadNotificationCount delivers a non-zero count.
            notificationCountText.setVisibility(View.GONE);
            moreVertIcon = actionBarView.findViewById(R.id.img_more_vert_black);
            inviteButton = actionBarView.findViewById(R.id.action_btn_invite);
            addFriendsButton = actionBarView.findViewById(R.id.action_btn_add_friends);

            // The picture URL is the first returned part, the user id, then the second part; e.g.
            // for user id "42" it is paths[0] + "42" + paths[1].
            String[] paths = ImageUrlStore.getProfilePicUrls("key_small_suffix");
            String userId = UserPrefs.getAppUserId(BottomNavActivity.this),
                    profilePicUrl = paths[0] + userId + paths[1];
            // listener() installs the first listener and addListener() adds a second, so both log
            // each result; because the first returns true from onLoadFailed, Glide treats a
            // failure as handled and does not pass it on to the target. DiskCacheStrategy.NONE
            // keeps the image out of the disk cache so a changed picture is fetched again.
            Glide.with(profilePic.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(profilePicUrl))
                    .placeholder(R.mipmap.ic_user_logo)
                    .thumbnail(
                            Glide.with(profilePic.getContext().getApplicationContext())
                                    .load(R.mipmap.ic_user_logo)
                    )
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }
                    })
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(profilePic);

            // Adding Click Listener
            bellIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open NotificationActivity
                    Intent intent = new Intent(BottomNavActivity.this, NotificationActivity.class);
                    startActivity(intent);
                }
            });
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open MyProfileActivity
                    Intent intent = new Intent(BottomNavActivity.this, MyProfileActivity.class);
                    startActivity(intent);
                }
            });
            // backIcon is looked up here rather than with the other views, but still before
            // anything calls updateActionBar, which sets its visibility.
            backIcon = actionBarView.findViewById(R.id.img_action_back);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back in the action bar always returns to the home tab, which also gives the
                    // review prompt a chance via selectTab.
                    selectTab(0);
                }
            });
            moreVertIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu(v);
                }
            });
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInviteScreen();
                }
            });
            addFriendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = SearchActivity.createIntent(BottomNavActivity.this, TAG);
                    startActivity(intent);
                }
            });
            // Applied to the two small icons in the bar; the text buttons are left as they are.
            TouchTargetKt.expandTouchTarget(moreVertIcon);
            TouchTargetKt.expandTouchTarget(profilePic);
        }
    }

    private boolean showMoreMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // The menu is only inflated for the Friends tab, which is also the only tab where
        // updateActionBar shows this icon; on any other tab an empty popup is shown.
        if (selectedTab == 1) {
            menu.getMenuInflater().inflate(R.menu.menu_friends, menu.getMenu());
        }
        menu.show();

        // Attaching the listener after show() is enough because items can only be clicked later;
        // returning false for unknown items starts nothing.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                Intent intent;
                switch (menuItem.getItemId()) {
                    case R.id.action_new_group:
                        intent = SelectFriends2Activity.newGroupIntent(
                                BottomNavActivity.this,
                                TAG,
                                new Group()
                        );
                        break;
                    case R.id.action_new_suggest:
                        intent = CreateSuggestActivity.newIntent(
                                BottomNavActivity.this,
                                TAG,
                                new Wish()
                        );
                        break;
                    default:
                        return false;
                }
                // NEW_TASK is added to both group and suggestion intents before they are started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            }
        });

        return true;
    }

    /**
     * show add_wish and add_event card
     */
    private void showCard(long duration) {
        // Does nothing if the card is already marked shown; the values passed are twice the card
        // height and 0, e.g. 2 × 414 = 828 and 0 if the conversion gives 414 px.
        if (cardHeight <= 0) cardHeight = DisplayUtils.dpToPx(this, 138);
        if (!isCardShown) {
            // isCardShown and the minus icon are set only inside the callback handed to this call,
            // not directly here, so the flag keeps its old value until that callback runs.
            c.c.a.b.d_2.h(cardView).o(2 * cardHeight, 0).h(new c.c.a.b.c_2() {
                @Override
                public void b() {
                    isCardShown = true;
                    plusMinusIcon.setImageResource(R.drawable.ic_minus_1);
                }
            }).c(duration).m();
        }
    }

    /**
     * set the count to notification icon count text view
     */
    private void setNotificationCount(String count) {
        // The count arrives as text; exactly "0" hides the badge, anything else shows it, e.g. a
        // result of 5 shows "5" and starts the chain on the badge view with a duration of 500.
        if (!count.equalsIgnoreCase("0")) {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText("" + count);
            c.c.a.b.d_2.h(notificationCountText).j(1f, 0.5f, 1f).c(500).a()
                    .m(-1)
                    .n();
        } else {
            notificationCountText.setVisibility(View.GONE);
            notificationCountText.setText("0");
        }
    }

    /**
     * hide add_wish and add_event card
     */
    private void hideCard(long duration) {
        // Mirror of showCard: guarded on the card being shown, passes 0 then twice the card
        // height, and flips isCardShown to false and sets the plus icon inside the callback.
        if (cardHeight <= 0) cardHeight = DisplayUtils.dpToPx(this, 138);
        if (isCardShown) {
            c.c.a.b.d_2.h(cardView).o(0, 2 * cardHeight).h(new c.c.a.b.c_2() {
                @Override
                public void b() {
                    isCardShown = false;
                    plusMinusIcon.setImageResource(R.drawable.ic_plus_1);
                }
            }).c(duration).m();
        }
    }

    /**
     * load total notification count
     */
    private void loadNotificationCount() {
        // Called from onResume and onRefreshRequested; the progress bar is hidden on every
        // response, success or not.
        ApiRequests2.loadTotalCount(this, new ResponseCallback<Long>() {
            @Override
            public void onResult(int code, Long result, String message) {
                // A non-200 code shows the server message in the snackbar; only a 200 updates the
                // badge.
                hideProgress();
                if (code != 200) {
                    showMessage(message, Snackbar.LENGTH_LONG);
                } else {
                    setNotificationCount("" + result);
                }
            }
        });
    }

    /**
     * load the user's data
     */
    private void loadUserInfo() {
        ApiRequests2.loadReferralInfo(this);
    }

    /**
     * select bottom nav menu tab by tab title
     *
     * @param tabTitle - screen title
     *                 "HomeFragment"
     *                 "FriendsFragment"
     *                 "MyEventListFragment"
     *                 "WishListFragment"
     */
    public void selectScreenByName(String tabTitle) {
        // A null title, for example when the start intent had extras but no "open_this_screen",
        // falls back to the home tab.
        if (tabTitle == null) {
            selectTab(0);
            return;
        }
        // The names match those documented on createIntent; any unknown name also opens the home
        // tab.
        switch (tabTitle) {
            case "HomeFragment":
                selectTab(0);
                break;
            case "FriendsFragment":
                selectTab(1);
                break;
            case "MyEventListFragment":
                selectTab(2);
                break;
            case "WishListFragment":
                selectTab(3);
                break;
            default:
                selectTab(0);
                break;
        }
    }


    /**
     * show a snackbar message on the screen
     *
     * @param duration - Snackbar.LENGTH_SHORT, Snackbar.LENGTH_LONG
     */
    @Override
    public void showMessage(String errorMsg, int duration) {
        // snackbar is created in onCreate, so calls that arrive before it exists are dropped.
        if (snackbar == null) {
            return;
        }
        // Blank or null messages are ignored rather than showing an empty bar.
        if (errorMsg == null || errorMsg.trim().isEmpty()) return;
        snackbar.setText(errorMsg).setDuration(duration).show();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Nav Page Change Adapter
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must equal the number of fragments created in the constructor and the length of the nav
         * arrays.
         */
        private static int pageCount = 4;

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Creates all four fragments at once and stores them in the outer static array that
            // getItem reads.
            fragments = new Fragment[pageCount];
            fragments[0] = HomeFragment.newInstance("", "");
            fragments[1] = FriendsFragment.newInstance("", "");
            fragments[2] = MyEventListFragment.newInstance("", "");
            fragments[3] = WishListFragment.newInstance("", "");
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 1 to 3 map to their own fragment and anything else to the home fragment;
            // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
            // that position yet.
            switch (i) {
                case 1:
                    return fragments[1];
                case 2:
                    return fragments[2];
                case 3:
                    return fragments[3];
            }
            return fragments[0];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }
    }

    @Override
    public void onBackPressed() {
        // go to home screen when current screen is not home screen
        if (selectedTab == 0) {
            super.onBackPressed();
        } else {
            // Returning home this way also runs requestReview through selectTab, so leaving a
            // non-home tab with back can show the review prompt.
            selectTab(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is set up before any tab is selected, because selecting a tab calls
        // updateActionBar, which needs the action bar views.
        setContentView(R.layout.activity_bottom_nav);
        setupActionBar();

        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);

        plusMinusLayout = findViewById(R.id.fl_plus_minus);
        plusMinusIcon = findViewById(R.id.img_plus_minus);
        cardView = findViewById(R.id.card_view);
        addEventWishlistLayout = findViewById(R.id.ll_add_event_wishlist);
        addToEventText = findViewById(R.id.txt_add_to_event);
        addToWishListText = findViewById(R.id.txt_add_to_wish_list);
        searchText = findViewById(R.id.txt_search);
        walletText = findViewById(R.id.txt_wallet);

        // Tab Setup
        viewPager = findViewById(R.id.view_pager);
        // Each nav frame shares one click listener that finds the tab from the view id.
        for (int i = 0; i < navImageIds.length; i++) {
            navIcons[i] = findViewById(navImageIds[i]);
            navFrames[i] = findViewById(navFrameIds[i]);
            navFrames[i].setOnClickListener(navClickListener);
        }
        // The adapter and page listener must be attached before selectScreenByName runs, since
        // selecting a tab moves the pager.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // One snackbar is created up front and reused by showMessage, which only changes its text
        // and duration.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // The spinner starts hidden; loadNotificationCount hides it again after each response.
        hideProgress();

        // The review info is requested up front and stored when the task succeeds; a failure is
        // only logged and leaves reviewInfo null, so later requestReview calls do nothing.
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> requestFlow = reviewManager.requestReviewFlow();
        requestFlow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    AppLogger.logInfo(TAG, "Getting Review Info Object Success.");
                    reviewInfo = task.getResult();
                } else {
                    AppLogger.logException(TAG, "Getting Review Info Object Fail.:- " + task.getException());
                }
            }
        });

        final Intent intent = getIntent();
        String tabTitle = "HomeFragment";
        // Without any extras the default "HomeFragment" is used; with extras the title comes from
        // "open_this_screen", which may be null.
        if (intent == null || intent.getExtras() == null) {
        } else {
            String fromActivity = intent.getStringExtra("from_activity");
            tabTitle = intent.getStringExtra("open_this_screen");
        }
        // Selecting the start tab runs the full nav click path, which also closes the card because
        // isCardShown starts true.
        selectScreenByName(tabTitle);

        // initialize plus-minus icon click listener
        plusMinusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus/minus button toggles the card based on isCardShown, which updates only
                // in the card callbacks.
                if (isCardShown) {
                    hideCard(animDuration);
                } else {
                    showCard(animDuration);
                }
            }
        });

        // set on click listener of the text views which are on card layout
        addToEventText.setOnClickListener(addActionClickListener);
        addToWishListText.setOnClickListener(addActionClickListener);
        searchText.setOnClickListener(addActionClickListener);
        walletText.setOnClickListener(addActionClickListener);
        // Passes 0 as the duration so the card starts hidden without the 300 used for taps.
        hideCard(0);

        userId = UserPrefs.getAppUserId(BottomNavActivity.this);
        // Read before the token request so the callback registers the token with this auth token.
        fcmTokenKey = UserPrefs.getAuthToken(getApplicationContext());

        // The push token is fetched asynchronously; on failure it is only logged and no
        // registration is attempted.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                if (!task.isSuccessful()) {
                    AppLogger.logDebug(TAG, "Get FCM fail.:- " + task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                // Registers the new token together with the auth token read just above.
                ApiClient.registerFcmToken(fcmTokenKey, token);
                AppLogger.logDebug(TAG, "FCM Token received.");
            }
        });

        onPostSetup();

        // Referral data is requested once per creation; its result is not handled in this class.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge count is refreshed every time the screen returns to the foreground.
        loadNotificationCount();
        // The icon is reset to plus to match the hideCard call at the end of this method.
        plusMinusIcon.setImageResource(R.drawable.ic_plus_1);

        // Reloads the profile picture on each resume so a picture changed elsewhere shows up; this
        // request has only the logging listener that returns false, so failures reach the
        // placeholder handling.
        String[] paths = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        String userId = UserPrefs.getAppUserId(BottomNavActivity.this),
                profilePicUrl = paths[0] + userId + paths[1];
        Glide.with(profilePic.getContext().getApplicationContext())
                .load(ApiClient.createUrlWithHeaders(profilePicUrl))
                .placeholder(R.mipmap.ic_user_logo)
                .thumbnail(
                        Glide.with(profilePic.getContext().getApplicationContext())
                                .load(R.mipmap.ic_user_logo)
                )
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException(TAG, "" + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug(TAG, "" + resource);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(profilePic);

        // Closes the card on return with no duration, if it is still marked shown.
        hideCard(0);
    }

    @Override
    public void onRefreshRequested() {
        // Refreshes only the notification count; the tab fragments are not touched.
        loadNotificationCount();
    }

    /**
     * Selects a tab by clicking its nav frame so the icon, pager and card follow the same path as
     * a user tap, then updates the action bar again for the same index.
     */
    private void selectTab(int tabIndex) {
        View view = null;
        switch (tabIndex) {
            case 1:
                view = navFrames[1];
                break;
            case 2:
                view = navFrames[2];
                break;
            case 3:
                view = navFrames[3];
                break;
            default:
                // Index 0 and any out-of-range index go to the home tab, and only this case calls
                // requestReview.
                navFrames[0].performClick();
                updateActionBar(0);
                requestReview();
                return;
        }
        // view is non-null here because each case 1 to 3 assigns it before breaking.
        view.performClick();
        updateActionBar(tabIndex);
    }
}
