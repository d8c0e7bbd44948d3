/*
 * The address block nested under the CustomerAddress key of an ExcutePayment request body. Gson
 * writes each field under its PascalCase key. There is no constructor taking arguments, so every
 * field stays null until its setter runs, and by default Gson leaves null fields out of the JSON.
 */
package com.dravito.fsrhilmkapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerAddress {

    @SerializedName("AddressInstructions")
    @Expose
    private String addressInstructions;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("HouseBuildingNo")
    @Expose
    private String houseBuildingNo;
    @SerializedName("Street")
    @Expose
    private String street;
    @SerializedName("Block")
    @Expose
    private String block;

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseBuildingNo() {
        return houseBuildingNo;
    }

    public void setHouseBuildingNo(String houseBuildingNo) {
        this.houseBuildingNo = houseBuildingNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressInstructions() {
        return addressInstructions;
    }

    public void setAddressInstructions(String addressInstructions) {
        this.addressInstructions = addressInstructions;
    }


}
