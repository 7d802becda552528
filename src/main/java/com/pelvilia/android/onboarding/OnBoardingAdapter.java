/*
 * Shows one full-size image per onboarding page in a ListAdapter, diffed by
 * OnBoardingItem.DIFF_CALLBACK. Each holder loads its item's image URL. When that URL is empty, it
 * builds one from a prefix and suffix loaded once in the constructor, wrapped around the item's
 * title.
 */
package com.pelvilia.android.onboarding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.logging.AppLogger;

import java.util.List;

public class OnBoardingAdapter extends ListAdapter<OnBoardingItem, OnBoardingAdapter.OnBoardingViewHolder> {

    /**
     * A colour resource used as placeholder, thumbnail and error image, so a page shows plain
     * white instead of an empty view.
     */
    private int placeholderColor = R.color.white;
    private String prefix = "";
    private String suffix = "";

    public OnBoardingAdapter() {
        super(OnBoardingItem.DIFF_CALLBACK);
        // Index 0 of the returned array becomes the prefix and index 1 the suffix, so the array
        // needs at least two entries.
        String[] strings = ImageUrlStore.getOnBoardingPicUrls("key_large_suffix");
        prefix = strings[0];
        suffix = strings[1];
    }

    @Override
    public void submitList(List<OnBoardingItem> items) {
        super.submitList(items);
        // ListAdapter ignores a list that is the same instance as its current one. The activity's
        // onResume passes the same list again, so without this call nothing would rebind.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull OnBoardingViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public OnBoardingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.on_boarding_item, parent, false);
        return new OnBoardingViewHolder(view);
    }

    class OnBoardingViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public OnBoardingViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_view);
        }

        public void bind(OnBoardingItem item) {
            String imgUrl = item.getImageUrl();
            // TextUtils.isEmpty is true for both null and "". In either case the URL becomes
            // prefix + title + suffix.
            if (TextUtils.isEmpty(item.getImageUrl())) {
                imgUrl = prefix + item.getTitle() + suffix;
            }

            // The white placeholder shows while loading and on failure. Nothing is disk-cached.
            Glide.with(imageView.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(imgUrl)).
                    placeholder(placeholderColor).
                    thumbnail(Glide.with(imageView.getContext().getApplicationContext()).load(placeholderColor)).
                    error(placeholderColor).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(imageView);

            // Logs the final URL, including one built from the title.
            AppLogger.logDebug("OnBoardAdapter", ("---->>>> " + imgUrl));
        }
    }
}
