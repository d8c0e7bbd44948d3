/*
 * Set entirely by the constructor, with no setters or getters, so the object only travels out as
 * JSON through Gson.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of ChangePassword.
 */
public class Reset_password_Data {
    @SerializedName("OldPassword")
    @Expose
    private String oldPassword;

    @SerializedName("NewPassword")
    @Expose
    private String newPassword;

    @SerializedName("ConfirmPassword")
    @Expose
    private String confirmPassword;

    /**
     * Stores the three values as given; it does not check that confirmPassword matches
     * newPassword.
     */
    public Reset_password_Data(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
