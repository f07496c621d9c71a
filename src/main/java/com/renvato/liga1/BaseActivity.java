/*
 * Loads the competition and then its current round from the backend on a background thread, and
 * hands each answer back on the UI thread. loadData asks for the competition. On success, onAnswer
 * stores it, puts it in DataManager, reloads the stored rounds and then calls fetchData for the
 * current round. The round's answer is stored, merged into the matching Round and passed to the
 * subclass through onItemSelected. When every attempt fails, fragments that hold data keep it, and
 * only empty ones show the service error.
 */
package com.renvato.liga1;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import classic.soccer.league.kor.R;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.connectivity.BackendClient;
import com.renvato.liga1.data.AppSettings;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.fragments.DataFragment;
import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Round;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public abstract class BaseActivity extends AppCompatActivity
{
    protected Activity activity;
    protected int currentStage;
    protected int loadedStage;
    protected int loadedRoundId;

    public abstract void onItemSelected(Object item);

    public abstract void notifyFragments();

    public abstract void updateStageView();

    /**
     * Asks for the competition with a fixed 30-second timeout; the same attempts count is carried
     * over to the round request that follows it.
     */
    public void loadData(int attempts)
    {
        request("competition", 30, attempts, -1);
    }

    public void fetchData(int timeoutSeconds, int roundId, int attempts)
    {
        request("round/" + roundId, timeoutSeconds, attempts, roundId);
    }

    /**
     * Searches the rounds of the competition held by DataManager; null when no competition is
     * loaded or no round has the id.
     */
    public Round findRound(int id)
    {
        return DataManager.getInstance().getRoundInfo(id);
    }

    public void initAds()
    {
        findViewById(R.id.ad_banner).setVisibility(AppSettings.getInstance().isPremium() ? View.GONE : View.VISIBLE);
    }

    // roundId -1 asks for the competition.
    private void request(final String path, final int timeoutSeconds, final int attempts, final int roundId)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject answer = null;
                // Stops at the first answer that parses as JSON; with attempts of zero or less
                // nothing is requested and onAnswer gets null.
                for (int attempt = 0; attempt < attempts && answer == null; attempt++)
                {
                    try
                    {
                        answer = new JSONObject(BackendClient.get(AppSettings.getInstance().getBackendUrl() + path, timeoutSeconds));
                    }
                    catch (IOException | JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // answer is reassigned in the loop, so it is copied into a final local for the
                // inner Runnable to capture.
                final JSONObject result = answer;
                // onAnswer touches fragments and their views, so it must run on the UI thread, not
                // on this worker.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onAnswer(result, roundId, attempts);
                    }
                });
            }
        }).start();
    }

    private void onAnswer(JSONObject answer, int roundId, int attempts)
    {
        if (answer == null)
        {
            // What is stored stays on screen; empty tabs tell that the service is not available.
            for (Fragment fragment : getFragmentManager().getFragments())
            {
                DataFragment tab = (DataFragment) fragment;
                if (tab.getData() == null || tab.getData().isEmpty())
                    tab.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                else
                    tab.setData(tab.getData());
            }
        }
        else if (roundId < 0)
        {
            AppSettings.getInstance().setStoredData("competition", answer.toString());
            Competition competition = new Competition(answer);
            DataManager.getInstance().setCompetition(competition);
            Round.loadStoredData();
            // The round is looked up later through the competition set above, so storing the
            // competition must come before this request.
            fetchData(30, competition.getCurrentRound(), attempts);
        }
        else
        {
            AppSettings.getInstance().setStoredData("round_" + roundId, answer.toString());
            Round round = findRound(roundId);
            round.setData(answer);
            onItemSelected(round);
        }
    }
}
