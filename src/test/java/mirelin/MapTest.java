/*
 * Drives the game on the headless emulator against the stub server and checks the map screen. It
 * checks which server tile each of the nine cells shows, how a step north shifts the grid and is
 * refused at the world's edge, how the bar and hot keys open sections, that HP and money follow
 * the server, and how a dead character is resurrected at the body.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import stub.GameServer;

public class MapTest {
    /** Whether the tile shows the server's picture of world cell (x, y). */
    private static boolean shows(String tile, int x, int y) throws Exception {
        byte[] png = GameServer.tile(x, y);
        int[] expected = new int[1], actual = new int[1];
        Image.createImage(png, 0, png.length).getRGB(expected, 0, 1, 10, 10, 1, 1);
        ((Image) get(tile)).getRGB(actual, 0, 1, 10, 10, 1, 1);
        return expected[0] == actual[0];
    }

    @Test
    public void locationShowsTheTilesAroundThePlayer() throws Exception {
        play();
        assertEquals(2, i("selectedIndex2"));
        assertEquals(2, i("energy"));
        // The player starts at (2, 2); mapTileXY is column X, row Y of the 3x3 grid and shows cell
        // (2 + X - 1, 2 + Y - 1).
        assertTrue(shows("mapTile11", 2, 2));
        assertTrue(shows("mapTile10", 2, 1));   // column 1, row 0: north
        assertTrue(shows("mapTile01", 1, 2));   // column 0, row 1: west
        assertTrue(shows("mapTile22", 3, 3));
    }

    @Test
    public void stepShiftsTheGridAndTheEdgeRefuses() throws Exception {
        play();
        Object north = get("mapTile10");
        action(Canvas.UP);
        await("energy", 1);
        // The step north puts the player at (2, 1), so the old north tile object becomes the
        // centre and the new north row shows cell (2, 0).
        assertSame(north, get("mapTile11"));
        assertTrue(shows("mapTile10", 2, 0));
        assertTrue(i("messageTimer") > 0);
        action(Canvas.UP);                      // still waiting: no step
        assertEquals(1, hero("test").y);
        // Only after the message timer runs out does the next move go through; the tap then walks
        // to y 0 and energy reaches 0.
        await("messageTimer", 0);
        tap(canvas().getWidth() / 2, 30 + 24);   // the tile north
        await("energy", 0);
        Object top = get("mapTile10");
        await("messageTimer", 0);
        action(Canvas.UP);                      // the world's edge
        await("waiting", 0);
        // At y 0 the server refuses the step, so the hero stays put and the top tile is still the
        // same object.
        assertEquals(0, hero("test").y);
        assertSame(top, get("mapTile10"));
    }

    @Test
    public void barKeysAndTapsOpenSections() throws Exception {
        play();
        key('3');
        assertEquals(7, i("selectedIcon"));
        action(Canvas.FIRE);
        await("gameType", 14);
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        key('*');                               // back to the map
        await("gameType", 21);
        int w = canvas().getWidth();
        tap(w / 8 + 4, canvas().getHeight() - 10);
        assertEquals(1, i("selectedIcon"));
        await("gameType", 11);
    }

    @Test
    public void tapOnATileAfterKey1TakesTheStep() throws Exception {
        play();
        key('1');
        tap(canvas().getWidth() / 2, 30 + 24);   // the tile north
        await("energy", 1);
        assertEquals(21, i("gameType"));
    }

    @Test
    public void hotKeysShowHelpAndMessages() throws Exception {
        play();
        key('0');
        assertEquals(1, i("popupShown"));
        assertTrue(((String) get("errorText")).startsWith("горячие клавиши"));
        action(Canvas.FIRE);
        await("popupShown", 0);
        key('#');
        await("gameType", 11);
    }

    @Test
    public void hpIsRefreshed() throws Exception {
        play();
        hero("test").hp = 40;
        hero("test").money = 7;
        // Nothing here sends a request, so the client must pick up the server's HP 40 and money 7
        // by itself within the 10 s await polls.
        await("coins", 40);
        assertEquals(7, i("balance"));
    }

    /** Logs in dead, standing on the own body. */
    private static void dead() throws Exception {
        boot(true);
        hero("test").hp = 0;
        hero("test").bodyX = 2;
        hero("test").bodyY = 2;
        login("test", "123");
        await("dialogShown", 1);
    }

    @Test
    public void deadAtTheBodyIsResurrectedForMoney() throws Exception {
        dead();
        assertEquals(12, i("dialogType"));
        action(Canvas.FIRE);
        await("dialogType", 20);
        assertEquals(1, i("dialogShown"));
        action(Canvas.FIRE);
        await("popupShown", 1);
        // Resurrection costs 10 per level: the level-1 hero pays 10 of 100, leaving 90, and HP
        // returns to its maximum of 100.
        assertEquals(100, i("coins"));
        assertEquals(90, i("balance"));
        assertEquals(90, hero("test").money);
    }

    @Test
    public void noClosesTheDialog() throws Exception {
        dead();
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("dialogShown", 0);
        assertEquals(0, hero("test").hp);
        assertNotSame(Integer.valueOf(1), get("popupShown"));
    }
}
