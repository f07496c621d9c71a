/*
 * Prompt that points the user to another app, which the competition data names as its replacement.
 * promptIfNeeded stores the package as prompted before starting the screen, so each package is
 * offered once. The screen shows the package name in its text, and its button opens that package's
 * store page.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import classic.soccer.league.kor.R;
import com.renvato.liga1.ExternalActions;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.AppSettings;
import com.renvato.liga1.model.Competition;

public class ReplacementActivity extends AppCompatActivity
{
    /**
     * Opens the screen once for each replacing app that the backend's competition data names.
     */
    public static void promptIfNeeded(Activity activity)
    {
        Competition competition = DataManager.getInstance().getCompetition();
        // No prompt without competition data or with an empty replacement. The equals check
        // against the stored package limits each package to one prompt; a different package named
        // later prompts again.
        if (competition == null || competition.getReplacement().isEmpty()
                || competition.getReplacement().equals(AppSettings.getInstance().getReplacementPrompted()))
            return;
        // Stored before the screen starts, so the prompt counts as shown even if the user leaves
        // at once.
        AppSettings.getInstance().setReplacementPrompted(competition.getReplacement());
        activity.startActivity(new Intent(activity, ReplacementActivity.class).putExtra("package", competition.getReplacement()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        // Set as an extra by promptIfNeeded; the text resource takes it as its format argument.
        final String packageName = getIntent().getStringExtra("package");
        ((TextView) findViewById(R.id.prompt_text)).setText(getString(R.string.replacement_text, packageName));
        Button button = (Button) findViewById(R.id.prompt_button);
        button.setText(R.string.replacement_open);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExternalActions.openStore(ReplacementActivity.this, packageName);
            }
        });
    }
}
