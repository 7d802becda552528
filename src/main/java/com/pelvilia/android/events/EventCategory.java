/*
 * Pairs a key with a label for list display, plus a current label and count held in static fields
 * and shared by the whole process. DIFF_CALLBACK matches items with equals, which this class does
 * not override, so only the same instance counts as the same item; contents then compare keys.
 */
package com.pelvilia.android.events;

import androidx.recyclerview.widget.DiffUtil;

public class EventCategory {

    private String key = "", label = "", note = "";
    private int sortOrder = 0;
    /**
     * Static, so there is one value for all categories rather than one per instance.
     */
    private static String currentLabel = "";
    private static int currentCount = 0;

    public EventCategory(final String id, final String name) {
        this.key = id;
        this.label = name;
    }

    public static String getCurrentLabel() {
        return currentLabel;
    }

    public static int getCurrentCount() {
        return currentCount;
    }

    public static void setCurrentLabel(String currentLabel) {
        EventCategory.currentLabel = currentLabel;
    }

    public static void setCurrentCount(int currentCount) {
        EventCategory.currentCount = currentCount;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public static final DiffUtil.ItemCallback<EventCategory> DIFF_CALLBACK = new DiffUtil.ItemCallback<EventCategory>() {
        @Override
        public boolean areItemsTheSame(EventCategory oldItem, EventCategory newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(EventCategory oldItem, EventCategory newItem) {
            return oldItem.getKey().equals(newItem.getKey());
        }
    };

}
