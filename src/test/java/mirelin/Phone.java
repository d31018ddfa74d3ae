package mirelin;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stub.GameServer;

/** Boots Mirelin in MicroEmulator headless against the stand-in server and drives it as a user. */
public final class Phone {
    // Клавиатура мультитапа (PROTOCOL §6), ключ 10 = '*'
    private static final String[] KEYS = {" 0", ".,1", "абвгabc2", "дежзdef3", "ийклghi4",
        "мнопjkl5", "рстуmno6", "фхцчpqrs7", "шщъыtuv8", "ьэюяwxyz9", "!?-_:;()\"@"};

    public static GameServer server;

    /** Starts the server on a free loopback port (port -1: none listening) and the MIDlet. */
    public static void boot(boolean withServer) throws Exception {
        int port = 1;
        if (withServer) {
            // Port 0 lets the system choose a free port, which port() then reports.
            server = new GameServer(0);
            server.start();
            port = server.port();
        }
        System.setProperty("mirelin.host", "127.0.0.1");
        System.setProperty("mirelin.port", String.valueOf(port));
        Headless.main(new String[] {"mirelin.Mirelin"});
        // gameType 1 is the main menu. boot returns only once the menu shows, and fails after 10
        // s.
        await("gameType", 1);
        try {
            RecordStore.deleteRecordStore("login");   // the record stores outlive one boot
        } catch (RecordStoreNotFoundException e) {
            // none saved
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Canvas canvas() {
        return (Canvas) display().getCurrent();
    }

    public static Object game() throws Exception {
        return get(canvas(), "game");
    }

    static Object get(Object o, String name) throws Exception {
        // getField finds only public fields, so every field read by name must be public.
        Field f = o.getClass().getField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static Object get(String name) throws Exception {
        return get(game(), name);
    }

    public static int i(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    public static void set(String name, Object value) throws Exception {
        game().getClass().getField(name).set(game(), value);
    }

    /** Waits up to 10 s for a field of BattleScreen to hold the value. */
    public static void await(String name, Object value) throws Exception {
        // 100 tries, 100 ms apart, make up the 10 s. The value must box to the field's type,
        // because an Integer never equals a Long.
        for (int t = 0; t < 100; t++) {
            try {
                if (value.equals(get(name)))
                    return;
            } catch (ClassCastException e) {
                // another screen is shown
            } catch (NullPointerException e) {
                // not started yet
            }
            Thread.sleep(100);
        }
        // These reads throw as well when the game canvas is not the current screen.
        fail(name + " is " + get(name) + ", expected " + value + "; gameType " + get("gameType") + ", selectedOption "
            + get("selectedOption") + ", waiting " + get("waiting") + ", status " + get("status")
            + ", infoText " + get("infoText") + ", game " + System.identityHashCode(game()) + ", loadedValue " + get("loadedValue"));
    }

    public static void key(int keyCode) throws Exception {
        // Each key is held 250 ms and followed by a 50 ms pause, so one key takes 300 ms in all.
        display().keyPressed(keyCode);
        Thread.sleep(250);
        display().keyReleased(keyCode);
        Thread.sleep(50);
    }

    public static void action(int gameAction) throws Exception {
        // Game actions become key codes through the current canvas, so a canvas must be on screen.
        key(canvas().getKeyCode(gameAction));
    }

    /** Presses the soft command or form command with this label. */
    public static void command(String label) throws Exception {
        Displayable d = display().getCurrent();
        // The commands are read by reflection. Every command with this label is pressed, not only
        // the first.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label))
                display().commandAction(c, d);
        }
        Thread.sleep(250);
    }

    /** Whether the hint line at the bottom of the screen (above the bar from gameType 10) has any pixel drawn. */
    public static boolean hintShown() throws Exception {
        Canvas c = canvas();
        // From gameType 10 on, the bottom 32 pixels belong to the bar, so the 12-pixel hint strip
        // lies just above it.
        int w = c.getWidth(), h = c.getHeight() - (i("gameType") >= 10 ? 32 : 0);
        Image image = Image.createImage(w, c.getHeight());
        game().getClass().getMethod("paint", Graphics.class).invoke(game(), image.getGraphics());
        int[] rgb = new int[w * 12];
        image.getRGB(rgb, 0, w, 0, h - 12, w, 12);
        // Alpha is masked off, so only a colour other than black counts as drawn.
        for (int k = 0; k < rgb.length; k++)
            if ((rgb[k] & 0xFFFFFF) != 0)
                return true;
        return false;
    }

    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("mirelin.Mirelin");
    }

    public static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(250);
    }

    /** Types text with the multi-tap keypad; RIGHT takes each letter. */
    public static void type(String text) throws Exception {
        for (int c = 0; c < text.length(); c++) {
            for (int k = 0; k < KEYS.length; k++) {
                // A letter takes its key pressed once more than its index in that key's string.
                // 'в' sits at index 2 of key 2's string, so '2' is sent three times. Key 10 sends
                // 42, the code of '*'; every other key sends '0' + k. Presses go without releases.
                // A character found in no string sends only the RIGHT.
                int at = KEYS[k].indexOf(text.charAt(c));
                if (at < 0)
                    continue;
                for (int n = 0; n <= at; n++)
                    display().keyPressed(k == 10 ? 42 : 48 + k);
                break;
            }
            action(Canvas.RIGHT);
        }
    }

    /** Boots and logs in as test/123 onto the map. */
    public static void play() throws Exception {
        boot(true);
        login("test", "123");
        await("gameType", 21);
    }

    public static GameServer.Hero hero(String nick) {
        // This is the running server's own object, so a change lands in its world directly.
        return server.heroes.get(nick);
    }

    /** Selects row k of a game screen and activates it, as two taps. */
    public static void pick(int k) throws Exception {
        // getDeclaredField also finds private fields, but only those declared in the game's own
        // class.
        Field row = game().getClass().getDeclaredField("row");
        row.setAccessible(true);
        // Rows lie 15 px apart, starting at y 20, and each tap lands 5 px into the row; row 2 is
        // tapped at y 55. A row that is not yet selected takes one tap to select and a second to
        // open.
        if (row.getInt(game()) != k)
            tap(10, 20 + 15 * k + 5);
        tap(10, 20 + 15 * k + 5);
    }

    /** The nick of entries[k]. */
    public static String nick(int k) throws Exception {
        Object e = ((Object[]) get("entries"))[k];
        return (String) get(e, "nick");
    }

    /** Moves along the bottom bar with key 1 to the icon and opens it with FIRE. */
    public static void icon(int i) throws Exception {
        // Key 1 moves to the next icon. The loop ends only when icon i is selected.
        do
            key('1');
        while (i("selectedIcon") != i);
        action(Canvas.FIRE);
    }

    /** Login screen from the main menu: login, password, then the action row. */
    public static void login(String nick, String password) throws Exception {
        // Expects the main menu with its first row selected.
        action(Canvas.FIRE);
        await("gameType", 2);
        type(nick);
        action(Canvas.DOWN);
        type(password);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
    }
}
