/*
 * Hosts the league's main screen: three tabs (matches, standings, scorers) in a ViewPager, a stage
 * header with previous, next and a stage picker, and a side drawer listing the competition's
 * rounds, the teams and a few app actions, filtered by a search box. onCreate builds the views,
 * drawer and fragments, starts the DataManager and selects its current round through
 * onItemSelected. A round that already has matches is copied into the DataManager, and
 * StageLoadTask then builds the per-stage data off the UI thread. Its onPostExecute sets
 * currentStage, starts or stops a 30-second auto refresh depending on live matches, and refreshes
 * the header, drawer and picker. All screens share the DataManager singleton and the 1-based
 * currentStage, which keys every per-stage map; the picker index is currentStage - 1.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import classic.soccer.league.kor.R;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.ExternalActions;
import com.renvato.liga1.advertising.AdListener;
import com.renvato.liga1.fragments.MatchesFragment;
import com.renvato.liga1.fragments.ScorersFragment;
import com.renvato.liga1.fragments.StandingsFragment;
import com.renvato.liga1.tracking.EventTracker;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.renvato.liga1.data.AppSettings;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.model.Round;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.ui.SlidingTabLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overrides the base activity's hooks onItemSelected, notifyFragments and updateStageView, so data
 * loaded elsewhere is pushed into the tabs and the stage header through these methods.
 */
public class Liga1MainActivity extends BaseActivity
{
    /**
     * Maps each drawer group title to its icon drawable id. populateDrawer replaces it with a
     * fresh map on every call, so anyone holding an older reference will not see titles added
     * later.
     */
    public static HashMap<String, Integer> drawerIconByTitle;
    protected static boolean dataLoaded = false;
    /**
     * The three tab fragments are created in initFragments and recreated by the pager adapter if
     * null; pager position 0 is matches, 1 is standings and 2 is scorers.
     */
    private StandingsFragment standingsFragment;
    private MatchesFragment matchesFragment;
    private ScorersFragment scorersFragment;

    // Main Views
    private ViewPager pager;
    private SlidingTabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ImageButton previousStageButton;
    private ImageButton nextStageButton;
    private ExpandableListView drawerList;
    private DrawerAdapter drawerAdapter;
    private Toolbar toolbar;
    /**
     * Group order matters: the group click handler looks titles up by position, and the
     * competition's children are stored under groupTitles.get(0).
     */
    private List<String> groupTitles;
    /**
     * Children per group title; only the competition group (rounds) and the teams group ever get
     * entries.
     */
    private HashMap<String, List<Object>> childrenByGroup;

    private RelativeLayout stageSelectLayout;
    private NumberPicker stagePicker;
    private ImageButton selectStageButton;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Button stageButton;
    private Drawable homeIcon = null;
    private com.b.a.a actionBarHelper;


    /**
     * Created lazily by startAutoRefresh. stopAutoRefresh cancels it but keeps the reference.
     */
    private Timer refreshTimer;
    /**
     * Guards startAutoRefresh so a second call does not add a second repeating task until
     * stopAutoRefresh clears it.
     */
    private boolean refreshScheduled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in the inherited field because the drawer's child click handler starts the team
        // screen through it.
        activity = this;
        AppSettings.getInstance().setMainScreenOpened(true);

        setupToolbar();

        // The help overlay appears at most once, because the flag is cleared before the overlay
        // activity is started.
        if (AppSettings.getInstance().shouldShowHelp())
        {
            AppSettings.getInstance().setShowHelp(false);
            startActivity(new Intent(this, HelpOverlayActivity.class));
            AppSettings.getInstance().setShowHelp(false);
        }

        // Views and the drawer are wired before the fragments exist; initFragments must run before
        // updateStageView, which calls the fragments without null checks.
        setupMainViews();
        setupDrawer();

        initFragments();
        initAds();
        // Puts every tab into its loading state before any data arrives.
        refreshFragments();
        // Must precede getCurrentRound; a null current round sends onItemSelected down its reset
        // path, which leaves currentStage at -1.
        DataManager.getInstance().initialize();
        onItemSelected(DataManager.getInstance().getCurrentRound());

