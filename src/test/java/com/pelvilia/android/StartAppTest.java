package com.pelvilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.onboarding.OnBoardingActivity;
import com.pelvilia.android.util.UserPrefs;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from its launcher; README's start command runs this class and prints the
 * screens reached. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startWithoutSessionShowsOnboardingSlides() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        OnBoardingActivity onboarding = next(splash);
        ViewPager2 slides = onboarding.findViewById(R.id.view_pager2);
        await(() -> slides.getAdapter().getItemCount() == 3);
        System.out.println("Start without a session: " + describe(onboarding));
    }

    @Test
    public void startWithSessionShowsHomeTab() {
        Backend.User user = backend.addUser("Ann", "ann@example.com", "secret1", true);
        // The token and profile are stored as sign-in stores them, and before the splash is built,
        // so the splash finds a session and opens the main screen instead of onboarding.
        UserPrefs.saveAuthToken(context, backend.signIn(user));
        UserPrefs.saveUserProfile(context, user.id, user.name, "", "", "", user.email, "", "", "", "", "", "", true, true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        BottomNavActivity home = next(splash);
        // The main screen's setup returns before its fragments are live, so the test waits for a
        // resumed HomeFragment before reading which page the pager shows.
        await(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.pelvilia.android.adapters.HomeFragment && f.isResumed()));
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        System.out.println("Start with a session: " + describe(home));
    }

    @Test
    public void imageUrlsCarryThePrefixesOfTheImageMeta() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Element 0 of each pair is a URL prefix and element 1 a suffix; awaiting the prefix means
        // the splash's request has been answered, so the later reads from the same store need no
        // wait.
        await(() -> "https://app.example/images/users/".equals(ImageUrlStore.getProfilePicUrls("key_small_suffix")[0]));
        assertEquals("_s.png", ImageUrlStore.getProfilePicUrls("key_small_suffix")[1]);
        assertTrue(ImageUrlStore.getEventTypePicUrls("key_large_suffix")[0].endsWith("/eventTypes/"));
    }
}
