/*
 * Shows a swipeable tutorial before the home screen. onCreate sets up a horizontal pager with the
 * tutorial adapter and a tab strip linked to it, then requests the tutorial list. A good result
 * fills the pager, while an error or an empty list sends the user straight home. The skip button
 * also goes home through openHome.
 */
package com.pelvilia.android.tutorials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;

import java.util.List;

public class TutorialsActivity extends Activity implements ScreenHost {

    private ProgressBar progressBar;
    private TutorialAdapter adapter;

    /**
     * Builds the launch intent, recording the caller under from_activity.
     */
    public static Intent createIntent(Context context, String fromActivity) {
        Intent intent = new Intent(context, TutorialsActivity.class);
        intent.putExtra("from_activity", fromActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        progressBar = findViewById(R.id.progress_circular);
        MaterialButton skipButton = findViewById(R.id.btn_skip);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = findViewById(R.id.view_pager2);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        adapter = new TutorialAdapter();
        viewPager2.setAdapter(adapter);
        // The tab configuration is empty, so each page gets a blank tab that serves only as a
        // position indicator.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {}
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });

        // attach needs the pager's adapter, so it comes after setAdapter; from then on the tabs
        // follow the adapter's item count.
        tabLayoutMediator.attach();

        loadTutorials();
    }

    private void loadTutorials() {
        showProgress();
        ApiRequests2.loadTutorials(this, new ListResponseCallback<TutorialItem>() {
            @Override
            public void onResult(int status, List<TutorialItem> list, String errorMessage) {
                // Any non-200 status, or a null or empty list, counts as nothing to show and
                // leaves for home; the spinner is hidden in both branches.
                if (status != 200 || list == null || list.isEmpty()) {
                    openHome();
                } else {
                    adapter.submitList(list);
                }
                hideProgress();
            }
        });
    }

    private void openHome() {
        Intent intent = new Intent(this, BottomNavActivity.class);
        // CLEAR_TASK with NEW_TASK finishes every activity in the task, this one included, so
        // pressing back from home does not return to the tutorial.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    //---------------------- ScreenHost Callback --------------------------
    @Override
    public void showMessage(String message, int duration) {

    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }


    // -------------====================== Privates  ========================--------------
    private static final String TAG = "TutorialsAct";
}
