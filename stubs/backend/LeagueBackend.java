/*
 * Stand-in for the league backend that the app calls (JDK only). On every request it reads the league data file
 * (see league.txt) and serves GET /competition and GET /round/<id> as JSON; each stage's standings and scorers are
 * computed from the results of that stage and the ones before it.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeagueBackend
{
    private final HttpServer server;

    public LeagueBackend(Path data, int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange ->
        {
            String json = respond(Files.readAllLines(data, StandardCharsets.UTF_8), exchange.getRequestURI().getPath());
            byte[] body = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException
    {
        new LeagueBackend(Paths.get(args[0]), Integer.parseInt(args[1]));
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private static String respond(List<String> lines, String path)
    {
        Map<String, String> teams = new HashMap<>();
        List<String[]> rows = new ArrayList<>();
        for (String line : lines)
        {
            String[] row = line.split("\\|", -1);
            rows.add(row);
            if (row[0].equals("team"))
                teams.put(row[1], "{\"id\":" + row[1] + ",\"name\":" + quote(row[2]) + "}");
        }
        List<String> rounds = new ArrayList<>(), stages = new ArrayList<>(), matches = new ArrayList<>(), standings = new ArrayList<>(), scorers = new ArrayList<>();
        for (String[] row : rows)
        {
            if (row[0].equals("round"))
                rounds.add("{\"id\":" + row[1] + ",\"name\":" + quote(row[2]) + ",\"empty\":" + matchesOf(rows, row[1], null).isEmpty() + "}");
        }
        for (String[] row : rows)
        {
            if (row[0].equals("competition") && path.equals("/competition"))
                return "{\"name\":" + quote(row[1]) + ",\"replacement\":" + quote(row[2]) + ",\"currentRound\":" + row[3] + ",\"rounds\":" + rounds + "}";
        }
        if (!path.startsWith("/round/"))
            return null;
        String roundId = path.substring(7);
        // Running totals through the stages so far: team id -> played, goals for, goals against, points.
        Map<String, int[]> table = new LinkedHashMap<>();
        Map<String, Integer> goals = new HashMap<>();
        for (String[] match : matchesOf(rows, roundId, null))
        {
            table.put(match[3], new int[4]);
            table.put(match[4], new int[4]);
        }
        for (String[] stage : rows)
        {
            if (!stage[0].equals("stage") || !stage[1].equals(roundId))
                continue;
            String number = "{\"stage\":" + stage[2];
            stages.add("{\"number\":" + stage[2] + ",\"name\":" + quote(stage[3]) + "}");
            for (String[] match : matchesOf(rows, roundId, stage[2]))
            {
                int home = count(match[6]), away = count(match[7]);
                matches.add(number + ",\"status\":" + quote(match[5]) + ",\"home\":" + teams.get(match[3]) + ",\"away\":" + teams.get(match[4])
                        + ",\"homeGoals\":" + home + ",\"awayGoals\":" + away + "}");
                if (match[5].equals("SCHEDULED"))
                    continue;
                tally(table.get(match[3]), home, away);
                tally(table.get(match[4]), away, home);
                for (int side = 6; side <= 7; side++)
                {
                    for (String scorer : match[side].split(","))
                    {
                        if (!scorer.isEmpty())
                            goals.merge(scorer + "|" + match[side - 3], 1, Integer::sum);
                    }
                }
            }
            List<String> ranked = new ArrayList<>(table.keySet());
            ranked.sort(Comparator.comparingInt((String team) -> -table.get(team)[3]).thenComparingInt(team -> table.get(team)[2] - table.get(team)[1]));
            for (int i = 0; i < ranked.size(); i++)
            {
                int[] row = table.get(ranked.get(i));
                standings.add(number + ",\"position\":" + (i + 1) + ",\"team\":" + teams.get(ranked.get(i)) + ",\"played\":" + row[0]
                        + ",\"goalDifference\":" + (row[1] - row[2]) + ",\"points\":" + row[3] + "}");
            }
            List<String> top = new ArrayList<>(goals.keySet());
            top.sort(Comparator.comparingInt((String scorer) -> -goals.get(scorer)).thenComparing(scorer -> scorer));
            for (String scorer : top)
            {
                String[] nameAndTeam = scorer.split("\\|");
                scorers.add(number + ",\"name\":" + quote(nameAndTeam[0]) + ",\"team\":" + teams.get(nameAndTeam[1]) + ",\"goals\":" + goals.get(scorer) + "}");
            }
        }
        return "{\"stages\":" + stages + ",\"matches\":" + matches + ",\"standings\":" + standings + ",\"scorers\":" + scorers + "}";
    }

    private static List<String[]> matchesOf(List<String[]> rows, String roundId, String stage)
    {
        List<String[]> matches = new ArrayList<>();
        for (String[] row : rows)
        {
            if (row[0].equals("match") && row[1].equals(roundId) && (stage == null || row[2].equals(stage)))
                matches.add(row);
        }
        return matches;
    }

    private static int count(String scorers)
    {
        return scorers.isEmpty() ? 0 : scorers.split(",").length;
    }

    private static void tally(int[] row, int scored, int conceded)
    {
        row[0]++;
        row[1] += scored;
        row[2] += conceded;
        row[3] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
