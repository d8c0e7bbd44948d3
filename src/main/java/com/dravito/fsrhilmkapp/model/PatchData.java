/*
 * Pairs an interpreter id with a path id as plain strings; without @SerializedName, Gson would use
 * the field names themselves as JSON keys.
 */
package com.dravito.fsrhilmkapp.model;

public class PatchData {
    private String interpretatorId;

    private String pathId;

    public String getInterpretatorId() {
        return interpretatorId;
    }

    public void setInterpretatorId(String interpretatorId) {
        this.interpretatorId = interpretatorId;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }
}
