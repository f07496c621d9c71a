/*
 * Plain stand-in for an obfuscated outside helper library that the main screen creates with itself and switches on
 * with a(true). It keeps what it is given and does nothing else.
 */
package com.b.a;

import android.app.Activity;

public class a
{
    private final Activity activity;
    private boolean enabled;

    public a(Activity activity)
    {
        this.activity = activity;
    }

    public void a(boolean enabled)
    {
        this.enabled = enabled;
    }
}
