package com.renvato.liga1.advertising;

/**
 * Callbacks of the ad banner. The banner is a placeholder with no ad service behind it, so there are none yet.
 */
public interface AdListener
{
}
