/*
 * Wraps a JSON object whose "value" key holds a list of Plans; the list stays null if that key is
 * missing.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterprationPaths {

    @SerializedName("value")
    @Expose
    private List<Plans> value = null;

    public List<Plans> getValue() {
        return value;
    }

    public void setValue(List<Plans> value) {
        this.value = value;
    }

}
