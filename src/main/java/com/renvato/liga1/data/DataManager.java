/*
 * Process-wide holder of the loaded competition and of the lists built from one round: matches,
 * standings, scorers, stages and teams. Callers set the raw lists and then run the build methods.
 * The order of those calls matters: buildMatches comes before buildCurrentMatches, which comes
 * before buildCurrentStage, and buildStages comes before buildStageCount, since each reads what
 * the earlier one stored. reset sets every derived list to empty, not null. initialize rebuilds
 * the competition from the stored JSON.
 */
package com.renvato.liga1.data;

import com.renvato.liga1.model.Competition;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Round;
import com.renvato.liga1.model.Scorer;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.StageRow;
import com.renvato.liga1.model.Standing;
import com.renvato.liga1.model.Team;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataManager
{
    private static final DataManager instance = new DataManager();

    private Competition competition;
    private Round currentRound;
    private Round roundInfo;
    private ArrayList<Match> matches;
    private ArrayList<Standing> standings;
    private ArrayList<Scorer> scorers;
    private ArrayList<Stage> stages;
    private ArrayList<Team> teams;
    private ArrayList<Match> currentMatches;
    /**
     * TreeMaps keyed by stage number, so they iterate in ascending stage order;
     * buildCurrentMatches relies on that.
     */
    private Map<Integer, ArrayList<Match>> matchesByStage;
    private Map<Integer, ArrayList<Standing>> standingsByStage;
    private Map<Integer, ArrayList<Scorer>> scorersByStage;
    private int stageCount;
    private int currentStage;

    private DataManager()
    {
        reset();
    }

    public static DataManager getInstance()
    {
        return instance;
    }

    /**
     * Starts again from what the last run stored: the competition, its current round and every stored round.
     */
    public void initialize()
    {
        // reset leaves competition and currentRound alone, so they are cleared here.
        reset();
        competition = null;
        currentRound = null;
        String json = AppSettings.getInstance().getStoredData("competition");
        try
        {
            // Stored JSON that cannot be read is logged and leaves the competition null, the same
            // as when nothing was stored.
            if (json != null)
                competition = new Competition(new JSONObject(json));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Round.loadStoredData();
        // getRoundInfo searches the competition's rounds, so this runs only once a competition
        // exists, and the round passed on may be null.
        if (competition != null)
            setCurrentRound(competition.getCurrentRound(), getRoundInfo(competition.getCurrentRound()));
    }

    public void reset()
    {
        matches = new ArrayList<Match>();
        standings = new ArrayList<Standing>();
        scorers = new ArrayList<Scorer>();
        stages = new ArrayList<Stage>();
        teams = new ArrayList<Team>();
        currentMatches = new ArrayList<Match>();
        matchesByStage = new TreeMap<Integer, ArrayList<Match>>();
        standingsByStage = new TreeMap<Integer, ArrayList<Standing>>();
        scorersByStage = new TreeMap<Integer, ArrayList<Scorer>>();
        stageCount = 0;
        currentStage = 0;
    }

    // Adds a stage for each stage number of the matches that the round's stage list lacks.
    public void buildStages()
    {
        TreeMap<Integer, Stage> byNumber = new TreeMap<Integer, Stage>();
        for (Match match : matches)
            byNumber.put(match.getStage(), new Stage(match.getStage(), String.valueOf(match.getStage())));
        for (Stage stage : stages)
            byNumber.put(stage.getNumber(), stage);
        stages = new ArrayList<Stage>(byNumber.values());
    }

    public void buildMatches()
    {
        matchesByStage = byStage(matches);
    }

    public void buildStandings()
    {
        standingsByStage = byStage(standings);
    }

    public void buildScorers()
    {
        scorersByStage = byStage(scorers);
    }

    /**
     * Groups rows by stage number and keeps their input order within each stage; stage numbers
     * with no rows get no entry.
     */
    private static <T extends StageRow> Map<Integer, ArrayList<T>> byStage(List<T> rows)
    {
        TreeMap<Integer, ArrayList<T>> map = new TreeMap<Integer, ArrayList<T>>();
        for (T row : rows)
        {
            if (!map.containsKey(row.getStage()))
                map.put(row.getStage(), new ArrayList<T>());
            map.get(row.getStage()).add(row);
        }
        return map;
    }

    // The teams of the round's matches, by name.
    public void buildTeams()
    {
        // Keyed by name, so a team that plays several matches appears once, as the last Team
        // object seen, and the list comes out sorted by name.
        TreeMap<String, Team> byName = new TreeMap<String, Team>();
        for (Match match : matches)
        {
            byName.put(match.getHome().getName(), match.getHome());
            byName.put(match.getAway().getName(), match.getAway());
        }
        teams = new ArrayList<Team>(byName.values());
    }

    // The matches of the first stage not finished yet, or of the last stage when all are.
    public void buildCurrentMatches()
    {
        // Takes each stage's list in turn and returns on the first unfinished match. E.g. if
        // stages 1 and 2 are done and stage 3 has one open match, the result is stage 3; if every
        // match is finished, the last stage stays. With no matches the result is empty. The result
        // is the list held in matchesByStage itself, not a copy.
        currentMatches = new ArrayList<Match>();
        for (ArrayList<Match> stageMatches : matchesByStage.values())
        {
            currentMatches = stageMatches;
            for (Match match : stageMatches)
            {
                if (!match.isFinished())
                    return;
            }
        }
    }

    public void buildCurrentStage()
    {
        // 0 stands for no current matches; otherwise every match in the list shares the first
        // one's stage.
        currentStage = currentMatches.isEmpty() ? 0 : currentMatches.get(0).getStage();
    }

    public void buildStageCount()
    {
        // Counts the stage list, so it must run after buildStages or setStages.
        stageCount = stages.size();
    }

    /**
     * Null or empty input gives false.
     */
    public boolean hasLiveMatches(List<Match> matches)
    {
        if (matches != null)
        {
            for (Match match : matches)
            {
                if (match.isLive())
                    return true;
            }
        }
        return false;
    }

    public Competition getCompetition()
    {
        return competition;
    }

    public void setCompetition(Competition competition)
    {
        this.competition = competition;
    }

    public List<Round> getRounds()
    {
        return competition == null ? null : competition.getRounds();
    }

    // Null without a competition, so that the drawer has no teams group without the competition group before it.
    public List<Team> getTeams()
    {
        return competition == null ? null : teams;
    }

    public Round getCurrentRound()
    {
        return currentRound;
    }

    public void setCurrentRound(int id, Round round)
    {
        currentRound = round;
    }

    /**
     * Linear search by id; null when no competition is set or no round has the id.
     */
    public Round getRoundInfo(int id)
    {
        if (getRounds() != null)
        {
            for (Round round : getRounds())
            {
                if (round.getId() == id)
                    return round;
            }
        }
        return null;
    }

    public void setRoundInfo(Round roundInfo)
    {
        this.roundInfo = roundInfo;
    }

    public List<Stage> getStages()
    {
        return stages;
    }

    public void setStages(List<Stage> stages, boolean sorted)
    {
        // Copies the caller's list so that sorting never reorders it; passing sorted as true skips
        // the sort.
        this.stages = new ArrayList<Stage>(stages);
        if (!sorted)
            Collections.sort(this.stages);
    }

    public int getStageCount()
    {
        return stageCount;
    }

    public int getCurrentStage()
    {
        return currentStage;
    }

    public ArrayList<Match> getMatches()
    {
        return matches;
    }

    public void setMatches(ArrayList<Match> matches)
    {
        // Keeps the caller's list itself, not a copy; the derived maps stay as they were until the
        // build methods run again.
        this.matches = matches;
    }

    public void setStandings(ArrayList<Standing> standings)
    {
        this.standings = standings;
    }

    public void setScorers(ArrayList<Scorer> scorers)
    {
        this.scorers = scorers;
    }

    public ArrayList<Match> getCurrentMatches()
    {
        return currentMatches;
    }

    public Map<Integer, ArrayList<Match>> getMatchesByStage()
    {
        return matchesByStage;
    }

    public Map<Integer, ArrayList<Standing>> getStandingsByStage()
    {
        return standingsByStage;
    }

    public Map<Integer, ArrayList<Scorer>> getScorersByStage()
    {
        return scorersByStage;
    }
}
