/*
 * One match of a stage, read from JSON with its two teams, goal counts and status string. The
 * status decides both the live and finished checks and how the match prints.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Match extends StageRow
{
    private final Team home;
    private final Team away;
    private final int homeGoals;
    private final int awayGoals;
    private final String status;

    public Match(JSONObject json)
    {
        super(json);
        home = new Team(json.optJSONObject("home"));
        away = new Team(json.optJSONObject("away"));
        homeGoals = json.optInt("homeGoals");
        awayGoals = json.optInt("awayGoals");
        status = json.optString("status");
    }

    public Team getHome()
    {
        return home;
    }

    public Team getAway()
    {
        return away;
    }

    public boolean isLive()
    {
        return status.equals("LIVE");
    }

    public boolean isFinished()
    {
        return status.equals("FINISHED");
    }

    @Override
    public String toString()
    {
        // A scheduled match hides the score, as in 'Alpha FC - Delta Sport'. Any other status
        // prints 'Alpha FC 1 - 0 Gamma City', and adds ' (live)' only when the status is LIVE.
        if (status.equals("SCHEDULED"))
            return home + " - " + away;
        return home + " " + homeGoals + " - " + awayGoals + " " + away + (isLive() ? " (live)" : "");
    }
}
