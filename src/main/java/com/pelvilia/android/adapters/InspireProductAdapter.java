/*
 * Lists inspiration products, each a Wish, in a RecyclerView that diffs submitted lists with
 * Wish.DIFF_CALLBACK. The constructor reads an image URL prefix and suffix once from
 * ImageUrlStore. Each bind builds the product image URL as prefix + id + suffix and loads it with
 * Glide. It also fills the title and description, nests an AttributeIconAdapter for the wish's
 * tags, and shows a like count taken from the wish's timed flag. Rows run the fall-down animation
 * on every bind.
 */
package com.pelvilia.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.wish.Wish;

import java.util.List;

public class InspireProductAdapter extends ListAdapter<Wish, InspireProductAdapter.InspireProductViewHolder> {
    /**
     * A color resource id that serves as both the placeholder and the thumbnail request, so the
     * row shows this color until the product image arrives.
     */
    private int placeholderColor = R.color.wish_item_bg_1;
    private String prefix = "";
    private String suffix = "";
    private Context context;

    public InspireProductAdapter() {
        super(Wish.DIFF_CALLBACK);

        // Index 0 is placed before the wish id and index 1 after it, so the returned array must
        // hold at least two entries.
        String[] parts = ImageUrlStore.getInspireProductPicUrls("key_small_suffix");
        prefix = parts[0];
        suffix = parts[1];
    }

    @Override
    public void onBindViewHolder(@NonNull InspireProductViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // getItem reads from the list most recently submitted through submitList.
        holder.bind(getItem(position));
        AnimationHelper.startFallDownAnimation(holder.itemView, position);
    }

    @NonNull
    @Override
    public InspireProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspire_item, parent, false);
        this.context = parent.getContext();
        return new InspireProductViewHolder(itemLayout);
    }

    class InspireProductViewHolder extends RecyclerView.ViewHolder {

        ImageView    productImage, moreButton, likeButton;
        TextView     titleText,  descText, likeCountText;
        RecyclerView attributesList;
        public InspireProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.img_product);
            titleText = itemView.findViewById(R.id.txt_title);
            descText = itemView.findViewById(R.id.txt_product_desc);
            moreButton = itemView.findViewById(R.id.img_more_vert_black);
            likeButton = itemView.findViewById(R.id.img_like);
            likeCountText = itemView.findViewById(R.id.txt_like_count);
            attributesList = itemView.findViewById(R.id.rv_attributes);
            // Set up once per holder so the nested tag list scrolls sideways; bind only swaps in a
            // new adapter.
            LinearLayoutManager attributesListHorizontalLayout = new LinearLayoutManager(itemView.getContext(),
                                                                                         RecyclerView.HORIZONTAL,
                                                                                         false);
            attributesList.setLayoutManager(attributesListHorizontalLayout);
        }

        public void bind(Wish wishItem) {
            // Example: with prefix "p/", id "42" and suffix "_s", the image model below is built
            // from "p/42_s".
            String id = wishItem.getId(), title = wishItem.getTitle(), desc = wishItem.getDescription();
            List<String> attributes = wishItem.getTags();
            // The URL is wrapped by ApiClient.createUrlWithHeaders before loading. With
            // DiskCacheStrategy.NONE nothing is read from or written to Glide's disk cache, so a
            // load that misses memory fetches the image again.
            Glide.with(productImage.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(prefix + id + suffix))
                    .placeholder(placeholderColor)
                    .thumbnail(Glide.with(productImage.getContext().getApplicationContext()).load(placeholderColor))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("InspireProdAdapter", "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("InspireProdAdapter", "" + e);
                            // Two listeners are attached to this request, and both log, so each
                            // success and each failure is logged twice; this one reports a failure
                            // as handled.
                            return true;
                        }
                    }).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("InspireProdAdapter", "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("InspireProdAdapter", "" + e);
                            return false;
                        }
                    }).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(productImage);
            titleText.setText(title);
            descText.setText(desc);
            // A null or empty tag list hides the strip. Otherwise a new AttributeIconAdapter with
            // the default layout is created on every bind.
            if(null != attributes && !attributes.isEmpty()){
                attributesList.setAdapter(new AttributeIconAdapter(attributes, false));
                attributesList.setVisibility(View.VISIBLE);
            }else{
                attributesList.setVisibility(View.GONE);
            }

            // The heart icon is loaded with the view's own context, unlike the other loads in this
            // holder.
            Glide.with(likeButton.getContext()).load(R.drawable.ic_heart_gray_24dp).into(likeButton);
            String likeStr = "";
            // The like count comes from the timed flag's timestamp. With no flag the text is set
            // to an empty string, so a recycled row never keeps the previous wish's count.
            if(wishItem.getTimedFlag() != null){
                long likeCount = wishItem.getTimedFlag().getTimestamp();
                likeStr = CommonUtils.formatLikes(likeCount);
            }
            likeCountText.setText(likeStr);
        }
    }
}
