package com.renvato.liga1.model;

import org.json.JSONObject;

/**
 * A row of one stage's list: a match, a standing or a scorer.
 */
public abstract class StageRow
{
    private final int stage;

    protected StageRow(JSONObject json)
    {
        stage = json.optInt("stage");
    }

    public int getStage()
    {
        return stage;
    }
}
