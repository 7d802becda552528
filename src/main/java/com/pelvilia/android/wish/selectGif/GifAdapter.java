/*
 * Displays GIFs in a RecyclerView, loading each one with Glide from a URL built by wrapping the
 * item's url between a prefix and a suffix. The constructor fetches that prefix and suffix from
 * ImageUrlStore and stores them in static fields, which the static view holder reads at bind time.
 * New lists are diffed by GifItem.diffCallback. Each bind starts a Glide request whose listener
 * logs failures and successes without changing how the image is shown.
 */
package com.pelvilia.android.wish.selectGif;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.logging.AppLogger;

public class GifAdapter extends ListAdapter<GifItem, GifAdapter.GifViewHolder> {

    /**
     * Static so the static GifViewHolder can read them; every new GifAdapter overwrites them for
     * all instances.
     */
    private static String urlPrefix = "", urlSuffix = "";
    public GifAdapter() {
        super(GifItem.diffCallback);

        // getSayThanksGifPicUrls must return at least two entries, prefix first and suffix second.
        String[] affixes = ImageUrlStore.getSayThanksGifPicUrls("key_small_suffix");
        urlPrefix = affixes[0];
        urlSuffix = affixes[1];
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        GifItem gifItem = getItem(position);
        holder.bind(gifItem);
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gif_item, parent, false);
        return new GifViewHolder(v);
    }

    @SuppressWarnings("WeakerAccess")
    static class GifViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        GifViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_gif);
        }

        void bind(GifItem gifItem) {
            String urlPart = gifItem.getUrl();
            // For example, prefix "p/", url "abc" and suffix ".gif" give "p/abc.gif".
            String url = urlPrefix + urlPart + urlSuffix;
            RequestBuilder<Drawable> request =
                    Glide.with(imageView.getContext().getApplicationContext())
                            .load(ApiClient.createUrlWithHeaders(url))
                            .error(R.color.white);

            request.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppLogger.logError("GifAdapter", "" + e);
                    // Returning false lets Glide go on to show the error resource set above.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLogger.logDebug("GifAdapter", "" + resource);
                    // Returning false lets Glide still put the resource into the ImageView.
                    return false;
                }
            }).into(imageView);
        }
    }
}
