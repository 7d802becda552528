/*
 * A single onboarding page: a title, a subtitle and an image URL. DIFF_CALLBACK lets a ListAdapter
 * treat items with the same title as the same page.
 */
package com.pelvilia.android.onboarding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class OnBoardingItem {

    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";

    public static final DiffUtil.ItemCallback<OnBoardingItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<OnBoardingItem>() {
        @Override
        public boolean areContentsTheSame(@NonNull OnBoardingItem oldItem, @NonNull OnBoardingItem newItem) {
            // The class defines no equals, so this compares references: a new instance with the
            // same fields counts as changed content and is rebound.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull OnBoardingItem oldItem, @NonNull OnBoardingItem newItem) {
            // The title must not be null on the old item, since equals is called on it.
            return oldItem.getTitle().equals(newItem.getTitle());
        }
    };

    public OnBoardingItem(String title, String subtitle, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
