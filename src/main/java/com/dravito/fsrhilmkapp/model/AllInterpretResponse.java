/*
 * Holds one interpreter record from the list that getAllInterpreters returns. Gson fills each
 * field from the JSON key named in its @SerializedName, not from the Java name. Counts arrive in
 * mixed types: done and active dream counts are Strings, while daily dream capacity and age are
 * primitive longs. The getters and setters do no checking or conversion.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllInterpretResponse {
    @SerializedName("Type")
    @Expose
    private String type;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Sex")
    @Expose
    private String sex;
    @SerializedName("PictureId")
    @Expose
    private String pictureId;
    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("PersonalDescription")
    @Expose
    private String personalDescription;
    /**
     * This key starts lower-case, unlike the PascalCase keys around it. It must match the server's
     * JSON exactly, or the field stays 0.
     */
    @SerializedName("numbOfDreamsInOneDay")
    @Expose
    private long numbOfDreamsInOneDay;
    /**
     * Held as a String, so callers must parse it before doing arithmetic. Gson still accepts a
     * JSON number here and stores it as text.
     */
    @SerializedName("NumberOfDoneDreams")
    @Expose
    private String numberOfDoneDreams;
    @SerializedName("NumberOfActiveDreams")
    @Expose
    private String numberOfActiveDreams;
    @SerializedName("MartialStatus")
    @Expose
    private String martialStatus;
    @SerializedName("JoiningDate")
    @Expose
    private String joiningDate;
    @SerializedName("JobDescription")
    @Expose
    private String jobDescription;
    @SerializedName("Id")
    @Expose
    private String id;
    /**
     * The JSON key is FireBaseId, while the field and its accessors are spelled FirebaseID. Only
     * the annotation decides the mapping.
     */
    @SerializedName("FireBaseId")
    @Expose
    private String FirebaseID;
    /**
     * A primitive long: an absent or null key leaves it at 0, and a non-numeric value makes Gson
     * fail the whole parse.
     */
    @SerializedName("Age")
    @Expose
    private long age;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Country")
    @Expose
    private String country;

    /**
     * Returns the server's text unchanged, or null if the key was absent.
     */
    public String getNumberOfActiveDreams() {
        return numberOfActiveDreams;
    }

    public void setNumberOfActiveDreams(String numberOfActiveDreams) {
        this.numberOfActiveDreams = numberOfActiveDreams;
    }

    public String getNumberOfDoneDreams() {
        return numberOfDoneDreams;
    }

    public void setNumberOfDoneDreams(String numberOfDoneDreams) {
        this.numberOfDoneDreams = numberOfDoneDreams;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMartialStatus() {
        return martialStatus;
    }

    public void setMartialStatus(String martialStatus) {
        this.martialStatus = martialStatus;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public void setJoiningDate(String joiningDate) {
        this.joiningDate = joiningDate;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    /**
     * Returns 0 both when the server sent 0 and when it sent nothing, so the two cases cannot be
     * told apart here.
     */
    public long getNumbOfDreamsInOneDay() {
        return numbOfDreamsInOneDay;
    }

    public void setNumbOfDreamsInOneDay(long numbOfDreamsInOneDay) {
        this.numbOfDreamsInOneDay = numbOfDreamsInOneDay;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirebaseID() {
        return FirebaseID;
    }

    /**
     * The parameter differs from the field only in case, so the assignment needs no this prefix to
     * reach the field.
     */
    public void setFirebaseID(String firebaseID) {
        FirebaseID = firebaseID;
    }

    public String getPersonalDescription() {
        return personalDescription;
    }

    public void setPersonalDescription(String personalDescription) {
        this.personalDescription = personalDescription;
    }
}
