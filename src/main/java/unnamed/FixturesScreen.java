/*
 * A canvas that lists the matches of one round from the shared LeagueService schedule. You move a
 * row cursor and page between rounds, and commands let you tip a result, open match details or
 * share a match by SMS. The constructor shows the screen, picks the starting round from the clock,
 * and picks the font and name variant that fit the width. currentRound is 1-based, so the schedule
 * is always indexed with currentRound - 1, and selectedRow is -1 when no match is chosen. The same
 * listener (this) receives commands from both this canvas and the MatchDetailsCanvas it opens.
 * onItemSelected turns a details canvas's summary into an SMS form.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FixturesScreen extends Canvas implements CommandListener, ItemSelectListener {

    public Display display;
    /**
     * The screen that was showing before this one was built; the Back command returns to it.
     */
    public Displayable previousScreen;

    /**
     * 1-based round number, or 0 when no team list exists; paint draws no rows while it is 0.
     */
    public int currentRound;
    /**
     * Index of the highlighted match within the current round; -1 means no row is selected.
     */
    public int selectedRow = -1;
    /**
     * When true, rows show each team's path string instead of its name, to save width.
     */
    public boolean useAlternateNames = false;

    /**
     * Match lines that fit below the one-line header, e.g. a 320 px screen with a 20 px font gives
     * 320/20 - 1 = 15 rows.
     */
    public int rowsPerPage;
    /**
     * Highest selectable row count: half the team count, e.g. 16 teams gives rows 0 to 7.
     */
    private int itemLimit;

    /**
     * Starts as the medium font; the constructor may switch it to the small one.
     */
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * The details canvas that is currently open; Refresh reloads it and back-to-list clears it.
     */
    private MatchDetailsCanvas selectedDetail;

    private Command backCommand = new Command(Strings.Back, Command.BACK, 1);
    private Command nextCommand = new Command(Strings.Next, Command.SCREEN, 4);
    private Command previousCommand = new Command(Strings.PreviousCommand, Command.SCREEN, 5);
    private Command tipResultCommand = new Command(Strings.TipResult, Command.SCREEN, 2);
    private Command matchDetailsCommand = new Command(Strings.MatchDetails, Command.SCREEN, 1);
    /**
     * A separate object with the same label as backCommand, so commandAction can tell "leave the
     * details view" apart from "leave this screen".
     */
    private Command backToListCommand = new Command(Strings.Back, Command.BACK, 1);
    /**
     * Added only to the details canvas opened by Match details, never to this canvas.
     */
    private Command refreshCommand = new Command(Strings.Refresh, Command.OK, 1);
    private Command sendToFriendCommand = new Command(Strings.SendToFriend, Command.SCREEN, 3);

    public FixturesScreen(Display display) {
        this.setTitle(Strings.Fixtures);
        this.setFullScreenMode(false);
        this.display = display;
        // Read before setCurrent(this) below; reading it afterwards would store this screen as its
        // own predecessor.
        this.previousScreen = display.getCurrent();
        this.addCommand(this.backCommand);
        this.addCommand(this.previousCommand);
        this.addCommand(this.nextCommand);
        this.addCommand(this.tipResultCommand);
        this.addCommand(this.matchDetailsCommand);
        this.addCommand(this.sendToFriendCommand);
        this.setCommandListener(this);
        display.setCurrent(this);

        // Without a team list only the header is drawn, and currentRound, itemLimit and
        // rowsPerPage stay 0.
        if (LeagueService.teams == null) {
            return;
        }

        try {
            // If finding the round fails, the error is logged and currentRound stays 0, so only
            // the header is painted.
            this.setCurrentRound(findCurrentRound());
        } catch (Exception e) {
            LeagueService.logError(e.getMessage());
        }

        this.itemLimit = (LeagueService.teams.size() / 2);

        int deviceWidth = this.getWidth();

        // Try the default
        Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        this.useAlternateNames = false;

        // Tries four layouts in order and keeps the first that fits: medium names, small names,
        // medium paths, then small paths. The last one is used even when it does not fit. Only
        // round 0 is measured.
        if (!FixturesScreen.fitsWidth(f, false, deviceWidth)) {
            // try the smaller font
            f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (!FixturesScreen.fitsWidth(f, false, deviceWidth)) {
                // try the alternate names with the default font
                if (!FixturesScreen.fitsWidth(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), true, deviceWidth)) {
                    // use the smaller font with alternate names
                    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    this.useAlternateNames = true;
                } else {
                    // Alternate names fit with the default font
                    this.useAlternateNames = true;
                }
            } else {
                this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                this.useAlternateNames = false;
            }
        }
        // Computed from the font chosen above, so a smaller font gives more rows.
        this.rowsPerPage = (this.getHeight() / this.font.getHeight()) - 1;
    }

    /**
     * Checks every match of the first round against the space left after the sample time column.
     * For example, a 240 px width minus a 72 px time string leaves 168 px, so a 170 px "Home -
     * Away" line fails. Any exception, such as a missing schedule, counts as not fitting.
     */
    private static boolean fitsWidth(Font f, boolean alternateName, int deviceWidth) {
        // test with a little margin
        int testWidth = deviceWidth - f.stringWidth(" 10.10 18:00");

        try {
            MatchSchedule s = LeagueService.schedule.getRound(0);

            for (int i = 0; i < s.getCount(); i++) {
                int itemWidth = 0;
                if (!alternateName) {
                    itemWidth = f.stringWidth(s.getMatch(i).homeTeam.name + " - ");
                    itemWidth += f.stringWidth(s.getMatch(i).awayTeam.name);
                } else {
                    itemWidth = f.stringWidth(s.getMatch(i).homeTeam.path + " - ");
                    itemWidth += f.stringWidth(s.getMatch(i).awayTeam.path);
                }

                if (testWidth < itemWidth) {
                    // items failed to fit in using this font
                    return false;
                }
            }
        } catch (Exception ex) {
            LeagueService.logError(ex.getMessage());
            return false;
        }

        // All entries fitted within the screenwidth using this font
        return true;
    }

    private void refresh() {
        this.repaint();
    }

    /**
     * Walks the rounds in order and stops at the first round whose first match starts after now.
     * It returns the round before that one, the latest already under way, or round 1 if even the
     * first round has not started. Example: rounds 1 to 3 have begun and round 4 starts tomorrow,
     * so it returns 3. If no round qualifies, it returns 1. Rounds whose first match has no start
     * time are skipped.
     */
    private static int findCurrentRound() {
        DateTime currentTime = DateTime.fromDate(new Date());

        int round = 1;
        // Try find out what round we should start with
        for (int i = 1; i <= LeagueService.schedule.roundCount(); i++) {
            MatchSchedule s = LeagueService.schedule.getRound(i - 1);

            // Check the start time of first match in round
            if (s.getMatch(0).startTime != null) {
                if (s.getMatch(0).startTime.isAfter(currentTime, true)) {
                    // This round has matches that haven't started yet.
                    if (i > 1) {
                        round = i - 1;
                    } else {
                        round = i;
                    }
                    break;
                }
            }
        }

        return round;
    }

    /**
     * Stores the round and repaints so the header and rows follow it.
     */
    private void setCurrentRound(int roundIndex) {
        this.currentRound = roundIndex;
        this.refresh();
    }

    /**
     * Serves this canvas and every details canvas it opens, since both set this object as their
     * listener. Commands are matched by object identity.
     */
    public final void commandAction(final Command c, final Displayable d) {
        if (c == this.backCommand) {
            this.display.setCurrent(this.previousScreen);
        } else if (c == this.previousCommand) {
            this.previousRound();
        } else if (c == this.nextCommand) {
            this.nextRound();
        } else if (c == this.tipResultCommand) {
            // The guard keeps round 0 (no data) from indexing the schedule. A failed match lookup
            // is only logged.
            if (this.currentRound - 1 >= 0) {
                try {
                    MatchSchedule s = LeagueService.schedule.getRound(this.currentRound - 1);
                    MatchEntry m = s.getMatch(this.selectedRow);
                    TipForm tipResultForm = new TipForm(this.display, m);
                    this.display.setCurrent(tipResultForm);
                } catch (Exception e) {
                    LeagueService.logError(e.getMessage());
                }
            }
        } else if (c == this.matchDetailsCommand) {
            if (this.selectedRow == -1) {
                return;
            }
            if (this.currentRound - 1 >= 0) {
                try {

                    MatchSchedule s = LeagueService.schedule.getRound(this.currentRound - 1);
                    MatchEntry me = s.getMatch(this.selectedRow);
                    // The last argument is null here, while the send-to-friend path below passes
                    // this screen.
                    this.selectedDetail = new MatchDetailsCanvas(me.matchId, me.homeTeam.name, me.awayTeam.name, null);
                    this.selectedDetail.addCommand(this.backToListCommand);
                    this.selectedDetail.addCommand(this.refreshCommand);
                    this.selectedDetail.setCommandListener(this);
                    this.display.setCurrent(this.selectedDetail);
                } catch (Exception e) {
                    LeagueService.logError(e.getMessage());
                }
            }
        } else if (c == this.backToListCommand) {
            this.display.setCurrent(this);
            // Drops the reference so a later Refresh cannot reach a details canvas that is closed.
            this.selectedDetail = null;
        } else if (c == this.refreshCommand) {
            this.selectedDetail.reload();
        } else if (c == this.sendToFriendCommand) {
            MatchEntry entry = null;
            try {
                // Any failed lookup, e.g. round 0 or an index outside the round, leaves entry
                // null, and the command then does nothing.
                entry = LeagueService.schedule.getRound(this.currentRound - 1).getMatch(this.selectedRow);
            } catch (Exception exx) {
                entry = null;
            }

            // Check date on selected row
            if (entry != null) {
                if (entry.startTime != null) {
                    // A match still in the future is shared as plain text, e.g. "A-B <time>", a
                    // blank line, then the site line. A started match, or one without a time,
                    // opens its details instead.
                    if (entry.startTime.isAfter(DateTime.fromDate(new Date()), false)) {
                        // Just send the match time as text
                        String string = entry.homeTeam.name + '-' + entry.awayTeam.name + ' ' + entry.startTime.format(false) + "\n\n" + Strings.VisitSite;

                        SmsForm smsForm = new SmsForm(this.display, string);
                        this.display.setCurrent(smsForm);
                        return;
                    }
                }

                // By default shows match details
                this.selectedDetail = new MatchDetailsCanvas(entry.matchId, entry.homeTeam.name, entry.awayTeam.name, this);
                this.selectedDetail.addCommand(this.backToListCommand);
                this.selectedDetail.setCommandListener(this);
                this.display.setCurrent(this.selectedDetail);
            }
        }
    }

    /**
     * Called back with a details canvas; its summary becomes the body of a new SMS form that
     * replaces the current screen.
     */
    public final void onItemSelected(MatchDetailsCanvas canvas) {
        // Build details formatted and send to sms
        String string = canvas.buildSummary();
        // Show form with sms number and send button
        SmsForm smsForm = new SmsForm(this.display, string);
        this.display.setCurrent(smsForm);
    }

    /**
     * Clamps at round 1, e.g. 1 becomes 0 and then 1 again. Without a schedule it does nothing.
     * selectedRow is kept across rounds.
     */
    private void previousRound() {
        // Check if data is available
        if (LeagueService.schedule == null) {
            return;
        }

        this.currentRound--;
        if (this.currentRound <= 0) {
            this.currentRound = 1;
        }
        this.refresh();
    }

    /**
     * Clamps at the last round, e.g. with 38 rounds, 38 becomes 39 and then 38 again.
     */
    private void nextRound() {
        // Check if data is available
        if (LeagueService.schedule == null) {
            return;
        }

        this.currentRound++;
        if (this.currentRound >= LeagueService.schedule.roundCount()) {
            this.currentRound = LeagueService.schedule.roundCount();
        }
        this.refresh();
    }

    public final void keyPressed(int keyCode) {
        // Negative codes are turned into game actions first; positive codes are compared as they
        // are against both the game actions and the number keys.
        if (keyCode < 0) {
            keyCode = this.getGameAction(keyCode);
        }

        if (keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            this.previousRound();
        } else if (keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            this.nextRound();
        } else if (keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // From row 0, one more Up step clears the selection instead of wrapping.
            this.selectedRow--;
            if (this.selectedRow < 0) {
                this.selectedRow = -1;
            }
            this.repaint();
        } else if (keyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            this.selectedRow++;
            // Selection stops at itemLimit - 1, half the team count.
            if (this.selectedRow > this.itemLimit - 1) {
                this.selectedRow = this.itemLimit - 1;
            }
            this.repaint();
        } else if (keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // Fire or 5 behaves exactly like the Match details command, including ignoring it when
            // no row is selected.
            this.commandAction(this.matchDetailsCommand, this);
        }

    }

    /**
     * Draws a black header bar with "Round N", then up to rowsPerPage match lines. Each line has
     * the teams on the left and either the kickoff time or the score on the right. The list
     * scrolls so the selected row stays on the last visible line.
     */
    public final void paint(Graphics g) {
        Font defaultFont = font;
        int width = this.getWidth();
        int height = this.getHeight();
        int fontHeight = defaultFont.getHeight();
        String roundTitle = Strings.Round + " " + String.valueOf(this.currentRound);
        DateTime now = DateTime.fromDate(new Date());

        // Clear the background
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);

        // Draw round header
        int middle = width / 2;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, 2 + fontHeight);
        g.setFont(defaultFont);
        g.setColor(255, 255, 255);
        // The title's baseline sits at fontHeight, inside a bar fontHeight + 2 pixels tall.
        g.drawString(roundTitle, middle, fontHeight, Graphics.HCENTER | Graphics.BOTTOM);

        // No rounds available
        if (LeagueService.schedule == null || LeagueService.schedule.roundCount() == 0) {
            return;
        }

        // Update line calculation
        if (this.currentRound - 1 >= 0 && this.currentRound <= LeagueService.schedule.roundCount()) {
            MatchSchedule s = LeagueService.schedule.getRound(this.currentRound - 1);
            int startIndex = 0;

            if (this.selectedRow > -1) {
                // Scrolls once the selection reaches the last visible line, e.g. with 5 rows per
                // page and selectedRow 6, startIndex is 2, so matches 2 to 6 show and 6 is at the
                // bottom.
                if (this.selectedRow + 1 >= this.rowsPerPage) {
                    // Need to shift items
                    startIndex = this.selectedRow + 1 - this.rowsPerPage;
                }
            }

            int loopCount;
            // A round with fewer matches than the page draws only its own matches.
            if (this.rowsPerPage > s.getCount()) {
                loopCount = s.getCount();
            } else {
                loopCount = this.rowsPerPage;
            }

            // Draw names
            g.setColor(0, 0, 0);
            for (int i = 0; i < loopCount; i++) {

                String home;
                if (this.useAlternateNames) {
                    home = s.getMatch(i + startIndex).homeTeam.path;
                } else {
                    home = s.getMatch(i + startIndex).homeTeam.name;
                }

                String away;
                if (this.useAlternateNames) {
                    away = s.getMatch(i + startIndex).awayTeam.path;
                } else {
                    away = s.getMatch(i + startIndex).awayTeam.name;
                }

                String score = s.getMatch(i + startIndex).homeScore + "-" + s.getMatch(i + startIndex).awayScore;

                g.drawString(home + " - " + away, 2, ((i + 1) + 1) * fontHeight, Graphics.BOTTOM | Graphics.LEFT);
                // Matches that have not started show their time instead of a score.
                if (s.getMatch(i + startIndex).startTime != null && s.getMatch(i + startIndex).startTime.isAfter(now, true)) {
                    g.drawString(s.getMatch(i + startIndex).startTime.format(false), width - 2, ((i + 1) + 1) * fontHeight, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    // When LeagueService.getEnabled() is false, matches played today show "?-?" in place of
                    // the score.
                    if (!LeagueService.getEnabled()) {
                        // Score is hidden for matches played today
                        boolean isToday = false;
                        if (s.getMatch(i + startIndex).startTime != null) {
                            isToday = s.getMatch(i + startIndex).startTime.isSameDay(DateTime.fromDate(new Date()));
                        }
                        if (isToday) {
                            g.drawString("?-?", width - 2, ((i + 1) + 1) * fontHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        } else {
                            // Not today, show score
                            g.drawString(score, width - 2, ((i + 1) + 1) * fontHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    } else {
                        g.drawString(score, width - 2, ((i + 1) + 1) * fontHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }

                // Highlight row
                if (this.selectedRow == (i + startIndex)) {
                    // The box spans (i + 1) * fontHeight to (i + 2) * fontHeight, the same band
                    // the row text fills.
                    g.drawRect(0, (i + 1) * fontHeight, width, fontHeight);
                }
            }
        }
    }
}
