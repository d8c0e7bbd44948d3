/*
 * Filled through setters only and serialized by Gson: the nested class becomes the JSON object
 * under "Card", and each @SerializedName gives the gateway's capitalized key.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the gateway's DirectPayment call: the card details under "Card".
 */
public class Card {
    @SerializedName("PaymentType")
    @Expose
    private String paymentType;

    /**
     * Left unset, this goes out as false.
     */
    @SerializedName("SaveToken")
    @Expose
    private boolean saveToken;

    /**
     * Stays null unless setCard is called; Gson by default omits null fields.
     */
    @SerializedName("Card")
    @Expose
    private ExcutePaymentCardFinal card;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setSaveToken(boolean saveToken) {
        this.saveToken = saveToken;
    }

    public void setCard(ExcutePaymentCardFinal card) {
        this.card = card;
    }

    /**
     * The card itself; the expiry month and year are two digits each.
     */
    public static class ExcutePaymentCardFinal {
        @SerializedName("Number")
        @Expose
        private String number;

        /**
         * Kept as a String, so a month such as "07" keeps its leading zero, which a number would
         * drop.
         */
        @SerializedName("ExpiryMonth")
        @Expose
        private String expiryMonth;

        @SerializedName("ExpiryYear")
        @Expose
        private String expiryYear;

        @SerializedName("SecurityCode")
        @Expose
        private String securityCode;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setExpiryMonth(String expiryMonth) {
            this.expiryMonth = expiryMonth;
        }

        public void setExpiryYear(String expiryYear) {
            this.expiryYear = expiryYear;
        }

        public void setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
        }
    }
}
