/*
 * Drives the arena and battle screens end to end through the Phone helpers against the stub
 * GameServer, checking the client's state fields after each input. Most tests first log the hero
 * in at a set map position. They then reach the request hall with hall() or a fight with
 * fightRat(). Some edit the server's heroes, requests or battle directly to add other fighters or
 * end a round. Each step waits through await for a named client field to reach a value before the
 * next input, and field() reads one value out of the client's current entries list.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stub.GameServer;

public class ArenaTest {
    /**
     * Reads the named Integer field of entry k in the client's entries array; a missing entry or a
     * non-Integer value fails the test with an exception rather than an assertion.
     */
    private static int field(int k, String name) throws Exception {
        return ((Integer) get(((Object[]) get("entries"))[k], name)).intValue();
    }

    /**
     * Puts the hero at y = 1 before login. It then waits for gameType 21, the screen reached after
     * login, and presses icon 5 to reach gameType 27, the screen every hall() caller starts from.
     */
    private static void hall() throws Exception {
        boot(true);
        hero("test").y = 1;
        login("test", "123");
        await("gameType", 21);
        icon(5);
        await("gameType", 27);
    }

    /**
     * From the screen reached after login, icon 3 opens the opponent list (gameType 23) and row 0
     * starts a battle (gameType 10). At the default position row 0 is the rat; at x = 3 it is the
     * wolf, as logIsPaged and lostBattleLeavesTheBody show.
     */
    private static void fightRat() throws Exception {
        icon(3);
        await("gameType", 23);
        pick(0);
        await("gameType", 10);
    }

    @Test
    public void requestIsCreatedAndShowsItsGroup() throws Exception {
        // The request list is empty before creating; after "создать" it holds one request whose
        // first name is its creator, and messageTimer is set above zero.
        hall();
        assertEquals(0, i("itemCount2"));
        pick(0);                                // "создать"
        await("itemCount2", 1);
        assertEquals("test", nick(0));
        assertTrue(i("messageTimer") > 0);
        // Moving down and back up puts the selection on the request row, so "состав" opens that
        // request's group (gameType 31).
        action(Canvas.DOWN);
        action(Canvas.UP);                      // the request is the chosen row
        pick(2);                                // "состав"
        await("gameType", 31);
        assertEquals("test", nick(0));
    }

    @Test
    public void acceptedRequestStartsTheBattle() throws Exception {
        hall();
        // Neo is added with a two-fighter request that holds only neo, so joining it fills the
        // request.
        GameServer.Hero neo = new GameServer.Hero("neo", "777");
        server.heroes.put("neo", neo);
        GameServer.Request r = new GameServer.Request();
        r.id = 500;
        r.size = 2;
        r.creator = neo;
        r.sides.add(neo);
        server.requests.add(r);
        // Icon 5 reloads the hall so the client lists the request put straight into the server.
        // Picking it makes test the second fighter, the battle opens and the server's request list
        // empties.
        icon(5);
        await("itemCount2", 1);
        pick(0);
        await("gameType", 10);
        assertEquals("neo", nick(0));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void roundsAreFoughtUntilVictory() throws Exception {
        play();
        fightRat();
        action(Canvas.FIRE);                    // attack the target
        // After one exchange the rat's hit field reads 13 and coins drops from the 100 seen after
        // login to 92.
        await("dragStartY", -8);
        assertEquals(13, field(0, "hit"));
        assertEquals(92, i("coins"));
        assertEquals(0, i("popupValueAlt"));    // the round gave no experience
        // The second attack wins: the popup reports it, and balance rises by the 20 coins, from
        // 100 to 120.
        action(Canvas.FIRE);
        await("popupShown", 1);
        assertEquals("победа! +20 монет", get("errorText"));
        await("gameType", 21);
        assertEquals(120, i("balance"));
        // The popup is closed with FIRE before UP, and the step then taken shows energy reaching
        // 1.
        action(Canvas.FIRE);
        await("popupShown", 0);
        action(Canvas.UP);                      // the last round's time does not hold the step
        await("energy", 1);
    }

    @Test
    public void roundEndsOnTimeAndBringsTheFighterBack() throws Exception {
        play();
        // With roundTime 3 the round ends by itself soon after the fight opens, with no choice
        // made by the player.
        server.roundTime = 3;
        fightRat();
        key('#');                               // leave the battle screen
        // The client leaves for gameType 11 and is brought back to the battle when the round ends.
        // The rat's blow takes hp from 100 to 92, and its hit field reads 30.
        await("gameType", 11);
        await("gameType", 10);
        assertEquals(92, hero("test").hp);      // the rat hit, the player chose nothing
        assertEquals(30, field(0, "hit"));
    }

    @Test
    public void fightEndingAwayFromTheBattleScreenHoldsNoStep() throws Exception {
        play();
        fightRat();
        key('#');
        await("gameType", 11);
        assertTrue(i("messageTimer") > 100);    // the round's 30 s
        // Both fields are changed while holding the heroes lock, so code that locks the same
        // object sees the dead rat and the ended round together.
        synchronized (server.heroes) {
            GameServer.Battle fight = hero("test").battle;
            fight.fighters.get(1).hp = 0;       // the rat falls, and its round ends now
            fight.roundEnd = 0;
        }
        // The victory popup reaches the player on the other screen, and the same popup-then-step
        // checks as roundsAreFoughtUntilVictory follow.
        await("popupShown", 1);
        assertEquals("победа! +20 монет", get("errorText"));
        await("gameType", 21);
        action(Canvas.FIRE);
        await("popupShown", 0);
        action(Canvas.UP);
        await("energy", 1);
    }

    @Test
    public void logIsPaged() throws Exception {
        // At x = 3 the opponent is the wolf, and each of the two attacks costs 13: coins goes from
        // 100 to 87 to 74.
        boot(true);
        hero("test").x = 3;
        login("test", "123");
        await("gameType", 21);
        fightRat();                             // the wolf
        action(Canvas.FIRE);
        await("coins", 87);
        action(Canvas.FIRE);
        await("coins", 74);
        // The two rounds of log lines fill two pages; RIGHT moves to page 2, whose first line is a
        // 13-point wolf blow.
        pick(5);                                // "лог"
        await("selectedOption", 5);
        assertEquals(2, i("pageCount"));
        action(Canvas.RIGHT);
        await("pageIndex", 2);
        assertEquals("волк бьёт test: -13 hp", nick(0));
    }

    @Test
    public void twoAgainstTwoFillsOnTheChosenSide() throws Exception {
        hall();
        // This is a four-fighter request from neo, with rex and max already placed on side 2.
        GameServer.Request r = new GameServer.Request();
        r.id = 500;
        r.size = 4;
        r.creator = new GameServer.Hero("neo", "777");
        r.sides.add(r.creator);
        for (String nick : new String[] {"rex", "max"}) {
            GameServer.Hero foe = new GameServer.Hero(nick, "1");
            r.sides.add(foe);
            r.side.put(foe, 2);
        }
        server.requests.add(r);
        // The option labelled side 2 stores 1 in battleGroup before icon 5 reloads the list.
        pick(4);                                // "сторона 2"
        assertEquals(1, i("battleGroup"));
        icon(5);
        await("itemCount2", 1);
        action(Canvas.FIRE);                    // the refilled list starts at the request
        await("gameType", 10);
        // With all four in, the battle shows rex and max as the enemies and neo as the only ally.
        assertEquals(2, i("itemCount2"));       // rex and max
        pick(3);                                // "союзники"
        await("selectedOption", 2);
        assertEquals("neo", nick(0));
    }

    @Test
    public void requestOfChosenSizeStartsWhenItsTimeComes() throws Exception {
        hall();
        // The options "бойцов 2" and "начало через 1 мин" set fighterCount to 4 and startTime to
        // 2. The created request takes that size of 4, and messageTimer is set above 600.
        pick(2);                                // "бойцов 2"
        pick(3);                                // "начало через 1 мин"
        assertEquals(4, i("fighterCount"));
        assertEquals(2, i("startTime"));
        pick(0);                                // "создать"
        await("itemCount2", 1);
        assertTrue(i("messageTimer") > 600);
        GameServer.Request r = server.requests.get(0);
        assertEquals(4, r.size);
        // Only neo joins, on side 2, so the request stays short of four; with startAt at 0 the
        // battle opens anyway.
        GameServer.Hero neo = new GameServer.Hero("neo", "777");
        r.sides.add(neo);
        r.side.put(neo, 2);
        r.startAt = 0;                          // its time has come, one on each side
        await("gameType", 10);
        assertEquals("neo", nick(0));
    }

    @Test
    public void potionsScrollsAlliesAndLog() throws Exception {
        // The hero starts at 50 hp with a potion (6) and a scroll (7) in the bag.
        play();
        hero("test").hp = 50;
        hero("test").bag.add(6);
        hero("test").bag.add(7);
        fightRat();
        // Option rows change with the open tab, so the same index picks different labels here, as
        // the inline labels show. The potion brings coins to 80, 30 above the hp of 50, and
        // returns to the enemy list (selectedOption 1).
        pick(3);                                // "зелья"
        await("selectedOption", 3);
        assertEquals("зелье", nick(0));
        pick(0);
        await("coins", 80);
        assertEquals(1, i("selectedOption"));
        // Using the scroll also returns to the enemies, after which the rat's hit field reads 10.
        pick(4);                                // "свитки"
        await("selectedOption", 4);
        pick(0);
        await("selectedOption", 1);
        assertEquals(10, field(0, "hit"));
        // The rat fights alone, so the allies list is empty. The log holds three lines starting
        // with "бой начался", and "враги" lists the rat again.
        pick(2);                                // "союзники"
        await("selectedOption", 2);
        assertEquals(0, i("itemCount2"));
        pick(4);                                // "лог"
        await("selectedOption", 5);
        assertEquals("бой начался", nick(0));
        assertEquals(3, i("itemCount2"));
        pick(3);                                // "враги"
        await("selectedOption", 1);
        assertEquals("крыса", nick(0));
    }

    @Test
    public void lostBattleLeavesTheBody() throws Exception {
        // At x = 3 with 5 hp the first wolf blow ends the fight in a loss, coins reads 0, and a
        // dialog of type 12 follows on gameType 21.
        boot(true);
        hero("test").x = 3;
        hero("test").hp = 5;
        login("test", "123");
        await("gameType", 21);
        icon(3);
        await("gameType", 23);
        assertEquals("волк", nick(0));
        pick(0);
        await("gameType", 10);
        action(Canvas.FIRE);
        await("popupShown", 1);
        assertEquals("вы проиграли", get("errorText"));
        await("gameType", 21);
        assertEquals(0, i("coins"));
        await("dialogShown", 1);
        assertEquals(12, i("dialogType"));
    }
}
