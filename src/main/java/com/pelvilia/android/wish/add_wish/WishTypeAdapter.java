/*
 * Shows wish types as rows with an icon and a name. The row whose id equals WishType's static
 * selected id is highlighted while selection is enabled. Icon URLs and the enabled flag live in
 * static fields, which is what lets the static view holder read them. getSelectedPosition scans
 * the current list for the same selected id. Changing the selection or the flag does not notify
 * the adapter, so rows already on screen change only when they are rebound.
 */
package com.pelvilia.android.wish.add_wish;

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
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.logging.AppLogger;

public class WishTypeAdapter extends ListAdapter<WishType, WishTypeAdapter.WishTypeViewHolder> {

    /**
     * Static, so all instances share these. Each new adapter overwrites prefix and suffix and
     * resets enabled for every adapter.
     */
    private static String prefix = "", suffix = "";
    private static boolean enabled = true;

    /**
     * getWishCatPicUrls must return at least two entries: the prefix at index 0 and the suffix at
     * index 1.
     */
    public WishTypeAdapter() {
        super(WishType.DIFF_CALLBACK);
        // Image URLs are built as prefix + id + suffix
        String[] ar = ImageUrlStore.getWishCatPicUrls("key_small_suffix");
        prefix = ar[0];
        suffix = ar[1];
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Linear scan of the current list. With ids a, b and c and b selected, the result is 1. It
     * returns -1 when the selection is null or matches no row.
     */
    public int getSelectedPosition() {
        String selectedId = WishType.getSelectedTypeId();
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedId != null && selectedId.equals(getItem(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull WishTypeViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @NonNull
    @Override
    public WishTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wish_type_row_item, parent, false);
        return new WishTypeViewHolder(view);
    }

    /**
     * Writes the static flag through this, so it changes every adapter. Rows already bound keep
     * their background until they are rebound.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The holder is static and keeps no adapter reference. It can read prefix, suffix and enabled
     * only because those fields are static.
     */
    static class WishTypeViewHolder extends RecyclerView.ViewHolder {
        View rootLayout;
        ImageView iconImage;
        TextView nameText;

        WishTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            iconImage = itemView.findViewById(R.id.img_event_type_icon);
            nameText = itemView.findViewById(R.id.txt_event_type_name);
        }

        void bind(WishType wishType, int position) {
            String id = wishType.getId();
            String name = wishType.getName();
            // Highlight the row of the selected wish type
            if (enabled == true) {
                // compareTo returns 0 only for equal strings, so selected id b on a row with id b
                // gives the lighter_purple_2 background. It throws if either the selected id or
                // the row id is null.
                if (WishType.getSelectedTypeId().compareTo(id) == 0) {
                    rootLayout.setBackgroundColor(rootLayout.getResources().getColor(R.color.lighter_purple_2));
                } else {
                    // Colour 0 is fully transparent. It clears a highlight left from the item this
                    // recycled row showed before.
                    rootLayout.setBackgroundColor(0);
                }
            } else {
                rootLayout.setBackgroundColor(0);
            }
            // fallback shows white only when the model passed to load is null. No error drawable
            // is set, and the listener returns false, so Glide handles a failure in its normal
            // way.
            Glide
                    .with(iconImage.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(prefix + id + suffix))
                    .fallback(R.color.white)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("WishTypeAdapter", "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable>
                                target, boolean isFirstResource) {
                            AppLogger.logError("WishTypeAdapter", "" + e);
                            return false;
                        }
                    }).into(iconImage);

            nameText.setText(name);
        }

    }

}
