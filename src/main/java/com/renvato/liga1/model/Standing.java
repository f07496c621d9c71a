/*
 * A table row holding position, team, games played, goal difference and points, all read from
 * JSON.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Standing extends StageRow
{
    private final int position;
    private final Team team;
    private final int played;
    private final int goalDifference;
    private final int points;

    public Standing(JSONObject json)
    {
        super(json);
        position = json.optInt("position");
        team = new Team(json.optJSONObject("team"));
        played = json.optInt("played");
        goalDifference = json.optInt("goalDifference");
        points = json.optInt("points");
    }

    @Override
    public String toString()
    {
        // Only a positive difference gets a sign, so it prints '+2', while 0 and -1 print as they
        // are, as in '3. Gamma City  2 pl  -1  1 pts'.
        return position + ". " + team + "  " + played + " pl  " + (goalDifference > 0 ? "+" : "") + goalDifference + "  " + points + " pts";
    }
}
