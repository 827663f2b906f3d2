/*
 * Read-only session policy: image URLs and mode settings, plus include station ids, exclude
 * station ids and excluded providers. Each of these lists is read with a count getter and an index
 * getter that may throw IndexOutOfBoundsException.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

public interface Policy
{
  public JSONObject toJSONObject();

  public String getImagePackBaseUrl();
  public String getLockImageUrl();
  public String getStationIdToPauseAfterLastContent();
  public String getDiscoverModeStatus();
  public String getDiscoveryHomeURL();
  
  public int getIncludeStationCount();
  public int getExcludeStationCount();
  public int getExcludeProviderCount();

  public String getIncludeStationId(int index) throws IndexOutOfBoundsException;
  public String getExcludeStationId(int index) throws IndexOutOfBoundsException;
  public String getExcludeProvider( int index ) throws IndexOutOfBoundsException;
}
