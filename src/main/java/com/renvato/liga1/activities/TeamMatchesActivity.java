/*
 * Lists every known match of one team, picked by the extra_team_id extra. Tapping a match returns
 * its stage number to the caller as current_stage, with RESULT_OK.
 */
package com.renvato.liga1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import classic.soccer.league.kor.R;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.model.Match;

import java.util.ArrayList;

public class TeamMatchesActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        // Defaults to 0 when the extra is missing, which then matches only a team whose id is 0.
        int teamId = getIntent().getIntExtra("extra_team_id", 0);
        final ArrayList<Match> matches = new ArrayList<Match>();
        for (Match match : DataManager.getInstance().getMatches())
        {
            if (match.getHome().getId() == teamId || match.getAway().getId() == teamId)
            {
                matches.add(match);
                // Sets the title to the team's name on every hit, so the name from the last
                // matching match remains; with no match the default title stays.
                setTitle((match.getHome().getId() == teamId ? match.getHome() : match.getAway()).getName());
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        // Each row shows the match's toString.
        list.setAdapter(new ArrayAdapter<Match>(this, android.R.layout.simple_list_item_1, matches));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                setResult(RESULT_OK, new Intent().putExtra("current_stage", matches.get(position).getStage()));
                finish();
            }
        });
    }
}
