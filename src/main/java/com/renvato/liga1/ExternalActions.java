/*
 * Static helpers that hand work to other apps. One writes a feedback mail whose subject holds the
 * app name and installed version; the others open the store page of this or another package.
 */
package com.renvato.liga1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import classic.soccer.league.kor.R;

public final class ExternalActions
{
    private ExternalActions()
    {
    }

    public static void sendFeedback(Activity activity)
    {
        String subject = activity.getString(R.string.app_name);
        try
        {
            // Adds the installed version name to the subject; if the package lookup fails, the
            // subject is just the app name.
            subject += " " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.welcome_activity_action_send_feedback)));
    }

    public static void rateApp(Activity activity)
    {
        openStore(activity, activity.getPackageName());
    }

    /**
     * Opens the app's page in the store app, or on the store's web site where no store app answers.
     */
    public static void openStore(Activity activity, String packageName)
    {
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e)
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
