/*
 * Holds one round of a competition. Its id, name and empty flag come from the round list, while
 * its matches, standings, stages and scorers arrive later through setData, either from a fetch or
 * from storage via loadStoredData. A null matches list marks a round that has no data yet, and
 * loadStoredData relies on that to skip rounds already filled.
 */
package com.renvato.liga1.model;

import com.renvato.liga1.data.AppSettings;
import com.renvato.liga1.data.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Round
{
    private final int id;
    private final String name;
    private final boolean empty;
    // Null until the round's data is fetched or loaded from storage.
    private ArrayList<Match> matches;
    private ArrayList<Standing> standings;
    private ArrayList<Stage> stages;
    private ArrayList<Scorer> scorers;

    public Round(JSONObject json)
    {
        id = json.optInt("id");
        name = json.optString("name");
        empty = json.optBoolean("empty");
    }

    public void setData(JSONObject json)
    {
        // All four lists are replaced before parsing, so a second call discards the previous data
        // rather than appending to it.
        matches = new ArrayList<Match>();
        standings = new ArrayList<Standing>();
        stages = new ArrayList<Stage>();
        scorers = new ArrayList<Scorer>();
        JSONArray array = json.optJSONArray("matches");
        for (int i = 0; i < array.length(); i++)
            matches.add(new Match(array.optJSONObject(i)));
        array = json.optJSONArray("standings");
        for (int i = 0; i < array.length(); i++)
            standings.add(new Standing(array.optJSONObject(i)));
        array = json.optJSONArray("stages");
        for (int i = 0; i < array.length(); i++)
            stages.add(new Stage(array.optJSONObject(i)));
        array = json.optJSONArray("scorers");
        for (int i = 0; i < array.length(); i++)
            scorers.add(new Scorer(array.optJSONObject(i)));
    }

    /**
     * Fills each round that DataManager holds and that has no data yet with the data stored by its last successful
     * fetch, and tells whether any round has data. A round's data is never older than what is stored for it.
     */
    public static boolean loadStoredData()
    {
        boolean found = false;
        if (DataManager.getInstance().getRounds() != null)
        {
            for (Round round : DataManager.getInstance().getRounds())
            {
                // Stored text is read only for rounds without data, so a result that was already
                // fetched is never overwritten. The key is 'round_' plus the id, for example
                // round_3.
                String json = round.matches != null ? null : AppSettings.getInstance().getStoredData("round_" + round.id);
                try
                {
                    if (json != null)
                        round.setData(new JSONObject(json));
                }
                catch (JSONException e)
                {
                    // Text that is not valid JSON fails in the JSONObject constructor before
                    // setData runs, so the round keeps no data and the loop goes on.
                    e.printStackTrace();
                }
                // found turns true once any round has data, whether it was loaded here or earlier.
                found |= round.matches != null;
            }
        }
        return found;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEmpty()
    {
        return empty;
    }

    public ArrayList<Match> getMatches()
    {
        return matches;
    }

    public ArrayList<Standing> getStandings()
    {
        return standings;
    }

    public ArrayList<Stage> getStages()
    {
        return stages;
    }

    public ArrayList<Scorer> getScorers()
    {
        return scorers;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
