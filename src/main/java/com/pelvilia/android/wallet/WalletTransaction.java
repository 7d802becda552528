/*
 * Models one wallet entry: its id, amount, type and date, an optional description and a linked
 * wish. The adapter and the activity compare the two type constants ignoring case, to choose the
 * sign shown and to decide whether a tap opens a wish. ITEM_CALLBACK lets list diffing match
 * entries by id.
 */
package com.pelvilia.android.wallet;

import androidx.recyclerview.widget.DiffUtil;

import com.pelvilia.android.wish.Wish;

public class WalletTransaction {

    public static String TYPE_ADD_AMOUNT = "addAmount";
    public static String TYPE_WISH_FULFILL = "wishFulfill";

    /**
     * areContentsTheSame compares with equals, which is not overridden here. areItemsTheSame compares ids and throws if an old
     * item's id is null.
     */
    public static final DiffUtil.ItemCallback<WalletTransaction> ITEM_CALLBACK = new DiffUtil.ItemCallback<WalletTransaction>() {
        @Override
        public boolean areContentsTheSame(WalletTransaction oldItem, WalletTransaction newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(WalletTransaction oldItem, WalletTransaction newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };
    private String id = "";
    private double amount = 0;
    private String description = "";
    private String type = "";
    private String date = "";
    /**
     * Null unless setWish is called; the activity dereferences it, and its creator, for
     * wish-fulfil entries.
     */
    private Wish wish = null;
    private String title = "";
    private String note = "";
    private String status = "";

    /**
     * Description and wish are not constructor arguments; they keep their defaults, empty and
     * null, until their setters run.
     */
    public WalletTransaction(String id, double amount, String type, String date) {
        this.id = id;
        this.amount = amount;
        this.type = type;
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Wish getWish() {
        return wish;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }
}
