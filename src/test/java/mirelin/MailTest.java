/*
 * Tests the mail screens reached from the map with '#': the message list, reading, deleting,
 * writing, and refusing an unknown recipient. Mail is put straight into the stub server's hero as
 * Object arrays of id, sender, text and a null last slot. write() walks the compose screens from
 * the list up to the result popup. Long texts are listed cut to their first 25 characters.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stub.GameServer;

public class MailTest {
    /**
     * Longer than 25 characters, so the list shows it cut with "...".
     */
    private static final String LONG = "встретимся у старой мельницы в полдень";

    /**
     * Adds neo to the server and two messages from neo to test's mail, the long one first.
     */
    private static void mailFromNeo() {
        server.heroes.put("neo", new GameServer.Hero("neo", "777"));
        hero("test").mail.add(new Object[] {Integer.valueOf(77), "neo", LONG, null});
        hero("test").mail.add(new Object[] {Integer.valueOf(78), "neo", "привет", null});
    }

    /** From the map: the messages, "написать", the recipient, the text, send. */
    private static void write(String to, String text) throws Exception {
        key('#');
        await("gameType", 11);
        pick(0);
        await("gameType", 14);
        type(to);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 13);
        type(text);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("popupShown", 1);
    }

    @Test
    public void listShowsSendersAndCutTexts() throws Exception {
        boot(true);
        mailFromNeo();
        login("test", "123");
        await("gameType", 21);
        // attackPower reads 1 while unread mail waits and drops to 0 once the list is opened.
        await("attackPower", 1);                // unread mail sign
        key('#');
        await("gameType", 11);
        assertEquals(0, i("attackPower"));
        assertEquals(2, i("itemCount2"));
        assertEquals("neo", nick(0));
        // The first entry's text is LONG cut to 25 characters plus "...".
        assertEquals(LONG.substring(0, 25) + "...", get(((Object[]) get("entries"))[0], "text"));
    }

    @Test
    public void messageIsReadAndDeleted() throws Exception {
        play();
        mailFromNeo();
        key('#');
        await("gameType", 11);
        pick(0);
        await("gameType", 12);
        assertEquals("neo", get("headerText"));
        assertEquals(LONG, get("descriptionText"));
        // Deleting the open message leaves one; "удалить все" then empties the server's mail.
        pick(1);                                // "удалить"
        await("popupShown", 1);
        assertEquals("сообщение удалено", get("errorText"));
        action(Canvas.FIRE);
        await("gameType", 11);
        await("itemCount2", 1);
        assertEquals(1, hero("test").mail.size());
        pick(2);                                // "удалить все"
        await("popupShown", 1);
        assertEquals("все сообщения удалены", get("errorText"));
        assertTrue(hero("test").mail.isEmpty());
        action(Canvas.FIRE);
        await("itemCount2", 0);
        action(Canvas.FIRE);                    // the refilled list starts again at "написать"
        await("gameType", 14);
    }

    @Test
    public void messageIsWrittenAndRead() throws Exception {
        play();
        server.heroes.put("neo", new GameServer.Hero("neo", "777"));
        // Test sends to neo, logs out to the menu and logs back in as neo with savePassword off.
        // The list then shows the message from test with its full text.
        write("neo", "hi");
        assertEquals("сообщение отправлено", get("errorText"));
        action(Canvas.FIRE);

        command("В меню");
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 1);
        set("savePassword", Integer.valueOf(0));
        login("neo", "777");
        await("gameType", 21);
        key('#');
        await("gameType", 11);
        assertEquals("test", nick(0));
        pick(0);
        await("gameType", 12);
        assertEquals("hi", get("descriptionText"));
    }

    @Test
    public void unknownRecipientIsRefused() throws Exception {
        play();
        // The refusal names the missing nick, and no hero called nobody appears on the server.
        write("nobody", "hi");
        assertEquals("персонаж nobody не найден", get("errorText"));
        assertNull(hero("nobody"));
    }
}
