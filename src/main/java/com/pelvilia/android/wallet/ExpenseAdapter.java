/*
 * Renders wallet transactions as RecyclerView rows and diffs each submitted list with
 * WalletTransaction.ITEM_CALLBACK. The owning screen sets the currency symbol before it submits a
 * list. Each holder reads that symbol when it binds, so rows bound earlier keep the old symbol
 * until they are bound again.
 */
package com.pelvilia.android.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.R;
import com.pelvilia.android.util.CommonUtils;

public class ExpenseAdapter extends ListAdapter<WalletTransaction, ExpenseAdapter.ExpenseViewHolder> {

    /**
     * Stays empty until setCurrencySymbol runs, so a row bound before then reads, for example, "+
     * 12.50".
     */
    private String currencySymbol = "";

    public ExpenseAdapter() {
        super(WalletTransaction.ITEM_CALLBACK);
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        WalletTransaction item = getItem(position);
        holder.bind(item);
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wallet_item_row, parent, false);
        ExpenseViewHolder holder = new ExpenseViewHolder(view);
        return holder;
    }

    void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    class ExpenseViewHolder extends RecyclerView.ViewHolder {

        TextView amountText, descText, dayText, monthText;

        public ExpenseViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.txt_amount);
            descText = itemView.findViewById(R.id.txt_wallet_desc);
            dayText = itemView.findViewById(R.id.txt_day);
            monthText = itemView.findViewById(R.id.txt_month);
        }

        public void bind(WalletTransaction item) {
            String id = item.getId();
            double amount = item.getAmount();
            String desc = item.getDescription();
            String date = CommonUtils.toDisplayDate(item.getDate());
            String type = item.getType();
            String sAmount = "";
            // Only the add-amount type, matched ignoring case, gets a plus sign. Every other type,
            // including null, shows a minus with the absolute value: amount -12.5 with symbol $
            // becomes "- $ 12.50".
            if (type != null && type.equalsIgnoreCase(WalletTransaction.TYPE_ADD_AMOUNT)) {
                // %.2f rounds to two decimals using the default locale, so the decimal separator
                // may be a comma.
                sAmount = "+ " + currencySymbol + " " + String.format("%.2f", amount);
            } else {
                if (amount < 0) {
                    amount = amount * -1;
                }
                sAmount = "- " + currencySymbol + " " + String.format("%.2f", amount);
            }
            amountText.setText(sAmount);
            descText.setText(desc);
            // Day and month are taken from the date string that was already converted for display,
            // not from the raw transaction date.
            String day = CommonUtils.getDayFromDate(date);
            String month = CommonUtils.getMonth(date);
            dayText.setText(day);
            monthText.setText(month);
        }
    }
}
