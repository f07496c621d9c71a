package com.renvato.liga1.advertising;

// Callbacks of the ad banner, a placeholder with no ad service behind it: there are none yet.
public interface AdListener
{
}
