/*
 * Process-wide set of activities held only weakly, through a WeakHashMap-backed set, so a
 * registered activity can still be garbage collected. Registering the same activity twice keeps
 * one entry.
 */
package com.renvato.liga1.activities;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityRegistry
{
    private static final ActivityRegistry instance = new ActivityRegistry();
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static ActivityRegistry getInstance()
    {
        return instance;
    }

    public void register(Activity activity)
    {
        activities.add(activity);
    }
}
