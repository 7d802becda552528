/*
 * Shows InspireTag rows in a RecyclerView. ListAdapter diffs each submitted list with
 * InspireTag.DIFF_CALLBACK, and onCreateViewHolder inflates the row layout. Each TagViewHolder
 * fills in the title and description and picks a bundled icon by matching the lowercased title
 * against known tag names. When showIcons is true, each bound row also runs a fall-down animation
 * that is passed its position.
 */
package com.pelvilia.android.inspiration_board;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;

public class InspireTagAdapter extends ListAdapter<InspireTag, InspireTagAdapter.TagViewHolder> {

    /**
     * Only controls the fall-down animation in onBindViewHolder; icons load the same way either
     * way.
     */
    private boolean showIcons;

    public InspireTagAdapter(boolean showIcons) {
        super(InspireTag.DIFF_CALLBACK);
        this.showIcons = showIcons;
    }

    /**
     * Create and hold reference of UI items within product layout
     */
    class TagViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView descView;
        TextView titleView;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.img_inspire_attr_icon);
            this.descView = itemView.findViewById(R.id.txt_desc);
            this.titleView = itemView.findViewById(R.id.txt_title);
        }

        /**
         * Called for every bind, including recycled views, so every view in the row is set or
         * cleared here.
         */
        public void bind(InspireTag tag) {
            String tagTitle = tag.getTitle();
            String tagDescription = tag.getDescription();

            // Show name and description for current Product Inspire item
            titleView.setText(tagTitle);
            descView.setText(tagDescription);

            // Load matching tag icon
            int picResId = 0;
            // Matching uses the title lowercased with the default locale, so "Carbon Neutral" from
            // buildTagList hits "carbon neutral". "charity", "charities" and "donate" all share
            // the charities icon.
            switch (tagTitle.toLowerCase()) {
                case "organic":
                    picResId = R.drawable.ic_organic_big;
                    break;
                case "ecofriendly":
                    picResId = R.drawable.ic_ecofriendly_big;
                    break;
                case "vegan":
                    picResId = R.drawable.ic_vegan_big;
                    break;
                case "carbon neutral":
                    picResId = R.drawable.ic_carbon_neutral_big;
                    break;
                case "recycled":
                    picResId = R.drawable.ic_recycled_big;
                    break;
                case "recyclable":
                    picResId = R.drawable.ic_recyclable_big;
                    break;
                case "charity":
                case "charities":
                case "donate":
                    picResId = R.drawable.ic_charities_big;
                    break;
                case "social fairness":
                    picResId = R.drawable.ic_social_fairness_big;
                    break;
                case "minimal wastage":
                    picResId = R.drawable.ic_minimal_wastage_big;
                    break;
                case "wellness":
                    picResId = R.drawable.ic_wellness_big;
                    break;
            }
            // Any title not listed above leaves picResId at 0 and goes to the clearing branch.
            if (picResId != 0) {
                int errorImageId = picResId;
                // Uses the application context, so the request follows the app's lifecycle; the
                // thumbnail request loads the same drawable as the main request.
                Glide
                        .with(iconView.getContext().getApplicationContext())
                        .load(picResId)
                        .thumbnail(Glide
                                .with(iconView.getContext().getApplicationContext())
                                .load(errorImageId))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("ProductTagDetailsAdapter", e + "");
                                // Returning true marks the failure as handled, so Glide does not
                                // apply an error drawable to iconView.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("ProductTagDetailsAdapter", resource + "");
                                return false;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            // Added alongside the listener above, so each load event is logged by
                            // both.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("ProductTagDetailsAdapter", e + "");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("ProductTagDetailsAdapter", resource + "");
                                return false;
                            }
                        })
                        .into(iconView);
            } else {
                // Cancels any pending load and removes the image from a recycled row, so the
                // reused view does not keep another tag's icon.
                Glide.with(iconView.getContext().getApplicationContext()).clear(iconView);
                iconView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        // getItem reads from the list most recently diffed by ListAdapter.
        holder.bind(getItem(position));

        // The helper is given the row's position along with its view.
        if (showIcons) {
            // Run animation on the item view
            AnimationHelper.startFallDownAnimation(holder.itemView, position);
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so the row gets its layout params, but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspire_icon_detail_item, parent, false);
        return new TagViewHolder(view);
    }
}
