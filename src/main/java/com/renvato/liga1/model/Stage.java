/*
 * A numbered, named stage, built either directly or from JSON.
 */
package com.renvato.liga1.model;

import org.json.JSONObject;

public class Stage implements Comparable<Stage>
{
    private final int number;
    private final String name;

    public Stage(int number, String name)
    {
        this.number = number;
        this.name = name;
    }

    public Stage(JSONObject json)
    {
        this(json.optInt("number"), json.optString("name"));
    }

    public int getNumber()
    {
        return number;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int compareTo(Stage other)
    {
        // Orders stages by ascending number: comparing stage 1 with stage 2 gives -1, so stage 1
        // sorts first.
        return number - other.number;
    }
}
