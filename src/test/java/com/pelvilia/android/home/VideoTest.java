package com.pelvilia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pelvilia.android.BottomNavActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.VideoActivity;
import com.pelvilia.android.adapters.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** "Get started" on an empty home plays the home video. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends HomeAreaTest {
    @Test
    public void getStartedPlaysTheHomeVideo() {
        signIn("Ann");
        BottomNavActivity main = startApp();
        View home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().getView();
        await(() -> home.findViewById(R.id.ll_first_time_view_2).isShown());
        home.findViewById(R.id.btn_get_start).performClick();
        VideoActivity video = next(main);
        VideoView player = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://app.example/images/home/intro.mp4", shadowOf(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertTrue(!video.isFinishing());
    }
}
