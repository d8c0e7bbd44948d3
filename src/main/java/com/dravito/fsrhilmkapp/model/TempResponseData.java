package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the UserInfo reply: the signed-in account, under the same keys as InterpreterData.
 */
public class TempResponseData {
    @SerializedName("Id")
    @Expose
    private String id;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Age")
    @Expose
    private String age;

    @SerializedName("Sex")
    @Expose
    private String sex;

    @SerializedName("Country")
    @Expose
    private String country;

    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("MartialStatus")
    @Expose
    private String martialStatus;

    @SerializedName("JobDescription")
    @Expose
    private String jobDescription;

    @SerializedName("FireBaseId")
    @Expose
    private String fireBaseId;

    /**
     * "Client" or "Interpreter".
     */
    @SerializedName("Type")
    @Expose
    private String type;

    @SerializedName("PersonalDescription")
    @Expose
    private String personalDescription;

    @SerializedName("numbOfDreamsInOneDay")
    @Expose
    private String numbOfDreamsInOneDay;

    @SerializedName("PictureId")
    @Expose
    private String pictureId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getCountry() {
        return country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMartialStatus() {
        return martialStatus;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }

    public String getType() {
        return type;
    }

    public String getPersonalDescription() {
        return personalDescription;
    }

    public String getNumbOfDreamsInOneDay() {
        return numbOfDreamsInOneDay;
    }

    public String getPictureId() {
        return pictureId;
    }
}
