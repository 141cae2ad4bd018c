/*
 * A form for one match. The user enters a score and sends it as a tip, or in result mode sets the
 * match's score and status on the server. Each command builds a query URL from the two numeric
 * fields, the match id and the phone number from Settings, then downloads it on a new thread with
 * this form as the load callback. Messages from that download appear in a StringItem added below
 * the fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class TipForm extends Form implements CommandListener, LoadCallback {
   public Command backCommand;
   public Command sendTipCommand;
   public Command setScoreCommand;
   public Command setStartedCommand;
   public Command setFinishedCommand;
   public Command unsetFinishedCommand;
   public TextField homeField;
   public TextField awayField;
   private MatchEntry match;
   /**
    * Decides which command set is shown and which sending text onFinish displays.
    */
   private boolean resultMode;
   private Display display;
   private Displayable previousScreen;
   /**
    * Only Set score records its thread here, so only Set score interrupts an earlier request.
    */
   private Thread worker;
   private League tipCache;
   private League resultCache;
   public StringItem statusItem;

   public TipForm(Display display, MatchEntry match) {
      // The title uses each team's path; the field labels below use the team names.
      super(match.homeTeam.path + " v " + match.awayTeam.path);
      this.resultMode = false;
      this.statusItem = new StringItem("", "");
      this.worker = null;
      this.backCommand = new Command("Tilbake", Command.BACK, 1);
      this.sendTipCommand = new Command("Send tipset", Command.OK, 2);
      this.setScoreCommand = new Command("Set score", Command.OK, 3);
      this.setStartedCommand = new Command("Set started", Command.OK, 4);
      this.setFinishedCommand = new Command("Set finished", Command.OK, 5);
      this.unsetFinishedCommand = new Command("Unset finished", Command.OK, 6);
      // A maximum size of 1 limits each score to one character, which buildLayout restricts to
      // numeric input.
      this.homeField = new TextField("TextField Label", "", 1, TextField.ANY);
      this.awayField = new TextField("TextField Label", "", 1, TextField.ANY);
      // The screen that is current at construction becomes the Back target, so the form must be
      // built while the calling screen is shown.
      this.previousScreen = display.getCurrent();
      this.display = display;
      this.match = match;
      this.homeField.setLabel(match.homeTeam.name);
      this.awayField.setLabel(match.awayTeam.name);

      // If building the layout fails, the stack trace is printed and the form stays as far as it
      // got.
      try {
         this.buildLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Swaps the tip command for the four score commands, or back again; in LCDUI, removing a
    * command that is not present has no effect.
    */
   public final void setResultMode(boolean resultMode) {
      this.resultMode = resultMode;
      if(this.resultMode) {
         this.removeCommand(this.sendTipCommand);
         this.addCommand(this.setScoreCommand);
         this.addCommand(this.setStartedCommand);
         this.addCommand(this.setFinishedCommand);
         this.addCommand(this.unsetFinishedCommand);
      } else {
         this.addCommand(this.sendTipCommand);
         this.removeCommand(this.setScoreCommand);
         this.removeCommand(this.setStartedCommand);
         this.removeCommand(this.setFinishedCommand);
         this.removeCommand(this.unsetFinishedCommand);
      }

   }

   /**
    * Shows the server's reply text as the status.
    */
   public final void onLoaded(Downloader downloader) {
      this.statusItem.setText("Melding: " + downloader.text);
   }

   public final void onError(String message) {
      this.statusItem.setText("Feil under sending av tipset: " + message);
   }

   /**
    * get(size() - 1) always has an item to read, because the two fields are appended first.
    */
   public final void onStart() {
      // The status item is appended on the first send and stays the last item after that.
      if(this.get(this.size() - 1) != this.statusItem) {
         this.append(this.statusItem);
      }
      this.statusItem.setText("Kobler opp...");
   }

   /**
    * The wording depends on whether the form is sending a tip or a result.
    */
   public final void onFinish() {
      if(this.resultMode) {
         this.statusItem.setText("Sender resultat...");
      } else {
         this.statusItem.setText("Sender tipset...");
      }

   }

   /**
    * The constraints are applied after the fields are appended; NUMERIC admits only digits and a
    * minus sign.
    */
   private void buildLayout() throws Exception {
      this.setCommandListener(this);
      this.addCommand(this.backCommand);
      this.addCommand(this.sendTipCommand);
      this.append(this.homeField);
      this.append(this.awayField);
      this.homeField.setConstraints(TextField.NUMERIC);
      this.awayField.setConstraints(TextField.NUMERIC);
   }

   public final void commandAction(Command command, Displayable displayable) {
      String url;
      Downloader downloader;
      // Tip: sends both fields as home and away, along with the match id and the phone number.
      if(command == this.sendTipCommand) {
         url = "http://www.matchserver.example/ActionServlet?ACTION=CELL_TIP_MATCH_RESULT";
         Settings dataSource = Settings.getInstance();
         url = url + "&home=" + this.homeField.getString();
         url = url + "&away=" + this.awayField.getString();
         url = url + "&matchid=" + this.match.matchId;
         url = url + "&mobile=" + dataSource.phone;
         downloader = new Downloader(this, url);
         Thread thread;
         (thread = new Thread(downloader)).start();
      } else if(command == this.backCommand) {
         this.display.setCurrent(this.previousScreen);
      } else if(command == this.setScoreCommand) {
         url = "http://www.matchserver.example/ActionServlet?ACTION=SET_MATCH_SCORE";
         Settings dataSource = Settings.getInstance();
         url = url + "&homescore=" + this.homeField.getString();
         url = url + "&awayscore=" + this.awayField.getString();
         url = url + "&matchid=" + this.match.matchId;
         url = url + "&mobile=" + dataSource.phone;
         url = url + "&started=true";
         url = url + "&pass=PASSWORD_PLACEHOLDER";
         // Interrupting only signals the thread, so the earlier request may still complete.
         if(this.worker != null) {
            this.worker.interrupt();
         }

         downloader = new Downloader(this, url);
         this.worker = new Thread(downloader);
         this.worker.start();
      } else if(command == this.setStartedCommand) {
         url = "http://www.matchserver.example/ActionServlet?ACTION=SET_MATCH_SCORE";
         Settings dataSource = Settings.getInstance();
         url = url + "&homescore=" + this.homeField.getString();
         url = url + "&awayscore=" + this.awayField.getString();
         url = url + "&matchid=" + this.match.matchId;
         url = url + "&mobile=" + dataSource.phone;
         url = url + "&started=true";
         url = url + "&pass=PASSWORD_PLACEHOLDER";
         downloader = new Downloader(this, url);
         Thread thread;
         (thread = new Thread(downloader)).start();
      } else if(command == this.setFinishedCommand) {
         url = "http://www.matchserver.example/ActionServlet?ACTION=SET_MATCH_SCORE";
         Settings dataSource = Settings.getInstance();
         url = url + "&homescore=" + this.homeField.getString();
         url = url + "&awayscore=" + this.awayField.getString();
         url = url + "&matchid=" + this.match.matchId;
         url = url + "&mobile=" + dataSource.phone;
         url = url + "&finished=true";
         url = url + "&started=true";
         url = url + "&pass=PASSWORD_PLACEHOLDER";
         downloader = new Downloader(this, url);
         Thread thread;
         (thread = new Thread(downloader)).start();
      } else if(command == this.unsetFinishedCommand) {
         url = "http://www.matchserver.example/ActionServlet?ACTION=SET_MATCH_SCORE";
         Settings dataSource = Settings.getInstance();
         url = url + "&homescore=" + this.homeField.getString();
         url = url + "&awayscore=" + this.awayField.getString();
         url = url + "&matchid=" + this.match.matchId;
         url = url + "&mobile=" + dataSource.phone;
         url = url + "&started=true";
         url = url + "&pass=PASSWORD_PLACEHOLDER";
         downloader = new Downloader(this, url);
         Thread thread;
         (thread = new Thread(downloader)).start();
      }

   }
}
