/*
 * Shows a two-column grid of GIFs fetched from the server and returns the one the user taps to the
 * activity that started it. onCreate wires the list, toolbar, touch listener and snackbar, then
 * calls loadGifs. Its callback either submits the list to the adapter or shows the error, hiding
 * the progress bar in both cases. A tap puts the chosen GifItem into the result Intent and
 * finishes, and resultSent blocks a second result until onResume clears it.
 */
package com.pelvilia.android.wish.selectGif;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ListResponseCallback;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;

import java.util.List;

public class SelectGifActivity extends AppCompatActivity implements ScreenHost {

    private final static String TAG = SelectGifActivity.class.getSimpleName();

    private View rootView;
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private RecyclerView gifList;
    private GifAdapter adapter;

    /**
     * True from the first delivered result until the next onResume.
     */
    private boolean resultSent = false;

    public static Intent newIntent(Context context, String fromActivity) {
        Intent intent = new Intent(context, SelectGifActivity.class);
        // Stores fromActivity under the "from_activity" extra.
        intent.putExtra("from_activity", fromActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_gif);

        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress_circular);

        gifList = findViewById(R.id.rv_gifs);
        gifList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GifAdapter();
        gifList.setAdapter(adapter);

        setupToolbar();

        gifList.addOnItemTouchListener(new RecyclerItemTouchListener(this, gifList, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemDoubleTap(View view, int position) {
                Log.d(TAG, "onDoubleTap() -->> position = " + position);
            }

            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick() -->> position = " + position);
                // Ignores negative or out-of-range positions, and any tap after a result was sent.
                if (position >= 0 && !resultSent && adapter != null) {
                    List<GifItem> items = adapter.getCurrentList();
                    if (items != null && !items.isEmpty() && position < items.size()) {
                        GifItem item = items.get(position);
                        Intent data = new Intent();
                        // GifItem is Parcelable, so the whole item travels in the extra and the
                        // caller rebuilds it through GifItem.CREATOR.
                        data.putExtra("STR_GIF_PARCEL", item);
                        data.putExtra("result_from_activity", TAG);
                        // The result is set before finish so that it is the one the caller
                        // receives.
                        setResult(RESULT_OK, data);
                        finish();
                        // Set before the click handler returns, so any later tap in this activity
                        // sees it.
                        resultSent = true;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d(TAG, "onItemLongClick() -->> position = " + position);
            }
        }));

        // Created before loadGifs so that an error reported by its callback has a snackbar to
        // show; showMessage skips the message while this field is still null.
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT );

        loadGifs();
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar_select_gif);
            actionBar.setDisplayShowCustomEnabled(true);

            CommonUtils.hideActionBarShadow(actionBar);

            View customView = actionBar.getCustomView();
            ImageView backView = customView.findViewById(R.id.img_action_back);
            TextView titleView = customView.findViewById(R.id.txt_screen_title);
            View doneView = customView.findViewById(R.id.img_done);
            // The done button stays hidden; a tap on a grid item already returns the choice.
            doneView.setVisibility(View.GONE);

            titleView.setText("Select Gif");

            // Going back this way finishes without setResult, so the caller gets RESULT_CANCELED.
            backView.setOnClickListener(x -> onBackPressed());
        }
    }

    @Override
    public void showMessage(String message, int duration) {
        // Null, empty or whitespace-only messages show nothing, and every message reuses the one
        // snackbar.
        if (snackbar != null && message != null && !message.trim().isEmpty()) {
            snackbar.setText(message).setDuration(duration).show();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void loadGifs() {
        showProgress(true, false);

        ListResponseCallback<GifItem> gifResponseCallback = new ListResponseCallback<GifItem>() {
            @Override
            public void onResult(int resultCode, List<GifItem> resultList, String errorMessage) {
                // Any code other than 200 counts as failure and shows errorMessage for a long
                // duration, leaving the list as it was.
                if (resultCode != 200) {
                    showMessage(errorMessage, Snackbar.LENGTH_LONG);
                } else {
                    showGifs(resultList);
                }
                hideProgress();
            }
        };

        ApiRequests2.loadSayThanksGifs(this, gifResponseCallback);
    }

    private void showProgress(boolean light, boolean overContentBody) {
        // Only light mode shows the bar; loadGifs always passes true.
        if (light && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showGifs(List<GifItem> gifs) {
        // submitList diffs the new list against the current one with GifItem.diffCallback before
        // updating the grid.
        adapter.submitList(gifs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms selection each time the screen comes back to the foreground.
        resultSent = false;
    }
}
