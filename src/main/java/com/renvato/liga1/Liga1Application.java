/*
 * Application object that makes itself reachable through a static field set in onCreate, and
 * creates one shared analytics Tracker on first use. getInstance returns null until onCreate has
 * run.
 */
package com.renvato.liga1;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Liga1Application extends Application
{
    private static Liga1Application instance;
    private Tracker tracker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static Liga1Application getInstance()
    {
        return instance;
    }

    /**
     * synchronized so that concurrent first calls create only one tracker.
     */
    public synchronized Tracker getTracker()
    {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        return tracker;
    }
}
