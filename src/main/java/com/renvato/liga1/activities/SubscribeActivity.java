/*
 * Offer to buy the ad-free purchase. promptIfNeeded opens it for users who are not premium once at
 * least the given number of days has passed since the stored prompt time. That time is set at the
 * main screen's first start and moved forward on every prompt. The button runs the purchase, then
 * either marks the user premium and closes the screen, or shows a toast.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;
import classic.soccer.league.kor.R;
import com.renvato.liga1.data.AppSettings;

import java.util.concurrent.TimeUnit;

public class SubscribeActivity extends AppCompatActivity
{
    /**
     * Opens the offer for a user who is not premium once the days have passed since the first start, and then since
     * the last time it opened.
     */
    public static void promptIfNeeded(Activity activity, long days)
    {
        AppSettings settings = AppSettings.getInstance();
        // Example: with days 3 and a last prompt 72 hours ago, the elapsed time equals the limit,
        // so the offer opens. With no stored time, the default 0 makes any user who is not premium
        // eligible.
        if (!settings.isPremium() && System.currentTimeMillis() - settings.getLastSubscribePrompt() >= TimeUnit.DAYS.toMillis(days))
        {
            // The time is saved before starting the screen, so repeated calls open at most one
            // screen per period.
            settings.setLastSubscribePrompt(System.currentTimeMillis());
            activity.startActivity(new Intent(activity, SubscribeActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        ((TextView) findViewById(R.id.prompt_text)).setText(R.string.subscribe_text);
        Button button = (Button) findViewById(R.id.prompt_button);
        button.setText(R.string.subscribe_buy);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Billing.purchase("ads_free"))
                {
                    // Once premium is stored, initAds in BaseActivity hides the ad banner the next
                    // time it runs.
                    AppSettings.getInstance().setPremium(true);
                    finish();
                }
                else
                {
                    Toast.makeText(SubscribeActivity.this, R.string.subscribe_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
