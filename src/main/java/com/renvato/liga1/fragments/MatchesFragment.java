/*
 * DataFragment of Match rows; newInstance ignores position and returns a new one.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.model.Match;

public class MatchesFragment extends DataFragment<Match>
{
    public static MatchesFragment newInstance(int position)
    {
        return new MatchesFragment();
    }
}
