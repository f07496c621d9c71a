/*
 * Single access point to the app's saved settings and cached backend JSON, all kept in one private
 * SharedPreferences file named settings. Every call looks the preferences up again through the
 * application instance, so Liga1Application.onCreate must have run first. Writes use apply, which
 * updates the values in memory at once and saves them to disk in the background.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;

import classic.soccer.league.kor.R;
import com.renvato.liga1.Liga1Application;

public class AppSettings
{
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance()
    {
        return instance;
    }

    private SharedPreferences preferences()
    {
        return Liga1Application.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // The first start counts as the last subscribe prompt.
    public void setMainScreenOpened(boolean opened)
    {
        // Only the first call with true writes the time; later starts leave it alone, so the
        // subscribe offer waits its full period after first start.
        if (opened && !preferences().contains("last_subscribe_prompt"))
            setLastSubscribePrompt(System.currentTimeMillis());
    }

    public boolean shouldShowHelp()
    {
        // Defaults to true, so help shows until false is stored.
        return preferences().getBoolean("show_help", true);
    }

    public void setShowHelp(boolean show)
    {
        preferences().edit().putBoolean("show_help", show).apply();
    }

    public boolean isPremium()
    {
        return preferences().getBoolean("premium", false);
    }

    public void setPremium(boolean premium)
    {
        preferences().edit().putBoolean("premium", premium).apply();
    }

    public boolean isNotificationsEnabled()
    {
        return preferences().getBoolean("notifications", false);
    }

    public void setNotificationsEnabled(boolean enabled)
    {
        preferences().edit().putBoolean("notifications", enabled).apply();
    }

    public long getLastSubscribePrompt()
    {
        return preferences().getLong("last_subscribe_prompt", 0);
    }

    public void setLastSubscribePrompt(long time)
    {
        preferences().edit().putLong("last_subscribe_prompt", time).apply();
    }

    public String getReplacementPrompted()
    {
        return preferences().getString("replacement_prompted", "");
    }

    public void setReplacementPrompted(String packageName)
    {
        preferences().edit().putString("replacement_prompted", packageName).apply();
    }

    public String getBackendUrl()
    {
        // A stored backend_url value wins over the built-in string resource.
        return preferences().getString("backend_url", Liga1Application.getInstance().getString(R.string.backend_url));
    }

    public String getStoredData(String key)
    {
        // Keys get a data_ prefix, e.g. competition becomes data_competition and round_5 becomes
        // data_round_5; null means nothing is stored.
        return preferences().getString("data_" + key, null);
    }

    public void setStoredData(String key, String json)
    {
        preferences().edit().putString("data_" + key, json).apply();
    }
}
