/*
 * Covers the hero's own screens, reached from the map with '*': bag, item info, the parameter,
 * skill and text tabs, wearing items and using a potion. Each test sets the hero's data on the
 * stub server before own(), so the screen shows that data when it opens. Tab moves go through
 * fixed option rows, 5 from the bag screen and then 0 on each tab, reaching gameTypes 17, 18 and
 * 19 in turn.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharacterTest {
    private static void own() throws Exception {
        key('*');
        await("gameType", 16);
    }

    @Test
    public void tabsShowParametersSkillsAndText() throws Exception {
        play();
        // params[0] set to 9 shows up as selectedIndex2 on the parameters tab.
        hero("test").params[0] = 9;
        hero("test").about = "воин";
        own();
        pick(5);                                // "параметры"
        await("gameType", 17);
        assertEquals(9, i("selectedIndex2"));
        pick(0);                                // "умения"
        await("gameType", 18);
        pick(0);                                // "о себе"
        await("gameType", 19);
        assertEquals("воин", get("description"));
    }

    @Test
    public void bagItemShowsItsInfo() throws Exception {
        play();
        hero("test").bag.add(3);
        own();
        assertEquals(1, i("itemCount2"));
        // Picking the only bag row opens item 3's info, with that id in selectedIndex2.
        pick(0);
        await("gameType", 20);
        assertEquals("меч", get("description"));
        assertEquals(3, i("selectedIndex2"));
    }

    @Test
    public void itemIsPutOnAndTakenOff() throws Exception {
        play();
        hero("test").bag.add(3);
        own();
        pick(0);
        await("gameType", 20);
        // Wearing the sword moves it from the bag to worn[3] and raises enduranceRank to 3; taking
        // it off brings enduranceRank back to 0 and returns the sword to the bag.
        pick(0);                                // "надеть"
        await("gameType", 16);
        await("enduranceRank", 3);
        assertEquals(0, i("itemCount2"));
        assertEquals(3, hero("test").worn[3]);
        pick(2);                                // "правая рука 3": the worn item's info
        await("gameType", 20);
        assertEquals("меч", get("description"));
        pick(0);                                // "снять"
        await("enduranceRank", 0);
        assertEquals(1, i("itemCount2"));
        assertTrue(hero("test").bag.contains(3));
    }

    @Test
    public void potionIsUsed() throws Exception {
        play();
        // The potion (item 6) lifts hp from 50 to 80 and leaves the bag.
        hero("test").hp = 50;
        hero("test").bag.add(6);
        own();
        pick(0);
        await("gameType", 20);
        pick(1);                                // "использовать"
        await("gameType", 16);
        await("itemCount2", 0);
        assertEquals(80, hero("test").hp);
    }

    @Test
    public void textInfoIsEdited() throws Exception {
        play();
        own();
        pick(5);
        await("gameType", 17);
        pick(0);
        await("gameType", 18);
        pick(0);
        await("gameType", 19);
        // The typed text is saved by moving down to the confirm row and pressing FIRE, which
        // returns to gameType 16.
        type("hi");
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 16);
        assertEquals("hi", hero("test").about);
        pick(5);
        await("gameType", 17);
        pick(0);
        await("gameType", 18);
        set("description", "");
        // description was just cleared, so the "hi" shown on reopening comes from the saved about
        // text and not from a leftover field.
        pick(0);
        await("gameType", 19);
        assertEquals("hi", get("description"));
    }
}
