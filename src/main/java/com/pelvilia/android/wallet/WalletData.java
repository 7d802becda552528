/*
 * Holds one wallet snapshot: budget, expense, balance, the chosen currency and the list of
 * transactions. Balance can be set but has no getter here; WalletActivity computes the displayed
 * balance itself as budget minus expense.
 */
package com.pelvilia.android.wallet;

import java.util.ArrayList;
import java.util.List;

public class WalletData {

    private double budget = 0;
    private double balance = 0;
    private double expense = 0;
    /**
     * Starts null, so any caller of getCurrency().getSymbol() needs a currency set first.
     */
    private Currency currency = null;
    private List<WalletTransaction> transactions = new ArrayList<>();

    public double getBudget() {
        return budget;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getExpense() {
        return expense;
    }

    public List<WalletTransaction> getTransactions() {
        return transactions;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBudget(double budget) {
        this.budget = budget;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setTransactions(List<WalletTransaction> transactions) {
        this.transactions = transactions;
    }
}
