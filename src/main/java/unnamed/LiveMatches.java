/*
 * Keeps one live-score form current by fetching live data when it is built, on Refresh, on return
 * from the league form and every thirty seconds while it is shown. After each answer is parsed,
 * the form is rebuilt from LeagueService's today's and live match lists, and a change plays a
 * sound. A loading flag allows one fetch at a time.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/**
 * Today's matches with their scores, fetched again on Refresh and every few seconds while shown.
 */
public final class LiveMatches {

    public static final class LiveScreen extends Form implements CommandListener, LoadCallback, ItemStateListener {
        /** Seconds between two fetches while the screen is shown. */
        private static final int REFRESH_SECONDS = 30;

        private Display display;
        private MainMidlet midlet;
        private Command backCommand = new Command(Strings.Back, Command.BACK, 1);
        private Command refreshCommand = new Command(Strings.Refresh, Command.SCREEN, 1);
        private Command leaguesCommand = new Command(Strings.AvailableLeagues, Command.SCREEN, 2);
        private Command subscribeCommand = new Command(Strings.ScoreAlert, Command.SCREEN, 3);
        /**
         * True from the start of a fetch until onLoaded parses its answer or onError runs; while
         * it is true, refresh does nothing.
         */
        private boolean loading = false;
        private LeagueChoiceForm leagueForm;
        private Timer timer = new Timer();

        public LiveScreen(Display display, MainMidlet midlet) {
            super(Strings.LiveMatches);
            this.display = display;
            this.midlet = midlet;
            addCommand(backCommand);
            addCommand(refreshCommand);
            addCommand(leaguesCommand);
            setCommandListener(this);
            display.setCurrent(this);
            refresh();
            // The first run comes after thirty seconds (30 × 1000 ms), then one every thirty
            // seconds; it fetches only while this form is shown, so a hidden screen makes no
            // requests.
            timer.schedule(new TimerTask() {
                public void run() {
                    if (isShown()) {
                        refresh();
                    }
                }
            }, REFRESH_SECONDS * 1000L, REFRESH_SECONDS * 1000L);
        }

        /**
         * Fetches the live data unless a fetch is under way.
         */
        public final void refresh() {
            // The test and the set happen under one lock, so the timer thread and a Refresh
            // command can't both start a download.
            synchronized (this) {
                if (loading) {
                    return;
                }
                loading = true;
            }
            new Thread(new Downloader(this, LeagueService.buildLiveDataUrl())).start();
        }

        public final void onStart() {
            setTitle(Strings.Connecting);
        }

        public final void onFinish() {
            setTitle(Strings.FetchingData);
        }

        public final void onError(String message) {
            loading = false;
            setTitle(Strings.LiveMatches);
            LeagueService.logError(Strings.LiveConnectError + ": " + message);
            deleteAll();
            append(Strings.ConnectingRetryLater + message);
        }

        public final void onLoaded(Downloader downloader) {
            LiveMatchParser parser;
            try {
                // Parsing may throw; the failure goes through onError, which also clears loading
                // so the next refresh can run.
                parser = new LiveMatchParser(downloader.text);
            } catch (Exception e) {
                onError(e.getMessage());
                return;
            }
            loading = false;
            setTitle(Strings.LiveMatches);
            show(parser);
            if (parser.changed || parser.changedStats) {
                SoundPlayer2 player = new SoundPlayer2();
                // A lastChange of 3 on the changed match picks the end sound; any other change, or
                // no changed match, plays the goal sound.
                if (LeagueService.changedMatch != null && LeagueService.changedMatch.lastChange == 3) {
                    player.playEndSound();
                } else {
                    player.playGoalSound();
                }
            }
        }

        private void show(LiveMatchParser parser) {
            // Rebuilt from scratch each time: an optional message, a note when scores are hidden,
            // the matches, then the last event.
            deleteAll();
            if (!parser.liveMess.equals("")) {
                append(new StringItem("", parser.liveMess + "\n"));
            }
            if (!LeagueService.getEnabled()) {
                append(new StringItem("", Strings.NotSubscribingScoreHidden + "\n"));
            }
            int shown = 0;
            MatchEntry[] today = LeagueService.todaysMatches;
            for (int i = 0; today != null && i < today.length; i++) {
                if (today[i] != null) {
                    appendMatch(today[i]);
                    shown++;
                }
            }
            // The league's own matches are in both lists when it is not left out.
            for (int i = 0; i < LeagueService.liveMatches.size(); i++) {
                // A live match is added only when no non-null entry of today's list has the same
                // matchId; with today holding ids 7 and 9, live matches 9 and 12 add only 12.
                MatchEntry match = (MatchEntry) LeagueService.liveMatches.elementAt(i);
                boolean listed = false;
                for (int j = 0; today != null && j < today.length; j++) {
                    listed = listed || (today[j] != null && today[j].matchId == match.matchId);
                }
                if (!listed) {
                    appendMatch(match);
                    shown++;
                }
            }
            if (shown == 0) {
                append(new StringItem("", Strings.NoMatchesToday + "\n"));
            }
            if (Settings.getInstance().isLastEventEnabled() && LeagueService.lastEvents.size() > 0) {
                GoalEvent last = (GoalEvent) LeagueService.lastEvents.lastElement();
                append(new StringItem(Strings.ShowLastEvent + ": ", last.minute + "' " + last.scorer + " (" + last.team + ")\n"));
            }
            // addCommand has no effect on a command that is already present, so repeated rebuilds
            // leave a single subscribe command.
            if (parser.appSub != 1) {
                addCommand(subscribeCommand);
            } else {
                removeCommand(subscribeCommand);
            }
        }

        private void appendMatch(MatchEntry match) {
            String score;
            // Three cases: a match not yet started shows its start time or "-"; a started match
            // hides its score as "?-?" while the service is off; otherwise the score, such as
            // "2-1", is shown with the Finished word when fullTime is 1.
            if (!match.started) {
                score = match.startTime != null ? match.startTime.format(false) : "-";
            } else if (!LeagueService.getEnabled()) {
                score = "?-?";
            } else {
                score = match.homeScore + "-" + match.awayScore + (match.fullTime == 1 ? " " + Strings.Finished : "");
            }
            append(new StringItem("", match.homeTeam.name + " - " + match.awayTeam.name + "  " + score + "\n"));
        }

        public final void commandAction(Command c, Displayable d) {
            if (c == backCommand) {
                // Back on the league form returns here and fetches again, so a changed league
                // choice is used at once; Back on this form goes to the main menu.
                display.setCurrent(d == leagueForm ? (Displayable) this : midlet.menuList);
                if (d == leagueForm) {
                    refresh();
                }
            } else if (c == refreshCommand) {
                refresh();
            } else if (c == leaguesCommand) {
                // A new form is made each time and given this screen's back command and listener,
                // so its Back arrives here with d equal to leagueForm.
                leagueForm = new LeagueChoiceForm(this, midlet);
                leagueForm.addCommand(backCommand);
                leagueForm.setCommandListener(this);
                display.setCurrent(leagueForm);
            } else if (c == subscribeCommand) {
                new SmsConfirmForm("2004", LeagueService.sportType, this, display);
            }
        }

        /**
         * A league was ticked or unticked on the league form; LeagueChoiceForm has stored it, and
         * the next fetch leaves it out.
         */
        public final void itemStateChanged(Item item) {
        }
    }
}