        loadData(4);
    }

    private void setupToolbar()
    {
        // With no toolbar in the layout, neither the support action bar nor the notifications
        // button is set up, and the drawer toggle later receives a null toolbar.
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null)
        {
            this.toolbar.setTitleTextColor(Color.WHITE);
            this.setSupportActionBar(this.toolbar);

            ImageButton notifcationsButton = (ImageButton) toolbar.findViewById(R.id.notifcations_button);
            // Opens the notification activation dialog activity; it does not change any state
            // here.
            notifcationsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Intent intent = new Intent(Liga1MainActivity.this, ActivateNotificationsDialogActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void setupMainViews()
    {
        actionBarHelper = new com.b.a.a(this);
        actionBarHelper.a(true);

        pagerAdapter = new MainPagerAdapter(getFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.custom_tab_text_layout, R.id.tabTile);

        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.white));
        tabLayout.setViewPager(pager);
        // Converts 4 dp into pixels for the current density, so a 2.0 density screen gets an 8 px
        // gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setCurrentItem(0);
        // When a tab is selected, a fragment that has no data is filled from the DataManager; a
        // fragment that already has data is only told to redraw.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                System.out.println("onClick onPageSelected "+position);
                if (position == 0) // MATCHES
                {
                    // For the matches tab, an empty fragment takes the current matches when there
                    // are any, else it shows the service-unavailable error; it is notified in both
                    // cases.
                    if (matchesFragment != null && (matchesFragment.getData() == null || matchesFragment.getData().size() == 0))
                    {

                        if ((DataManager.getInstance().getCurrentMatches() != null) && (DataManager.getInstance().getCurrentMatches().size() > 0))
                            matchesFragment.setData(DataManager.getInstance().getCurrentMatches());
                        else
                            matchesFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);

                        matchesFragment.notifyDataChanged();
                    }
                    else
                    {
                        if (matchesFragment != null)
                            matchesFragment.notifyDataChanged();
                    }
                }
                else if (position == 1) // STANDINGS
                {
                    if (standingsFragment != null && (standingsFragment.getData() == null || standingsFragment.getData().size() == 0))
                    {
                        // The standings for currentStage are passed even when that map entry is
                        // null.
                        standingsFragment.setData(DataManager.getInstance().getStandingsByStage().get(currentStage));
                    }
                    else
                    {
                        if (standingsFragment != null)
                            standingsFragment.notifyDataChanged();
                    }
                }
                else if (position == 2) // SCORERS
                {
                    if (scorersFragment != null && (scorersFragment.getData() == null || scorersFragment.getData().size() == 0))
                    {

                        // For the scorers tab, stored scorers for currentStage are used when
                        // present. Otherwise the result of the current round's loadStoredData
                        // chooses the path: true shows the service-unavailable error, false calls
                        // showProgress(false).
                        if ((DataManager.getInstance().getScorersByStage().get(currentStage) != null) && (DataManager.getInstance().getScorersByStage().get(currentStage).size() > 0))
                            scorersFragment.setData(DataManager.getInstance().getScorersByStage().get(currentStage));
                        else
                        {
                            if (DataManager.getInstance().getCurrentRound().loadStoredData())
                            {
                                scorersFragment.showError(BEResponseCode.SERVICE_NOT_AVAILABLE);
                            }
                            else
                            {
                                scorersFragment.showProgress(false);
                            }
                        }
                    }
                    else
                    {
                        if (scorersFragment != null)
                            scorersFragment.notifyDataChanged();
                    }
                }

                // Counted on every tab selection, whether or not data changed.
                EventTracker.getInstance().onTabChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Stage Header elements
        LinearLayout stageHeaderLayout = (LinearLayout) findViewById(R.id.headerBar);
        previousStageButton = (ImageButton) stageHeaderLayout.findViewById(R.id.buttonLeft);
        nextStageButton = (ImageButton) stageHeaderLayout.findViewById(R.id.buttonRight);
        stageSelectLayout = (RelativeLayout) findViewById(R.id.layout_stage_select);

        stagePicker = (NumberPicker) findViewById(R.id.stage_picker);
        selectStageButton = (ImageButton) findViewById(R.id.selectStageButton);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

        // Listeners - Animation and Handlers
        stageButton = (Button) stageHeaderLayout.findViewById(R.id.stage_button);
        stageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no stages known, tapping the stage label does nothing.
                if (DataManager.getInstance().getStageCount() > 0)
                    toggleStageSelector();
            }
        });

        previousStageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeStage(false);
            }
        });

        nextStageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeStage(true);
            }
        });
    }

    /**
     * Fills the picker with one label per stage, in DataManager order. Names of two characters or
     * fewer get the stage title prefix, so a stage named "3" shows as that title followed by " 3",
     * while longer names are shown as they are. The header uses the same rule in updateStageView.
     * Called from StageLoadTask after the stages are built; with no stage list nothing is set,
     * including the select button's listener.
     */
    private void setupStagePicker()
    {
        if (DataManager.getInstance().getStages() != null)
        {
            String[] stageLabels = new String[DataManager.getInstance().getStages().size()];

            for (int i = 0; i < DataManager.getInstance().getStages().size(); i++)
            {
                if (DataManager.getInstance().getStages().get(i).getName().length() <= 2)
                {
                    stageLabels[i] = getResources().getString(R.string.main_screen_stage_title) + " " + DataManager.getInstance().getStages().get(i).getName();
                }
                else
                {
                    stageLabels[i] = DataManager.getInstance().getStages().get(i).getName();
                }
            }

            // Clearing the old labels before changing the range keeps the picker from pairing a
            // new range with an old label array of a different length.
            stagePicker.setDisplayedValues(null);
            stagePicker.setMaxValue(DataManager.getInstance().getStages().size() - 1);
            stagePicker.setMinValue(0);
            // The picker is zero-based and stages are 1-based, so stage 3 sits at picker value 2.
            stagePicker.setValue(currentStage - 1);
            stagePicker.setDisplayedValues(stageLabels);
            stagePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            stagePicker.setWrapSelectorWheel(false);

            stagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    System.out.println("");
                }
            });

            // Commits the picker choice by setting currentStage to the chosen stage's own number
            // rather than the picker index, then redraws and hides the selector.
            selectStageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int position = stagePicker.getValue();
                    currentStage = DataManager.getInstance().getStages().get(position).getNumber();
                    updateStageView();
                    toggleStageSelector();
                }
            });
        }
    }

    private void setupDrawer()
    {
        // The drawer contents are built before the search box is wired, because its listeners
        // filter the drawerAdapter that populateDrawer creates.
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        populateDrawer();

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) findViewById(R.id.search);
        // The search field's internal text view is looked up by its platform id name so its text
        // and hint can be recolored white.
        TextView searchPlate = (TextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchPlate.setTextColor(Color.WHITE);
        searchPlate.setHintTextColor(Color.WHITE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // Typing and submitting both filter the drawer adapter and expand group 1. Returning false
        // leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String query)
            {
                drawerAdapter.filter(query);
                Liga1MainActivity.this.expandDrawerGroup();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                drawerAdapter.filter(query);
                Liga1MainActivity.this.expandDrawerGroup();
                return false;
            }
        });

        // Closing the search clears the filter by passing an empty query.
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                drawerAdapter.filter("");
                Liga1MainActivity.this.expandDrawerGroup();
                return false;
            }
        });

        // Links the drawer to the toolbar's home button; the open and closed callbacks only
        // delegate to the base class.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Only groups without children trigger an action, found by title.
                String title = groupTitles.get(groupPosition);
                // Actions are matched by comparing the tapped title with string resources, so they
                // depend on the titles populateDrawer adds. Returning false lets the list expand
                // or collapse as usual.
                if (drawerAdapter.getChildrenCount(groupPosition) == 0)
                {
                    if (title.equals(getString(R.string.welcome_activity_action_send_feedback)))
                    {
                        ExternalActions.sendFeedback(Liga1MainActivity.this);
                    }
                    else if (title.equals(getString(R.string.welcome_activity_action_rate)))
                    {
                        ExternalActions.rateApp(Liga1MainActivity.this);
                    }
                    else if (title.equals(getString(R.string.welcome_activity_action_purchase_ads_free)))
                    {
                        // Premium users only get a toast; the purchase entry itself is added to
                        // the drawer only for non-premium users.
                        if (AppSettings.getInstance().isPremium())
                        {
                            Toast.makeText(Liga1MainActivity.this, "Congratulations! You are a premium user. ", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            startActivity(new Intent(Liga1MainActivity.this, SubscribeActivity.class));
                        }
                    }
                }

                return false;
            }
        });

        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Only child taps in groups that have children act. A round or a team object
                // decides which branch runs.
                if (drawerAdapter.getChildrenCount(groupPosition) > 0)
                {
                    Object object = drawerAdapter.getChild(groupPosition, childPosition);

                    if (object instanceof Round)
                    {
                        Round roundInList = (Round) object;

                        // The tapped round is matched by case-insensitive name against the
                        // DataManager's rounds, and the first match is selected, so onItemSelected
                        // receives the DataManager's instance rather than the adapter's.
                        for (Round round : DataManager.getInstance().getRounds())
                        {
                            if (round.getName().toLowerCase().compareTo(roundInList.getName().toLowerCase()) == 0)
                            {
                                onItemSelected(round);
                                break;
                            }
                        }
                    }
                    else if (object instanceof Team)
                    {
                        Team team = (Team) object;
                        Intent intent = new Intent(activity, TeamMatchesActivity.class);
                        intent.putExtra("extra_team_id", team.getId());

                        // An analytics event in the team category records a drawer selection,
                        // labeled with the team name.
                        Liga1Application.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("team")
                                .setAction("selected-drawer")
                                .setLabel(team.getName())
                                .build());

                        // 400 is the request code for the team screen, which onActivityResult
                        // handles.
                        activity.startActivityForResult(intent, 400);
                    }
                }

                // Counted for every child tap, even when the object is neither a round nor a team.
                EventTracker.getInstance().onDrawerItemClicked();
                return false;
            }
        });

    }

    /**
     * Index 1 is the teams group when both the competition and teams groups exist.
     */
    private void expandDrawerGroup()
    {
        drawerList.expandGroup(1);
    }

    /**
     * Routes a drawer selection. Anything that is not a Round is ignored. A non-empty round
     * without matches falls back to the round stored under the same id. If that one also lacks
     * matches, the visible tab shows loading and a fetch starts, and the method returns before the
     * drawer is rebuilt. A round with matches is copied into the DataManager and finished by
     * StageLoadTask. An empty round, or null, resets the DataManager and sets currentStage to -1.
     */
    @Override
    public void onItemSelected(Object drawerItem)
    {
        if (drawerItem != null)
        {
            if (!(drawerItem instanceof Round))
                return;

            Round round = (Round) drawerItem;

            if (!round.isEmpty())
            {
                if (round.getMatches() == null)
                {
                    Round standingsRound = findRound(round.getId());

                    // When the stored round already has matches, nothing is fetched and nothing
                    // else changes here.
                    if ((standingsRound == null) || (standingsRound.getMatches() == null))
                    {
                        refreshVisibleFragment();
                        fetchData(30, round.getId(), 2);
                    }

                    return;
                }

                round.loadStoredData();
                DataManager.getInstance().setMatches(round.getMatches());
                DataManager.getInstance().setStandings(round.getStandings());
                // Sorting uses Stage's natural order before setStages, and that list order fixes
                // the picker labels and the mapping from currentStage to stages.get(currentStage -
                // 1).
                Collections.sort(round.getStages());
                DataManager.getInstance().setStages(round.getStages(), true);
                DataManager.getInstance().setScorers(round.getScorers());
                // The heavy builds run in the background; the rest of the UI update waits for its
                // onPostExecute.
                new StageLoadTask(this, round).execute();
            }
            else
            {
                // Reset stage
                DataManager.getInstance().reset();
                DataManager.getInstance().setCurrentRound(round.getId(), round);
                currentStage = -1;
                updateStageView();
                // Recorded so later fetches, such as the auto refresh, target this round.
                loadedRoundId = round.getId();
                DataManager.getInstance().setRoundInfo(DataManager.getInstance().getRoundInfo(round.getId()));
            }
        }
        else
        {
            // Reset stage
            DataManager.getInstance().reset();
            // Round id 0 with a null round marks that no round is selected.
            DataManager.getInstance().setCurrentRound(0, null);
            currentStage = -1;
            updateStageView();
        }

        populateDrawer();
    }

    /*
    *   Stage navigated handler. Handle the action of changing the current stage in order to display
    *   data corresponding to that stage.
     */
    public void changeStage(boolean forward)
    {
        if (forward)
        {
            if (currentStage >= DataManager.getInstance().getStageCount())
            {
                if (DataManager.getInstance().getStageCount() > 0)
                {
                    currentStage = 1;
                }
            }
            else
            {
                currentStage++;
            }
        }
        else
        {
            if (currentStage > 1)
                currentStage--;
            else
                currentStage = DataManager.getInstance().getStageCount();
        }

        EventTracker.getInstance().onStageChanged();
        updateStageView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the team screen started with request code 400; the stage it reports replaces
        // currentStage, and the current value is kept if the extra is absent.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 400))
        {
            if (data != null)
            {
                currentStage = data.getIntExtra("current_stage", currentStage);
                updateStageView();
            }
        }

        // For request code 245 with an OK result, the invitation ids are read from the result
        // intent through AppInviteInvitation.getInvitationIds.
        if ((requestCode == 245) && (resultCode == Activity.RESULT_OK))
        {
            AppInviteInvitation.getInvitationIds(resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open stage selector, with its slide-out animation, and only leaves
        // the activity when the selector is hidden.
        if (stageSelectLayout.isShown())
        {
            stageSelectLayout.startAnimation(slideOutAnimation);
            stageSelectLayout.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on so the drawer toggle can adjust its state.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        // Cancels the refresh timer before teardown so no further fetches are posted to a
        // destroyed activity.
        stopAutoRefresh();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        // Only the presence of the force_refresh key matters; its value is never read.
        if ((extras != null) && extras.containsKey("force_refresh"))
        {
            loadData(4);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the toggle's indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SubscribeActivity.promptIfNeeded(this, 14L);
        ReplacementActivity.promptIfNeeded(this);

        // Registration happens on every resume; what the registry does with repeated registrations
        // is decided by the registry itself.
        ActivityRegistry.getInstance().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Asks each existing fragment to redraw from the data it already holds.
     */
    @Override
    public void notifyFragments()
    {
        if (standingsFragment != null)
            standingsFragment.notifyDataChanged();

        if (matchesFragment != null)
            matchesFragment.notifyDataChanged();

        if (scorersFragment != null)
            scorersFragment.notifyDataChanged();
    }

    /*
    *   Utility method that triggers UI updates to display data for the selected stage.
     */
    @Override
    public void updateStageView()
    {
        if (currentStage <= 0)
            stageButton.setText(getResources().getText(R.string.no_information_available));
        else
        {

            stagePicker.setValue(currentStage - 1);

            if ((DataManager.getInstance().getStages() != null) && (currentStage - 1 >= 0) && (currentStage - 1 < DataManager.getInstance().getStages().size()))
            {
                Stage stage = DataManager.getInstance().getStages().get(currentStage - 1);
                if (stage.getName().length() <= 2)
                    stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + stage.getName());
                else
                    stageButton.setText(stage.getName());
            }
            else
            {
                stageButton.setText(getResources().getText(R.string.main_screen_stage_title) + " " + currentStage);
            }
        }

        if (DataManager.getInstance().getMatchesByStage() != null)
            matchesFragment.setData(DataManager.getInstance().getMatchesByStage().get(currentStage));
        else
            matchesFragment.setData(null);

        if (DataManager.getInstance().getStandingsByStage() != null)
            standingsFragment.setData(DataManager.getInstance().getStandingsByStage().get(currentStage));
        else
            standingsFragment.setData(null);

        scorersFragment.setData((DataManager.getInstance().getScorersByStage() != null) ? DataManager.getInstance().getScorersByStage().get(currentStage) : null);
    }

    /**
     * The positions passed to the fragments match their pager positions: 0 matches, 1 standings, 2
     * scorers.
     */
    public void initFragments()
    {
        standingsFragment = StandingsFragment.newInstance(1);
        scorersFragment = ScorersFragment.newInstance(2);
        matchesFragment = MatchesFragment.newInstance(0);
    }

    public void toggleStageSelector()
    {
        // Uses isShown, so the selector also counts as hidden when a parent view is not visible.
        if (!stageSelectLayout.isShown())
        {
            stageSelectLayout.setVisibility(View.VISIBLE);
            stageSelectLayout.startAnimation(slideInAnimation);
        }
        else
        {
            stageSelectLayout.startAnimation(slideOutAnimation);
            stageSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the drawer from the DataManager. Groups are added in this order: competition,
     * teams, send feedback, rate, and purchase for non-premium users. Only the first two get
     * children, and null entries are skipped. It also wires the privacy link and the version label
     * and installs a new adapter. Called from onItemSelected and after StageLoadTask, so the
     * drawer reflects the latest rounds and teams.
     */
    public void populateDrawer()
    {
        groupTitles = new ArrayList<String>();
        childrenByGroup = new HashMap<String, List<Object>>();
        drawerIconByTitle = new HashMap<String, Integer>();

        if (DataManager.getInstance().getCompetition() != null)
        {
            groupTitles.add(DataManager.getInstance().getCompetition().getName());
            drawerIconByTitle.put(DataManager.getInstance().getCompetition().getName(), R.drawable.ic_achievement_selector);
        }

        if (DataManager.getInstance().getTeams() != null)
        {
            groupTitles.add(getResources().getString(R.string.drawer_team_title));
            drawerIconByTitle.put(getResources().getString(R.string.drawer_team_title), R.drawable.ic_ball_selector);
        }

        groupTitles.add(getResources().getString(R.string.welcome_activity_action_send_feedback));
        drawerIconByTitle.put(getResources().getString(R.string.welcome_activity_action_send_feedback), R.drawable.ic_send_selector);

        groupTitles.add(getResources().getString(R.string.welcome_activity_action_rate));
        drawerIconByTitle.put(getResources().getString(R.string.welcome_activity_action_rate), R.drawable.ic_star_selector);

        // Add purchase ads free menu option if the user is not a premium user
        if (!AppSettings.getInstance().isPremium())
        {
            groupTitles.add(getResources().getString(R.string.welcome_activity_action_purchase_ads_free));
            drawerIconByTitle.put(getResources().getString(R.string.welcome_activity_action_purchase_ads_free), R.drawable.ic_creditcard_selector);
        }


        TextView urlView = (TextView) findViewById(R.id.privacyUrl);
        urlView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the policy page in whatever app handles ACTION_VIEW for a web link.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/privacy/policy.html"));
                startActivity(intent);
            }
        });

        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView txtVersion = (TextView) findViewById(R.id.version_name);
            // Shows version name and code together, for example "v. 2.1(35)".
            txtVersion.setText("v. " + version + "(" + pInfo.versionCode + ")");
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            // If the package lookup fails, the version label keeps its layout text.
            e1.printStackTrace();
        }

        if (DataManager.getInstance().getCompetition() != null)
        {
            List<Object> children = new ArrayList<Object>();

            if (DataManager.getInstance().getRounds() != null)
            {
                for (int j = 0; j < DataManager.getInstance().getRounds().size(); j++)
                {
                    if (DataManager.getInstance().getRounds().get(j) != null)
                    {
                        children.add(DataManager.getInstance().getRounds().get(j));
                    }
                }
            }

            // Index 0 is the competition title here because it is added to groupTitles first
            // whenever a competition exists.
            childrenByGroup.put(groupTitles.get(0), children);
        }

        if (DataManager.getInstance().getTeams() != null)
        {
            List<Object> children = new ArrayList<Object>();

            for (int j = 0; j < DataManager.getInstance().getTeams().size(); j++)
            {
                if (DataManager.getInstance().getTeams().get(j) != null)
                {
                    children.add(DataManager.getInstance().getTeams().get(j));
                }
            }


            // Stored under the same resource string as the teams group title, so the adapter finds
            // these children by title.
            childrenByGroup.put(getResources().getString(R.string.drawer_team_title), children);
        }

        // Set the adapter to the list
        drawerAdapter = new DrawerAdapter(this, groupTitles, childrenByGroup);
        drawerList.setAdapter(drawerAdapter);
    }

    /**
     * Reloads through the inherited loader, using a different argument than the one onCreate and
     * onNewIntent pass.
     */
    public void refreshData()
    {
        loadData(2);
    }

    /**
     * Puts all three tabs into loading at once, unlike refreshVisibleFragment.
     */
    public void refreshFragments()
    {
        if (standingsFragment != null)
            standingsFragment.showLoading();

        if (matchesFragment != null)
            matchesFragment.showLoading();

        if (scorersFragment != null)
            scorersFragment.showLoading();
    }

    /**
     * Shows loading on only the first visible fragment, checked in the order standings, matches,
     * scorers.
     */
    public void refreshVisibleFragment()
    {
        if (standingsFragment != null && standingsFragment.isVisible())
        {
            standingsFragment.showLoading();
            return;
        }
        else if (matchesFragment != null && matchesFragment.isVisible())
        {
            matchesFragment.showLoading();
            return;
        }
        else if (scorersFragment != null && scorersFragment.isVisible())
        {
            scorersFragment.showLoading();
            return;
        }
    }

    /**
     * Schedules a fetch of loadedRoundId right away and then every 30 000 ms. The TimerTask runs
     * on the timer's own thread, so the fetch is posted to the UI thread. A Timer cancelled by
     * stopAutoRefresh throws IllegalStateException on schedule, and the catch replaces it with a
     * fresh Timer and schedules the same task.
     */
    public void startAutoRefresh()
    {
        if (refreshTimer == null)
        {
            refreshTimer = new Timer();
        }

        if (!refreshScheduled)
        {
            try
            {
                refreshTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Liga1MainActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Liga1MainActivity.this.fetchData(30, loadedRoundId, 2);
                            }
                        });
                    }
                }, 0, 30 * 1000);
            }
            catch (IllegalStateException e)
            {
                // Restart the timer
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Liga1MainActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Liga1MainActivity.this.fetchData(30, loadedRoundId, 2);
                            }
                        });
                    }
                }, 0, 30 * 1000);
            }
        }

        // Set after either path, so repeated calls while scheduled add no new tasks.
        refreshScheduled = true;
    }

    /**
     * Cancels the timer but keeps the object; the next start hits the IllegalStateException path
     * and builds a new Timer.
     */
    public void stopAutoRefresh()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        refreshScheduled = false;
    }

    /**
     * Pager adapter that returns the fragment for each of the main screen tabs.
     */
    public class MainPagerAdapter extends BasePagerAdapter
    {
        private final String[] tabTitles = {getResources().getString(R.string.main_screen_tab1_title),
                getResources().getString(R.string.main_screen_tab2_title),
                getResources().getString(R.string.main_screen_tab3_title)};

        private final int[] tabIcons = {R.drawable.tab_matches_selector, R.drawable.tab_standings_selector, R.drawable.tab_scorer_selector};

        public MainPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            System.out.println("DEBUG getItem "+position);
            // Returns the activity's fragment fields, creating one only when the field is null, so
            // the activity and the pager share the same instances.
            if (position == 0)
            {
                if (matchesFragment == null)
                    matchesFragment = MatchesFragment.newInstance(position);
                return matchesFragment;
            }
            else if (position == 1)
            {
                if (standingsFragment == null)
                    standingsFragment = StandingsFragment.newInstance(position);
                return standingsFragment;
            }
            else
            {
                if (scorersFragment == null)
                    scorersFragment = ScorersFragment.newInstance(position);
                return scorersFragment;
            }
        }

        @Override
        public int getPageIcon(int position)
        {
            return tabIcons[position];
        }
        /**
         * Left empty, so nothing is removed when a page leaves the pager's range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {

        }
        @Override
        public int getCount()
        {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position

            System.out.println("DEBUG instantiateItem "+position);
            if (position == 0)
            {
                if (matchesFragment == null)
                {
                    matchesFragment = MatchesFragment.newInstance(position);
                }
            }
            else if (position == 1)
            {
                if (standingsFragment == null)
                {
                    standingsFragment = StandingsFragment.newInstance(position);
                }

                if (standingsFragment.getData() == null || standingsFragment.getData().size() == 0)
                {
                    System.out.println("DEBUG instantiateItem 1 "+position);
                    if ((DataManager.getInstance().getStandingsByStage().get(currentStage) != null) && (DataManager.getInstance().getStandingsByStage().get(currentStage).size() > 0))
                    {
                        standingsFragment.setData(DataManager.getInstance().getStandingsByStage().get(currentStage));
                        System.out.println("DEBUG instantiateItem 2 "+position);
                    }
                }
            }
            else
            {
                if (scorersFragment == null)
                {
                    scorersFragment = ScorersFragment.newInstance(position);
                }

                if (scorersFragment.getData() == null || scorersFragment.getData().size() == 0)
                {
                    System.out.println("DEBUG instantiateItem 1 "+position);
                    if ((DataManager.getInstance().getScorersByStage().get(currentStage) != null) && (DataManager.getInstance().getScorersByStage().get(currentStage).size() > 0))
                    {
                        scorersFragment.setData(DataManager.getInstance().getScorersByStage().get(currentStage));
                        System.out.println("DEBUG instantiateItem 2 "+position);
                    }
                }
            }

            return createdFragment;
        }
    }

    /**
     * Finishes a round selection. The DataManager's derived data is built in a fixed order on a
     * background thread, and the UI is then updated on the UI thread.
     */
    class StageLoadTask extends AsyncTask
    {
        private Liga1MainActivity activity;
        private Round round;

        public StageLoadTask(Liga1MainActivity activity, Round round)
        {
            this.activity = activity;
            this.round = round;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            DataManager.getInstance().buildStages();
            DataManager.getInstance().buildMatches();
            DataManager.getInstance().buildStandings();
            DataManager.getInstance().buildScorers();
            DataManager.getInstance().buildTeams();
            DataManager.getInstance().buildCurrentMatches();
            DataManager.getInstance().buildCurrentStage();
            DataManager.getInstance().buildStageCount();
            // The current round is recorded in the DataManager only after all builds have run.
            DataManager.getInstance().setCurrentRound(round.getId(), round);

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            activity.notifyFragments();
            // currentStage is replaced by the stage the DataManager computed in the background,
            // before it decides on auto refresh and redraws.
            activity.currentStage = DataManager.getInstance().getCurrentStage();

            // Auto refresh runs only while the current stage's matches include live ones;
            // otherwise any running refresh is stopped.
            if (DataManager.getInstance().hasLiveMatches(DataManager.getInstance().getMatchesByStage().get(activity.currentStage)))
            {
                activity.startAutoRefresh();
            }
            else
            {
                activity.stopAutoRefresh();
            }

            // currentStage here resolves to the enclosing activity's field, the same object as
            // activity when the task is created from onItemSelected.
            activity.loadedStage = currentStage;
            activity.loadedRoundId = round.getId();
            activity.updateStageView();
            DataManager.getInstance().setRoundInfo(DataManager.getInstance().getRoundInfo(round.getId()));
            activity.populateDrawer();
            // The picker is rebuilt last, after the stage list for this round is final.
            activity.setupStagePicker();
        }
    }

    /**
     * An AdListener with no overrides, so it keeps AdListener's default behavior; it is static and
     * shared by every instance of this activity.
     */
    private static AdListener adCallback = new AdListener()
    {
    };
}
