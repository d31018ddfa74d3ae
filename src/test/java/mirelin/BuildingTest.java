/*
 * Exercises the buildings opened from the map with icon 5: the shop and its vendor, the training
 * hall and its records, and the refusal where no building stands. at() logs the hero in at a
 * chosen map cell, and enter() opens the building there and waits for its screen. Which building
 * opens depends on that cell. Money checks follow balance, which the shop's two 50-coin sales show
 * starting at 100.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BuildingTest {
    /**
     * Sets the hero's cell on the server before logging in, then waits for gameType 21.
     */
    private static void at(int x, int y) throws Exception {
        boot(true);
        hero("test").x = x;
        hero("test").y = y;
        login("test", "123");
        await("gameType", 21);
    }

    private static void enter(int gameType) throws Exception {
        icon(5);
        await("gameType", gameType);
    }

    @Test
    public void enterAndLeave() throws Exception {
        at(2, 2);
        enter(25);
        assertEquals("доспехи", nick(0));
        // Leaving with '*' returns to gameType 21 with selectedIndex2 at 2.
        key('*');
        await("gameType", 21);
        assertEquals(2, i("selectedIndex2"));
    }

    @Test
    public void noBuildingHere() throws Exception {
        // Cell (3, 3) has no building, so icon 5 only shows the error popup and gameType stays 21.
        at(3, 3);
        icon(5);
        await("popupShown", 1);
        assertEquals("здесь нет здания", get("errorText"));
        assertEquals(21, i("gameType"));
    }

    @Test
    public void shopSellsForMoney() throws Exception {
        at(2, 2);
        enter(25);
        pick(1);                                // "оружие"
        await("selectedOption", 2);
        assertEquals("меч", nick(0));
        // Two swords at 50 each take balance from 100 to 50 to 0; the third try is refused, and
        // the bag keeps just the two.
        pick(0);
        await("balance", 50);
        assertTrue(hero("test").bag.contains(3));
        pick(0);                                // 50 left, the sword costs 50
        await("balance", 0);
        pick(0);
        await("popupShown", 1);
        assertEquals("не хватает денег", get("errorText"));
        assertEquals(2, hero("test").bag.size());
    }

    @Test
    public void vendorBuysFromTheBag() throws Exception {
        at(2, 2);
        hero("test").bag.add(4);
        enter(25);
        // The vendor lists the chain mail (item 4) placed in the bag. Selling it raises balance
        // from 100 to 130 and empties both the list and the bag.
        pick(3);                                // "скупщик"
        await("gameType", 26);
        assertEquals("кольчуга", nick(0));
        pick(0);
        await("balance", 130);
        assertEquals(0, i("itemCount2"));
        assertTrue(hero("test").bag.isEmpty());
    }

    @Test
    public void trainingRaisesAParameter() throws Exception {
        at(1, 2);
        enter(28);
        assertEquals("сила", nick(0));
        // One training raises params[0] to 6 for 25 coins (100 to 75), and a second try straight
        // after is refused while the hero is busy.
        pick(0);
        await("balance", 75);
        assertEquals(6, hero("test").params[0]);
        pick(0);                                // still training
        await("popupShown", 1);
        assertEquals("вы ещё тренируетесь", get("errorText"));
        assertTrue(i("messageTimer") > 0);
        action(Canvas.FIRE);
        // Clearing busyUntil and money shows the next refusal is about money, with the next
        // training costing 30.
        hero("test").busyUntil = 0;
        hero("test").money = 0;
        pick(0);
        await("popupShown", 1);
        assertEquals("не хватает денег: нужно 30", get("errorText"));
    }

    @Test
    public void recordsRankTheCharacters() throws Exception {
        at(1, 2);
        // старик is made kind 1 at level 4, so the records list holds two entries, with старик
        // ranked above test.
        hero("старик").kind = 1;
        hero("старик").level = 4;
        enter(28);
        pick(4);                                // "рекорды"
        await("gameType", 30);
        assertEquals(2, i("itemCount2"));
        assertEquals("старик", nick(0));
        assertEquals("test", nick(1));
    }
}
