/*
 * Lists one team's match in each round of LeagueService.schedule, one line per round. Each line
 * marks the opponent (H) or (B) and shows either the kick-off time of a future match or the score.
 * The constructor picks the layout from the screen width, preselects the round before the first
 * one yet to start, and makes itself current. Up and down move selectedIndex, and paint scrolls a
 * window of visibleRows rounds so the selection stays in view. Fire, key 5 or the details command
 * open a MatchDetailsCanvas for the selected round, and that canvas's back and refresh commands
 * come back to commandAction here.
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

public final class MatchListCanvas
        extends Canvas implements CommandListener {
    /**
     * -1 means no team, in which case paint leaves the screen blank.
     */
    public int teamId = -1;
    public Display display;
    public Displayable previousScreen;
    /**
     * Zero-based round index. -1 means no row is selected, and then details cannot be opened.
     */
    public int selectedIndex = -1;

    /**
     * The open details screen, kept so the refresh command can reload it; it is cleared when going
     * back to the list.
     */
    private MatchDetailsCanvas detailCanvas;

    private Command backCommand = new Command(Strings.Back, Command.BACK, 1);
    private Command detailsCommand = new Command(Strings.MatchDetails, Command.SCREEN, 3);

    /**
     * A separate back command for the details screen, so commandAction can tell it apart from the
     * list's own back command.
     */
    private Command backToListCommand = new Command(Strings.Back, Command.BACK, 1);
    private Command refreshCommand = new Command(Strings.Refresh, Command.SCREEN, 1);
    /**
     * The number of rounds that fit on screen, which also sets how far paint scrolls.
     */
    public int visibleRows;
    /**
     * useSmallFont makes paint show each opponent's path field instead of its name. narrowLayout
     * makes paint use the small font.
     */
    public boolean useSmallFont = false;
    public boolean narrowLayout = false;

    public MatchListCanvas(Display disp, int teamId) {
        // The team must be found by findTeam, because its name is read straight away.
        setTitle(LeagueService.teams.findTeam(teamId).name);
        setFullScreenMode(false);
        display = disp;
        this.teamId = teamId;
        // The screen shown before this one, restored by the back command.
        previousScreen = disp.getCurrent();

        // findCurrentRound counts from 1, so subtracting 1 gives a zero-based index.
        selectedIndex = findCurrentRound() - 1;

        addCommand(backCommand);
        addCommand(detailsCommand);
        setCommandListener(this);
        disp.setCurrent(this);

        Font baseFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // A sample row with a long name, a two-digit score and trailing characters sets the width
        // the medium font needs.
        int maxWidth = baseFont.stringWidth("(H) Fredrikstad 55-55 :()");

        visibleRows = getHeight() / baseFont.getHeight();
        int width = getWidth();
        // Narrower screens test the small font with the same sample minus its trailing characters.
        // If even that does not fit, path fields are shown instead of names. If it fits, the small
        // font is used and visibleRows is recomputed with one row fewer.
        if (width < maxWidth) {
            Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int smallWidth = smallFont.stringWidth("(H) Fredrikstad 55-55");
            if (width < smallWidth) {
                useSmallFont = true;
            } else {
                narrowLayout = true;
                visibleRows = getHeight() / smallFont.getHeight() - 1;
            }
        }
    }

    /**
     * Walks the rounds in order by their first match's start time and returns the 1-based number
     * of the round just before the first one that starts after now. It returns 1 when that round
     * is round 1, and also when no round qualifies. Rounds with no start time are passed over.
     * Example: rounds 1 to 3 have started and round 4 has not, so 3 is returned.
     */
    private static int findCurrentRound() {
        DateTime currentTime;
        currentTime = DateTime.fromDate(new Date());
        for (int i = 1; i <= LeagueService.schedule.roundCount(); i++) {
            MatchSchedule sched = LeagueService.schedule.getRound(i - 1);

            if (sched.getMatch(0).startTime != null) {
                if (sched.getMatch(0).startTime.isAfter(currentTime, true)) {
                    if (i > 1) {
                        return i - 1;
                    } else {
                        return i;
                    }

                }
            }
        }
        return 1;
    }

    /**
     * Does nothing without a selection, or when the team has no match in the selected round. The
     * detail canvas gets no listener, and its commands are sent to this class.
     */
    private void openDetails() {
        if (selectedIndex == -1) {
            return;
        }
        MatchSchedule sched = LeagueService.schedule.getRound(selectedIndex);
        int matchRow = findMatchRow(sched, teamId);

        if (matchRow == -1) {
            return;
        }

        MatchEntry e = sched.getMatch(matchRow);
        detailCanvas = new MatchDetailsCanvas(e.matchId, e.homeTeam.name, e.awayTeam.name, null);
        detailCanvas.addCommand(backToListCommand);
        detailCanvas.addCommand(refreshCommand);
        detailCanvas.setCommandListener(this);
        display.setCurrent(detailCanvas);
    }

    /**
     * backToListCommand and refreshCommand are only added to the detail canvas, so detailCanvas is
     * set whenever they arrive.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            display.setCurrent(previousScreen);
        } else if (c == detailsCommand) {
            openDetails();
        } else if (c == backToListCommand) {
            display.setCurrent(this);
            detailCanvas = null;
        } else if (c == refreshCommand) {
            detailCanvas.reload();
            return;
        }
    }

    public final void keyPressed(int keyCode) {
        keyCode = (keyCode < 0) ? getGameAction(keyCode) : keyCode;
        if (keyCode == KEY_NUM2 || keyCode == UP) {
            selectedIndex--;
            // Up stops at -1, the no-selection state, so pressing up on the first round clears the
            // selection.
            if (selectedIndex < 0) {
                selectedIndex = -1;
            }
            repaint();
            return;
        }
        // Fire or key 5 opens the details
        if (keyCode == FIRE || keyCode == KEY_NUM5) {
            openDetails();
        }
        if (keyCode == KEY_NUM8 || keyCode == DOWN) {
            selectedIndex++;
            // Down stops at the last round.
            if (selectedIndex > LeagueService.schedule.roundCount() - 1) {
                selectedIndex = LeagueService.schedule.roundCount() - 1;
            }
            repaint();
        }
    }

    /**
     * Returns the index of the first match in the round where the team plays home or away, or -1
     * if there is none.
     */
    private static int findMatchRow(MatchSchedule schedule, int teamId) {
        for (int i = 0; i < schedule.getCount(); i++) {
            if (schedule.getMatch(i).homeTeam.id == teamId || schedule.getMatch(i).awayTeam.id == teamId) {
                return i;
            }
        }
        return -1;
    }

    public final void paint(Graphics g) {
        Font font;
        int fHeight;
        // The font is chosen again on each paint from narrowLayout, matching the font the
        // constructor used for visibleRows.
        if (narrowLayout) {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        } else {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        g.setFont(font);

        int w = this.getWidth();
        int h = this.getHeight();

        fHeight = font.getHeight();
        String rowtext = "Kamper ";
        DateTime currentTime = DateTime.fromDate(new Date());

        // paint background
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);
        if (teamId == -1) {
            return;
        }
        int offset = 0;

        // When the selection is at or past the last visible row, the window shifts so the
        // selection sits in the bottom row. With 5 visible rows and selectedIndex 7, offset is 3
        // and rounds 3 to 7 are shown.
        if (selectedIndex > -1) {
            if (selectedIndex + 1 >= visibleRows) {
                offset = selectedIndex + 1 - visibleRows;
            }
        }
        int rows = 0;
        // Never draws more rows than there are rounds.
        if (visibleRows > LeagueService.schedule.roundCount()) {
            rows = LeagueService.schedule.roundCount();
        } else {
            rows = visibleRows;
        }
        for (int r = 0; r < rows; r++) {
            int row = r + offset;
            MatchSchedule schedule = LeagueService.schedule.getRound(row);
            g.setColor(0, 0, 0);
            int matchRow = findMatchRow(schedule, teamId);

            // A round without this team ends the painting, and later rows are not drawn.
            if (matchRow == -1) {
                return;
            }
            boolean home = schedule.getMatch(matchRow).homeTeam.id == teamId;
            String matchText;
            if (useSmallFont) {
                if (home) {
                    matchText = new StringBuffer()
                        .append("(H) ")
                        .append(schedule.getMatch(matchRow).awayTeam.path)
                        .toString();
                } else {
                    matchText = new StringBuffer()
                        .append("(B) ")
                        .append(schedule.getMatch(matchRow).homeTeam.path)
                        .toString();
                }
            } else {
                if (home) {
                    matchText = new StringBuffer()
                        .append("(H) ")
                        .append(schedule.getMatch(matchRow).awayTeam.name)
                        .toString();
                } else {
                    matchText = new StringBuffer()
                        .append("(B) ")
                        .append(schedule.getMatch(matchRow).homeTeam.name)
                        .toString();
                }
            }
            String result = new StringBuffer()
                    .append(schedule.getMatch(matchRow).homeScore)
                    .append("-")
                    .append(schedule.getMatch(matchRow).awayScore)
                    .toString();

            // Each row's text is bottom-anchored at fHeight * (r + 1), so row r fills the band
            // from y = fHeight * r to fHeight * (r + 1).
            g.drawString(matchText, 2, fHeight * (r + 1), Graphics.BOTTOM | Graphics.LEFT);
            // A match that has not started shows its formatted start time on the right; otherwise
            // the score is shown.
            if (schedule.getMatch(matchRow).startTime != null &&
                    schedule.getMatch(matchRow).startTime.isAfter(currentTime, true)) {
                rowtext = schedule.getMatch(matchRow).startTime.format(false);
                g.drawString(rowtext, w - 2, fHeight * (r + 1), Graphics.BOTTOM |
                        Graphics.RIGHT);
            } else {
                // The score turns red when the team lost: at home with fewer goals than the
                // visitor, or away while the home side has more.
                if (home && schedule.getMatch(matchRow).homeScore < schedule.getMatch(matchRow).awayScore
                        || !home && schedule.getMatch(matchRow).homeScore > schedule.getMatch(matchRow).awayScore) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(0, 0, 0);
                }
                boolean isCurrentDay = false;
                if (!LeagueService.getEnabled()) {
                    // If game-events are unavailable, display "?-?" instead of the score this day
                    if (schedule.getMatch(matchRow).startTime != null) {
                        isCurrentDay = schedule.getMatch(matchRow).startTime.isSameDay(DateTime.fromDate(new Date()));
                    }
                }

                if (isCurrentDay) {
                    g.setColor(128, 128, 128); // Gray
                    g.drawString("?-?", w - 2, fHeight * (r + 1), Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    g.drawString(result, w - 2, fHeight * (r + 1), Graphics.BOTTOM | Graphics.RIGHT);
                }

            }

            if (selectedIndex == row) {
                // The frame uses row - offset, which equals r, so it outlines the same band the
                // row's text was drawn in.
                g.drawRect(0, fHeight * (row - offset), w, fHeight);
            }
        }
    }
}
