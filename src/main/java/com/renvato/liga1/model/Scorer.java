/*
 * A scorer row of a stage, with name, team and goals. It prints as 'Ana Ruiz (Alpha FC)  2', with
 * two spaces before the count.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Scorer extends StageRow
{
    private final String name;
    private final Team team;
    private final int goals;

    public Scorer(JSONObject json)
    {
        super(json);
        name = json.optString("name");
        team = new Team(json.optJSONObject("team"));
        goals = json.optInt("goals");
    }

    @Override
    public String toString()
    {
        return name + " (" + team + ")  " + goals;
    }
}
