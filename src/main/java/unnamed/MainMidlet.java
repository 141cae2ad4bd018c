/*
 * Runs the application's MIDlet: it shows a progress screen during launch, restores the stored
 * league, and then drives the main menu and the screens it opens. startApp registers the MIDlet as
 * LeagueService's error logger, opens an SMS listener when an SMS-Port property exists, builds the
 * menus and calls ShowMain. ShowMain fixes up the stored email and phone before ContinueLaunch
 * either starts an UpdateTask or opens league selection, and that update reports back through
 * OnProgress, OnFinished, OnShouldUpdate and OnLAError. commandAction dispatches both commands and
 * menu selections, the latter by comparing the chosen entry's text with labels fixed at class
 * load. Errors collect in a lazily created log form that adds a log entry to the end of the menu.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MainMidlet extends MIDlet implements CommandListener, MessageListener, AppCallbacks {
   private Command exitCommand = new Command(Strings.Exit, Command.EXIT, 6);
   private Command aboutCommand = new Command(Strings.About, Command.SCREEN, 2);
   private Command tableCommand;
   private Command mainMenuCommand;
   private Command tipCommand;
   private Command optionsCommand;
   private Command backToListCommand;
   private Command clearLogCommand;
   private Command backFromScorersCommand;
   private Command refreshCommand;
   private Command nextPageCommand;
   private Command prevPageCommand;
   /**
    * When true, ShowConfiguration returns to the menu and OnConfigChanged starts a download once
    * the settings change.
    */
   private boolean pendingDownload;
   /**
    * Created by the first LogError and reset to null when the log is cleared; while it is set, the
    * menu should end with the log entry.
    */
   private Form logForm;
   /**
    * Launch screen updated by OnProgress and OnFinished; each ShowMain replaces it.
    */
   private ProgressForm progressScreen;
   private static final String leagueLabel;
   private static final String tableLabel;
   private static final String fixturesLabel;
   private static final String liveLabel;
   private static final String topScorerLabel;
   private static final String downloadLabel;
   private static final String rssLabel;
   private static final String configLabel;
   private static final String updateLabel;
   private static final String tipLabel;
   private static final String helpLabel;
   private static final String logLabel;
   private static final String subscriptionLabel;
   /**
    * Created on the first ShowLive and reused afterwards.
    */
   private LiveMatches.LiveScreen liveScreen;
   /**
    * Set by ShowTopScorer and cleared by the back command; the refresh command calls into it.
    */
   private RankingCanvas topScorerScreen;
   /**
    * Assigned in ShowMain and again in ShowMainMenu; the screen methods rely on it being set.
    */
   private Display display;
   /**
    * Open SMS connection; it is kept so that startApp does not reopen it and destroyApp can close
    * it.
    */
   private MessageConnection messageConnection;
   private String leagueCaption;
   public Canvas mainCanvas;
   public List menuList;
   /**
    * Gets the same command listener as menuList, but no entries or commands here.
    */
   public List spareMenuList;
   /**
    * Cached EmailForm class, filled by the first commandAction check that needs it.
    */
   public static Class registrationClass;

   /**
    * Remembers the caption for InitMenues and retitles the menu at once if it already exists.
    */
   public void setLeagueCaption(String caption) {
      this.leagueCaption = caption;
      if(this.menuList != null) {
         this.menuList.setTitle(caption);
      }

   }

   public MainMidlet() {
      new Command(Strings.MatchDetails, Command.SCREEN, 5);
      this.tableCommand = new Command(Strings.Table, Command.SCREEN, 4);
      this.mainMenuCommand = new Command(Strings.MainMenu, Command.SCREEN, 1);
      this.tipCommand = new Command(Strings.TipFriend, Command.SCREEN, 7);
      new Command(Strings.Table, Command.ITEM, 5);
      this.optionsCommand = new Command(Strings.Options, Command.OK, 2);
      this.backToListCommand = new Command(Strings.Back, Command.BACK, 2);
      this.clearLogCommand = new Command(Strings.DeleteLog, Command.SCREEN, 2);
      this.backFromScorersCommand = new Command(Strings.Back, Command.BACK, 2);
      this.refreshCommand = new Command(Strings.Refresh, Command.OK, 2);
      this.nextPageCommand = new Command(Strings.Next, Command.BACK, 3);
      this.prevPageCommand = new Command(Strings.PreviousCommand, Command.BACK, 4);
      this.pendingDownload = false;
      this.logForm = null;
   }

   /**
    * Order matters: the logger is registered first so that startup errors reach the log, and
    * InitMenues must run before ShowMain because the launch callbacks use menuList. A second
    * startApp after a pause rebuilds the menus and the launch screen but keeps the open SMS
    * connection.
    */
   public void startApp() {
      LeagueService.setErrorLogger(this);
      String port = this.getAppProperty("SMS-Port");
      if(port != null && this.messageConnection == null) {
         try {
            this.messageConnection = (MessageConnection)Connector.open("sms://:" + port.trim());
            this.messageConnection.setMessageListener(this);
         } catch (Exception exception) {
            LeagueService.logError("SMS: " + exception.getMessage());
         }
      }
      this.InitMenues();
      this.ShowMain();
   }

   public void pauseApp() {
   }

   /**
    * Called by the messaging system when a message arrives; a MessageHandler is given the
    * connection and true, and then the table screen is shown.
    */
   public void notifyIncomingMessage(MessageConnection connection) {
      System.out.println("Received message : ");
      new MessageHandler(connection, true);
      this.ShowTable();
   }

   /**
    * The listener is detached before the connection is closed; any exception is ignored because
    * the MIDlet is ending.
    */
   public void destroyApp(boolean unconditional) {
      try {
         if(this.messageConnection != null) {
            this.messageConnection.setMessageListener(null);
            this.messageConnection.close();
         }
      } catch (Exception exception) {
         ;
      }
   }

   public void ShowMain() {
      // The launch screen shows the MIDlet-Version property and becomes the current display.
      this.progressScreen = new ProgressForm(this.getAppProperty("MIDlet-Version"), true);
      String property;
      if((property = this.getAppProperty("Affiliate")) != null) {
         // The Affiliate property is applied before any URL is built, so every request carries it.
         LeagueService.setAffiliate(property);
      }

      this.mainCanvas = this.progressScreen;
      this.display = Display.getDisplay(this);
      this.display.setCurrent(this.mainCanvas);
      Settings settings;
      (settings = Settings.getInstance()).load();
      // A stored address without '@' is discarded
      if(!settings.email.equals("") && settings.email.indexOf("@") == -1) {
         settings.email = "";
         settings.save();
      }

      // The Phone property is held in memory only; Settings is saved just when the phone is
      // missing, empty, INT or # and is cleared.
      if((property = this.getAppProperty("Phone")) == null) {
         property = "";
      }

      settings.phone = property;
      if(property.equals("") || property.equals("INT") || property.equals("#")) {
         settings.phone = "";
         settings.save();
      }

      this.ContinueLaunch();
   }

   /**
    * Also called when the registration form is confirmed, which repeats the whole launch with the
    * updated settings.
    */
   public void ContinueLaunch() {
      Settings settings;
      (settings = Settings.getInstance()).load();
      if(!settings.email.equals("")) {
         this.progressScreen.statusText = settings.email;
      } else {
         this.progressScreen.statusText = "Unregistered";
      }

      (SoundChoice.getInstance()).loadSelection(settings.getSoundSelection());
      // Restores the sound choice, the enabled flag and the stored selections before any screen
      // that uses them appears.
      LeagueService.loadSettings();
      new LiveMatchParser();
      LiveMatchParser.parseNumberList(settings.getSelections());
      // repaint followed by serviceRepaints makes the status text appear before the update work
      // starts.
      this.progressScreen.repaint();
      this.progressScreen.serviceRepaints();
      int leagueId;
      // -1 means no league is stored, which leads to first-start league selection; a stored id
      // that is no longer in the league list opens selection as a non-first start.
      if((leagueId = settings.getLeagueId()) != -1) {
         LeagueEntry info;
         if((info = settings.leagues.find(leagueId)) == null) {
            this.ShowLeagueSelection(false);
            return;
         }

         LeagueEntry entry;
         (entry = new LeagueEntry()).leagueName = info.leagueName;
         entry.leagueId = info.leagueId;
         entry.seasonId = info.seasonId;
         entry.startMonth = info.startMonth;
         entry.year = info.year;
         LeagueService.setCurrentLeague(entry);
         this.setLeagueCaption(info.leagueName);
         // Passes this MIDlet as the callback target for the update of the restored league.
         new UpdateTask(info.seasonId, info.leagueId, info.leagueName, this);
      } else {
         this.ShowLeagueSelection(true);
      }
   }

   public void ShowRegistrationWindow() {
      // commandAction recognises this form by its class: OK reruns ContinueLaunch and EXIT ends
      // the MIDlet.
      EmailForm registrationForm = new EmailForm(this, this);
      this.display.setCurrent(registrationForm);
   }

   public void ShowMainMenu() {
      try {
         Image.createImage("/images/Icon.png");
      } catch (Exception exception) {
         ;
      }

      this.display = Display.getDisplay(this);
      // Always opens page 1.
      this.ShowMenuPage(1);
   }

   public void ShowRssGui() {
      try {
         new RssScreen(this);
      } catch (Exception exception) {
         LeagueService.logError(exception.getMessage());
      }
   }

   /**
    * Errors while opening the screen are logged rather than thrown.
    */
   public void ShowLeagueSelection(boolean firstStart) {
      try {
         new LeagueScreen(this.display, this.menuList, this, this.menuList, firstStart);
      } catch (Exception exception) {
         LeagueService.logError(exception.getMessage());
      }
   }

   /**
    * Shows the standings from LeagueService.teams; it is also reached by key 1, the table command
    * and an incoming SMS.
    */
   public void ShowTable() {
      try {
         new LeagueTableCanvas(this.display, LeagueService.teams, this);
      } catch (Exception exception) {
         LeagueService.logError(exception.getMessage());
      }
   }

   public void ShowTipAFriend() {
      TipAFriendScreen screen = new TipAFriendScreen(this.display, this);
      this.display.setCurrent(screen);
   }

   public void ShowSubscriptionGui() {
      this.ShowRegistrationWindow();
   }

   public void commandAction(Command c, Displayable d) {
      // Dismissing an alert always reopens league selection as a first start.
      if(c == Alert.DISMISS_COMMAND) {
         this.ShowLeagueSelection(true);
      } else {
         // The OK and EXIT branches apply only to the registration form (EmailForm), whose class is
         // looked up once and then cached.
         if(c.getCommandType() == Command.OK && d.getClass() == (registrationClass == null?(registrationClass = loadClass("unnamed.EmailForm")):registrationClass)) {
            this.ContinueLaunch();
            return;
         }

         if(c.getCommandType() == Command.EXIT && d.getClass() == (registrationClass == null?(registrationClass = loadClass("unnamed.EmailForm")):registrationClass)) {
            this.destroyApp(false);
            this.notifyDestroyed();
         }

         // The menu's exit command closes the SMS connection and ends the MIDlet.
         if(c == this.exitCommand) {
            this.destroyApp(false);
            this.notifyDestroyed();
         } else if(c == this.nextPageCommand) {
            this.ShowMenuPage(2);
         } else if(c == this.prevPageCommand) {
            this.ShowMenuPage(1);
         } else if(c == this.mainMenuCommand) {
            this.ShowMainMenu();
         } else if(c == this.tableCommand) {
            this.ShowTable();
         } else if(c == this.tipCommand) {
            this.ShowTipAFriend();
         } else if(c == this.backToListCommand) {
            (Display.getDisplay(this)).setCurrent(this.menuList);
         } else if(c == this.clearLogCommand) {
            // The last menu entry is removed because the log entry is always appended last; any
            // entry added after it would be deleted instead.
            this.logForm.deleteAll();
            (Display.getDisplay(this)).setCurrent(this.menuList);
            this.logForm = null;
            this.menuList.delete(this.menuList.size() - 1);
         } else if(c == this.aboutCommand) {
            Form form;
            StringItem linkItem;
            (form = new Form("About")).append(linkItem = new StringItem("Link:", "www.leaguescores.example", Item.HYPERLINK));
            linkItem.setDefaultCommand(new Command("Goto", Command.ITEM, 1));
            StringItem prizeItem = new StringItem("Vinn en reiseradio", "Jada");
            form.append(prizeItem);
            this.display.setCurrent(form);
         } else if(c == this.backFromScorersCommand) {
            this.topScorerScreen = null;
            this.display.setCurrent(this.menuList);
         } else if(c == this.refreshCommand) {
            // Refresh is only added to the top-scorer screen, so topScorerScreen is set whenever
            // this command fires.
            this.topScorerScreen.startLoading();
         } else if(this.display.getCurrent() instanceof List) {
            List list;
            String selected;
            // Dispatch is by visible text, so each label must be unique and match the entry text
            // exactly, including the ! and ? suffixes.
            if((selected = (list = (List)this.display.getCurrent()).getString(list.getSelectedIndex())).equals(leagueLabel)) {
               this.ShowLeagueSelection(false);
            } else if(selected.equals(tableLabel)) {
               this.ShowTable();
            } else if(selected.equals(fixturesLabel)) {
               this.ShowFixtures();
            } else if(selected.equals(liveLabel)) {
               this.ShowLive();
            } else if(selected.equals(topScorerLabel)) {
               this.ShowTopScorer();
            } else if(selected.equals(downloadLabel)) {
               this.ShowDownload();
            } else if(selected.equals(rssLabel)) {
               this.ShowRssGui();
            } else if(selected.equals(subscriptionLabel)) {
               this.ShowSubscriptionGui();
            } else if(selected.equals(configLabel)) {
               this.ShowConfiguration();
            } else if(selected.equals(updateLabel)) {
               this.CheckForNewVersion();
            } else if(selected.equals(tipLabel)) {
               this.ShowTipAFriend();
            } else if(selected.equals(helpLabel)) {
               this.NavigateToHelp();
            } else if(selected.equals(logLabel)) {
               this.ShowLog();
            }
         }
      }

   }

   /**
    * Builds both lists and appends twelve entries to menuList; the log entry is added later, and
    * only when there is a log.
    */
   public void InitMenues() {
      // An implicit list, so selecting an entry triggers commandAction directly.
      this.menuList = new List(this.leagueCaption, List.IMPLICIT);
      this.spareMenuList = new List(this.leagueCaption, List.IMPLICIT);
      this.menuList.setCommandListener(this);
      this.spareMenuList.setCommandListener(this);
      this.menuList.addCommand(this.optionsCommand);
      this.menuList.addCommand(this.exitCommand);
      Image feedIcon = null;
      Image liveIcon = null;
      Image configIcon = null;
      Image tableIcon = null;
      Image calendarIcon = null;
      Image soccerIcon = null;
      Image updateIcon = null;
      Image groupIcon = null;
      Image helpIcon = null;
      Image versionIcon = null;
      Image lockIcon = null;
      Image leagueIcon = null;

      // All icons load in one try block, so after a failure that icon and every later one stay
      // null, and those entries appear without an image.
      try {
         leagueIcon = Image.createImage("/images/ledit.png");
         feedIcon = Image.createImage("/images/feed.png");
         liveIcon = Image.createImage("/images/live.png");
         configIcon = Image.createImage("/images/config.png");
         tableIcon = Image.createImage("/images/table.png");
         calendarIcon = Image.createImage("/images/calendar.png");
         soccerIcon = Image.createImage("/images/soccer.png");
         updateIcon = Image.createImage("/images/update.png");
         groupIcon = Image.createImage("/images/group.png");
         helpIcon = Image.createImage("/images/help.png");
         versionIcon = Image.createImage("/images/v.png");
         Image.createImage("/images/left.png");
         Image.createImage("/images/right.png");
         lockIcon = Image.createImage("/images/lock.png");
      } catch (Exception exception) {
         ;
      }

      this.menuList.append(leagueLabel, leagueIcon);
      this.menuList.append(tableLabel, tableIcon);
      this.menuList.append(fixturesLabel, calendarIcon);
      this.menuList.append(liveLabel, liveIcon);
      this.menuList.append(topScorerLabel, soccerIcon);
      this.menuList.append(downloadLabel, updateIcon);
      this.menuList.append(rssLabel, feedIcon);
      this.menuList.append(configLabel, configIcon);
      this.menuList.append(updateLabel, versionIcon);
      this.menuList.append(tipLabel, groupIcon);
      this.menuList.append(helpLabel, helpIcon);
      this.menuList.append(subscriptionLabel, lockIcon);
   }

   public void ShowMenuPage(int page) {
      this.display.setCurrent(this.menuList);
      // The log label is appended here when the log was started before the menu existed; it is
      // always the last entry, so it is not appended again.
      if(this.logForm != null && !this.menuList.getString(this.menuList.size() - 1).equals(logLabel)) {
         this.menuList.append(logLabel, null);
      }

   }

   public void CheckForNewVersion() {
      new LinkListForm(this.display, this.display.getCurrent(), this);
   }

   public void NavigateToHelp() {
      try {
         // platformRequest returns true when the MIDlet must exit before the browser can open the
         // page, and only then is the MIDlet destroyed; errors are logged.
         if(this.platformRequest("http://www.leaguescores.example/help.jsp?lang=" + Strings.LanguageCode)) {
            this.notifyDestroyed();
         }
      } catch (Exception exception) {
         LeagueService.logError("Feil under navigering til hjelp. Meldingen er: " + exception.getMessage());
      }

   }

   /**
    * A fresh RankingCanvas is built each time, and its back and refresh commands are handled in
    * commandAction.
    */
   public void ShowTopScorer() {
      this.topScorerScreen = new RankingCanvas();
      this.topScorerScreen.addCommand(this.backFromScorersCommand);
      this.topScorerScreen.addCommand(this.refreshCommand);
      this.topScorerScreen.setCommandListener(this);
      this.display.setCurrent(this.topScorerScreen);
   }

   public void ShowFixtures() {
      new FixturesScreen(this.display);
   }

   /**
    * Fetches from buildCurrentTableUrl with currentLeague's season and league, passing menuList
    * along.
    */
   public void ShowDownload() {
      try {
         new DownloadScreen(this.display, this, this.menuList, LeagueService.buildCurrentTableUrl(LeagueService.currentLeague.seasonId, LeagueService.currentLeague.leagueId), true);
      } catch (Exception exception) {
         LeagueService.logError(exception.getMessage());
      }
   }

   /**
    * With a pending download, the form's return screen is the menu; otherwise it is whatever
    * screen is current.
    */
   public void ShowConfiguration() {
      CacheSettingsForm configForm;
      if(this.pendingDownload) {
         configForm = new CacheSettingsForm(this.display, this.menuList, this);
      } else {
         configForm = new CacheSettingsForm(this.display, this.display.getCurrent(), this);
      }

      this.display.setCurrent(configForm);
   }

   public void ShowLive() {
      // The first call only constructs the screen; later calls refresh and show the same instance.
      if(this.liveScreen == null) {
         this.liveScreen = new LiveMatches.LiveScreen(this.display, this);
      } else {
         Settings.getInstance();
         this.liveScreen.refresh();
         this.display.setCurrent(this.liveScreen);
      }

   }

   public void GetPLApplication() {
      try {
         // Unlike NavigateToHelp, the MIDlet ends after any request that does not throw, whatever
         // platformRequest returns.
         this.platformRequest("http://www.leaguescores.example/PremierLeague.jad");
         this.notifyDestroyed();
      } catch (Exception exception) {
         LeagueService.logError("Feil under oppgradering. Meldingen er: " + exception.getMessage());
      }

   }

   /**
    * The keys 1 to 5 are shortcuts. This only takes effect if a
    * Canvas forwards key events here, because a MIDlet receives no key events of its own.
    */
   public void keyPressed(int keyCode) {
      switch(keyCode) {
      case Canvas.KEY_NUM1:
         this.ShowTable();
         break;
      case Canvas.KEY_NUM2:
         this.ShowFixtures();
         break;
      case Canvas.KEY_NUM3:
         this.ShowLive();
         break;
      case Canvas.KEY_NUM4:
         this.ShowDownload();
         break;
      case Canvas.KEY_NUM5:
         this.ShowConfiguration();
      }

   }

   /**
    * Finishes a pending download; the flag is cleared first so that a second change does not start
    * the download again.
    */
   public void OnConfigChanged() {
      if(this.pendingDownload) {
         this.pendingDownload = false;
         this.ShowMenuPage(1);
         this.ShowDownload();
      }

   }

   /**
    * Creates the form on first use; when the menu does not exist yet, ShowMenuPage adds the log
    * entry later.
    */
   public void LogError(String message) {
      if(this.logForm == null) {
         this.logForm = new Form("Logg");
         if(this.menuList != null) {
            this.menuList.append(logLabel, null);
         }
      }

      // Each message becomes one string item, in arrival order.
      this.logForm.append(message);
   }

   /**
    * Reached only through the log entry, which exists only while logForm is set; adding the same
    * commands again on later calls leaves the form unchanged.
    */
   public void ShowLog() {
      (Display.getDisplay(this)).setCurrent(this.logForm);
      this.logForm.addCommand(this.backToListCommand);
      this.logForm.addCommand(this.clearLogCommand);
      this.logForm.setCommandListener(this);
   }

   public void LogMsg(String message) {
   }

   /**
    * Note the argument order: setProgress takes the percent first.
    */
   public void OnProgress(String message, int percent) {
      this.progressScreen.setProgress(percent, message);
   }

   /**
    * Completes the bar, retitles the menu with the current league's name and opens the main menu.
    */
   public void OnFinished() {
      this.progressScreen.setProgress(100, "Ferdig!");
      this.menuList.setTitle(LeagueService.currentLeague.leagueName);
      this.ShowMainMenu();
   }

   /**
    * Shows the main menu, then starts a DownloadScreen for LEAGUE_DATA of the given season and
    * league, with menuList passed in.
    */
   public void OnShouldUpdate(int seasonId, int leagueId) {
      this.ShowMainMenu();
      String url = LeagueService.buildLeagueDataUrl(seasonId, leagueId);
      new DownloadScreen(this.display, this, this.menuList, url, true);
   }

   /**
    * Logs the error with a prefix and still opens the main menu, so the app remains usable.
    */
   public void OnLAError(String error) {
      LeagueService.logError("LeagueActivation error: " + error);
      this.ShowMainMenu();
   }

   // Resolves a class by name, used to recognise the registration form
   public static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException exception) {
         throw new NoClassDefFoundError(exception.getMessage());
      }
   }

   static {
      // The labels are fixed from Strings when the class loads. A later change to Strings.LanguageCode
      // does not update them.
      leagueLabel = Strings.ChooseLeague;
      tableLabel = Strings.Table;
      fixturesLabel = Strings.Fixtures;
      // commandAction compares against these suffixed forms, so the menu text and the label stay
      // identical.
      liveLabel = new StringBuffer().append(Strings.Live).append("!").toString();
      topScorerLabel = Strings.TopScorers;
      downloadLabel = Strings.Download;
      rssLabel = Strings.RssNews;
      configLabel = Strings.Settings;
      updateLabel = new StringBuffer().append(Strings.NewVersion).append("?").toString();
      tipLabel = Strings.TipFriend;
      helpLabel = Strings.Help;
      logLabel = Strings.ShowLog;
      subscriptionLabel = Strings.Subscription;
   }
}
