/*
 * Base of the per-stage rows; it reads the stage number, which is 0 when the key is absent.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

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
