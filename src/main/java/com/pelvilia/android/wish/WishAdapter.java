/*
 * Shows a list of Wish items in a RecyclerView. ListAdapter diffs each submitted list with
 * Wish.DIFF_CALLBACK, onCreateViewHolder inflates a row and keeps its views in a WishViewHolder,
 * and onBindViewHolder has that holder fill in the title, description, date, image and status
 * before starting a fall-down animation for the row's position. Each image URL is prefix + wish id
 * + suffix, where prefix and suffix are fetched once in the constructor from ImageUrlStore.
 * wishType is stored, but the fulfilled branch sets the same state for every value.
 */
package com.pelvilia.android.wish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;
import com.pelvilia.android.util.CommonUtils;

public class WishAdapter extends ListAdapter<Wish, WishAdapter.WishViewHolder> {


    /**
     * This is a color resource id, which Glide is given both as the placeholder and as the
     * thumbnail model.
     */
    private int placeholderColor= com.pelvilia.android.R.color.white;
    /**
     * Reassigned from the parent view on every call to onCreateViewHolder.
     */
    private Context context;
    /**
     * The constructor replaces this default with its argument.
     */
    private String wishType = "STR_FRIENDS_WISH";
    private String prefix = "";
    private String suffix = "";

    public WishAdapter(String wishType) {
        super(Wish.DIFF_CALLBACK);
        this.wishType = wishType;
        // The returned array must hold at least two entries, the prefix and then the suffix; a
        // shorter array throws ArrayIndexOutOfBoundsException here.
        String[] urls = ImageUrlStore.getWishPicUrls("key_small_suffix");
        this.prefix = urls[0];
        this.suffix = urls[1];
    }


    @Override
    public void onBindViewHolder(WishViewHolder holder, int position) {
        Wish wish = getItem(position);
        holder.bind(wish);
        // Runs on every bind, so rows that are recycled and rebound while scrolling animate again.
        AnimationHelper.startFallDownAnimation(holder.itemView, position);
    }

    @Override
    public WishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View wishItemView = LayoutInflater.from(parent.getContext())
                .inflate(com.pelvilia.android.R.layout.my_wish_items, parent, false);
        context = parent.getContext();

        return new WishViewHolder(wishItemView);
    }


    /**
     * An inner, non-static class, so bind can read the adapter's prefix, suffix, wishType and
     * placeholderColor.
     */
    class WishViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView titleView;
        TextView descriptionView;
        TextView dateView;
        ImageView wishBox;
        ImageView moreButton;
        TextView statusView;
        View statusContainer;
        MaterialButton thanksButton;

        /**
         * Views are looked up once per holder so that bind does no lookups. Each id must exist in
         * my_wish_items, or the matching field is null and bind throws.
         */
        public WishViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(com.pelvilia.android.R.id.img_product);
            titleView = itemView.findViewById(com.pelvilia.android.R.id.txt_title);
            descriptionView = itemView.findViewById(com.pelvilia.android.R.id.txt_product_desc);
            dateView = itemView.findViewById(com.pelvilia.android.R.id.txt_date);
            moreButton = itemView.findViewById(com.pelvilia.android.R.id.img_more_vert_black);
            statusView = itemView.findViewById(com.pelvilia.android.R.id.txt_wish_status);
            statusContainer = itemView.findViewById(com.pelvilia.android.R.id.fl_wish_status);
            thanksButton = itemView.findViewById(com.pelvilia.android.R.id.btn_say_thanks);
            wishBox = itemView.findViewById(com.pelvilia.android.R.id.img_wishbox);
        }

        public void bind(Wish wish) {

            String wishId = wish.getId();
            String title = wish.getTitle();
            String desc = wish.getDescription();
            String status = wish.getStatus();
            // The date line is built from the wish's category string, which
            // CommonUtils.parseDateTime parses and CommonUtils.formatDate then formats.
            String date = CommonUtils.formatDate(CommonUtils.parseDateTime(wish.getCategory()));
            String statusText = "";

            // For example, prefix "P", id "42" and suffix "S" give "P42S". createUrlWithHeaders
            // then wraps that string as a GlideUrl for Glide to load.
            String urlString = prefix + wishId + suffix;
            GlideUrl wishPicUrl = ApiClient.createUrlWithHeaders(urlString);

            // Using the application context keeps the request tied to the application rather than
            // to the hosting screen's lifecycle.
            Glide.with(productImage.getContext().getApplicationContext())
                    .load(wishPicUrl)
                    .placeholder(placeholderColor)
                    .thumbnail(Glide.with(productImage.getContext().getApplicationContext())
                            .load(placeholderColor))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("EventAdapter", resource + "");
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not pass
                            // it on to the target, even though the second listener returns false.
                            AppLogger.logException("EventAdapter", e + "");
                            return true;
                        }
                    })
            .addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLogger.logDebug("EventAdapter", resource + "");
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppLogger.logException("EventAdapter", e + "");
                    return false;
                }
            })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(productImage);

            titleView.setText(title);
            descriptionView.setText(desc);
            dateView.setText(date);

            // A String switch throws NullPointerException on a null status. Any value outside
            // these cases, such as "Claimed", matches nothing, so wishBox and thanksButton keep
            // whatever visibility the recycled row last had.
            switch (status) {
                case "open":
                case "":
                    wishBox.setVisibility(View.VISIBLE);
                    thanksButton.setVisibility(View.GONE);
                    statusText = "Open Wish";
                    break;
                case "claimed":
                    wishBox.setVisibility(View.VISIBLE);
                    thanksButton.setVisibility(View.GONE);
                    statusText = "This wish is claimed";
                    break;
                case "fulfilled":
                    // Every wish type shows the same fulfilled state
                    switch (wishType) {
                        case "STR_MY_WISH":
                        case "STR_FRIENDS_WISH":
                        default:
                            wishBox.setVisibility(View.VISIBLE);
                            thanksButton.setVisibility(View.GONE);
                            statusText = "This wish is fulfilled";
                            break;
                    }

                    break;
            }

            // statusText stays empty when no case matched, which clears any text left from the
            // row's previous wish.
            statusView.setText(statusText);
        }
    }
}
