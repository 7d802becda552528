/*
 * Shows event categories as rows with a label and an icon loaded by Glide from an image URL built
 * as prefix + category key + suffix. The prefix and suffix are looked up once per adapter
 * construction and stored in static fields that the static nested view holder reads. Each bind
 * highlights the row whose key equals EventCategory.getCurrentLabel() and clears the highlight on
 * every other row. Item diffing comes from EventCategory.DIFF_CALLBACK.
 */
package com.pelvilia.android.events;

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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.logging.AppLogger;

public class EventTypeAdapter extends ListAdapter<EventCategory, EventTypeAdapter.EventTypeViewHolder> {

    /**
     * Static, so every adapter instance and every holder shares them; each new adapter overwrites
     * the values from the previous one.
     */
    private static String prefix = "";
    private static String suffix = "";
    private static String TAG = "EventTypeAdapter";

    public EventTypeAdapter() {
        super(EventCategory.DIFF_CALLBACK);
        // The array is read as [prefix, suffix], so it must have at least two elements or the next
        // two lines throw.
        String[] prefixSuffix = ImageUrlStore.getEventTypePicUrls("key_small_suffix");
        prefix = prefixSuffix[0];
        suffix = prefixSuffix[1];
    }

    @Override
    public void onBindViewHolder(EventTypeAdapter.EventTypeViewHolder holder, int position) {
        // getItem reads from the list last given to submitList.
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public EventTypeAdapter.EventTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.pelvilia.android.R.layout.event_type_row_item, parent, false);
        return new EventTypeAdapter.EventTypeViewHolder(view);
    }

    // ViewHolder
    static class EventTypeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;

        /**
         * The three views are looked up once here, so bind does no further view lookups when a row
         * is recycled.
         */
        EventTypeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ll_root);
            iconView = itemView.findViewById(R.id.img_event_type_icon);
            nameView = itemView.findViewById(R.id.txt_event_type_name);
        }

        void bind(EventCategory category) {
            String catKey = category.getKey();
            String catLabel = " " + category.getLabel() + " ";
            // compareTo returning 0 is a plain string equality test, so only the category whose
            // key matches exactly gets the highlight.
            if (EventCategory.getCurrentLabel().compareTo(catKey) == 0){
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.lighter_purple_2));
                rootView.setElevation(5f);
            }else{
                // Both branches set color and elevation, so a recycled holder never keeps an
                // earlier row's highlight.
                rootView.setBackgroundColor(0); // transparent color
                rootView.setElevation(0f);
            }

            // For example, a prefix of "a/", key "k" and suffix ".png" give the URL "a/k.png".
            GlideUrl imageUrl = ApiClient.createUrlWithHeaders(prefix + catKey + suffix);
            // The application context keeps the request from being tied to the lifecycle of the
            // view's own context.
            Glide.with(iconView.getContext().getApplicationContext())
                    .load(imageUrl)
                    .fallback(R.color.white)
                    .listener(new RequestListener<android.graphics.drawable.Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<android.graphics.drawable.Drawable> target,
                                boolean isFirstResource) {
                            AppLogger.logException(TAG,""+e);
                            // Returning true tells Glide the failure has been handled, so it does
                            // not hand the target an error drawable.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model,
                                                       Target<android.graphics.drawable.Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            AppLogger.logDebug(TAG,""+resource);
                            return false;
                        }
                    })
                    .addListener(new RequestListener<android.graphics.drawable.Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<android.graphics.drawable.Drawable> target,
                                boolean isFirstResource) {
                            AppLogger.logException(TAG,""+e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model,
                                                       Target<android.graphics.drawable.Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            AppLogger.logDebug(TAG,""+resource);
                            return false;
                        }
                    })
                    .into(iconView);
            // The label is padded with one space on each side.
            nameView.setText(catLabel);
        }
    }
}
