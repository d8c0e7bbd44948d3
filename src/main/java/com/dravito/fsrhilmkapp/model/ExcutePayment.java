/*
 * The request body for the excutePayment call, serialized by Gson under PascalCase keys. The
 * constructor fills every field except paymentMethodId and supplierCode, which stay 0 until their
 * setters run. Because they are primitives, they are still written to the JSON. The nested
 * CustomerAddress and InvoiceItem objects are serialized in place under their own keys.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExcutePayment {

    /**
     * Not set by the constructor, so a body sent without a call to setPaymentMethodId carries 0
     * here.
     */
    @SerializedName("PaymentMethodId")
    @Expose
    private int paymentMethodId;
    @SerializedName("CustomerName")
    @Expose
    private String customerName;
    @SerializedName("DisplayCurrencyIso")
    @Expose
    private String displayCurrencyIso;
    @SerializedName("MobileCountryCode")
    @Expose
    private String mobileCountryCode;
    @SerializedName("CustomerMobile")
    @Expose
    private String customerMobile;
    @SerializedName("CustomerEmail")
    @Expose
    private String customerEmail;
    /**
     * Held as a double and written as a plain JSON number, with no currency scaling applied here.
     */
    @SerializedName("InvoiceValue")
    @Expose
    private double invoiceValue;
    @SerializedName("CallBackUrl")
    @Expose
    private String callBackUrl;
    @SerializedName("ErrorUrl")
    @Expose
    private String errorUrl;
    @SerializedName("Language")
    @Expose
    private String language;
    @SerializedName("CustomerReference")
    @Expose
    private String customerReference;
    @SerializedName("CustomerCivilId")
    @Expose
    private String customerCivilId;
    @SerializedName("UserDefinedField")
    @Expose
    private String userDefinedField;
    /**
     * Serialized as a nested object. When it is null, Gson leaves the key out by default.
     */
    @SerializedName("CustomerAddress")
    @Expose
    private CustomerAddress customerAddress;
    @SerializedName("ExpiryDate")
    @Expose
    private String expiryDate;
    /**
     * A primitive long that stays 0 unless setSupplierCode is called, because the constructor does
     * not take it.
     */
    @SerializedName("SupplierCode")
    @Expose
    private long supplierCode;
    /**
     * The null initializer is always overwritten by the constructor, which stores the caller's
     * list reference. Later changes to that list show up in the next serialization.
     */
    @SerializedName("InvoiceItems")
    @Expose
    private List<InvoiceItem> invoiceItems = null;

    /**
     * Takes fifteen arguments, twelve of them Strings, in a fixed order. Swapping two Strings
     * still compiles but sends the values under the wrong keys. For example, passing an email
     * where customerMobile is expected puts it under CustomerMobile.
     */
    public ExcutePayment(String customerName, String displayCurrencyIso, String mobileCountryCode,
                         String customerMobile, String customerEmail,
                         double invoiceValue, String callBackUrl, String errorUrl,
                         String language, String customerReference, String customerCivilId, String userDefinedField,
                         CustomerAddress customerAddress, String expiryDate,
                         List<InvoiceItem> invoiceItems) {
        // Assignments follow the parameter order. paymentMethodId and supplierCode are skipped and
        // keep their default of 0.
        this.customerName = customerName;
        this.displayCurrencyIso = displayCurrencyIso;
        this.mobileCountryCode = mobileCountryCode;
        this.customerMobile = customerMobile;
        this.customerEmail = customerEmail;
        this.invoiceValue = invoiceValue;
        this.callBackUrl = callBackUrl;
        this.errorUrl = errorUrl;
        this.language = language;
        this.customerReference = customerReference;
        this.customerCivilId = customerCivilId;
        this.userDefinedField = userDefinedField;
        this.customerAddress = customerAddress;
        this.expiryDate = expiryDate;
        this.invoiceItems = invoiceItems;
    }

    /**
     * Returns 0 until setPaymentMethodId has run.
     */
    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDisplayCurrencyIso() {
        return displayCurrencyIso;
    }

    public void setDisplayCurrencyIso(String displayCurrencyIso) {
        this.displayCurrencyIso = displayCurrencyIso;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public double getInvoiceValue() {
        return invoiceValue;
    }

    public void setInvoiceValue(double invoiceValue) {
        this.invoiceValue = invoiceValue;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public void setCustomerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    public String getCustomerCivilId() {
        return customerCivilId;
    }

    public void setCustomerCivilId(String customerCivilId) {
        this.customerCivilId = customerCivilId;
    }

    public String getUserDefinedField() {
        return userDefinedField;
    }

    public void setUserDefinedField(String userDefinedField) {
        this.userDefinedField = userDefinedField;
    }

    public CustomerAddress getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(CustomerAddress customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public long getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(long supplierCode) {
        this.supplierCode = supplierCode;
    }

    public List<InvoiceItem> getInvoiceItems() {
        return invoiceItems;
    }

    /**
     * Replaces the stored list reference without copying the list.
     */
    public void setInvoiceItems(List<InvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }
}
