/*
 * Draws the league table as one row per team, with points, played, won, drawn and lost columns,
 * and lets the user move a selection with the keypad. The constructor measures the font and team
 * names to set the row height, the number of visible rows, the name column width and the gaps
 * between columns. Every row takes its team id from LeagueService.tableRows, matched by index.
 * keyPressed and paint both change scrollOffset and selected, and opening a row or refreshing the
 * data starts new screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LeagueTableCanvas extends Canvas implements CommandListener {
    private TeamRegistry teams;
    
    private int scrollOffset = 0;
    public int selected = 0;
    /**
     * Static, so every instance shares it; the constructor overwrites it with the small monospace
     * font height.
     */
    public static int lineHeight = 15;
    private int visibleRows = 0;
    private int nameWidth = 0;
    private int columnGap = 5;
    private boolean shortNames = false;
    private MIDlet midlet;
    
    
    /**
     *   Commands
     */
    private Command openCommand;
    private Command backCommand;
    private Command detailsCommand;
    public Displayable previous;
    
    public Display display;

    /**
     * A simple canvas.
     */        
    public LeagueTableCanvas() {
        openCommand = new Command(Strings.ShowRounds, Command.OK, 2);
        backCommand = new Command(Strings.Back, Command.BACK, 2);
        detailsCommand = new Command(Strings.UpdateData, Command.OK, 1);
    }
            
    public LeagueTableCanvas(Display display, TeamRegistry teams, MIDlet midlet) {
        this();
        this.setTitle(Strings.Table);
        this.setFullScreenMode(false);
        
        this.midlet = midlet;
        this.teams = teams;
        // With no registry given, the built-in team list is used and registered as the service's
        // team list.
        if (this.teams == null) {
            this.teams = new TeamRegistry();
            LeagueService.setTeams(this.teams);
        }
        
        Font currentFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = currentFont.getHeight();
        
        // Integer division: a 200-pixel-high canvas with 15-pixel rows gives 13 visible rows.
        visibleRows = this.getHeight() / lineHeight;
        
        // First takes the widest full name (path) as the name column width.
        for (int i = 0; i < this.teams.size(); i++) {
            int width = currentFont.stringWidth(this.teams.getTeam(i).path);
            if (width > nameWidth) {
                nameWidth = width;
            }
        }
        
        int maxShortNameWidth = 0;
        for (int i = 0; i < this.teams.size(); i++) {
            int width = currentFont.stringWidth(this.teams.getTeam(i).name);
            if (width > maxShortNameWidth) {
                maxShortNameWidth = width;
            }
        }
        int shortNameRowWidth = maxShortNameWidth;
        // If the widest short name plus a sample row of numbers fits the width, short names are
        // drawn and the name column shrinks to their width.
        shortNameRowWidth += currentFont.stringWidth("26 12 9 3 55");
        if (shortNameRowWidth < this.getWidth()) {
            this.shortNames = true;
            nameWidth = maxShortNameWidth;
        }
        
        // Shares the space left after the name column and five two-digit columns across five gaps.
        // For example, width 176, nameWidth 60 and "55" 12 pixels wide give (176 - 60 - 60) / 5 =
        // 11.
        this.columnGap = (this.getWidth() - nameWidth - currentFont.stringWidth("55")*5) / 5;
        
        this.display = display;
        
        // Read before this canvas is shown, so the back command returns to the screen that was
        // there before.
        this.previous = display.getCurrent();
        this.display.setCurrent(this);
        
        addCommand(openCommand);
        addCommand(detailsCommand);
        addCommand(backCommand);
        this.setCommandListener(this);
    }
        
    /**
     * Override keyPressed() to handle the keypad and/or d-pad
     * input. 
     */    
    public final void keyPressed(int keyCode) {
        // key code is negative.
        if (keyCode < 0) {
            // Negative codes are turned into game actions; positive codes pass through unchanged,
            // so the number keys match the KEY_NUM cases.
            keyCode = this.getGameAction(keyCode);
        }
        
        switch (keyCode)
        {
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                // Moving down stops at the last team and scrolls one row once the selection is
                // half a screen below the top. With 13 visible rows, selecting row 6 while the
                // offset is 0 moves the offset to 1.
                selected++;
                if (selected >= teams.size()) {
                    selected = teams.size() - 1;
                }
                else {
                    if (selected - scrollOffset >= visibleRows/2) {
                        scrollOffset++;
                    }
                }
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // Moving up stops at 0 and resets scrolling there; otherwise it scrolls back one
                // row once the selection is within half a screen of the top.
                selected--;
                if (selected < 0) {
                    selected = 0;
                    scrollOffset = 0;
                }
                
                if (selected - scrollOffset <= visibleRows/2) {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                }
                break;
            case Canvas.FIRE:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM5:
            case Canvas.RIGHT:
                // Opening from the keypad happens only while the registry's currentRound is 1.
                if (teams.currentRound == 1) {
                    openSelected();
                }
                break;
        }
        
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        
        repaint();
    }

    private void openSelected() {
        try {
            // The selected index is looked up in LeagueService.tableRows, not in the registry; any
            // exception, such as an index out of range, is only logged.
            int id = ((ListItem) LeagueService.tableRows.elementAt(selected)).id;
            MatchListCanvas listCanvas = new MatchListCanvas(display, id);
        }
        catch (Exception e) {
            LeagueService.logError(e.getMessage());
        }
    }

    /**
     *   Draws the canvas
     */
    public final void paint(Graphics g) {
        int bottom = this.getHeight();
        Font currentFont = null;
        
        currentFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        g.setColor(0xd3e2fa);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        int y = 0;
        
        // With no table rows, a message is drawn in place of the table and nothing else is
        // painted.
        if (LeagueService.tableRows.size() == 0) {
            g.setColor(0x000000);
            g.drawString(Strings.TableDataNotAvailable, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        
        // Pulls the offset back so the last screen is full. For example, with 14 teams, 13 visible
        // rows and offset 3, 14 - 3 = 11 is less than 13, so the offset becomes 1.
        if (teams.size() - scrollOffset < visibleRows) {
            scrollOffset = teams.size() - visibleRows;
        }
        
         // When there are fewer teams than visible rows, the line above gives a negative offset,
         // and this puts it back to 0.
         if (scrollOffset < 0) {
            scrollOffset = 0;
        }
            
        int gap = currentFont.stringWidth("75");
        
        
        for (int i = scrollOffset; i < teams.size(); i++) {
            // Row colours in order of priority: the selection, then the first place, then the last
            // two places, then third from last.
            if (i == selected) {
                g.setColor(0xF2F2F2);
            }
            else if (i == 0) {
                g.setColor(0xEFFAB6);
            }
            else if (i == teams.size()-1 || i == teams.size()-2) {
                g.setColor(0xf5baba);
            }
            else if (i == teams.size()-3) {
                g.setColor(0x89c5f5);
            }
            else {
                g.setColor(0xd3e2fa);
            }
            
            g.fillRect(0, y, this.getWidth(), lineHeight);
            
            g.setGrayScale(0);

            
            // Row i takes its id from tableRows at the same index, so tableRows needs an entry for
            // every team index that is drawn.
            int leagueId = ((ListItem)LeagueService.tableRows.elementAt(i)).id;
            
            // Looks up the team by id first, then falls back to the team at the same position in
            // the registry.
            League league = teams.findTeam(leagueId);
            if (league == null) {
                league = teams.getTeam(i);
            }
             
            if (league != null) {
                // A team with no stats gets an empty TeamStats, so its row shows zeros.
                if (league.detail == null) {
                    league.detail = new TeamStats();
                }

                if (league.detail != null) {

                    g.setFont(currentFont);

                    if (shortNames) {
                        g.drawString(league.name, 0, y, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        g.drawString(league.path, 0, y, Graphics.TOP | Graphics.LEFT);
                    }

                    // Numbers are right-aligned at x. The first column ends at gap + nameWidth +
                    // columnGap, and each later column ends gap + columnGap further right.
                    int x = 0 + gap;

                    x += nameWidth + columnGap;
                    g.drawString(league.detail.points + "", x, y, Graphics.TOP | Graphics.RIGHT);
                    x += gap + columnGap;
                    g.drawString(league.detail.played + "", x, y, Graphics.TOP | Graphics.RIGHT);
                    x += gap + columnGap;
                    g.drawString(league.detail.won + "", x, y, Graphics.TOP | Graphics.RIGHT);
                    x += gap + columnGap;
                    g.drawString(league.detail.drawn + "", x, y, Graphics.TOP | Graphics.RIGHT);
                    x += gap + columnGap;
                    g.drawString(league.detail.lost + "", x, y, Graphics.TOP | Graphics.RIGHT);
                }
            }
            
            y += lineHeight;
        }
        
        // Fills any space below the last row in the same colour as the selection highlight.
        if (y < bottom) {
            g.setColor(0xF2F2F2);
            g.fillRect(0, y, this.getWidth(), bottom - y);
        }
    }
    
    public final void commandAction(Command c, Displayable d) {
        handleCommand(c);
    }
    
    private void handleCommand(Command c) { 
        if (c == this.backCommand) {
            this.display.setCurrent(this.previous);
            return;
        }
        
        if (c == this.openCommand) {
            openSelected();
            return;
        }
        
        if (c == detailsCommand) {
            showDetails();
            return;
        }
    }
    
    private void showDetails() {
       // Fetches fresh table data for the current league's season and league ids through a
       // DownloadScreen.
       DownloadScreen downloadScreen = new DownloadScreen(display, midlet, this, LeagueService.buildCurrentTableUrl(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId), true);
       return;
    }    
}
