package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the Upload reply: the stored picture's id and its link.
 */
public class UploadPhotoResponse {
    @SerializedName("Id")
    @Expose
    private long id;

    @SerializedName("Link")
    @Expose
    private String link;

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }
}
