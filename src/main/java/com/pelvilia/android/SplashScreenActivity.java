package com.pelvilia.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvilia.android.api.AppConfigApi;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.onboarding.OnBoardingActivity;
import com.pelvilia.android.util.UserPrefs;

/**
 * Launcher. Loads the stored session and image URLs, starts the config loaders, then opens home
 * when a token is stored, else onboarding (which falls back to login), and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity implements ScreenHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also loads the token into UserPrefs.authToken, which the loaders' requests carry.
        String authToken = UserPrefs.getAuthToken(this);
        ImageUrlStore.loadFromPreferences(getApplicationContext());

        // Their callbacks only store what arrives, through the application context.
        AppConfigApi.loadHomeConfig(this);
        AppConfigApi.loadCategories(this);
        AppConfigApi.loadPollingConfig(this);

        Intent intent;
        if (authToken != null && !authToken.isEmpty()) {
            intent = BottomNavActivity.createIntent(this, getTag(), "HomeFragment");
        } else {
            intent = new Intent(this, OnBoardingActivity.class);
            intent.putExtra("from_activity", getTag());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void showMessage(String message, int duration) {

    }

    @Override
    public String getTag() {
        return "SplashScreenActivity";
    }

    @Override
    public Context getContext() {
        return this;
    }
}
