package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import dataserver.DataServer;

/**
 * Test helper: the data server stand-in on loopback, reached through the proxy setting, and
 * MainMidlet started in MicroEmulator without a window, driven through its commands and keys.
 */
final class Phone {
    /**
     * Static, shared by all tests in the JVM; start() and launch() replace them.
     */
    static DataServer server;
    static int smsPort;
    static MainMidlet midlet;
    /** The JAD property Phone of the next launch. */
    static String jadPhone = "4799999999";

    static void startServer() throws Exception {
        server = new DataServer(DataServer.class.getResourceAsStream("data.txt"));
        // Port 0 lets the system pick a free port; the app reaches the server through the HTTP
        // proxy properties.
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the data server and the app, as a phone with no stored data, and returns the app. */
    static MainMidlet start() throws Exception {
        startServer();
        return launch();
    }

    /** Starts the app; rms names MicroEmulator's record store ("file" keeps it under user.home). */
    static MainMidlet launch(String... rms) throws Exception {
        // Takes a free port and releases it so the app can listen on it as its SMS port.
        try (ServerSocket free = new ServerSocket(0)) {
            smsPort = free.getLocalPort();
        }
        File jad = File.createTempFile("scores", ".jad");
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-Version: 1.1.1\nMIDlet-Name: Scores\nPhone: " + jadPhone + "\nSMS-Port: " + smsPort + "\n");
        }
        String[] args = {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "unnamed.MainMidlet"};
        if (rms.length > 0) {
            // Puts --rms and its value in front of the same four arguments.
            args = new String[] {"--rms", rms[0], args[0], args[1], args[2], args[3]};
        }
        Headless.main(args);
        // Headless.main can return before the MIDlet is current, so this waits for it.
        midlet = waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet ? (MainMidlet) MIDletBridge.getCurrentMIDlet() : null);
        return midlet;
    }

    /** Goes back to the main menu. */
    static void menu() throws Exception {
        // Sets the menu as current directly, skipping the app's commands.
        Display.getDisplay(midlet).setCurrent(midlet.menuList);
        waitFor(() -> current() == midlet.menuList);
    }

    /** Has the data server answer paid, and lets the app fetch that answer through Live!. */
    static void pay() throws Exception {
        DataServer.setPaid(true);
        menu();
        select(Strings.Live);
        // Live! is the request that brings the paid answer; the wait ends when the app has read
        // it.
        waitFor(LeagueService::getEnabled);
        menu();
    }

    /** What the data server answers for this content of the first league, fetched past the app. */
    static String serverAnswer(String content) throws Exception {
        // startServer put the server's port in http.proxyPort, so this goes straight to it with a
        // full URL.
        URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/DataServlet?content=" + content + "&L=1");
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // "\A" as delimiter reads the whole answer as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The records between a tag and its end, each split into its fields. */
    static String[][] records(String answer, String tag) {
        // The + 2 skips "<" and ">": for "CT" the rows begin 4 characters after the tag starts;
        // split drops the empty piece after the last "#".
        String[] rows = answer.substring(answer.indexOf("<" + tag + ">") + tag.length() + 2, answer.indexOf("</" + tag + ">")).split("#");
        String[][] fields = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            fields[i] = rows[i].split(":");
        }
        return fields;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to ten seconds for a value that is neither null nor false. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        // Polls every 50 ms for up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            T result = null;
            try {
                // A RuntimeException, such as a cast of a screen not yet there, counts as "not
                // yet"; other exceptions end the wait.
                result = value.call();
            } catch (RuntimeException e) {
                // not there yet
            }
            // Boolean.FALSE also counts as "not yet", so conditions can be passed as they are.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen is " + describe(current()));
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a screen of the given class and returns it. */
    static <T> T screen(Class<T> type) throws Exception {
        return waitFor(() -> type.isInstance(current()) ? type.cast(current()) : null);
    }

    /** Chooses the command with this label on the current screen. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        // getCommands is not public, so it is reached by reflection; labels must match exactly.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                // Fired through the display access, as a key press on the command would be.
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + describe(screen));
    }

    /** Selects the entry of the current list that starts with this text. */
    static void select(String entry) throws Exception {
        List list = screen(List.class);
        for (int i = 0; i < list.size(); i++) {
            // Matches by prefix, so the first entry starting with the text wins.
            if (list.getString(i).startsWith(entry)) {
                list.setSelectedIndex(i, true);
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + describe(list));
    }

    static void key(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    /** The text a form or list shows. */
    static String text(Displayable screen) {
        // String.valueOf prints a missing title as "null" instead of failing.
        StringBuilder text = new StringBuilder(String.valueOf(screen.getTitle())).append('\n');
        if (screen instanceof Form) {
            for (int i = 0; i < ((Form) screen).size(); i++) {
                Item item = ((Form) screen).get(i);
                text.append(item.getLabel() == null ? "" : item.getLabel());
                // Only StringItems add their text; other items add just their label.
                text.append(item instanceof StringItem ? ((StringItem) item).getText() : "").append('\n');
            }
        } else if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                text.append(((List) screen).getString(i)).append('\n');
            }
        }
        return text.toString();
    }

    static String describe(Displayable screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName() + " " + text(screen);
    }

    /** The first start: the league list arrives, every league is followed and the first is opened. */
    static void followAndOpenFirstLeague() throws Exception {
        waitFor(() -> current() instanceof List && ((List) current()).getTitle().equals(Strings.ChooseLeague));
        select("Premier Division");
        // The eight table rows show the first league's data has arrived, not just its menu.
        waitFor(() -> midlet.menuList.getTitle() != null && midlet.menuList.getTitle().equals("Premier Division")
                && current() == midlet.menuList && LeagueService.tableRows.size() == 8);
    }

    /**
     * A phone in a process of its own, to be started again: args are the data server's port, the
     * JAD's Phone and "first" (follow and open the first league, enter an address the server
     * refuses, set the volume) or "again" (wait for the menu, then Download).
     */
    public static void main(String[] args) throws Exception {
        // Meant for a process of its own; "file" keeps the record store under user.home, so an
        // "again" run sees what "first" stored.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", args[0]);
        jadPhone = args[1];
        launch("file");
        if (args[2].equals("first")) {
            followAndOpenFirstLeague();
            select(Strings.Subscription);
            screen(EmailForm.class).emailField.setString("wrong@example.org");
            command(Strings.Ok);
            waitFor(() -> current() instanceof Alert && ((Alert) current()).getString().equals(Strings.EmailUnknownMessage));
            Settings.getInstance().setVolume(30);
        } else {
            waitFor(() -> current() == midlet.menuList && "Premier Division".equals(midlet.menuList.getTitle())
                    && LeagueService.tableRows.size() == 8 && LeagueService.schedule != null);
            // A rise in the bytes received shows Download really fetched data.
            int received = Downloader.getTotalBytes();
            select(Strings.Download);
            waitFor(() -> Downloader.getTotalBytes() > received && current() == midlet.menuList);
        }
        // Reports the stored volume and league count on stdout; System.exit then ends the process
        // with the emulator still running in it.
        System.out.println("VOLUME " + Settings.getInstance().getVolume() + " LEAGUES " + Settings.getInstance().leagues.size());
        System.exit(0);
    }
}
