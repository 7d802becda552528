/*
 * Supplies full-page tutorial images to a pager, one image per TutorialItem. The constructor
 * fetches a URL prefix and suffix once, and bind joins them around each item's image key before
 * loading the picture with Glide into the page's ImageView.
 */
package com.pelvilia.android.tutorials;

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

public class TutorialAdapter extends ListAdapter<TutorialItem, TutorialAdapter.TutorialViewHolder> {

    /**
     * White color resource id shown while loading, as the thumbnail, and when the load fails.
     */
    private int placeholderColor = R.color.white;

    private String imagePrefix = "";
    private String imageSuffix ="";

    public TutorialAdapter() {
        super(TutorialItem.DIFF_CALLBACK);
        // Element 0 is the prefix and element 1 the suffix.
        String[] imageUrls = ImageUrlStore.getTutorialPicUrls("key_large_suffix");
        imagePrefix = imageUrls[0];
        imageSuffix = imageUrls[1];
    }

    @Override
    public void submitList(List<TutorialItem> list) {
        // notifyDataSetChanged after super.submitList makes the pager rebind every page, so images
        // reload even where the diff finds no change.
        super.submitList(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TutorialViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public TutorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.on_boarding_item, parent, false);
        return new TutorialViewHolder(view);
    }

    class TutorialViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public TutorialViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
        public void bind(TutorialItem item) {
            // For prefix "a/", key "intro1" and suffix "/l" the URL is "a/intro1/l". It is loaded
            // under the application context and never kept in Glide's disk cache.
            String imageUrl = imagePrefix + item.getImageKey() + imageSuffix;
            Glide.with(imageView.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(imageUrl))
                    .placeholder(placeholderColor)
                    .thumbnail(Glide.with(imageView.getContext().getApplicationContext()).load(placeholderColor))
                    .error(placeholderColor)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);

            AppLogger.logDebug(TAG, "---->>>> " + imageUrl);
        }
    }

    // -------------====================== Privates  ========================--------------
    private static final String TAG = "TutorialAdapter";
}
