/*
 * Builds a competition from JSON: its name, the replacement package, the current round number and
 * one Round per entry of the rounds array, kept in array order. Missing scalar keys read as an
 * empty string or 0.
 */
package com.renvato.liga1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Competition
{
    private final String name;
    private final String replacement;
    private final int currentRound;
    /**
     * getRounds returns this list itself, so every caller shares it.
     */
    private final ArrayList<Round> rounds = new ArrayList<Round>();

    public Competition(JSONObject json)
    {
        name = json.optString("name");
        replacement = json.optString("replacement");
        currentRound = json.optInt("currentRound");
        JSONArray array = json.optJSONArray("rounds");
        for (int i = 0; i < array.length(); i++)
            rounds.add(new Round(array.optJSONObject(i)));
    }

    public String getName()
    {
        return name;
    }

    /**
     * The package of an app that replaces this one, or an empty string.
     */
    public String getReplacement()
    {
        return replacement;
    }

    public int getCurrentRound()
    {
        return currentRound;
    }

    public ArrayList<Round> getRounds()
    {
        return rounds;
    }
}
