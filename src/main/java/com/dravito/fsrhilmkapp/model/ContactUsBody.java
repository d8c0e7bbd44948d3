/*
 * Filled through setters, sent by Gson under the capitalized keys, and read back only for the
 * message id.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a ContactUs message; sent without an id, the reply carries the stored message's id.
 */
public class ContactUsBody {
    /**
     * Null when sent; Gson leaves null fields out by default, so the request carries no MessageId.
     */
    @SerializedName("MessageId")
    @Expose
    private String messageId;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Email")
    @Expose
    private String email;

    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("JobDescription")
    @Expose
    private String jobDescription;

    @SerializedName("Message")
    @Expose
    private String message;

    /**
     * Null if the reply has no MessageId key.
     */
    public String getMessageId() {
        return messageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
