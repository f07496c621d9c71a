/*
 * Prompt screen that turns the shared prompt layout into one checkbox and an OK button. The box
 * starts from the stored notifications setting. The button writes the box's state back and closes
 * the screen. Leaving any other way, such as with Back, keeps the stored value as it was.
 */
package com.renvato.liga1.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import classic.soccer.league.kor.R;
import com.renvato.liga1.data.AppSettings;

public class ActivateNotificationsDialogActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        final CheckBox check = (CheckBox) findViewById(R.id.prompt_check);
        check.setVisibility(View.VISIBLE);
        check.setText(R.string.notifications_text);
        check.setChecked(AppSettings.getInstance().isNotificationsEnabled());
        Button button = (Button) findViewById(R.id.prompt_button);
        button.setText(R.string.ok);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppSettings.getInstance().setNotificationsEnabled(check.isChecked());
                finish();
            }
        });
    }
}
