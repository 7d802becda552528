/*
 * Binds suggested Wish items into rows of a RecyclerView list. The constructor fetches a URL
 * prefix and suffix once, and each row's image URL is built from them around the item's id.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder fills it through the holder's
 * bind and then starts a fall-down animation for that position. Items come from the ListAdapter
 * base, which compares them with Wish.DIFF_CALLBACK.
 */
package com.pelvilia.android.suggest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wish.Wish;

public class SuggestAdapter extends ListAdapter<Wish, SuggestAdapter.SuggestViewHolder> {

    private Context context;

    /**
     * Color resource id used both as the loading placeholder and as the thumbnail request, so a
     * row shows a flat color until its image arrives.
     */
    private int placeholderColor = R.color.wish_item_bg_1;

    // Product image loading
    private String imagePrefix = "";
    private String imageSuffix ="";

    public SuggestAdapter() {
        super(Wish.DIFF_CALLBACK);
        // Element 0 is read as the prefix and element 1 as the suffix; an array shorter than two
        // throws here, when the adapter is built.
        String[] imageUrls = ImageUrlStore.getSuggestPicUrls("key_small_suffix");
        imagePrefix = imageUrls[0];
        imageSuffix = imageUrls[1];
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestViewHolder holder, int position) {
        holder.bind(getItem(position));
        // Runs on every bind, including rebinds of rows scrolled back into view, with the adapter
        // position passed along.
        AnimationHelper.startFallDownAnimation(holder.itemView, position);
    }

    @NonNull
    @Override
    public SuggestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_item, parent, false);
        context = parent.getContext();
        return new SuggestViewHolder(view);
    }

    class SuggestViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView titleView, descView, suggestedByView, dateView;
        public SuggestViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.img_product);
            titleView = itemView.findViewById(R.id.txt_title);
            descView = itemView.findViewById(R.id.txt_product_desc);
            suggestedByView = itemView.findViewById(R.id.txt_suggested_by);
            dateView = itemView.findViewById(R.id.txt_date);
        }
        /**
         * Fills one row from a Wish. The image URL is the prefix, the item id and the suffix
         * joined, so prefix "a/", id "42" and suffix "/s" give "a/42/s". The request runs under
         * the application context, so it is not tied to this screen's lifecycle, and with
         * DiskCacheStrategy.NONE the image is never kept in Glide's disk cache. The date shown is
         * parsed from item.getCategory() and then formatted.
         */
        public void bind(Wish item) {
            String productId = item.getId();
            String productName = item.getTitle();
            String productDesc = item.getDescription();
            UserProfile user = item.getCreator();
            String dateStr = CommonUtils.formatDate(CommonUtils.parseDateTime(item.getCategory()));

            // Image
            Glide.with(productImage.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(imagePrefix + productId + imageSuffix))
                    .placeholder(placeholderColor)
                    .thumbnail(Glide.with(productImage.getContext().getApplicationContext()).load(placeholderColor))
                    .listener(new RequestListener<Drawable>() {
                        // listener sets this first listener and addListener below appends a second
                        // one; Glide calls both, so every success and every failure is logged
                        // twice.
                        @Override
                        public boolean onResourceReady(@Nullable Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            // False lets Glide go on to set the drawable into the ImageView.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            // True marks the failure as handled, so Glide skips its own failure
                            // handling for the ImageView target, even though the second listener
                            // returns false.
                            return true;
                        }
                    })
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(@Nullable Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug(TAG, "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException(TAG, "" + e);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(productImage);

            titleView.setText(productName);
            descView.setText(productDesc);
            // Set only when the creator has a non-empty name. Otherwise the view is cleared.
            if (user != null && !CommonUtils.isNullOrEmpty(user.getName())) {
                suggestedByView.setText("Suggested by : " + user.getName());
            } else {
                suggestedByView.setText("");
            }
            dateView.setText(dateStr);
        }
    }

    // -------------====================== Privates  ========================--------------
    private static final String TAG = "InspireProdAdapter";
}
