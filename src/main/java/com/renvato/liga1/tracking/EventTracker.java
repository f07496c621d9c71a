/*
 * Sends analytics events for UI actions through one shared instance. Each public method fixes a
 * category and an action, and send builds the event and passes it to the application's tracker.
 */
package com.renvato.liga1.tracking;

import com.google.android.gms.analytics.HitBuilders;
import com.renvato.liga1.Liga1Application;

public class EventTracker
{
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance()
    {
        return instance;
    }

    public void onTabChanged()
    {
        send("tab", "changed");
    }

    public void onStageChanged()
    {
        send("stage", "changed");
    }

    public void onDrawerItemClicked()
    {
        send("drawer", "item-clicked");
    }

    private void send(String category, String action)
    {
        Liga1Application.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
