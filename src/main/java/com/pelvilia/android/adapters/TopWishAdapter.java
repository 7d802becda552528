/*
 * Binds a list of Wish items into rows of the top_wish_item layout for a RecyclerView. ListAdapter
 * diffs each submitted list with Wish.DIFF_CALLBACK. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the item at that position to WishViewHolder.bind. bind loads the product
 * and creator pictures with Glide and fills in the title, name, status icons and count text.
 * Picture URLs are built from prefix and suffix pairs that the constructor reads once; every
 * holder then shares them through the enclosing adapter.
 */
package com.pelvilia.android.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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

public class TopWishAdapter extends ListAdapter<Wish, TopWishAdapter.WishViewHolder> {
    /**
     * When true, every bind also starts the fall-down animation on the row, using its adapter
     * position.
     */
    private boolean trackImpressions;
    /**
     * Color resource id that serves both as the product image placeholder and as the source of its
     * thumbnail request.
     */
    private int placeholderColor = R.color.white;
    private String productUrlPrefix = "";
    private String productUrlSuffix = "";
    private String profileUrlPrefix = "";
    private String profileUrlSuffix = "";

    public TopWishAdapter(boolean trackImpressions) {
        super(Wish.DIFF_CALLBACK);
        this.trackImpressions = trackImpressions;

        // Each lookup returns an array holding the prefix, then the suffix. A picture URL is
        // prefix + id + suffix, so prefix "p/", id "7" and suffix ".jpg" give "p/7.jpg". The pair
        // is read once here, not on each bind.
        String[] wishUrl = ImageUrlStore.getWishPicUrls("key_small_suffix");
        productUrlPrefix = wishUrl[0];
        productUrlSuffix = wishUrl[1];

        String[] profileUrl = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        profileUrlPrefix = profileUrl[0];
        profileUrlSuffix = profileUrl[1];
    }

    @Override
    public void onBindViewHolder(WishViewHolder holder, int position) {
        Wish wish = getItem(position);
        holder.bind(wish);
        // The animation runs again whenever a recycled holder is rebound, for example when the
        // user scrolls back to a row.
        if (trackImpressions) {
            AnimationHelper.startFallDownAnimation(holder.itemView, position);
        }
    }

    @Override
    public WishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params in the layout resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_wish_item, parent, false);
        return new WishViewHolder(view);
    }

    /**
     * Inner rather than static, so bind can read the adapter's URL parts and placeholder.
     */
    class WishViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        ImageView profileImage;
        TextView titleText;
        TextView nameText;
        ImageView shareTypeIcon;
        ImageView wishboxIcon;
        ImageView likeIcon;
        TextView likeCountText;

        public WishViewHolder (View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.img_product);
            profileImage = itemView.findViewById(R.id.img_profile);
            titleText = itemView.findViewById(R.id.txt_title);

            nameText = itemView.findViewById(R.id.txt_name);
            shareTypeIcon = itemView.findViewById(R.id.img_share_type);
            wishboxIcon = itemView.findViewById(R.id.img_wishbox);
            likeIcon = itemView.findViewById(R.id.img_like);
            likeCountText = itemView.findViewById(R.id.txt_like_count);
        }

        /**
         * Every view is set on each call, in both branches, because a recycled holder still shows
         * the previous wish's values until they are overwritten.
         */
        public void bind (Wish wish) {
            String id = wish.getId();
            String title = wish.getTitle();
            wish.getDescription();
            String status = wish.getStatus();
            boolean hidden = wish.isExpired();
            UserProfile user = wish.getCreator();

            String productPicUrl = productUrlPrefix + id + productUrlSuffix;

            // The application context ties the request to the app's lifecycle rather than an
            // activity's, so the load is not paused when a screen stops. into(productImage) still
            // cancels any earlier request on the same view, which keeps a recycled row from
            // showing an old picture.
            RequestBuilder<Drawable> multiRequest =
                    Glide.with(productImage.getContext().getApplicationContext())
                            .load(ApiClient.createUrlWithHeaders(productPicUrl))
                            .placeholder(placeholderColor);
            // The listener set through listener() returns true on failure, which tells Glide the
            // failure is handled, so no error placeholder is applied. The listener appended by
            // addListener also runs, and both log the outcome. DiskCacheStrategy.NONE keeps
            // fetched images out of the disk cache, so a picture that is not in the memory cache
            // is downloaded again.
            multiRequest.thumbnail(Glide.with(productImage.getContext().getApplicationContext()).load(placeholderColor))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("TopWishAdapter", resource+"");
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("TopWishAdapter", e+"");
                            return true;
                        }
                    })
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("TopWishAdapter", resource+"");
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("TopWishAdapter", e+"");
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(productImage);

            String profilePicUrl = "";
            // The profile image and name are set only when there is a creator with a non-null,
            // non-empty id. Otherwise both views are reset to their empty state.
            if (user != null && user.getId() != null && !user.getId().isEmpty()) {
                profilePicUrl = profileUrlPrefix + user.getId() + profileUrlSuffix;

                // Same setup as the product image, except that the ic_user drawable serves as both
                // placeholder and thumbnail.
                RequestBuilder<Drawable> multiRequest2 =
                        Glide.with(profileImage.getContext().getApplicationContext())
                                .load(ApiClient.createUrlWithHeaders(profilePicUrl))
                                .placeholder(R.drawable.ic_user);

                multiRequest2.thumbnail(Glide.with(profileImage.getContext().getApplicationContext()).load(R.drawable.ic_user))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("TopWishAdapter", resource + "");
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("TopWishAdapter", e + "");
                                return true;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("TopWishAdapter", resource + "");
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("TopWishAdapter", e + "");
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(profileImage);

                nameText.setText(user.getName());
            } else {
                // Clearing cancels any profile load started while this holder showed another wish,
                // so a late response cannot replace the default icon set on the next line.
                Glide.with(profileImage.getContext().getApplicationContext()).clear(profileImage);
                profileImage.setImageResource(R.drawable.ic_user);
                nameText.setText("");
            }

            titleText.setText(title);

            int wishboxRes;
            // status must be non-null, since switching on a null String throws
            // NullPointerException. "open", "" and any unrecognised value all get the shared icon.
            switch (status) {
                case "claimed":
                    wishboxRes = R.drawable.ic_wish_claimed_1;
                    break;
                case "fulfilled":
                    wishboxRes = R.drawable.ic_wish_fulfilled_1;
                    break;
                case "open":
                case "":
                default:
                    wishboxRes = R.drawable.ic_wish_shared_1;
            }

            // An expired wish, as reported by isExpired, gets the public icon; every other wish
            // gets the group icon.
            Glide.with(shareTypeIcon.getContext().getApplicationContext()).load(
                    hidden ? R.drawable.ic_public_gray_24dp : R.drawable.ic_group_gray_24dp)
                    .into(shareTypeIcon);

            Glide.with(wishboxIcon.getContext().getApplicationContext()).load(wishboxRes).into(wishboxIcon);

            Glide.with(likeIcon.getContext()).load(R.drawable.ic_heart_gray_24dp).into(likeIcon);

            // The number shown is the timed flag's timestamp, formatted by
            // CommonUtils.formatLikes. When there is no timed flag the text is emptied, so a
            // recycled row does not keep an old number.
            if (wish.getTimedFlag() != null) {
                long likeCount = wish.getTimedFlag().getTimestamp();
                likeCountText.setText(CommonUtils.formatLikes(likeCount));
            } else {
                likeCountText.setText("");
            }

        }
    }
}
