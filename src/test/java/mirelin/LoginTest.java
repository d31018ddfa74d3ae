/*
 * Checks logging in: success, a wrong password, the stored login record, and the outcome with no
 * server or a bad port setting. play() logs in as test with password 123 against a running stub
 * server, while boot(false) starts without one. The stored login sits in the "login" record store
 * as two UTF strings, nick then password.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class LoginTest {
    @Test
    public void loginOpensTheMap() throws Exception {
        // After login, infoText shows the nick, and coins and boxLeft hold 100 and 50.
        play();
        assertEquals("test", get("infoText"));
        assertEquals(100, i("coins"));
        assertEquals(50, i("boxLeft"));
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        boot(true);
        // Password 124 is refused, and the client stays on gameType 2.
        login("test", "124");
        await("popupShown", 1);
        assertEquals("неверный логин или пароль", get("errorText"));
        assertEquals(2, i("gameType"));
    }

    @Test
    public void savedPasswordFillsTheLoginScreen() throws Exception {
        play();
        // Reads the first record of the "login" store as nick then password. The login screen
        // reopened from the menu shows them in infoText and loadedValue.
        RecordStore store = RecordStore.openRecordStore("login", false);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
        assertEquals("test", data.readUTF());
        assertEquals("123", data.readUTF());
        command("В меню");
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 1);
        action(Canvas.FIRE);
        await("gameType", 2);
        assertEquals("test", get("infoText"));
        assertEquals("123", get("loadedValue"));
    }

    @Test(expected = RecordStoreNotFoundException.class)
    public void withoutSavePasswordNothingIsStored() throws Exception {
        // With savePassword set to 0 the login still succeeds but no store is created, so opening
        // it without create throws the expected exception.
        boot(true);
        set("savePassword", Integer.valueOf(0));
        login("test", "123");
        await("gameType", 21);
        RecordStore.openRecordStore("login", false);
    }

    @Test
    public void noServerEndsInPopupAndMenu() throws Exception {
        // Without a server, login ends on gameType 1 with the connection-error popup, and waiting
        // is back at 0.
        boot(false);
        login("test", "123");
        await("popupShown", 1);
        assertEquals(1, i("gameType"));
        assertTrue(((String) get("errorText")).startsWith("нет связи с сервером"));
        assertEquals(0, i("waiting"));
    }

    @Test
    public void misSetPortEndsInPopupAndMenu() throws Exception {
        boot(false);
        System.setProperty("mirelin.port", "x");   // no number: not an IOException
        // The failure comes from reading the port, yet the client still ends on gameType 1 with
        // waiting cleared.
        login("test", "123");
        await("popupShown", 1);
        assertEquals(1, i("gameType"));
        assertEquals(0, i("waiting"));
    }
}
