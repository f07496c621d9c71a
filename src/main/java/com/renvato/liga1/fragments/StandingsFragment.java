/*
 * DataFragment of Standing rows; newInstance ignores position and returns a new one each call.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.model.Standing;

public class StandingsFragment extends DataFragment<Standing>
{
    public static StandingsFragment newInstance(int position)
    {
        return new StandingsFragment();
    }
}
