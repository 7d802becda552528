/*
 * Holds a currency's code, name and symbol as given to the constructor, plus a DiffUtil callback
 * that treats two currencies as the same list item when their codes match.
 */
package com.pelvilia.android.wallet;

import androidx.recyclerview.widget.DiffUtil;

public class Currency {

    /**
     * areContentsTheSame compares with equals, which this class does not override. areItemsTheSame compares codes and throws on a
     * null code.
     */
    public static final DiffUtil.ItemCallback<Currency> DIFF_CALLBACK = new DiffUtil.ItemCallback<Currency>() {
        @Override
        public boolean areContentsTheSame(Currency oldItem, Currency newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Currency oldItem, Currency newItem) {
            return oldItem.getCode().equals(newItem.getCode());
        }
    };
    /**
     * These fields default to empty strings, but the constructor overwrites all three, so a null
     * argument leaves the field null.
     */
    private String code = "";
    private String name = "";
    private String symbol = "";

    public Currency(String code, String name, String symbol) {
        this.code = code;
        this.name = name;
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }
}
