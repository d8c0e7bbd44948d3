package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an interpretation plan (path); a cost of 0 is a free plan.
 */
public class Plans {
    @SerializedName("Id")
    @Expose
    private long id;

    @SerializedName("Cost")
    @Expose
    private double cost;

    public long getId() {
        return id;
    }

    public double getCost() {
        return cost;
    }
}
