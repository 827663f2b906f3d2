/*
 * Mutable holder for a device's make, model, sub-model, model year, serial and VIN strings, plus a
 * separate empty flag. The string fields start null and are filled by the five-argument
 * constructor or the setters. The flag is set only by the boolean constructor or setIsEmpty.
 */
package com.tallatix.java.sdk;

/**
 * Holds make, model, serial and VIN information of a device.
 */
public class DeviceInformation {

    /**
     * Because this is null, every string field starts as null until it is set.
     */
    private static final String UNSPECIFIED = null;

    private String mMake = UNSPECIFIED;
    private String mModel = UNSPECIFIED;
    private String mSubModel = UNSPECIFIED;
    private String mModelYear = UNSPECIFIED;
    private String mSerial = UNSPECIFIED;
    private String mVin = UNSPECIFIED;
    private boolean mIsEmpty;
    /**
     * Public mutable static with no initializer, so it stays null until some code assigns it.
     */
    public static DeviceInformation Instance;

    public DeviceInformation() {
    }

    /**
     * Null arguments are skipped, so each field ends up null exactly when its argument is null;
     * subModel is not a parameter and stays null, and mIsEmpty stays false.
     */
    public DeviceInformation(String make, String model, String modelYear, String serialNumber, String vin) {
        if (make != null)
            mMake = make;
        if (model != null)
            mModel = model;
        if (modelYear != null)
            mModelYear = modelYear;
        if (serialNumber != null)
            mSerial = serialNumber;
        if (vin != null)
            mVin = vin;
    }

    /**
     * Sets only the flag; every string field remains null.
     */
    public DeviceInformation(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    public String getSubModel() {
        return mSubModel;
    }

    public void setSubModel(String mSubModel) {
        this.mSubModel = mSubModel;
    }

    /**
     * Returns the stored flag and does not check the fields, so new DeviceInformation(true) still
     * reports true after setMake("x"), and the five-argument constructor always yields false.
     */
    public boolean isEmpty() {
        return this.mIsEmpty;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.mIsEmpty = isEmpty;
    }

    public void setMake(String make) {
        mMake = make;
    }

    public String getMake() {
        return mMake;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getModel() {
        return mModel;
    }

    public void setModelYear(String modelYear) {
        mModelYear = modelYear;
    }

    public String getModelYear() {
        return mModelYear;
    }

    public void setSerial(String serial) {
        mSerial = serial;
    }

    public String getSerial() {
        return mSerial;
    }

    public void setVin(String vin) {
        mVin = vin;
    }

    public String getVin() {
        return mVin;
    }
}
