package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of DirectPayment; a missing key reads as not paid.
 */
public class CardResponse {
    @SerializedName("IsSuccess")
    @Expose
    private boolean isSuccess;

    public boolean isIsSuccess() {
        return isSuccess;
    }
}
