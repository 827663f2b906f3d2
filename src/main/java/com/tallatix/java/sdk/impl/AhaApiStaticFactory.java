/*
 * Maps each AhaApiEnum key to its API singleton, covering station manager, search and weather,
 * which the static block registers once when the class loads. getApi looks up that shared map and
 * casts the entry to AhaApi, so every caller gets the same instances.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.search.SearchApi;
import com.tallatix.java.sdk.impl.api.stationmanager.StationManagerApi;
import com.tallatix.java.sdk.impl.api.weather.WeatherApi;

import java.util.HashMap;
import java.util.Map;

public final class AhaApiStaticFactory {
    public final static AhaApiStaticFactory Instance = new AhaApiStaticFactory();

    private final static Map apis = new HashMap();
    static {
        apis.put(AhaApiEnum.STATION_MANAGER, StationManagerApi.getInstance());
        apis.put(AhaApiEnum.SEARCH, SearchApi.getInstance());
        apis.put(AhaApiEnum.WEATHER, WeatherApi.getInstance());
    }

    private AhaApiStaticFactory() { }

    public AhaApi getApi(AhaApiEnum apiName) {

        // A key with no entry above, or a null key, makes HashMap.get return null, so callers
        // receive null and not an exception.
        return (AhaApi) apis.get(apiName);
    }
}
