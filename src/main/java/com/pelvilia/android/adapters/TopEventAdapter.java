/*
 * Shows events in a RecyclerView as an image, event type and formatted date, with lists diffed by
 * Event.DIFF_CALLBACK. The constructor reads an image URL prefix and suffix from ImageUrlStore.
 * Each bind loads prefix + image id + suffix through Glide into the row's icon. The
 * trackImpressions flag passed at construction decides whether rows run the fall-down animation
 * when bound.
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
import com.pelvilia.android.events.Event;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;

import java.util.List;

public class TopEventAdapter extends ListAdapter<Event, TopEventAdapter.TopEventViewHolder> {

    private Context context;
    /**
     * Static, so these values are shared by every TopEventAdapter instance, and each construction
     * overwrites them for all instances.
     */
    private static String prefix = "";
    private static String suffix = "";
    /**
     * A color resource id used as the placeholder and as the thumbnail request until the event
     * image loads.
     */
    private int placeholderColor = R.color.white;

    /**
     * Read only in onBindViewHolder, where it switches the fall-down animation on or off.
     */
    private boolean trackImpressions;

    public TopEventAdapter(boolean trackImpressions){
        super(Event.DIFF_CALLBACK);
        this.trackImpressions = trackImpressions;
        // parts[0] goes before the image id and parts[1] after it; both are written into the
        // static fields.
        String[] parts = ImageUrlStore.getEventTypePicUrls("key_small_suffix");
        prefix = parts[0];
        suffix = parts[1];
    }

    @Override
    public void submitList(List<Event> list) {
        // Delegates unchanged: ListAdapter diffs the new list against the current one on a
        // background thread and then dispatches the row changes.
        super.submitList(list);
    }

    @Override
    public void onBindViewHolder(@NonNull TopEventViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.bind(getItem(position));
        // When the flag is false, rows bind without any animation.
        if(trackImpressions) {
            AnimationHelper.startFallDownAnimation(holder.itemView, position);
        }
    }

    @NonNull
    @Override
    public TopEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_event_items, parent, false);
        this.context = parent.getContext();
        return new TopEventViewHolder(v);
    }

    class TopEventViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView  nameText, dateText;
        public TopEventViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameText = itemView.findViewById(R.id.txt_event_name);
            dateText = itemView.findViewById(R.id.txt_str_date);
        }

        public void bind(Event eventItem) {
            String name = eventItem.getEventType();
            String date = eventItem.getFormattedDate();
            String id = eventItem.getImageId();
            // Example: prefix "e/", image id "7" and suffix "_s" give "e/7_s", which
            // createUrlWithHeaders wraps before loading. Disk caching stays at Glide's default
            // here.
            Glide.with(iconView.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(prefix + id + suffix))
                    .placeholder(placeholderColor)
                    .thumbnail(Glide.with(iconView.getContext().getApplicationContext()).load(placeholderColor))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("TopEventAdapter", "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("TopEventAdapter", "" + e);
                            // Returning true marks the failure as handled by this listener; the
                            // second listener below logs the same failure again.
                            return true;
                        }
                    }).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("TopEventAdapter", "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("TopEventAdapter", "" + e);
                            return false;
                        }
                    }).into(iconView);
            // Name and date are set on every bind, so recycled rows never show the previous
            // event's text.
            nameText.setText(name);
            dateText.setText(date);
        }
    }
}
