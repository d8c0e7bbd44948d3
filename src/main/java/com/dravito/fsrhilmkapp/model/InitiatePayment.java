/*
 * Read-only Gson model filled from the reply. Data and PaymentMethod are static nested classes, so
 * Gson can create them without an enclosing instance.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of InitiatePayment: the payment methods the gateway offers for the amount.
 */
public class InitiatePayment {
    /**
     * A reply without this key reads as false.
     */
    @SerializedName("IsSuccess")
    @Expose
    private boolean isSuccess;

    /**
     * Null when the reply has no "Data" object.
     */
    @SerializedName("Data")
    @Expose
    private Data data;

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("PaymentMethods")
        @Expose
        private List<PaymentMethod> paymentMethods = null;

        public List<PaymentMethod> getPaymentMethods() {
            return paymentMethods;
        }
    }

    public static class PaymentMethod {
        @SerializedName("PaymentMethodId")
        @Expose
        private int paymentMethodId;

        @SerializedName("PaymentMethodEn")
        @Expose
        private String paymentMethodEn;

        public int getPaymentMethodId() {
            return paymentMethodId;
        }

        public String getPaymentMethodEn() {
            return paymentMethodEn;
        }
    }
}
