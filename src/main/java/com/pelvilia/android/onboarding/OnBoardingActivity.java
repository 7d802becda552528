/*
 * Onboarding screen that pages through pictures loaded from the server, with buttons that open
 * sign-up or log-in. onCreate wires the buttons, the ViewPager2 with its OnBoardingAdapter and the
 * tab indicator, then calls loadItems. loadItems shows the progress bar, requests the pages and
 * either submits them to the adapter or opens log-in when nothing usable arrives. The items field
 * holds the current list, and onResume submits it to the adapter again.
 */
package com.pelvilia.android.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.auth.LogInActivity;
import com.pelvilia.android.auth.SignUpActivity;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingActivity extends AppCompatActivity implements ScreenHost {

    /**
     * Starts as an empty list and is replaced only by a non-empty list from a successful response.
     */
    private List<OnBoardingItem> items = new ArrayList<>();
    private ProgressBar progressBar;
    private OnBoardingAdapter adapter;

    /**
     * One listener serves both buttons and picks the screen by view id. Each intent carries this
     * screen's tag.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_register_pelvilia:
                    startActivity(SignUpActivity.createIntent(OnBoardingActivity.this, getTag()));
                    break;

                case R.id.btn_sign_in:
                    startActivity(LogInActivity.newIntent(OnBoardingActivity.this, getTag()));
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boarding);

        progressBar = findViewById(R.id.progress_circular);
        Button btnRegisterPelviLia = findViewById(R.id.btn_register_pelvilia);
        Button btnSignIn = findViewById(R.id.btn_sign_in);
        btnRegisterPelviLia.setOnClickListener(buttonClickListener);
        btnSignIn.setOnClickListener(buttonClickListener);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = findViewById(R.id.view_pager2);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        adapter = new OnBoardingAdapter();
        viewPager2.setAdapter(adapter);

        // The strategy sets no text or icon, so the tabs only mark the current page and the page
        // count.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            }
        });
        tabLayoutMediator.attach();

        // Runs after the adapter is created, because the response callback submits to it.
        loadItems();
    }

    private void loadItems() {
        showProgress();
        ApiRequests2.loadOnBoarding(this, new ListResponseCallback<OnBoardingItem>() {
            @Override
            public void onResult(int responseCode, List<OnBoardingItem> items, String errMessage) {
                // Needs all three conditions: for example, code 200 with an empty list still leads
                // to log-in. The progress bar is hidden on either path.
                if (responseCode == 200 && items != null && !items.isEmpty()) {
                    OnBoardingActivity.this.items = items;
                    adapter.submitList(OnBoardingActivity.this.items);
                } else {
                    startActivity(LogInActivity.newIntent(OnBoardingActivity.this, getTag()));
                }
                hideProgress();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume follows onCreate, this may submit the still-empty list before the
        // response arrives. The adapter's submitList override rebinds even when the same list is
        // passed again.
        adapter.submitList(items);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showMessage(String message, int code) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getTag() {
        // Identifies this screen to the intents it starts and to the request made in loadItems.
        return "OnBoardingAct";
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
}
