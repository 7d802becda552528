package com.pelvilia.android.wish.add_wish.shareinfo;

import androidx.recyclerview.widget.DiffUtil;

public class ShareInfo {
    /**
     * areContentsTheSame counts items as unchanged only when equals holds; areItemsTheSame matches items by key alone, so the key
     * must be non-null or areItemsTheSame throws.
     */
    public static final DiffUtil.ItemCallback<ShareInfo> diffCallback = new DiffUtil.ItemCallback<ShareInfo>() {
        @Override
        public boolean areContentsTheSame(ShareInfo oldItem, ShareInfo newItem) {
            return oldItem.equals(newItem);
        }
        @Override
        public boolean areItemsTheSame(ShareInfo oldItem, ShareInfo newItem) {
            return oldItem.getKey().equals(newItem.getKey());
        }
    };

    private String key = "";
    private String title = "";
    private String description = "";

    public ShareInfo(String key, String title, String description) {
        this.key = key;
        this.title = title;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
