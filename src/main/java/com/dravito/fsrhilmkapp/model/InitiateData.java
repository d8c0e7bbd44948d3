/*
 * Set with the amount and currency before Gson serializes it; the double amount goes out as a JSON
 * number.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the payment gateway's InitiatePayment call.
 */
public class InitiateData {
    /**
     * Left unset, this sends 0.0.
     */
    @SerializedName("InvoiceAmount")
    @Expose
    private double invoiceAmount;

    @SerializedName("CurrencyIso")
    @Expose
    private String currencyIso;

    public void setInvoiceAmount(double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setCurrencyIso(String currencyIso) {
        this.currencyIso = currencyIso;
    }
}
