/*
 * DataFragment of Scorer rows; newInstance ignores position and returns a new one.
 */
package com.renvato.liga1.fragments;

import com.renvato.liga1.model.Scorer;

public class ScorersFragment extends DataFragment<Scorer>
{
    public static ScorersFragment newInstance(int position)
    {
        return new ScorersFragment();
    }
}
