/*
 * Response and error string callbacks, the same shape as IAddFilterForCoffeeHungry.
 */
package com.tallatix.java.sdk;

public interface IDeleteCoffeeHungryFilter {

    public void onResponse(String response);
    public void onError(String error);


}
