/*
 * Shows a list of ShareInfo rows in a RecyclerView, each row showing the item's title and
 * description. As a ListAdapter, it takes whole lists from callers, and ShareInfo.diffCallback
 * works out which rows changed. onCreateViewHolder inflates a row and onBindViewHolder fills it
 * from getItem. The trackImpressions flag is fixed at construction and decides whether each bind
 * also starts a fall-down animation on the row.
 */
package com.pelvilia.android.wish.add_wish.shareinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.R;
import com.pelvilia.android.util.AnimationHelper;

public class ShareInfoAdapter  extends ListAdapter<ShareInfo, ShareInfoAdapter.ShareInfoViewHolder> {

    /**
     * Set once in the constructor and read on every bind.
     */
    private boolean trackImpressions;

    public ShareInfoAdapter(boolean trackImpressions) {
        super(ShareInfo.diffCallback);
        this.trackImpressions = trackImpressions;
    }

    @Override
    public void onBindViewHolder(ShareInfoViewHolder holder, int position) {
        ShareInfo shareInfo = getItem(position);
        holder.bind(shareInfo);

        // Runs on every bind, including rebinds of recycled rows, and passes along the adapter
        // position.
        if (trackImpressions)
            AnimationHelper.startFallDownAnimation(holder.itemView, position);
    }

    @Override
    public ShareInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_with_info_item, parent, false);
        return new ShareInfoViewHolder(v);
    }

    @SuppressWarnings("WeakerAccess")
    class ShareInfoViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descView;

        public ShareInfoViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_inspire_attr_icon);
            titleView = itemView.findViewById(R.id.txt_title);
            descView = itemView.findViewById(R.id.txt_desc);
        }

        public void bind(ShareInfo shareInfo) {
            String title = shareInfo.getTitle();
            String desc = shareInfo.getDescription();

            titleView.setText(title);
            descView.setText(desc);
        }
    }
}
