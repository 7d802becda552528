/*
 * Shows a row of attribute icons from a list of tag strings in a RecyclerView. The list comes from
 * the constructor or from setAttributes. onCreateViewHolder picks one of two item layouts by the
 * alternateLayout flag. onBindViewHolder hands the tag at each position to the holder, which
 * matches it case-insensitively to a bundled drawable and loads it with Glide. A null list is
 * treated as empty, so getItemCount returns zero instead of failing.
 */
package com.pelvilia.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class AttributeIconAdapter extends RecyclerView.Adapter<AttributeIconAdapter.AttributeIconViewHolder> {
    /**
     * Fixed at construction; when true, every row this adapter inflates uses inspire_tag_item_2
     * instead of inspire_tag_item.
     */
    private boolean alternateLayout = false;
    /**
     * Never null: both the constructor and setAttributes swap a null argument for a new empty
     * list.
     */
    private List<String> attributes = new ArrayList<>();
    private Context context;

    public AttributeIconAdapter(List<String> attributes, boolean alternateLayout){
        // A non-null list is stored without copying, so the adapter reads the caller's list
        // directly.
        this.attributes = (attributes == null) ? new ArrayList<>() : attributes;
        this.alternateLayout = alternateLayout;
    }
    @Override
    public void onBindViewHolder(@NonNull AttributeIconViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // RecyclerView supplies a position from 0 to getItemCount()-1 of the current list.
        holder.bind(attributes.get(position));
        // Runs on every bind, including rebinds of recycled holders, and passes the row position
        // to the animation.
        AnimationHelper.startFallDownAnimation(holder.itemView, position);
    }

    @NonNull
    @Override
    public AttributeIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspire_tag_item, parent, false);
        // The default layout is always inflated first and is then replaced when alternateLayout is
        // set, so both layouts must contain an img_inspire_attr_icon view for the holder to find.
        itemLayout = alternateLayout ? LayoutInflater.from(parent.getContext()).inflate(R.layout.inspire_tag_item_2, parent, false) : itemLayout;
        this.context = parent.getContext();
        return new AttributeIconViewHolder(itemLayout);
    }

    public void setAttributes(List<String> attributesData) {
        this.attributes = (attributesData == null) ? new ArrayList<>() : attributesData;
        // The list is swapped as a whole, so every visible row is rebound rather than diffed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    class AttributeIconViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        public AttributeIconViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every later bind.
            iconView = itemView.findViewById(R.id.img_inspire_attr_icon);
        }

        public void bind(String icon) {
            int iconRes = 0;
            // The tag is lower-cased before matching, so "Organic" and "ORGANIC" reach the same
            // case, and icon must not be null. Example: "Charity" becomes "charity", which shares
            // a branch with "charities" and "donate" and yields ic_charities_big.
            switch (icon.toLowerCase()){
                case "organic":
                    iconRes = R.drawable.ic_organic_big;
                    break;
                case "recycled":
                    iconRes = R.drawable.ic_recycled_big;
                    break;
                case "social fairness":
                    iconRes = R.drawable.ic_social_fairness_big;
                    break;
                case "wellness":
                    iconRes = R.drawable.ic_wellness_big;
                    break;
                case "vegan":
                    iconRes = R.drawable.ic_vegan_big;
                    break;
                case "recyclable":
                    iconRes = R.drawable.ic_recyclable_big;
                    break;
                case "ecofriendly":
                    iconRes = R.drawable.ic_ecofriendly_big;
                    break;
                case "carbon neutral":
                    iconRes = R.drawable.ic_carbon_neutral_big;
                    break;
                case "minimal wastage":
                    iconRes = R.drawable.ic_minimal_wastage_big;
                    break;
                case "charities":
                case "charity":
                case "donate":
                    iconRes = R.drawable.ic_charities_big;
                    break;
            }
            // An unmatched tag skips loading and clears the view, so a recycled row shows no
            // icon.
            if (iconRes != 0) {
                // The load goes through the application context, so the request follows the
                // application lifecycle rather than the row's screen; the thumbnail requests the
                // same drawable.
                Glide.with(iconView.getContext().getApplicationContext())
                        .load(iconRes)
                        .thumbnail(Glide.with(iconView.getContext().getApplicationContext()).load(iconRes))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("InspireIconAdapter", "" + resource);
                                // Returning false lets Glide go on to set the loaded drawable on
                                // iconView.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("InspireIconAdapter", "" + e);
                                // Returning true tells Glide the failure was handled here, so the
                                // target's own failure handling is skipped and only this log entry
                                // remains.
                                return true;
                            }
                        })
                        .into(iconView);
            } else {
                Glide.with(iconView.getContext().getApplicationContext()).clear(iconView);
                iconView.setImageDrawable(null);
            }
        }
    }
}
