/*
 * Hosts the invite screen: a custom action bar with a back button, and a ViewPager whose page 0 is
 * InviteFormFragment and page 1 is ContactListFragment, switched from the TabLayout. It is the
 * host for both fragments and implements their listener interfaces and ScreenHost. As a result,
 * their messages go to one Snackbar made in onCreate, and clearing the contact search hides the
 * keyboard. showMessage can display nothing until onCreate has created that Snackbar.
 */
package com.pelvilia.android.invite;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.DisplayUtils;

public class InviteActivity extends AppCompatActivity implements ContactListFragment.ContactListListener,
        InviteFormFragment.InviteFormListener, ScreenHost {
    private final String tag = "InviteActivity";

    /**
     * Static, and replaced each time an InvitePagerAdapter is built, so it holds the two pages
     * made by the latest adapter.
     */
    private static Fragment[] pagerFragments;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    private Snackbar snackbar;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {

        }
    };

    /**
     * Does nothing when the theme provides no support action bar; otherwise the back image calls
     * onBackPressed.
     */
    private void setupActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setCustomView(R.layout.custom_action_bar_4);
            mActionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(mActionBar);
            View mCustomView = mActionBar.getCustomView();
            ImageView backImageView = mCustomView.findViewById(R.id.img_action_back);
            backImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            TextView mTitleTextView = mCustomView.findViewById(R.id.txt_screen_title);
            backImageView.setVisibility(View.VISIBLE);
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText("Invite Friend");
        }
    }

    /**
     * Messages that are null or empty, or that arrive before onCreate made the Snackbar, are
     * dropped. The duration argument is not applied; each message shows with the short length
     * given to Snackbar.make.
     */
    @Override
    public void showMessage(String message, int duration) {
        if (message != null && !message.isEmpty()) {
            if (snackbar != null) {
                snackbar.setText(message).show();
            }
        }
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSearchCleared() {
        // Called by ContactListFragment when the search text becomes blank.
        DisplayUtils.hideKeyboard(this, rootView);
    }

    /**
     * A static nested class, so it holds no reference to the activity. It builds both pages once
     * in its constructor and serves them from pagerFragments.
     */
    private static class InvitePagerAdapter extends FragmentPagerAdapter {
        private static int pageCount = 2;

        private InvitePagerAdapter(FragmentManager fm) {
            super(fm);
            // Always two entries, filled in position order; getItem() relies on indexes 0 and 1.
            pagerFragments = new Fragment[pageCount];
            pagerFragments[0] = InviteFormFragment.newInstance("", "");
            pagerFragments[1] = ContactListFragment.newInstance("", "");
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 falls back to the form page.
            switch (position) {
                case 1:
                    return pagerFragments[1];
                case 0:
                    return pagerFragments[0];
            }
            return pagerFragments[0];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite3);
        setupActionBar();
        rootView = findViewById(R.id.root_view);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        InvitePagerAdapter pagerAdapter = new InvitePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tabLayout) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabLayout) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tabLayout) {
                // Tab 0 selects the form page; every other tab position selects the contact list,
                // with a smooth scroll.
                if (tabLayout.getPosition() == 0) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });
        // One Snackbar on rootView is reused by showMessage, which only replaces its text.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

    }
}
