package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.LeagueBackend;
import classic.soccer.league.kor.R;
import com.renvato.liga1.activities.Liga1MainActivity;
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

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Liga1MainActivityTest
{
    private Path data;
    private LeagueBackend backend;
    private ActivityController<Liga1MainActivity> controller;
    private Liga1MainActivity activity;

    @Before
    public void startBackend() throws Exception
    {
        data = Files.createTempFile("league", ".txt");
        Files.copy(Paths.get("stubs/league.txt"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        backend = new LeagueBackend(data, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("backend_url", "http://localhost:" + backend.getPort() + "/").commit();
    }

    @After
    public void stop()
    {
        if (activity != null)
            activity.stopAutoRefresh();
        backend.stop();
    }

    private void edit(String from, String to) throws Exception
    {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception
    {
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
        waitUntil(() -> activity.loadedStageId == round);
        return activity;
    }

    // The started main screen, with no live match to refresh.
    private Liga1MainActivity launch() throws Exception
    {
        return launch("|LIVE|", "|FINISHED|", 1);
    }

    private String stage()
    {
        return ((Button) activity.findViewById(R.id.stage_button)).getText().toString();
    }

    private DataFragment<?> tab(int position)
    {
        return (DataFragment<?>) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    // The rows that the tab's list shows, or its error.
    private String rows(int position)
    {
        View view = tab(position).getView();
        TextView error = view.findViewById(R.id.error);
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
        waitUntil(() -> tab(position) != null && tab(position).getView() != null);
    }

    private String drawer(int group)
    {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        List<String> children = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++)
            children.add(adapter.getChild(group, i).toString());
        return adapter.getGroup(group) + ": " + String.join(", ", children);
    }

    // Taps a group of the drawer, or a child when child is not negative.
    private void clickDrawer(int group, int child)
    {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        if (child >= 0)
            list.expandGroup(group);
        long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(position), 0);
    }

    // What the activity started since the last call: each intent's class, or its action and data.
    private String started(Activity from)
    {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            started.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData());
        return String.join("; ", started);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception
    {
        launch("", "", 1);
        assertEquals("Stage 2", stage());
        assertEquals("Alpha FC 1 - 0 Gamma City (live); Beta United 1 - 2 Delta Sport", rows(0));
        assertEquals("1. Alpha FC  2 pl  +2  6 pts; 2. Delta Sport  2 pl  +1  4 pts; 3. Gamma City  2 pl  -1  1 pts; "
                + "4. Beta United  2 pl  -2  0 pts", rows(1));
        assertEquals("Liga Uno: Apertura, Clausura", drawer(0));
        assertEquals("Teams: Alpha FC, Beta United, Delta Sport, Gamma City", drawer(1));
        System.out.println("Header: " + stage());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++)
            System.out.println("Tab: " + ((TextView) tabs.getChildAt(i)).getText() + (tabs.getChildAt(i).isSelected() ? " (selected)" : ""));
        System.out.println("Rows: " + rows(0));
        for (int i = 0; i < 5; i++)
            System.out.println("Drawer: " + drawer(i));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
