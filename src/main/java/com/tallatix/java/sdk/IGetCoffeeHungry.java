/*
 * Success passes an identifier string with a GetCoffeeHungryFilterImpl; failure passes only a
 * response string.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.impl.GetCoffeeHungryFilterImpl;

public interface IGetCoffeeHungry {

    void onSuccessResponse(String coffeeHungryID, GetCoffeeHungryFilterImpl filter);

    void onErrorResponse(String response);
}
