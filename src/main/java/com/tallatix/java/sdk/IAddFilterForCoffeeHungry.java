/*
 * Callback pair that receives a response string or an error string.
 */
package com.tallatix.java.sdk;

public interface IAddFilterForCoffeeHungry {

    public void onResponse(String response);
    public void onError(String error);


}
