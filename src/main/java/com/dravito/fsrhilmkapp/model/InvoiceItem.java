/*
 * Populated through setters and serialized by Gson under the capitalized keys; numeric fields that
 * are never set go out as 0.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of an invoice, nested as InvoiceItems inside ExcutePayment.
 */
public class InvoiceItem {
    @SerializedName("ItemName")
    @Expose
    private String itemName;

    @SerializedName("Quantity")
    @Expose
    private long quantity;

    /**
     * The price of one unit; nothing here multiplies it by quantity.
     */
    @SerializedName("UnitPrice")
    @Expose
    private double unitPrice;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
