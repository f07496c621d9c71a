/*
 * Backend failure kinds, each holding the string resource id of the message a DataFragment shows
 * for it.
 */
package com.renvato.liga1.connectivity;

import classic.soccer.league.kor.R;

public enum BEResponseCode
{
    SERVICE_NOT_AVAILABLE(R.string.service_not_available);

    private final int message;

    BEResponseCode(int message)
    {
        this.message = message;
    }

    public int getMessage()
    {
        return message;
    }
}
