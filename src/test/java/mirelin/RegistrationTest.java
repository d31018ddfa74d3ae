/*
 * Registers a new account through the menu, the race and avatar screens and the welcome mail, then
 * logs out and back in; a nick that is already taken is refused.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stub.GameServer;

public class RegistrationTest {
    private static void register(String nick, String password) throws Exception {
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 3);
        type(nick);
        action(Canvas.DOWN);
        type(password);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
    }

    @Test
    public void newAccountPlaysAndLogsInAgain() throws Exception {
        boot(true);
        register("neo", "777");
        await("gameType", 4);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 5);
        // Race starts at 2 and RIGHT moves the avatar to 2; both values are stored on the server's
        // new record.
        assertEquals(2, i("race"));
        action(Canvas.RIGHT);
        assertEquals(2, i("avatarId"));
        action(Canvas.FIRE);
        await("gameType", 21);
        await("popupShown", 1);
        GameServer.Hero neo = server.heroes.get("neo");
        assertEquals(2, neo.race);
        assertEquals(2, neo.avatar);

        action(Canvas.FIRE);          // the welcome popup opens the mailbox
        await("gameType", 11);
        assertEquals("mirelin", ((Object[]) get("entries"))[0].getClass().getField("nick").get(((Object[]) get("entries"))[0]));

        command("В меню");
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 1);
        login("neo", "777");
        await("gameType", 21);
        assertEquals("neo", get("infoText"));
    }

    @Test
    public void takenNickIsRefused() throws Exception {
        boot(true);
        register("test", "1");
        await("popupShown", 1);
        // The server refuses the taken nick and the registration screen stays open.
        assertEquals("ник test уже занят", get("errorText"));
        assertEquals(3, i("gameType"));
    }
}
