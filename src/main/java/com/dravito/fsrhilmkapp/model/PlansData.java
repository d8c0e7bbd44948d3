package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of GetInterpretatorPlansAndTimes: a plan with its queue length and
 * waiting time.
 */
public class PlansData {
    @SerializedName("NumberOfDreams")
    @Expose
    private long numberOfDreams;

    /**
     * Text such as "3 hours", "2 days" or "30 minutes".
     */
    @SerializedName("WaitingTime")
    @Expose
    private String waitingTime;

    @SerializedName("Path")
    @Expose
    private Plans path;

    public long getNumberOfDreams() {
        return numberOfDreams;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public Plans getPath() {
        return path;
    }
}
