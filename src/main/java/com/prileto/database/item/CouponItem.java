/*
 * Holds one coupon's code and discount terms as plain fields. Setters store values unchecked, so a
 * negative amount or a percentage over 100 is kept as given.
 */
package com.prileto.database.item;

/**
 * Amount is a percentage when Percent is set, else a sum. MinAmount starts at 0.
 */
public class CouponItem {
    private String Id;
    private String Code;
    private int Amount;
    private boolean Percent;
    /**
     * An int stored as given; nothing in this class compares it with an order total.
     */
    private int MinAmount;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public boolean isPercent() {
        return Percent;
    }

    public void setPercent(boolean percent) {
        Percent = percent;
    }

    public int getMinAmount() {
        return MinAmount;
    }

    public void setMinAmount(int minAmount) {
        MinAmount = minAmount;
    }
}
