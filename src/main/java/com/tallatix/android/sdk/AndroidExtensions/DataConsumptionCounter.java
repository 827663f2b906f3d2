package com.tallatix.android.sdk.AndroidExtensions;

public class DataConsumptionCounter implements com.tallatix.java.sdk.DataConsumptionCounter
{
    //Android place-holder for doing nothing with SDKs Data Consumption Counter.
    
    public DataConsumptionCounter()
    {
    }

    //----------------------------------------------------------------------------------------
    @Override
    public void incrementDataConsumption( long bytes, boolean cached )
    {
    }
}
