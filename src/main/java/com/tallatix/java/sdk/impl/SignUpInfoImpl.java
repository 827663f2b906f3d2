/*
 * Holds the validation rules for one sign-up parameter: its key name, whether it is mandatory, a
 * regular expression, a criteria text and a minimum and maximum length. The setters are
 * package-private, so only code in this package fills it, and callers read it through the
 * SignUpInfo interface.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.SignUpInfo;

/**
 *
 * Holds validation API Info.
 *
 *
 */
public class SignUpInfoImpl implements SignUpInfo {

    String mParamKeyName;

    boolean mIsMandatory;

    String mRegExValidation;

    String mValidationCriteria;

    /**
     * Defaults to 0 until setMinLength runs. Nothing checks it against mMaxLen.
     */
    int mMinLen;

    int mMaxLen;

    void setParamKeyName(String mParamKeyName) {
        this.mParamKeyName = mParamKeyName;
    }

    void setIfMandatory(boolean ifMandatory) {
        this.mIsMandatory = ifMandatory;
    }

    void setRegExValidation(String regExpValidation) {
        this.mRegExValidation = regExpValidation;
    }

    void setValidationCriteria(String mValidationCriteria) {
        this.mValidationCriteria = mValidationCriteria;
    }

    @Override
    public String getParamKeyName() {
        return mParamKeyName;
    }

    @Override
    public boolean isMandatory() {
        return mIsMandatory;
    }

    @Override
    public String getRegExValidation() {
        return mRegExValidation;
    }

    public String getValidationCriteria() {
        return mValidationCriteria;
    }

    void setMinLength(int minlength) {
        mMinLen = minlength;
    }

    @Override
    public int getMinLength() {
        return mMinLen;
    }

    void setMaxLength(int maxLength) {
        mMaxLen = maxLength;
    }

    @Override
    public int getMaxLength() {
        return mMaxLen;
    }

}
