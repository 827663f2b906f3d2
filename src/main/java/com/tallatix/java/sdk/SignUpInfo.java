package com.tallatix.java.sdk;

import java.io.Serializable;

/**
 * This interface represents the validation criteria for a sign up information field 
 */
public interface SignUpInfo extends Serializable {
	
    /**
     * Validation rules for one field: a regex, the parameter key name, a mandatory flag, and int
     * min and max lengths.
     */
    public String getRegExValidation();	
    public String getParamKeyName();
    public boolean isMandatory();
    public int getMinLength();
    public int getMaxLength();
}
