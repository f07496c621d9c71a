/*
 * A team read from JSON by id and name. It prints as its name alone, which the match, scorer and
 * table rows embed.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Team
{
    private final int id;
    private final String name;

    public Team(JSONObject json)
    {
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
