package com.pelvilia.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.invite.InviteActivity;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.TouchTargetKt;

/**
 * Hosts one SearchFragment and acts as both its SearchFragmentListener and its ScreenHost; the
 * fragment refuses to attach to a host that lacks either.
 */
public class SearchActivity extends androidx.appcompat.app.AppCompatActivity implements SearchFragment.SearchFragmentListener, ScreenHost {
    private String query = "";
    /**
     * fragment manager used to show the {@link SearchFragment}
     */
    private FragmentManager fragmentManager;
    private Snackbar snackbar;

    /**
     * @param context The context from where this {@link Intent} is called
     * @param from_activity the screen this page is opened from, put into the intent as `from_activity`
     * @return this method will return an {@link Intent} which you can directly pass to {@link Context#startActivity(Intent)} {@link android.app.Activity#startActivity(Intent)}
     */
    public static Intent createIntent(Context context, String from_activity){
        Intent intent = new Intent(context, SearchActivity.class);
        // The key is "from_activity". The value is stored exactly as passed, null included.
        intent.putExtra("from_activity", from_activity);
        return intent;
    }

    /**
     * this method sets the custom action bar of this {@link android.app.Activity} with
     * a back button and an invite button
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_search);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View customBarView = actionBar.getCustomView();
            // The custom bar layout must contain both ids. The views are used without a null
            // check.
            Button inviteButton = customBarView.findViewById(R.id.action_btn_invite);
            ImageView backButton = customBarView.findViewById(R.id.img_action_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, InviteActivity.class);
                    startActivity(intent);
                }
            });
            TouchTargetKt.expandTouchTarget(inviteButton);
        }
    }

    @Override
    public void showMessage(String message, int duration) {
        // Blank or whitespace-only messages are dropped. Nothing is shown until onCreate has
        // created the snackbar.
        if(snackbar != null && message != null && !message.trim().isEmpty()) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        // Fixed tag that identifies this screen to ScreenHost callers.
        return "SearchActivity";
    }

    @Override
    public Context getContext() {
        // The activity itself is the context handed to ScreenHost callers.
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        setupActionBar();
        // One snackbar is created here with empty text and reused by every showMessage call.
        snackbar = Snackbar.make(findViewById(R.id.root_view), "", Snackbar.LENGTH_SHORT);
        fragmentManager = getSupportFragmentManager();
        // Both factory arguments are empty strings; the fragment only stores them.
        SearchFragment fragment = SearchFragment.newInstance("", "");
        fragmentManager.beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    @Override
    public void hideMessage() {
        // Does nothing until onCreate has created the snackbar.
        if(snackbar != null) {
            snackbar.dismiss();
        }
    }
}
