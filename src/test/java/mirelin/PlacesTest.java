/*
 * Checks the lists behind the map bar's place icons and the character card: players and the quest
 * character here, monsters here, battles here, card tabs, adding to the group, challenging, and
 * the paged group and favourites list. Each test logs in as test at (2, 2) on a fresh stub server,
 * and neoHere adds a level-3 player at that same cell.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stub.GameServer;

public class PlacesTest {
    private static void neoHere() {
        GameServer.Hero neo = new GameServer.Hero("neo", "777");
        neo.level = 3;
        neo.about = "люблю бои";
        server.heroes.put("neo", neo);
    }

    @Test
    public void playersHereOpenACard() throws Exception {
        play();
        neoHere();
        icon(2);
        await("gameType", 22);
        // The list holds старик then neo, because the server lists everyone at the player's cell
        // except the player, in the order they were added.
        assertEquals(2, i("itemCount2"));
        assertEquals("старик", nick(0));
        assertEquals("neo", nick(1));
        key('3');                               // the bar's frame moves; an arrow takes the rows back
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 15);
        assertEquals("neo", nick(0));
        assertEquals(3, ((Integer) get(((Object[]) get("entries"))[0], "level")).intValue());
    }

    @Test
    public void cardTabsAndUnknownNick() throws Exception {
        play();
        neoHere();
        icon(7);
        await("gameType", 14);
        type("neo");
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("gameType", 15);
        action(Canvas.RIGHT);
        await("selectedOption", 2);
        // All four of neo's parameters start at 5 on the server.
        assertEquals(5, i("agilityRank"));
        action(Canvas.RIGHT);
        action(Canvas.RIGHT);
        await("selectedOption", 4);
        assertEquals("люблю бои", get("description"));

        icon(7);
        await("gameType", 14);
        type("nobody");
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        await("popupShown", 1);
        // An unknown nick gives an error popup and leaves the search screen open.
        assertEquals("персонаж не найден", get("errorText"));
        assertEquals(14, i("gameType"));
    }

    @Test
    public void cardAddsToGroupAndChallenges() throws Exception {
        play();
        neoHere();
        icon(2);
        await("gameType", 22);
        pick(1);
        await("gameType", 15);
        pick(0);                                // "в группу"
        await("popupShown", 1);
        assertEquals("neo добавлен в список избранных", get("errorText"));
        // The card's group button adds neo to the group list only, not to the favourites.
        assertTrue(hero("test").group.contains("neo"));
        assertTrue(hero("test").friends.isEmpty());
        action(Canvas.FIRE);
        await("popupShown", 0);
        pick(2);                                // "на бой"
        await("gameType", 10);
        assertEquals("neo", nick(0));
    }

    @Test
    public void cardListsGroupAndFavouritesApartPageByPage() throws Exception {
        play();
        neoHere();
        // Six group names and one favourite make seven rows. At five per page that is 2 pages, and
        // page 2 holds the last two rows, друг5 and старик.
        for (int k = 0; k < 6; k++)
            hero("neo").group.add("друг" + k);
        hero("neo").friends.add("старик");
        icon(2);
        await("gameType", 22);
        pick(1);
        await("gameType", 15);
        for (int k = 0; k < 4; k++)
            action(Canvas.RIGHT);
        await("selectedOption", 5);
        assertEquals("в группе", get(((Object[]) get("entries"))[1], "text"));
        assertEquals(2, i("pageCount"));
        action(Canvas.RIGHT);                   // page 2
        await("itemCount2", 2);
        assertEquals(2, i("pageIndex"));
        assertEquals("старик", nick(2));
        assertEquals("в избранном", get(((Object[]) get("entries"))[2], "text"));
    }

    @Test
    public void monsterCardShowsItsFiguresAndFights() throws Exception {
        play();
        icon(3);
        await("gameType", 23);
        pick(1);                                // "инфо"
        await("gameType", 15);
        assertEquals("крыса", nick(0));
        action(Canvas.RIGHT);
        await("selectedOption", 2);
        pick(2);                                // "на бой"
        await("gameType", 10);
        assertEquals("крыса", nick(0));
    }

    @Test
    public void monstersHereCanBeAttacked() throws Exception {
        play();
        icon(3);
        await("gameType", 23);
        // Only the rat stands at (2, 2); the wolf is at (3, 2).
        assertEquals(1, i("itemCount2"));
        assertEquals("крыса", nick(0));
        pick(0);
        await("gameType", 10);
        assertEquals("крыса", nick(0));
        assertTrue(hero("test").battle != null);
    }

    @Test
    public void battlesHereShowBothSides() throws Exception {
        play();
        icon(3);
        await("gameType", 23);
        pick(0);
        await("gameType", 10);
        icon(4);
        await("gameType", 24);
        assertEquals(1, i("itemCount2"));
        // The battle's row names the first fighter of side 1 (test) and of side 2 (the rat).
        assertEquals("test", nick(0));
        assertEquals("крыса", get(((Object[]) get("entries"))[0], "text"));
    }
}
