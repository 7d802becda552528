/*
 * Holds one tutorial page's image key and subtitle, plus the diff rules a list adapter uses to
 * match pages.
 */
package com.pelvilia.android.tutorials;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class TutorialItem {

    private String imageKey = "";
    private String subtitle = "";

    public TutorialItem(String imageKey, String subtitle) {
        this.imageKey = imageKey;
        this.subtitle = subtitle;
    }

    public String getImageKey() {
        return imageKey;
    }

    public static final DiffUtil.ItemCallback<TutorialItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<TutorialItem>() {

        @Override
        public boolean areContentsTheSame(@NonNull TutorialItem oldItem, @NonNull TutorialItem newItem) {
            // equals is not overridden here, so contents count as the same only for the very same
            // instance.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull TutorialItem oldItem, @NonNull TutorialItem newItem) {
            // Pages match by image key; the old item's key must be non-null, or the equals call
            // throws.
            return oldItem.getImageKey().equals(newItem.getImageKey());
        }
    };
}
