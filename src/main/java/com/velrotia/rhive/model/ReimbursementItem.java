package com.velrotia.rhive.model;

/**
 * One reimbursement claim row: the item's name and the amount claimed for it, as typed.
 */
public class ReimbursementItem {

    String item = "", amount = "";

    public ReimbursementItem(String item, String amount) {
        this.item = item;
        this.amount = amount;
    }

    public String getItem() {
        return item;
    }

    public String getAmount() {
        return amount;
    }
}
