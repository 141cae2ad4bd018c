/*
 * Stand-in for the app's data server (DataServlet and ActionServlet), which can't be had: a small
 * HTTP server on loopback. The app reaches it through the JVM proxy setting (http.proxyHost /
 * http.proxyPort), so it sees the full URL of the app's fixed hosts. Everything it answers is
 * computed from data.txt and the clock, in the tagged text that LiveMatchParser reads.
 * The billing answer (HSUB, APP_SUB) is unpaid unless a test calls setPaid itself.
 * See stubs/README.md.
 */
package dataserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DataServer {
    static final long MINUTE = 60000L;
    /** A match is played for 105 minutes of clock time: 90 minutes and the break. */
    static final long LENGTH = 105 * MINUTE;

    static final class League {
        int id;
        int season;
        String name;
        final List<Team> teams = new ArrayList<>();
        final List<Match> matches = new ArrayList<>();
    }

    static final class Team {
        int id;
        String shortName;
        String name;
    }

    static final class Event {
        int minute;
        /** The app's kinds: 1/2 goal home/away, 3/4 red card, 5/6 yellow card. */
        int kind;
        String player;
    }

    static final class Match {
        int id;
        int round;
        Team home;
        Team away;
        long kickoff;
        final List<Event> events = new ArrayList<>();
    }

    private final List<League> leagues = new ArrayList<>();
    private final Map<String, String> feeds = new LinkedHashMap<>();
    /** Tips sent with CELL_TIP_MATCH_RESULT, by match id and phone. */
    public final Map<String, String> tips = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Every request's URL, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean paid = false;
    private HttpServer server;

    /** Sets the billing answer; only a test's own call does this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Reads the data; day offsets and minutes count from now. */
    public DataServer(InputStream data) throws IOException {
        long now = System.currentTimeMillis();
        Map<Integer, Team> teams = new HashMap<>();
        Map<Integer, Match> matches = new HashMap<>();
        League league = null;
        int round = 0;
        Long roundStart = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.trim().split(" ", 7);
            switch (f[0]) {
            case "league":
                league = new League();
                league.id = Integer.parseInt(f[1]);
                league.season = Integer.parseInt(f[2]);
                league.name = line.trim().split(" ", 4)[3];
                leagues.add(league);
                break;
            case "team":
                Team team = new Team();
                team.id = Integer.parseInt(f[2]);
                team.shortName = f[3];
                team.name = line.trim().split(" ", 5)[4];
                league.teams.add(team);
                teams.put(team.id, team);
                break;
            case "round":
                round = Integer.parseInt(f[2]);
                if (f[3].equals("now")) {
                    roundStart = null;
                } else {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(now);
                    day.add(Calendar.DATE, Integer.parseInt(f[3]));
                    day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(f[4].substring(0, 2)));
                    day.set(Calendar.MINUTE, Integer.parseInt(f[4].substring(3, 5)));
                    day.set(Calendar.SECOND, 0);
                    day.set(Calendar.MILLISECOND, 0);
                    roundStart = day.getTimeInMillis();
                }
                break;
            case "match":
                Match match = new Match();
                match.id = Integer.parseInt(f[1]);
                match.round = round;
                match.home = teams.get(Integer.parseInt(f[2]));
                match.away = teams.get(Integer.parseInt(f[3]));
                match.kickoff = roundStart != null ? roundStart : (now / MINUTE + Integer.parseInt(f[4])) * MINUTE;
                league.matches.add(match);
                matches.put(match.id, match);
                break;
            case "goal":
            case "card":
                Event event = new Event();
                String[] g = line.trim().split(" ", f[0].equals("goal") ? 5 : 6);
                event.minute = Integer.parseInt(g[2]);
                boolean home = g[f[0].equals("goal") ? 3 : 4].equals("home");
                int kind = f[0].equals("goal") ? 1 : g[3].equals("red") ? 3 : 5;
                event.kind = home ? kind : kind + 1;
                event.player = g[g.length - 1];
                matches.get(Integer.parseInt(g[1])).events.add(event);
                break;
            case "feed":
                String[] feed = line.trim().substring(5).split("\\|");
                feeds.put(feed[0], feed[1]);
                break;
            default:
                break;
            }
        }
        for (Match match : matches.values()) {
            match.events.sort((a, b) -> a.minute - b.minute);
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/DataServlet", exchange -> answer(exchange, data(query(exchange))));
        server.createContext("/ActionServlet", exchange -> answer(exchange, action(query(exchange))));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        InputStream data = DataServer.class.getResourceAsStream("data.txt");
        port = new DataServer(data).start(port);
        System.out.println("Data server stand-in on 127.0.0.1:" + port);
    }

    private Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        requests.add(exchange.getRequestURI().toString());
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                params.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String action(Map<String, String> q) {
        String action = q.getOrDefault("ACTION", "");
        if (action.equals("CELL_TIP_MATCH_RESULT")) {
            tips.put(q.get("matchid") + ":" + q.get("mobile"), q.get("home") + "-" + q.get("away"));
            return "Tip " + q.get("home") + "-" + q.get("away") + " for match " + q.get("matchid") + " is saved";
        }
        if (action.equals("SET_MATCH_SCORE")) {
            return "Refused: wrong password";
        }
        return "Unknown action";
    }

    String data(Map<String, String> q) {
        long now = System.currentTimeMillis();
        String content = q.getOrDefault("content", "");
        League league = null;
        for (League l : leagues) {
            if (String.valueOf(l.id).equals(q.get("L"))) {
                league = l;
            }
        }
        StringBuilder out = new StringBuilder();
        switch (content) {
        case "LEAGUE_LIST":
            out.append("<AL>");
            for (League l : leagues) {
                out.append(l == leagues.get(0) ? "" : "|").append(header(l));
            }
            return out.append("</AL>").toString();
        case "LEAGUE_DATA":
            if (league == null) {
                return "";
            }
            out.append("<LU>").append(header(league)).append("</LU><TL>");
            for (Team t : league.teams) {
                out.append(t == league.teams.get(0) ? "" : "|").append(t.id).append(':').append(t.name).append(':').append(t.shortName);
            }
            out.append("</TL><RS>");
            int round = -1;
            for (Match m : league.matches) {
                out.append(m.round == round ? "," : (round == -1 ? "" : "#") + m.round + ":");
                out.append(m.id).append(':').append(m.home.id).append(':').append(m.away.id).append(':').append(date(m.kickoff));
                round = m.round;
            }
            out.append("</RS><MD>");
            for (Match m : league.matches) {
                out.append(m.id).append(':').append(date(m.kickoff)).append('#');
            }
            out.append("</MD><MS>");
            for (Match m : league.matches) {
                if (state(m, now) != 'N') {
                    int[] score = score(m, now);
                    out.append(m.id).append(':').append(score[0]).append(':').append(score[1]).append('#');
                }
            }
            out.append("</MS>").append(table(league, now)).append(scorers(league, now));
            return out.append("<TZ>").append(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(now))).append("</TZ>").toString();
        case "CURRENT_TABLE":
            return league == null ? "" : lh(league) + table(league, now);
        case "TOP_SCORER":
            return league == null ? "" : lh(league) + scorers(league, now);
        case "MATCH_DATA":
            return matchData(q.get("M"), now);
        case "LIVE_DATA":
            return liveData(league, q, now);
        case "LIVE_LEAGUES":
            out.append("<LL>");
            for (League l : leagues) {
                out.append(l == leagues.get(0) ? "" : "|").append(l.id).append(':').append(l.name);
            }
            return out.append("</LL>").toString();
        case "RSS_LIST":
            out.append("<RL>");
            for (Map.Entry<String, String> feed : feeds.entrySet()) {
                out.append(out.length() == 4 ? "" : "|").append(feed.getKey()).append('|').append(feed.getValue());
            }
            return out.append("</RL>").toString();
        case "VERSION_CHECK":
            // A version of the app for each team of the league.
            for (Team t : league == null ? new ArrayList<Team>() : league.teams) {
                out.append(out.length() == 0 ? "" : "#").append(league.name).append('|').append(t.name)
                        .append("|http://www.leaguescores.example/get_app.jsp?L=").append(league.id).append("&T=").append(t.id);
            }
            return out.toString();
        case "HSUB":
            return "<APP_SUB>" + (paid ? 1 : 0) + "</APP_SUB>";
        default:
            return "";
        }
    }

    /** season:league:year:startMonth:name, the year and zero-based month of the first match. */
    private static String header(League l) {
        long first = Long.MAX_VALUE;
        for (Match m : l.matches) {
            first = Math.min(first, m.kickoff);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(first);
        return l.season + ":" + l.id + ":" + c.get(Calendar.YEAR) + ":" + c.get(Calendar.MONTH) + ":" + l.name;
    }

    private static String lh(League l) {
        return "<LH>" + l.season + ":" + l.id + "</LH>";
    }

    private static String date(long time) {
        return new SimpleDateFormat("MMddHHmm").format(new Date(time));
    }

    /** N not started, S playing, F full time. */
    static char state(Match m, long now) {
        return now < m.kickoff ? 'N' : now < m.kickoff + LENGTH ? 'S' : 'F';
    }

    /** The events up to the minute being played. */
    static List<Event> eventsSoFar(Match m, long now) {
        List<Event> events = new ArrayList<>();
        long played = (now - m.kickoff) / MINUTE;
        for (Event e : m.events) {
            if (state(m, now) == 'F' || (state(m, now) == 'S' && e.minute <= played)) {
                events.add(e);
            }
        }
        return events;
    }

    static int[] score(Match m, long now) {
        int[] score = new int[2];
        for (Event e : eventsSoFar(m, now)) {
            if (e.kind == 1 || e.kind == 2) {
                score[e.kind - 1]++;
            }
        }
        return score;
    }

    /** <CT>team:won:drawn:lost:points#...</CT> from the finished matches, in table order. */
    static String table(League league, long now) {
        Map<Team, int[]> rows = new LinkedHashMap<>();
        for (Team t : league.teams) {
            rows.put(t, new int[5]); // won, drawn, lost, goals for, goals against
        }
        for (Match m : league.matches) {
            if (state(m, now) == 'F') {
                int[] s = score(m, now);
                int[] home = rows.get(m.home);
                int[] away = rows.get(m.away);
                home[s[0] > s[1] ? 0 : s[0] == s[1] ? 1 : 2]++;
                away[s[1] > s[0] ? 0 : s[0] == s[1] ? 1 : 2]++;
                home[3] += s[0];
                home[4] += s[1];
                away[3] += s[1];
                away[4] += s[0];
            }
        }
        List<Team> order = new ArrayList<>(league.teams);
        order.sort((a, b) -> {
            int[] x = rows.get(a);
            int[] y = rows.get(b);
            int points = (3 * y[0] + y[1]) - (3 * x[0] + x[1]);
            int difference = (y[3] - y[4]) - (x[3] - x[4]);
            return points != 0 ? points : difference != 0 ? difference : y[3] != x[3] ? y[3] - x[3] : a.name.compareTo(b.name);
        });
        StringBuilder out = new StringBuilder("<CT>");
        for (Team t : order) {
            int[] r = rows.get(t);
            out.append(t.id).append(':').append(r[0]).append(':').append(r[1]).append(':').append(r[2]).append(':').append(3 * r[0] + r[1]).append('#');
        }
        return out.append("</CT>").toString();
    }

    /** <TS>name:goals#...</TS>, the five who scored most so far. */
    static String scorers(League league, long now) {
        Map<String, Integer> goals = new HashMap<>();
        for (Match m : league.matches) {
            for (Event e : eventsSoFar(m, now)) {
                if (e.kind == 1 || e.kind == 2) {
                    goals.merge(e.player, 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> order = new ArrayList<>(goals.entrySet());
        order.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
        StringBuilder out = new StringBuilder("<TS>");
        for (Map.Entry<String, Integer> e : order.subList(0, Math.min(5, order.size()))) {
            out.append(e.getKey()).append(':').append(e.getValue()).append('#');
        }
        return out.append("</TS>").toString();
    }

    private Match findMatch(String id) {
        for (League l : leagues) {
            for (Match m : l.matches) {
                if (String.valueOf(m.id).equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** <GD>side:minute:homeText:awayText:match#...</GD>: kick-off (14) and the events so far. */
    String matchData(String id, long now) {
        Match m = findMatch(id);
        StringBuilder out = new StringBuilder("<GD>");
        if (m != null && state(m, now) != 'N') {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(m.kickoff);
            out.append(String.format("14:0:%02d:%02d:%d#", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), m.id));
            for (Event e : eventsSoFar(m, now)) {
                boolean home = e.kind % 2 == 1;
                out.append(e.kind).append(':').append(e.minute).append(':').append(home ? e.player : "").append(':')
                        .append(home ? "" : e.player).append(':').append(m.id).append('#');
            }
        }
        return out.append("</GD>").toString();
    }

    static boolean today(Match m, long now) {
        return Math.abs(m.kickoff - now) < 12 * 60 * MINUTE;
    }

    String liveData(League league, Map<String, String> q, long now) {
        StringBuilder out = new StringBuilder();
        if (league != null) {
            out.append(lh(league)).append("<LM>");
            for (Match m : league.matches) {
                if (today(m, now)) {
                    int[] s = score(m, now);
                    out.append(m.id).append(':').append(s[0]).append(':').append(s[1]).append(':').append(state(m, now)).append('#');
                }
            }
            out.append("</LM>");
        }
        List<String> excluded = java.util.Arrays.asList(q.getOrDefault("exl", "").split(","));
        List<String[]> last = new ArrayList<>();
        out.append("<EM>");
        for (League l : leagues) {
            if (excluded.contains(String.valueOf(l.id))) {
                continue;
            }
            for (Match m : l.matches) {
                if (today(m, now)) {
                    int[] s = score(m, now);
                    out.append(m.id).append(':').append(m.home.id).append(':').append(m.home.name).append(':').append(m.home.shortName).append(':')
                            .append(m.away.id).append(':').append(m.away.name).append(':').append(m.away.shortName).append(':')
                            .append(s[0]).append(':').append(s[1]).append(':').append(state(m, now)).append('#');
                    int home = 0;
                    int away = 0;
                    List<Event> events = eventsSoFar(m, now);
                    for (int i = 0; i < events.size(); i++) {
                        Event e = events.get(i);
                        home += e.kind == 1 ? 1 : 0;
                        away += e.kind == 2 ? 1 : 0;
                        long at = m.kickoff + e.minute * MINUTE;
                        last.add(new String[] {String.format("%015d", at), (m.id * 100 + i + 1) + ":" + m.id + ":" + e.kind + ":" + e.minute + ":"
                                + m.home.name + ":" + m.away.name + ":" + home + ":" + away + ":" + e.player + ":" + (e.kind % 2 == 1 ? m.home.name : m.away.name)});
                    }
                }
            }
        }
        out.append("</EM>");
        if (q.containsKey("LE")) {
            // The newest events that the phone has not had, oldest first.
            last.sort((a, b) -> a[0].compareTo(b[0]));
            int seen = Integer.parseInt(q.get("LE"));
            StringBuilder events = new StringBuilder();
            for (String[] e : last.subList(Math.max(0, last.size() - 3), last.size())) {
                if (Integer.parseInt(e[1].substring(0, e[1].indexOf(':'))) > seen) {
                    events.append(events.length() == 0 ? "" : "|").append(e[1]);
                }
            }
            out.append("<LAST_EVENT>").append(events).append("</LAST_EVENT>");
        }
        return out.append("<APP_SUB>").append(paid ? 1 : 0).append("</APP_SUB>").toString();
    }
}
