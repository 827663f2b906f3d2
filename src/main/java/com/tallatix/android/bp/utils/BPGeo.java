/*
 * Keeps one position sample (longitude, latitude, accuracy, speed, heading), all zero until set,
 * behind a static instance returned by getInstance(). It extends Observable, but the setters only
 * store values and call neither setChanged() nor notifyObservers(), so they send registered
 * observers nothing.
 */
package com.tallatix.android.bp.utils;

import java.util.Observable;

public class BPGeo extends Observable
{
    private double mLongitude;
    private double mLatitude;
    private float mAccuracy;
    private double mSpeed;
    private double mHeading;

    private static BPGeo sInstance = new BPGeo();

    /**
     * The constructor is public, so callers can also build separate instances that getInstance()
     * never returns.
     */
    public BPGeo()
    {
        mLongitude = 0;
        mLatitude = 0;
        mAccuracy = 0;
        mSpeed = 0;
        mHeading = 0;

    }

    public double getLongitude()
    {

        return mLongitude;
    }

    public void setLongitude(double longitude)
    {
        this.mLongitude = longitude;

    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLatitude(double latitude)
    {
        this.mLatitude = latitude;

    }

    public float getAccuracy()
    {

        return mAccuracy;
    }

    public void setAccuracy(float accuracy)
    {
        mAccuracy = accuracy;

    }

    public double getSpeed()
    {

        return mSpeed;
    }

    public void setSpeed(double speed)
    {
        mSpeed = speed;

    }

    public double getHeading()
    {

        return mHeading;
    }

    public void setHeading(double heading)
    {
        mHeading = heading;

    }

    //Create an instance of BPGeo
    public static BPGeo getInstance()
    {
        if (null == sInstance)
        {
            sInstance = new BPGeo();
        }
        return sInstance;
    }
}
