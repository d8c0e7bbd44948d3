/*
 * Holds the JSON reply of a payment execution call as Gson maps it. The reply has a success flag,
 * a message, validation errors of no fixed shape, and a nested Data block with the invoice
 * details. Each JSON key is bound to a field by its @SerializedName, and the getters and setters
 * only read and write those fields.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExcutePaymentResponse{

    /**
     * A primitive, so it reads false both when the reply says false and when the key is missing.
     */
    @SerializedName("IsSuccess")
    @Expose
    private boolean isSuccess;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * Declared as Object, so Gson fills it with whatever shape the JSON holds, such as a map, a
     * list, a string or null. Callers must check the type before casting.
     */
    @SerializedName("ValidationErrors")
    @Expose
    private Object validationErrors;
    /**
     * Null when the reply has no Data key or it is JSON null, so check it before reading the
     * invoice fields.
     */
    @SerializedName("Data")
    @Expose
    private Data data;

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(Object validationErrors) {
        this.validationErrors = validationErrors;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class Data{

        /**
         * Like the boolean below, this primitive keeps its default (0 here) when the key is
         * absent; the string fields stay null instead.
         */
        @SerializedName("InvoiceId")
        @Expose
        private long invoiceId;
        @SerializedName("IsDirectPayment")
        @Expose
        private boolean isDirectPayment;
        @SerializedName("PaymentURL")
        @Expose
        private String paymentURL;
        @SerializedName("CustomerReference")
        @Expose
        private String customerReference;
        @SerializedName("UserDefinedField")
        @Expose
        private String userDefinedField;

        public long getInvoiceId() {
            return invoiceId;
        }

        public void setInvoiceId(long invoiceId) {
            this.invoiceId = invoiceId;
        }

        public boolean isIsDirectPayment() {
            return isDirectPayment;
        }

        public void setIsDirectPayment(boolean isDirectPayment) {
            this.isDirectPayment = isDirectPayment;
        }

        public String getPaymentURL() {
            return paymentURL;
        }

        public void setPaymentURL(String paymentURL) {
            this.paymentURL = paymentURL;
        }

        public String getCustomerReference() {
            return customerReference;
        }

        public void setCustomerReference(String customerReference) {
            this.customerReference = customerReference;
        }

        public String getUserDefinedField() {
            return userDefinedField;
        }

        public void setUserDefinedField(String userDefinedField) {
            this.userDefinedField = userDefinedField;
        }
    }
}
