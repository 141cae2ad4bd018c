/*
 * Lets the user pick which leagues to follow and which one is current, downloading the list of
 * available leagues when needed. The canvas itself only paints a status line and an optional
 * progress bar. The real choices happen on a List of saved leagues and on a Form with a
 * multi-select ChoiceGroup, and both report back to commandAction here. Saved leagues live in
 * Settings.getInstance().leagues, and List positions are taken to match that store's order.
 * Picking a different league sets LeagueService.currentLeague and then either hands cached data to
 * an UpdateTask, which reports through the AppCallbacks methods, or starts a full download through
 * DownloadScreen.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class LeagueScreen extends Canvas implements CommandListener, LoadCallback, AppCallbacks {
   private Command backCommand;
   private Command leaguesCommand;
   private Command sendCommand;
   private Command deleteCommand;
   private Display display;
   private Displayable previousScreen;
   private Form resultForm;
   private List parentList;
   private MIDlet midlet;
   /**
    * Thread downloading the league list; Back interrupts it and clears the reference.
    */
   private Thread worker;
   /**
    * Text painted at the top left of the canvas; the load callbacks and the error handlers replace
    * it.
    */
   private String statusText;
   private List leagueList;
   /**
    * Multi-select of the available leagues. Its item order matches LeagueService.availableLeagues,
    * and commandAction relies on that when it reads the flags.
    */
   private ChoiceGroup leagueChoice;
   private int progressPercent;
   /**
    * A value of 1 makes paint draw the progress bar under the status line; it is set when an
    * UpdateTask starts.
    */
   private int progressMode;
   /**
    * Created just before UpdateTask starts; OnProgress, OnFinished and OnLAError all dereference
    * it.
    */
   private ProgressForm progressScreen;
   /**
    * When true, a downloaded league list is saved in full without showing the selection form.
    */
   private boolean autoJoin;

   /**
    * With saved leagues the List opens at once; with none, the canvas is shown and the available
    * leagues are downloaded.
    */
   public LeagueScreen(Display display, Displayable previousScreen, MIDlet midlet, List parentList, boolean autoJoin) {
      this.backCommand = new Command(Strings.Back, Command.BACK, 1);
      this.leaguesCommand = new Command(Strings.AvailableLeagues + " ...", Command.ITEM, 3);
      this.sendCommand = new Command(Strings.Choose, Command.OK, 2);
      this.deleteCommand = new Command(Strings.RemoveLeague, Command.ITEM, 4);
      this.progressMode = 0;
      this.progressPercent = 0;
      this.autoJoin = false;
      this.statusText = Strings.DownloadingLeagues;
      this.parentList = parentList;
      this.autoJoin = autoJoin;
      this.addCommand(this.backCommand);
      this.addCommand(this.leaguesCommand);
      this.setCommandListener(this);
      this.display = display;
      this.previousScreen = previousScreen;
      this.midlet = midlet;
      Settings dataSource;
      if((dataSource = Settings.getInstance()).leagues.size() > 0) {
         this.showLeagueList();
      } else {
         this.display.setCurrent(this);
         this.startLoading();
      }
   }

   /**
    * Shows this canvas so the status text is visible, then downloads the league list on a new
    * thread, passing this screen as the load callback.
    */
   private void startLoading() {
      this.display.setCurrent(this);
      Downloader downloader = new Downloader(this, LeagueService.buildLeagueListUrl());
      this.worker = new Thread(downloader);
      this.worker.start();
   }

   /**
    * The selected index addresses both the List and Settings.leagues, which works because
    * showLeagueList appends entries in store order.
    */
   private void deleteSelected() {
      int selectedIndex;
      if((selectedIndex = this.leagueList.getSelectedIndex()) == -1) {
         return;
      }

      Settings dataSource;
      // The store removes by league id, so the id is read before the entry goes away.
      int removedId = (dataSource = Settings.getInstance()).leagues.get(selectedIndex).leagueId;
      dataSource.leagues.remove(dataSource.leagues.get(selectedIndex).leagueId);
      // Deleting the current league leaves no league to go back to, so Back is removed and the
      // current id is set to -1, no longer matching the removed entry.
      if(removedId == LeagueService.currentLeague.leagueId) {
         this.leagueList.removeCommand(this.backCommand);
         LeagueService.currentLeague.leagueId = -1;
      }

      // The List row is deleted after the store entry, so both stay in the same order.
      this.leagueList.delete(selectedIndex);
   }

   /**
    * Dispatches commands from this canvas, the league List and the selection Form. On the List,
    * any command not matched earlier, including the implicit select, counts as choosing a league.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand) {
         // Interrupting only signals the download thread; clearing the reference lets a later
         // Leagues command start a fresh one.
         if(this.worker != null && this.worker.isAlive()) {
            this.worker.interrupt();
         }

         this.worker = null;
         this.display.setCurrent(this.previousScreen);
      } else {
         if(command == this.leaguesCommand) {
            this.startLoading();
            return;
         }

         if(command == this.deleteCommand) {
            this.deleteSelected();
            return;
         }

         LeagueEntry league;
         LeagueEntry entry;
         // Choosing the league that is already current just returns to the previous screen.
         if(displayable == this.leagueList) {
            int selectedIndex;
            if((selectedIndex = this.leagueList.getSelectedIndex()) == -1) {
               return;
            }

            Settings dataSource;
            int selectedId;
            if((selectedId = (dataSource = Settings.getInstance()).leagues.get(selectedIndex).leagueId) != LeagueService.currentLeague.leagueId) {
               // A copy is built so that LeagueService holds its own LeagueEntry rather than the
               // stored object.
               entry = dataSource.leagues.get(selectedIndex);
               league = new LeagueEntry();
               league.leagueId = entry.leagueId;
               league.seasonId = entry.seasonId;
               league.year = entry.year;
               league.startMonth = entry.startMonth;
               league.leagueName = entry.leagueName;
               LeagueService.setCurrentLeague(league);
               // The UpdateTask path needs both the table and the results in the cache; if either
               // is empty, a full download starts instead.
               if(!dataSource.getTableData(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId).equals("") && !dataSource.getResultsData(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId).equals("")) {
                  this.progressMode = 1;
                  this.display.setCurrent(this);
                  this.repaint();
                  // The canvas commands are removed so none can fire while the update runs; this
                  // screen is passed to the task as its AppCallbacks.
                  this.removeCommand(this.backCommand);
                  this.removeCommand(this.sendCommand);
                  this.removeCommand(this.leaguesCommand);
                  this.removeCommand(this.deleteCommand);
                  this.progressScreen = new ProgressForm("", false);
                  this.display.setCurrent(this.progressScreen);
                  // The UpdateTask is constructed only for its effect, and no reference to it is
                  // kept.
                  new UpdateTask(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId, LeagueService.currentLeague.leagueName, this);
               } else {
                  this.showMatchDetail(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId);
                  this.parentList.setTitle(LeagueService.currentLeague.leagueName);
               }
            } else {
               this.display.setCurrent(this.previousScreen);
            }
         } else if(command == this.sendCommand && displayable == this.resultForm) {
            boolean[] selectedFlags = new boolean[this.leagueChoice.size()];
            this.leagueChoice.getSelectedFlags(selectedFlags);

            for(int i = 0; i < LeagueService.availableLeagues.size(); ++i) {
               boolean saved = isLeagueSaved((entry = (LeagueEntry)LeagueService.availableLeagues.elementAt(i)).leagueId);
               boolean selected = selectedFlags[i];
               // Only differences are written: a checked league that is not saved is added, and an
               // unchecked saved league is removed. Example: with A saved and only B checked, A is
               // removed and B is added.
               if(selected != saved) {
                  if(saved) {
                     removeLeague(entry.leagueId);
                  } else {
                     Settings dataSource;
                     (dataSource = Settings.getInstance()).leagues.add(entry.leagueId, entry.seasonId, entry.year, entry.startMonth, entry.leagueName);
                  }
               }
            }

            // The List is rebuilt so it reflects the updated store.
            this.showLeagueList();
         }

      }
   }

   /**
    * Builds a new List on each call, in Settings.leagues order, and makes it current.
    */
   private void showLeagueList() {
      this.leagueList = new List(Strings.ChooseLeague, List.IMPLICIT);
      this.leagueList.setCommandListener(this);
      this.leagueList.addCommand(this.sendCommand);
      this.leagueList.addCommand(this.leaguesCommand);
      this.leagueList.addCommand(this.deleteCommand);
      Settings dataSource = Settings.getInstance();
      // Back is offered only when a current league exists and Settings reports cached data for it.
      if(LeagueService.currentLeague != null && dataSource.hasCached(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId)) {
         this.leagueList.addCommand(this.backCommand);
      }

      for(int i = 0; i < dataSource.leagues.size(); ++i) {
         this.leagueList.append(dataSource.leagues.get(i).leagueName, null);
         // The current league, if it is saved, is preselected.
         if(LeagueService.currentLeague != null && LeagueService.currentLeague.leagueId == dataSource.leagues.get(i).leagueId) {
            this.leagueList.setSelectedIndex(i, true);
         }
      }

      this.display.setCurrent(this.leagueList);
   }

   private static void removeLeague(int leagueId) {
      Settings.getInstance().leagues.remove(leagueId);
   }

   /**
    * find returns null when no stored league has the id.
    */
   private static boolean isLeagueSaved(int leagueId) {
      Settings dataSource;
      if((dataSource = Settings.getInstance()).leagues.find(leagueId) != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * A -1 in either length field takes the league-list path. The parser is constructed only for
    * its effect, and LeagueService.availableLeagues is read right after it.
    */
   public final void onLoaded(Downloader downloader) {
      if(downloader.contentLength == -1 || downloader.maxLength == -1) {
         new LiveMatchParser(downloader.text);
         if(LeagueService.availableLeagues.size() > 0) {
            // autoJoin saves every available league that is not already stored, then skips the
            // Form.
            if(this.autoJoin) {
               for(int i = 0; i < LeagueService.availableLeagues.size(); ++i) {
                  LeagueEntry entry;
                  boolean saved = isLeagueSaved((entry = (LeagueEntry)LeagueService.availableLeagues.elementAt(i)).leagueId);
                  if(!saved) {
                     Settings dataSource;
                     (dataSource = Settings.getInstance()).leagues.add(entry.leagueId, entry.seasonId, entry.year, entry.startMonth, entry.leagueName);
                  }
               }

               this.showLeagueList();
               return;
            }

            this.leagueChoice = new ChoiceGroup(Strings.AvailableLeagues, ChoiceGroup.MULTIPLE);
            Enumeration leagues = LeagueService.availableLeagues.elements();
            int count = 0;
            int index = -1;
            // Each checkbox starts checked when its league is already saved, so submitting without
            // changes writes nothing.
            boolean[] selectedFlags = new boolean[LeagueService.availableLeagues.size()];

            while(leagues.hasMoreElements()) {
               ++index;
               LeagueEntry entry = (LeagueEntry)leagues.nextElement();
               this.leagueChoice.append(entry.leagueName, null);
               selectedFlags[index] = Settings.getInstance().leagues.find(entry.leagueId) != null;
            }

            this.leagueChoice.setSelectedFlags(selectedFlags);
            this.resultForm = new Form(Strings.ActivateLeague);
            this.resultForm.addCommand(this.sendCommand);
            this.resultForm.setCommandListener(this);
            this.resultForm.append(this.leagueChoice);
            this.display.setCurrent(this.resultForm);
         } else {
            // With an empty list the user stays on this canvas, and the message shows in its
            // status line.
            this.statusText = "Error occured. No leagues found!";
            this.repaint();
         }
      } else {
         // Any other response is parsed the same way, but the screen goes straight back to the
         // previous one.
         this.statusText = Strings.DataRetrieved;
         new LiveMatchParser(downloader.text);
         this.display.setCurrent(this.previousScreen);
      }
   }

   /**
    * Starts a full download of a league's data by constructing a DownloadScreen, and titles the
    * parent list after the current league.
    */
   private void showMatchDetail(int seasonId, int leagueId) {
      String url = LeagueService.buildLeagueDataUrl(seasonId, leagueId);
      new DownloadScreen(this.display, this.midlet, this.previousScreen, url, true);
      this.parentList.setTitle(LeagueService.currentLeague.leagueName);
   }

   /**
    * Negative, device-specific codes are first mapped to a game action. FIRE from that mapping, or
    * the raw 5 key, acts like the Choose command on whichever screen is current.
    */
   public final void keyPressed(int keyCode) {
      if(keyCode < 0) {
         keyCode = this.getGameAction(keyCode);
      }

      if(keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
         this.commandAction(this.sendCommand, this.display.getCurrent());
      }

   }

   /**
    * The Alert stays until the user dismisses it. statusText keeps the detailed message for the
    * canvas, and the message is logged through LeagueService.
    */
   public final void onError(String message) {
      this.statusText = "Det oppstod en feil under henting av ligaer: " + message;
      Alert alert;
      (alert = new Alert("Error", message + "\n" + Strings.ContactSupport, null, null)).setTimeout(Alert.FOREVER);
      alert.setType(AlertType.ERROR);
      this.display.setCurrent(alert);
      LeagueService.logError(message);
   }

   public final void onStart() {
      this.statusText = Strings.Connecting;
      this.repaint();
   }

   public final void onFinish() {
      this.statusText = Strings.ParsingData;
      this.repaint();
   }

   /**
    * Forwards UpdateTask progress to the form; progressScreen is set before the task starts.
    */
   public final void OnProgress(String message, int percent) {
      this.progressScreen.setProgress(percent, message);
   }

   /**
    * Shows 100 percent, retitles the parent list and returns to the previous screen.
    */
   public final void OnFinished() {
      this.progressScreen.setProgress(100, Strings.Finished);
      this.parentList.setTitle(LeagueService.currentLeague.leagueName);
      this.display.setCurrent(this.previousScreen);
   }

   /**
    * Switches from the cached path to a full download of the given season and league.
    */
   public final void OnShouldUpdate(int seasonId, int leagueId) {
      this.repaint();
      this.showMatchDetail(seasonId, leagueId);
   }

   /**
    * Keeps the bar at its last value and shows the error on both the form and the canvas.
    */
   public final void OnLAError(String message) {
      this.progressScreen.setProgress(this.progressScreen.progress, "ERROR:" + message);
      this.statusText = "ERR: " + message;
   }

   /**
    * The bar outline is 40 px narrower than the screen and sits at twice the font height; the
    * green inner rectangle scales with progressPercent. Example: width 176 at 50 percent gives
    * (176 - 42) * 50 / 100 = 67 px.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(0, 0, 0);
      graphics.drawString(this.statusText, 2, 2, 0);
      if(this.progressMode == 1) {
         int width = this.getWidth();
         int barY = graphics.getFont().getHeight() * 2;
         graphics.setColor(0, 0, 0);
         graphics.drawRect(20, barY, width - 40, 5);
         graphics.setColor(0, 200, 0);
         graphics.drawRect(21, barY + 1, (width - 2 - 40) * this.progressPercent / 100, 3);
      }
   }
}
