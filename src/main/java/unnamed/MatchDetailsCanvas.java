/*
 * Displays the event list of one match and builds a text summary of it. The constructor picks a
 * font, loads the card and goal images, and calls loadEvents, which starts a Downloader on its own
 * thread with this canvas as its LoadCallback. onLoaded parses the downloaded text with
 * LiveMatchParser into events, clears loading and repaints. paint reads the shared fields loading,
 * statusText, events and scrollOffset: while loading is set it shows only the status line,
 * otherwise one 20-pixel row per event from scrollOffset down. keyPressed moves scrollOffset, and
 * buildSummary combines the schedule's MatchEntry with the loaded events.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchDetailsCanvas
        extends Canvas
        implements LoadCallback {
    /**
     * Filled only by onLoaded and null until the first download has been parsed; paint and
     * keyPressed test for null.
     */
    public GoalEvent[] events;
    private String homeTeam;
    private String awayTeam;
    private String statusText;
    /**
     * Set by each loadEvents call and cleared only in onLoaded; while set, paint draws statusText
     * instead of the event rows.
     */
    private boolean loading;
    private Image redCardImage;
    private Image yellowCardImage;
    private Image icon;
    private ItemSelectListener listener;
    /**
     * Id given to LeagueService.buildMatchDataUrl on each load and to schedule.findMatch in
     * buildSummary.
     */
    public int matchIndex;
    private Font font;
    /**
     * Index of the event drawn in the first row; keyPressed keeps it between 0 and events.length -
     * 1.
     */
    private int scrollOffset = 0;
    /**
     * Width of the minute column: the minute label is right-aligned at x = 2 + timeWidth, and the
     * image and text columns are placed after it.
     */
    public int timeWidth;

    /**
     * Starts a new download for the same match; loading goes back to true, so paint shows the
     * status line until onLoaded replaces events.
     */
    public final void reload() {
        loadEvents(matchIndex);
    }

    public MatchDetailsCanvas() {
    }

    /**
     * The listener may be null, because onLoaded checks it before calling it.
     */
    public MatchDetailsCanvas(int match, String home, String away, ItemSelectListener l) {
        this.matchIndex = match;
        this.homeTeam = home;
        this.awayTeam = away;
        listener = l;
        font = Font.getDefaultFont();
        // Keeps the default font only if it is at most 12 pixels tall and at least 8 of its lines
        // fit on the screen; otherwise it switches to the small proportional font. For example, a
        // 12-pixel default font on a 90-pixel screen gives 7 lines, so the small font is used.
        if (font.getHeight() <= 12 && getHeight() / font.getHeight() >= 8) {
        } else {
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        // Measured with the chosen font, so this must come after the font choice above.
        timeWidth = font.stringWidth("45'");
        // A failed image load is only logged. Any image left null is skipped by paint, which draws
        // an image only when it is non-null.
        try {
            redCardImage = Image.createImage("/images/rcard.png");
            yellowCardImage = Image.createImage("/images/ycard.png");
            icon = Image.createImage("/images/Icon.png");

        } catch (Exception e) {
            LeagueService.logError("Error loading images - MatchDetailsCanvas");
        }
        // The first download starts last, once the font and images are set.
        loadEvents(match);
    }

    private void loadEvents(int match) {
        loading = true;
        // When LeagueService reports itself disabled, no download starts and loading stays true,
        // so paint keeps showing the not-subscribing text.
        if (!LeagueService.getEnabled()) {
            statusText = Strings.NotSubscribing;
            return;
        }
        String adr = LeagueService.buildMatchDataUrl(match);
        statusText = Strings.FetchingData;
        // The download runs on its own thread so this call returns at once; results come back
        // through the LoadCallback methods of this class.
        Downloader downloader = new Downloader(this, adr);
        Thread td = new Thread(downloader);
        td.start();
    }

    /**
     * Replaces events with the parsed goal array and clears loading before repainting, so the next
     * paint draws rows instead of the status. The listener is told after the repaint request;
     * MatchListCanvas passes null, and then no listener is told.
     */
    public final void onLoaded(Downloader source) {
        statusText = Strings.DataRetrieved;
        LiveMatchParser leagueParser = new LiveMatchParser(source.text);
        events = leagueParser.goalArray;
        loading = false;
        repaint();
        if (listener != null) {
            listener.onItemSelected(this);
        }
    }

    /**
     * Keeps loading set, so the repaint shows the message in place of the events.
     */
    public final void onError(String message) {
        statusText = new StringBuffer()
                .append("Error: ")
                .append(message)
                .toString();
        repaint();
    }

    /**
     * Only updates the status text, which is visible only while loading is still set.
     */
    public final void onStart() {
        statusText = Strings.Connecting;
        repaint();
    }

    public final void onFinish() {
        statusText = Strings.Received;
        repaint();
    }

    /**
     * Negative key codes are device-specific and are mapped to game actions. Non-negative codes
     * are compared as they are, so both the 2 and 8 number keys and the Up and Down actions
     * scroll.
     */
    public final void keyPressed(int keyCode) {
        int keyAction = keyCode;
        if (keyCode < 0) {
            keyAction = this.getGameAction(keyCode);
        }

        // Scrolling up stops at offset 0.
        if (keyAction == Canvas.KEY_NUM2 || keyAction == Canvas.UP) {
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            repaint();
        } else if (keyAction == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN) {
            // Scrolling down stops at the last event so that it can still fill the top row; with 5
            // events the offset tops out at 4. With no events, or before any load, the offset goes
            // back to 0.
            scrollOffset++;

            if (events != null) {
                if (scrollOffset > events.length - 1) {
                    scrollOffset = events.length - 1;
                }
                if (events.length == 0) {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset = 0;
            }

            repaint();
        }
    }

    public final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        int lineHeight = font.getHeight();

        int center = width / 2;
        g.setColor(0, 0, 0);
        // The title bar is lineHeight + 2 tall. The body fill below starts at lineHeight and
        // paints over the bar's last two rows.
        g.fillRect(0, 0, width, lineHeight + 2);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // Team names are anchored at the bottom centre of the bar, so the text ends at y =
        // lineHeight.
        g.drawString(new StringBuffer()
                .append(homeTeam)
                .append(" - ")
                .append(awayTeam)
                .toString(), center, lineHeight, Graphics.BOTTOM | Graphics.HCENTER);

        // top places the small arrows around the middle of the bar; bottom is the y of the first
        // event row, just below the bar.
        int top = lineHeight / 2 - 1;
        int bottom = lineHeight + 2;
        // The up arrow is drawn in white at the right edge when there are events above the first
        // row. It is made of a 5-pixel line with a 3-pixel line and a 1-pixel line above it.
        if (scrollOffset > 0) {
            g.drawLine(width - 6, top + 2, width - 2, top + 2);
            g.drawLine(width - 5, top + 1, width - 3, top + 1);
            g.drawLine(width - 4, top, width - 4, top);
        }
        if (events != null) {
            // The down arrow, just left of the up arrow, appears when the remaining rows need more
            // height than the body has. Example: 10 events, offset 2, a screen 160 tall and bottom
            // 14 give 8 * 20 = 160 > 146, so it is drawn.
            if ((events.length - scrollOffset) * 20 > height - bottom) {
                g.drawLine(width - 12, top, width - 8, top);
                g.drawLine(width - 11, top + 1, width - 9, top + 1);
                g.drawLine(width - 10, top + 2, width - 10, top + 2);
            }
        }

        g.setColor(255, 255, 255);
        g.fillRect(0, lineHeight, this.getWidth(), this.getHeight());

        g.setColor(0, 0, 0);
        // While loading, only statusText is drawn and the rows are skipped; this also covers the
        // error and not-subscribing messages.
        if (loading) {
            g.drawString(statusText, 2, bottom, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // Nothing is drawn when the parsed goal array is null.
        if (events == null) {
            return;
        }
        // Kinds not handled by the switch show the minute with no text.
        String text = "";
        // Each event gets a 20-pixel row: row i is drawn at y = bottom + 20 * (i - scrollOffset).
        // Rows that fall below the screen are left to the graphics clip.
        for (int i = scrollOffset; i < events.length; i++) {
            boolean alignLeft = false;
            int currentRow = bottom + (20 * (i - scrollOffset));
            // The minute is right-aligned at 2 + timeWidth, so one-digit and two-digit minutes
            // line up on their right edge.
            g.drawString(new StringBuffer()
                    .append(events[i].minute)
                    .append("'")
                    .toString(), 2 + timeWidth, currentRow, Graphics.RIGHT | Graphics.TOP);
            Image cardImage;

            // Home events take their text from scorer and away events from team; away events are
            // flagged to put the icon at the right edge.
            switch (events[i].kind) {
                case 1: // home goal
                    cardImage = icon;
                    text = events[i].scorer;
                    break;
                case 2: // away goal
                    cardImage = icon;
                    text = events[i].team;
                    alignLeft = true;
                    break;
                case 14: // match started
                    cardImage = null;
                    text = new StringBuffer()
                            .append("Started @ ")
                            .append(events[i].scorer)
                            .append(':')
                            .append(events[i].team)
                            .toString();
                    break;
                case 5: // home yellow card
                    cardImage = yellowCardImage;
                    text = events[i].scorer;
                    break;
                case 6: // away yellow card
                    cardImage = yellowCardImage;
                    text = events[i].team;
                    alignLeft = true;
                    break;
                case 3: // home red card
                    cardImage = redCardImage;
                    text = events[i].scorer;
                    break;
                case 4: // away red card
                    cardImage = redCardImage;
                    text = events[i].team;
                    alignLeft = true;
                    break;
                case 7:
                    cardImage = null;
                    text = events[i].scorer;
                    break;
                default:
                    cardImage = null;
                    text = "";
                    break;
            }

            // Home-side images sit 7 pixels right of the minute column. The text column starts 16
            // pixels after that, which leaves room for the image.
            if (cardImage != null && !alignLeft) {
                int cardX = 2 + timeWidth + 7;
                g.drawImage(cardImage, cardX, currentRow + 1, Graphics.LEFT | Graphics.TOP);
            }

            // Home goal: the home count is drawn in red and the rest in black. A 2-1 goal shows
            // "2", then "-1 Name", with smallX marking where the red part ends.
            if (events[i].kind == 1) {
                String score = String.valueOf(events[i].homeCount);

                int bigX = 2 + timeWidth + 7 + 16;
                int smallX = bigX + font.stringWidth(score);

                g.setColor(255, 0, 0); // red
                g.drawString(score, bigX, currentRow, Graphics.LEFT | Graphics.TOP);

                g.setColor(0, 0, 0); // black
                g.drawString(new StringBuffer()
                        .append("-")
                        .append(String.valueOf(events[i].awayCount))
                        .append(" ")
                        .append(text)
                        .toString(), smallX, currentRow, Graphics.LEFT | Graphics.TOP);
            } else if (events[i].kind == 2) {
                // Away goal: "2-" is drawn in black and the away count in red. The text then
                // starts after the width of the whole "2-1 " string, so its spacing matches the
                // home case.
                String homeScoreColon = new StringBuffer()
                        .append(String.valueOf(events[i].homeCount))
                        .append("-")
                        .toString();
                int startX = 2 + timeWidth + 7 + 16;
                g.drawString(homeScoreColon, startX, currentRow, Graphics.LEFT | Graphics.TOP);
                String awayScore = String.valueOf(events[i].awayCount);
                g.setColor(255, 0, 0);
                int smallX = startX + font.stringWidth(homeScoreColon);
                g.drawString(awayScore, smallX, currentRow, Graphics.LEFT | Graphics.TOP);
                // The colour goes back to black after the red count, so the next row and the
                // separator start in black.
                g.setColor(0, 0, 0);

                String touchyWord = new StringBuffer()
                    .append(homeScoreColon)
                    .append(awayScore)
                    .append(" ")
                    .toString();
                int bigX = startX + font.stringWidth(touchyWord);
                g.drawString(text, bigX, currentRow, Graphics.LEFT | Graphics.TOP);
            } else {
                // Other kinds draw only their text, in the same column as the goal scores.
                int bigX = 2 + timeWidth + 7 + 16;
                g.drawString(text, bigX, currentRow, Graphics.LEFT | Graphics.TOP);
            }

            if (cardImage != null) {
                // Away-side images are drawn last, right-aligned 7 pixels from the right edge,
                // mirroring the home image column.
                if (alignLeft) {
                    // Right-align cards
                    int imageMargin = 7;
                    int tx = this.getWidth() - imageMargin;
                    int ty = currentRow + 1;
                    g.drawImage(cardImage, tx, ty, Graphics.TOP | Graphics.RIGHT);
                }
            }
            // The separator sits two pixels above the start of the next row.
            g.drawLine(0, currentRow + 20 - 2, this.getWidth(), currentRow + 20 - 2);
        }
    }

    /**
     * Builds a multi-line text: the match header, one line per goal in event order, grouped card
     * lines, and a closing line. Returns an empty string when the schedule has no match for
     * matchIndex. Otherwise it reads events.length, so events must already be loaded.
     */
    public final String buildSummary() {
        MatchEntry match = LeagueService.schedule.findMatch(matchIndex);
        if (match == null) {
            return "";
        }
        // The header uses the names and score from the schedule entry, giving for example "A-B
        // 2-1" followed by a newline.
        String header = new StringBuffer()
                .append(match.homeTeam.name)
                .append("-")
                .append(match.awayTeam.name)
                .toString();
        header = new StringBuffer()
                .append(header)
                .append("  ")
                .append(String.valueOf(match.homeScore))
                .append("-")
                .append(String.valueOf(match.awayScore))
                .toString();
        String result = new StringBuffer()
                .append(header)
                .append("\n").toString();
        String homeYellowCards = "";
        String homeRedCards = "";
        String awayYellowCards = "";
        String awayRedCards = "";

        // Goals are written out as they come. Cards are only gathered in the loop and appended
        // after it.
        for (int i = 0; i < events.length; i++) {
            switch (events[i].kind) {
                // Away goals use the team field and home goals the scorer field, as in paint; each
                // line reads like "1-1 Name (67')".
                case 2:
                    result = new StringBuffer()
                            .append(result)
                            .append(String.valueOf(events[i].homeCount))
                            .append("-")
                            .append(String.valueOf(events[i].awayCount))
                            .append(" ")
                            .append(events[i].team)
                            .toString();
                    result = new StringBuffer()
                            .append(result)
                            .append(" (")
                            .append(events[i].minute)
                            .append("')").append("\n")
                            .toString();
                    break;
                case 1:
                    result = new StringBuffer()
                            .append(result)
                            .append(String.valueOf(events[i].homeCount))
                            .append("-")
                            .append(String.valueOf(events[i].awayCount))
                            .append(" ")
                            .append(events[i].scorer)
                            .toString();
                    result = new StringBuffer()
                            .append(result)
                            .append(" (")
                            .append(events[i].minute)
                            .append("')")
                            .append("\n")
                            .toString();
                    break;
                case 4:
                    // Card names for each side and colour are joined with ", ", and an empty
                    // string means none has been seen yet. Two home yellow cards for A and B
                    // therefore give "A, B".
                    if (awayRedCards.equals("")) {
                        awayRedCards = events[i].team;
                    } else {
                        awayRedCards = new StringBuffer()
                                .append(awayRedCards)
                                .append(", ")
                                .append(events[i].team)
                                .toString();
                    }
                    break;
                case 3:
                    if (homeRedCards.equals("")) {
                        homeRedCards = events[i].scorer;
                    } else {
                        homeRedCards = new StringBuffer()
                                .append(homeRedCards)
                                .append(", ")
                                .append(events[i].scorer)
                                .toString();
                    }
                    break;
                case 6:
                    if (awayYellowCards.equals("")) {
                        awayYellowCards = events[i].team;
                    } else {
                        awayYellowCards = new StringBuffer()
                                .append(awayYellowCards)
                                .append(", ")
                                .append(events[i].team)
                                .toString();
                    }
                    break;
                case 5:
                    if (homeYellowCards.equals("")) {
                        homeYellowCards = events[i].scorer;
                    } else {
                        homeYellowCards = new StringBuffer()
                                .append(homeYellowCards)
                                .append(", ")
                                .append(events[i].scorer)
                                .toString();
                    }
                    break;
            }
        }

        // A card line is added only when its list is non-empty, in the order home yellow, home
        // red, away yellow, away red.
        if (!homeYellowCards.equals("")) {
            result = new StringBuffer()
                    .append(result)
                    .append(Strings.YellowCard)
                    .append(" ")
                    .append(Strings.HomeMarker)
                    .append(": ")
                    .append(homeYellowCards)
                    .append("\n").toString();
        }
        if (!homeRedCards.equals("")) {
            result = new StringBuffer()
                    .append(result)
                    .append(Strings.RedCard)
                    .append(" ")
                    .append(Strings.HomeMarker)
                    .append(": ")
                    .append(homeRedCards)
                    .append("\n").toString();
        }
        if (!awayYellowCards.equals("")) {
            result = new StringBuffer()
                    .append(result)
                    .append(Strings.YellowCard)
                    .append(" ")
                    .append(Strings.AwayMarker)
                    .append(": ")
                    .append(awayYellowCards)
                    .append("\n").toString();
        }
        if (!awayRedCards.equals("")) {
            result = new StringBuffer()
                    .append(result)
                    .append(Strings.RedCard)
                    .append(" ")
                    .append(Strings.AwayMarker)
                    .append(": ")
                    .append(awayRedCards)
                    .append("\n").toString();
        }
        // Ends with a closing line, after a blank line, holding the send prompt, the sport type
        // and the alert suffix.
        result = new StringBuffer()
                .append(result)
                .append("\n ")
                .append(Strings.Send)
                .append(" ")
                .append(LeagueService.sportType)
                .append(" ")
                .append(Strings.LiveScoreAlertSuffix)
                .toString();
        return result;
    }
}
