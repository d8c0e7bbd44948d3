/*
 * Carries the site-wide counters returned by getAllStatics, which sends no Authorization header.
 * Gson maps each JSON key onto a primitive long.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllStaticsData {
    /**
     * All fields are primitives, so a missing key reads as a count of 0 rather than null.
     */
    @SerializedName("allActiveDreams")
    @Expose
    private long allActiveDreams;
    @SerializedName("allDoneDreams")
    @Expose
    private long allDoneDreams;
    /**
     * This key is capitalised while the others start lower-case. A rename on either side must keep
     * the exact spelling.
     */
    @SerializedName("AllDreams")
    @Expose
    private long allDreams;
    @SerializedName("allInterpreters")
    @Expose
    private long allInterpreters;
    @SerializedName("allClients")
    @Expose
    private long allClients;
    @SerializedName("allAdmins")
    @Expose
    private long allAdmins;
    @SerializedName("allUsers")
    @Expose
    private long allUsers;

    public long getAllDreams() {
        return allDreams;
    }

    public void setAllDreams(long allDreams) {
        this.allDreams = allDreams;
    }

    public long getAllDoneDreams() {
        return allDoneDreams;
    }

    public void setAllDoneDreams(long allDoneDreams) {
        this.allDoneDreams = allDoneDreams;
    }

    public long getAllActiveDreams() {
        return allActiveDreams;
    }

    public void setAllActiveDreams(long allActiveDreams) {
        this.allActiveDreams = allActiveDreams;
    }

    public long getAllInterpreters() {
        return allInterpreters;
    }

    public void setAllInterpreters(long allInterpreters) {
        this.allInterpreters = allInterpreters;
    }




    public long getAllClients() {
        return allClients;
    }

    public void setAllClients(long allClients) {
        this.allClients = allClients;
    }

    public long getAllAdmins() {
        return allAdmins;
    }

    public void setAllAdmins(long allAdmins) {
        this.allAdmins = allAdmins;
    }

    public long getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(long allUsers) {
        this.allUsers = allUsers;
    }
}
