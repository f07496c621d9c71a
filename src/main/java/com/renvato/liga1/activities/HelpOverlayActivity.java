/*
 * Full-screen help overlay built in code: centred white text on a translucent black background.
 * Any tap closes the screen.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import classic.soccer.league.kor.R;

public class HelpOverlayActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView help = new TextView(this);
        help.setText(R.string.help_text);
        help.setTextColor(Color.WHITE);
        // Alpha 0xCC keeps the background about 80 percent opaque, so the screen below shows
        // through.
        help.setBackgroundColor(0xCC000000);
        help.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, not density-independent units.
        help.setPadding(48, 48, 48, 48);
        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        setContentView(help);
    }
}
