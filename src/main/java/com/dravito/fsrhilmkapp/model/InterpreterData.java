/*
 * Carries one interpreter's account and profile as Gson reads and writes it, with each field bound
 * to a JSON key by @SerializedName. Callers either fill it field by field through the setters or
 * use one of the three constructors. Each constructor sets a larger set of profile fields and
 * leaves the rest null or false. Accessors do no checks or conversion, so every value, including
 * the age and the daily count, stays the raw string that the JSON or the caller gave.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InterpreterData {
    /**
     * Read from and written to the JSON key "Id", not a key matching the field name.
     */
    @SerializedName("Id")
    @Expose
    private String mInterpreterId;

    @SerializedName("Username")
    @Expose
    private String username;

    /**
     * Both password fields are held side by side and passed on as given; this class does not
     * compare them.
     */
    @SerializedName("Password")
    @Expose
    private String password;

    @SerializedName("ConfirmPassword")
    @Expose
    private String confirmPassword;

    /**
     * Primitive, so false when the key is missing.
     */
    @SerializedName("HasRegistered")
    @Expose
    private boolean hasRegistered;

    /**
     * Kept as a string, so numeric checks or arithmetic on it need parsing first.
     */
    @SerializedName("Age")
    @Expose
    private String age;

    @SerializedName("Sex")
    @Expose
    private String sex;

    @SerializedName("Country")
    @Expose
    private String country;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("Type")
    @Expose
    private String type;

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("MartialStatus")
    @Expose
    private String martialStatus;

    @SerializedName("JobDescription")
    @Expose
    private String jobDescription;

    @SerializedName("PersonalDescription")
    @Expose
    private String personalDescription;

    /**
     * Unlike the other keys here, this one starts in lower case. Gson matches names exactly, so
     * JSON that writes it as "NumbOfDreamsInOneDay" would not bind to this field.
     */
    @SerializedName("numbOfDreamsInOneDay")
    @Expose
    private String numbOfDreamsInOneDay;

    @SerializedName("FireBaseId")
    @Expose
    private String fireBaseId;

    /**
     * Stored as given; only the eleven-argument constructor and setPictureId set it.
     */
    @SerializedName("PictureId")
    @Expose
    private String pictureId;

    public String getPersonalDescription() {
        return personalDescription;
    }

    public void setPersonalDescription(String personalDescription) {
        this.personalDescription = personalDescription;
    }


    public String getFireBaseId() {
        return fireBaseId;
    }

    public void setFireBaseId(String fireBaseId) {
        this.fireBaseId = fireBaseId;
    }


    public String getmInterpreterId() {
        return mInterpreterId;
    }

    public void setmInterpreterId(String mInterpreterId) {
        this.mInterpreterId = mInterpreterId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNumbOfDreamsInOneDay() {
        return numbOfDreamsInOneDay;
    }

    public void setNumbOfDreamsInOneDay(String numbOfDreamsInOneDay) {
        this.numbOfDreamsInOneDay = numbOfDreamsInOneDay;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public boolean isHasRegistered() {
        return hasRegistered;
    }

    public void setHasRegistered(boolean hasRegistered) {
        this.hasRegistered = hasRegistered;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    /**
     * Declared after the accessors but bound by Gson like the fields above. No constructor sets
     * it, so it comes only from JSON or setJoiningDate.
     */
    @SerializedName("JoiningDate")
    @Expose
    private String joiningDate;

    /**
     * No-argument constructor that Gson can use to create an instance before filling fields from
     * JSON.
     */
    public InterpreterData() {
    }

    /**
     * Sets eight fields. All others, such as username, confirmPassword, country, type, fireBaseId
     * and personalDescription, stay null, and hasRegistered stays false.
     */
    public InterpreterData(String password, String age, String sex, String name, String phoneNumber, String status, String martialStatus, String jobDescription) {
        this.password = password;
        this.age = age;
        this.sex = sex;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.martialStatus = martialStatus;
        this.jobDescription = jobDescription;
    }

    /**
     * Adds the daily count, personal description and picture id to the eight fields of the
     * shortest constructor. In the parameter list numbOfDreamsInOneDay comes before
     * personalDescription, so passing those two in the other order stores each in the other's
     * field.
     */
    public InterpreterData(String password, String age, String sex, String name, String phoneNumber, String status, String martialStatus, String jobDescription, String numbOfDreamsInOneDay, String personalDescription, String pictureId) {
        this.password = password;
        this.age = age;
        this.sex = sex;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.martialStatus = martialStatus;
        this.jobDescription = jobDescription;
        this.personalDescription = personalDescription;
        this.numbOfDreamsInOneDay = numbOfDreamsInOneDay;
        this.pictureId = pictureId;
    }

    /**
     * Same as the eleven-argument constructor without pictureId, which stays null. All parameters
     * are String, so overload resolution picks among the three constructors by argument count
     * alone.
     */
    public InterpreterData(String password, String age, String sex, String name, String phoneNumber, String status, String martialStatus, String jobDescription, String numbOfDreamsInOneDay, String personalDescription) {
        this.password = password;
        this.age = age;
        this.sex = sex;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.martialStatus = martialStatus;
        this.jobDescription = jobDescription;
        this.personalDescription = personalDescription;
        this.numbOfDreamsInOneDay = numbOfDreamsInOneDay;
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
}
