/*
 * Robolectric tests of the main screen against a local LeagueBackend that serves a temporary copy
 * of the stub league file. Each test may rewrite that copy with edit, then starts
 * Liga1MainActivity with launch and polls with waitUntil until the activity reports a loaded round
 * or stage. The helpers rows, stage and drawer read what the screen shows as strings, and stop
 * ends auto refresh before the backend goes down.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import backend.LeagueBackend;
import billing.Billing;
import classic.soccer.league.kor.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.renvato.liga1.activities.ActivateNotificationsDialogActivity;
import com.renvato.liga1.activities.HelpOverlayActivity;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.ReplacementActivity;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.data.AppSettings;
import com.renvato.liga1.fragments.DataFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Liga1MainActivityTest
{
    private static final String ERROR = "Service not available, try again later";
    private Path data;
    private LeagueBackend backend;
    private ActivityController<Liga1MainActivity> controller;
    private Liga1MainActivity activity;

    /**
     * Each test works on a fresh copy, so its edits never reach the stub file or other tests.
     */
    @Before
    public void startBackend() throws Exception
    {
        data = Files.createTempFile("league", ".txt");
        Files.copy(Paths.get("stubs/league.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        backend = new LeagueBackend(data, 0);
        // Points the app's backend_url setting at the new server's port.
        backend("");
    }

    private void backend(String path)
    {
        // path is appended after the port; for example, 'missing/' gives a URL under /missing/,
        // which the offline test expects to fail.
        settings().putString("backend_url", "http://localhost:" + backend.getPort() + "/" + path).commit();
    }

    private SharedPreferences.Editor settings()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
    }

    @After
    public void stop()
    {
        // Auto refresh is stopped first so that no timer keeps fetching after the server is gone.
        if (activity != null)
            activity.stopAutoRefresh();
        backend.stop();
    }

    private void edit(String from, String to) throws Exception
    {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // The text must be present, so a changed stub fails here instead of the edit silently
        // doing nothing. String.replace then changes every occurrence.
        assertTrue(text.contains(from));
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception
    {
        // Polls up to 500 times, 20 ms apart, which is about 10 seconds. Each pass idles the main
        // looper so that callbacks posted there run, and the final assert fails the test on
        // timeout.
        for (int i = 0; i < 500 && !condition.call(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    // Edits the backend's data, then starts the main screen and waits until it shows the round.
    private Liga1MainActivity launch(String from, String to, int round) throws Exception
    {
        edit(from, to);
        controller = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> activity.loadedRoundId == round);
        return activity;
    }

    private void reload(Runnable trigger) throws Exception
    {
        // Cleared first so that the wait sees a load the trigger started, not one that had already
        // happened.
        activity.loadedStage = 0;
        trigger.run();
        waitUntil(() -> activity.loadedStage > 0);
    }

    // The started main screen, with no live match to refresh.
    private Liga1MainActivity launch() throws Exception
    {
        // Replaces every LIVE status with FINISHED before starting, then expects round 1.
        return launch("|LIVE|", "|FINISHED|", 1);
    }

    private String stage()
    {
        return ((Button) activity.findViewById(R.id.stage_button)).getText().toString();
    }

    private DataFragment<?> tab(int position)
    {
        // Finds the page fragment by its 'android:switcher:' tag, which is made from the pager id
        // and the position.
        return (DataFragment<?>) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    // The rows that the tab's list shows, or its error.
    private String rows(int position)
    {
        View view = tab(position).getView();
        TextView error = view.findViewById(R.id.error);
        // A visible error takes precedence. Otherwise the list rows are joined with '; ', and a
        // hidden list gives an empty string.
        if (error.getVisibility() == View.VISIBLE)
            return error.getText().toString();
        ListView list = view.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++)
            rows.add(list.getItemAtPosition(i).toString());
        return String.join("; ", rows);
    }

    private void selectTab(int position) throws Exception
    {
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(position).performClick();
        // The click only asks the pager to switch, so the wait covers the fragment and its view
        // being created.
        waitUntil(() -> tab(position) != null && tab(position).getView() != null);
    }

    private String drawer(int group)
    {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        List<String> children = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++)
            children.add(adapter.getChild(group, i).toString());
        // Gives, for example, 'Teams: Alpha FC, Beta United' for group 1.
        return adapter.getGroup(group) + ": " + String.join(", ", children);
    }

    // Taps a group of the drawer, or a child when child is not negative.
    private void clickDrawer(int group, int child)
    {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // A child has a flat list position only while its group is expanded.
        if (child >= 0)
            list.expandGroup(group);
        long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(position), 0);
    }

    // What the activity started since the last call, in order: each intent's class, or its action and data.
    private String started(Activity from)
    {
        List<String> started = new ArrayList<>();
        // Robolectric hands back the newest intent first, so each one is put at the front to
        // restore start order. Classes keep only their simple name.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            started.add(0, intent.getComponent() != null ? intent.getComponent().getClassName().replaceAll(".*\\.", "") : intent.getAction() + " " + intent.getData());
        return String.join("; ", started);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception
    {
        // Replacing the empty string with itself leaves the data as stubbed, including its live
        // match.
        launch("", "", 1);
        assertEquals("Stage 2", stage());
        assertEquals("Alpha FC 1 - 0 Gamma City (live); Beta United 1 - 2 Delta Sport", rows(0));
        assertEquals("1. Alpha FC  2 pl  +2  6 pts; 2. Delta Sport  2 pl  +1  4 pts; 3. Gamma City  2 pl  -1  1 pts; "
                + "4. Beta United  2 pl  -2  0 pts", rows(1));
        assertEquals("Liga Uno: Apertura, Clausura", drawer(0));
        assertEquals("Teams: Alpha FC, Beta United, Delta Sport, Gamma City", drawer(1));
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs);
        System.out.println("Header: " + stage() + "\nTabs: " + ((TextView) tabs.getChildAt(0)).getText() + " (selected), "
                + ((TextView) tabs.getChildAt(1)).getText() + ", " + ((TextView) tabs.getChildAt(2)).getText() + "\nRows: " + rows(0));
        for (int i = 0; i < 5; i++)
            System.out.println("Drawer: " + drawer(i));
        View root = activity.getWindow().getDecorView();
        // Renders the whole window, which NATIVE graphics mode draws for real, to a PNG file under
        // target.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void helpOpensOnlyOnTheFirstStart() throws Exception
    {
        launch();
        assertEquals("HelpOverlayActivity", started(activity));
        // The second launch, with backend_url changed and the data left as it is, must still reach
        // round 1 and start nothing.
        settings().putString("backend_url", "http://localhost:1/").commit();
        launch("", "", 1);
        assertEquals("", started(activity));
        // A tap on the overlay's content finishes it.
        HelpOverlayActivity help = Robolectric.setupActivity(HelpOverlayActivity.class);
        ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void tabsShowTheirListsAndEmptyTabsTheError() throws Exception
    {
        launch();
        // After launch() the round opens at its Final stage, and that stage's scorers tab lists
        // four players.
        assertEquals("Final", stage());
        selectTab(2);
        assertEquals("Ana Ruiz (Alpha FC)  2; Bruno Paz (Beta United)  2; Dario Luz (Delta Sport)  2; Carla Sol (Alpha FC)  1", rows(2));
        // Picking the second competition in the drawer leaves the tabs showing the error text.
        clickDrawer(0, 1);
        selectTab(0);
        assertEquals(ERROR, rows(0));
        selectTab(2);
        assertEquals(ERROR, rows(2));
    }

    @Test
    public void stagesStepAroundAndArePicked() throws Exception
    {
        launch();
        // From Final, the right button goes to Stage 1 and the left button goes back.
        activity.findViewById(R.id.buttonRight).performClick();
        assertEquals("Stage 1", stage());
        assertEquals("Alpha FC 2 - 1 Beta United; Gamma City 0 - 0 Delta Sport", rows(0));
        activity.findViewById(R.id.buttonLeft).performClick();
        assertEquals("Final", stage());
        View picker = activity.findViewById(R.id.layout_stage_select);
        activity.findViewById(R.id.stage_button).performClick();
        ((NumberPicker) activity.findViewById(R.id.stage_picker)).setValue(1);
        // Picker value 1 selects Stage 2, and confirming hides the picker.
        activity.findViewById(R.id.selectStageButton).performClick();
        assertEquals("Stage 2", stage());
        assertFalse(picker.isShown());
        activity.findViewById(R.id.stage_button).performClick();
        assertTrue(picker.isShown());
        // Back closes an open picker without finishing the activity.
        activity.onBackPressed();
        assertFalse(picker.isShown() || activity.isFinishing());
    }

    @Test
    public void roundsAreFetchedWhenPicked() throws Exception
    {
        // Both edits apply to the same copy: there is no live match, and launch waits for round 2,
        // whose stage button reads 'No information available'.
        edit("|LIVE|", "|FINISHED|");
        launch("Uno||1", "Uno||2", 2);
        assertEquals("No information available", stage());
        // Picking the first competition loads round 1, whose matches are still scheduled and so
        // print without scores.
        clickDrawer(0, 0);
        waitUntil(() -> activity.loadedRoundId == 1);
        assertEquals("Final", stage());
        assertEquals("Alpha FC - Delta Sport; Beta United - Gamma City", rows(0));
    }

    @Test
    public void teamScreenListsItsMatchesAndReturnsTheStage() throws Exception
    {
        launch();
        // Drains the intents started by launch so that they do not mix with the team screen's
        // request.
        started(activity);
        // The first team starts TeamMatchesActivity for a result, carrying team id 1.
        clickDrawer(1, 0);
        ShadowActivity.IntentForResult team = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, team.intent.getIntExtra("extra_team_id", 0));
        TeamMatchesActivity matches = Robolectric.buildActivity(TeamMatchesActivity.class, team.intent).setup().get();
        assertEquals("Alpha FC", matches.getTitle());
        ListView list = (ListView) matches.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        // Choosing the second of the team's three matches finishes the screen. Passing its result
        // back makes the main screen show Stage 2.
        list.performItemClick(null, 1, 0);
        assertTrue(matches.isFinishing());
        shadowOf(activity).receiveResult(team.intent, shadowOf(matches).getResultCode(), shadowOf(matches).getResultIntent());
        assertEquals("Stage 2", stage());
    }

    @Test
    public void searchFiltersTheDrawerUntilClosed() throws Exception
    {
        launch();
        SearchView search = (SearchView) activity.findViewById(R.id.search);
        // The query narrows both groups, and the close button clears it and restores the full
        // lists.
        search.setQuery("LP", false);
        assertEquals("Liga Uno: ", drawer(0));
        assertEquals("Teams: Alpha FC", drawer(1));
        search.findViewById(search.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertEquals("Liga Uno: Apertura, Clausura", drawer(0));
        assertEquals("Teams: Alpha FC, Beta United, Delta Sport, Gamma City", drawer(1));
    }

    @Test
    public void drawerActionsStartTheirIntents() throws Exception
    {
        launch();
        started(activity);
        // Group 2 starts a chooser that wraps a mail intent. Taking it here leaves only groups 3
        // and 4 and the privacy link for started().
        clickDrawer(2, -1);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@publisher.example", mail.getDataString());
        assertEquals("Liga 1 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        clickDrawer(3, -1);
        clickDrawer(4, -1);
        activity.findViewById(R.id.privacyUrl).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=classic.soccer.league.kor; SubscribeActivity; "
                + "android.intent.action.VIEW http://www.publisher.example/privacy/policy.html", started(activity));
        assertEquals("v. 1.0(1)", ((TextView) activity.findViewById(R.id.version_name)).getText().toString());
        // For a premium user, group 4 shows a toast instead, and a repopulated drawer has only
        // four groups.
        AppSettings.getInstance().setPremium(true);
        clickDrawer(4, -1);
        assertEquals("Congratulations! You are a premium user. ", ShadowToast.getTextOfLatestToast());
        activity.populateDrawer();
        assertEquals(4, ((ExpandableListView) activity.findViewById(R.id.left_drawer)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void notificationsChoiceIsKept() throws Exception
    {
        launch();
        started(activity);
        activity.findViewById(R.id.notifcations_button).performClick();
        assertEquals("ActivateNotificationsDialogActivity", started(activity));
        ActivateNotificationsDialogActivity dialog = Robolectric.setupActivity(ActivateNotificationsDialogActivity.class);
        CheckBox check = (CheckBox) dialog.findViewById(R.id.prompt_check);
        // The box starts unchecked. Checking it and pressing the button finishes the dialog and
        // enables notifications, and a new dialog reads the saved choice.
        assertFalse(check.isChecked());
        check.performClick();
        dialog.findViewById(R.id.prompt_button).performClick();
        assertTrue(dialog.isFinishing() && AppSettings.getInstance().isNotificationsEnabled());
        dialog = Robolectric.setupActivity(ActivateNotificationsDialogActivity.class);
        assertTrue(((CheckBox) dialog.findViewById(R.id.prompt_check)).isChecked());
    }

    @Test
    public void subscribePromptsAfterFourteenDaysAndBillingAnswersUnpaid() throws Exception
    {
        // A last prompt 15 days ago is past the 14-day gap, so the first start opens help and then
        // the subscribe screen. A resume right after must not prompt again.
        settings().putLong("last_subscribe_prompt", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)).commit();
        launch();
        assertEquals("HelpOverlayActivity; SubscribeActivity", started(activity));
        controller.pause().resume();
        assertEquals("", started(activity));
        SubscribeActivity subscribe = Robolectric.setupActivity(SubscribeActivity.class);
        subscribe.findViewById(R.id.prompt_button).performClick();
        assertEquals("The purchase did not complete", ShadowToast.getTextOfLatestToast());
        assertFalse(subscribe.isFinishing() || AppSettings.getInstance().isPremium());
        // finally resets the paid flag, so a failed click cannot leave it set for later tests.
        Billing.setPaid(true);
        try
        {
            subscribe.findViewById(R.id.prompt_button).performClick();
        }
        finally
        {
            Billing.setPaid(false);
        }
        assertTrue(subscribe.isFinishing() && AppSettings.getInstance().isPremium());
        // Even with the prompt time cleared, a premium user is not prompted.
        settings().putLong("last_subscribe_prompt", 0).commit();
        controller.pause().resume();
        assertEquals("", started(activity));
    }

    @Test
    public void replacementIsPromptedOnceWhenTheBackendNamesOne() throws Exception
    {
        launch();
        controller.pause().resume();
        assertEquals("HelpOverlayActivity", started(activity));
        // Writes a package name into the competition record and reloads. The next resume starts
        // one ReplacementActivity, and a further resume starts none.
        edit("Uno||1", "Uno|org.example.liga|1");
        reload(activity::refreshData);
        controller.pause().resume();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause().resume();
        assertEquals("", started(activity));
        ReplacementActivity replacement = Robolectric.buildActivity(ReplacementActivity.class, intent).setup().get();
        assertTrue(((TextView) replacement.findViewById(R.id.prompt_text)).getText().toString().contains("org.example.liga"));
        replacement.findViewById(R.id.prompt_button).performClick();
        // Its button opens the store page for the named package.
        assertEquals("android.intent.action.VIEW market://details?id=org.example.liga", started(replacement));
    }

    @Test
    public void liveStageIsFetchedAgainUntilNoMatchIsLive() throws Exception
    {
        launch("", "", 1);
        // The timer's first run is at once: wait for it.
        reload(() -> { });
        // Adds a second goal for the live scorer, which must show as 2 - 0 once a restarted timer
        // fetches again.
        edit("|LIVE|Carla Sol|", "|LIVE|Carla Sol,Carla Sol|");
        activity.stopAutoRefresh();
        reload(activity::startAutoRefresh);
        assertEquals("Alpha FC 2 - 0 Gamma City (live); Beta United 1 - 2 Delta Sport", rows(0));
        // With no live match left, the refresh lands on Final and leaves no refresh scheduled.
        // Destroying the activity also clears a schedule that was restarted.
        edit("|LIVE|", "|FINISHED|");
        activity.stopAutoRefresh();
        reload(activity::startAutoRefresh);
        assertEquals("Final", stage());
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "refreshScheduled"));
        activity.startAutoRefresh();
        controller.pause().stop().destroy();
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "refreshScheduled"));
    }

    @Test
    public void forcedRefreshReloads() throws Exception
    {
        launch();
        edit("|3|1|4|SCHEDULED||", "|3|1|4|FINISHED|Ana Ruiz|");
        // A new intent carrying force_refresh reloads the shown stage, so the newly finished match
        // gets its score.
        reload(() -> controller.newIntent(new Intent().putExtra("force_refresh", true)));
        assertEquals("Alpha FC 1 - 0 Delta Sport; Beta United - Gamma City", rows(0));
        edit("|3|2|3|SCHEDULED||", "|3|2|3|FINISHED||");
        // refreshData alone also picks up the second result.
        reload(activity::refreshData);
        assertEquals("Alpha FC 1 - 0 Delta Sport; Beta United 0 - 0 Gamma City", rows(0));
    }

    @Test
    public void offlineShowsStoredDataElseTheError() throws Exception
    {
        edit("|LIVE|", "|FINISHED|");
        // With the backend path broken, the first two tabs show the error. The teams group then
        // opens the store page, and the scorers tab stays on its progress view.
        backend("missing/");
        activity = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        waitUntil(() -> rows(0).equals(ERROR) && rows(1).equals(ERROR));
        clickDrawer(1, -1);
        assertTrue(started(activity).endsWith("market://details?id=classic.soccer.league.kor"));
        selectTab(2);
        assertTrue(tab(2).getView().findViewById(R.id.progress).isShown());
        backend("");
        // A successful refresh stores the round, so the next start, with backend_url changed,
        // shows the stored round 1 with its scheduled matches.
        reload(activity::refreshData);
        settings().putString("backend_url", "http://localhost:1/").commit();
        launch("", "", 1);
        assertEquals("Final", stage());
        assertEquals("Alpha FC - Delta Sport; Beta United - Gamma City", rows(0));
    }

    @Test
    public void adBannerOnlyForUsersWhoAreNotPremium() throws Exception
    {
        launch();
        View banner = activity.findViewById(R.id.ad_banner);
        // The banner stays visible until the user is premium and initAds runs again.
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppSettings.getInstance().setPremium(true);
        activity.initAds();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void eventsGoToTheAnalyticsTracker() throws Exception
    {
        // Dry run keeps hits from leaving the device while the GAv4 log still records them. The
        // wait looks for each event category and for the team event's label.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        launch();
        selectTab(1);
        activity.findViewById(R.id.buttonRight).performClick();
        clickDrawer(1, 0);
        waitUntil(() ->
        {
            String hits = ShadowLog.getLogsForTag("GAv4").toString();
            return hits.contains("ec=tab") && hits.contains("ec=stage") && hits.contains("ec=drawer") && hits.contains("ec=team, el=Alpha FC");
        });
    }
}
