/*
 * Checks the quest list and the quest talk against the stub server, where test starts holding
 * quest 1, given by старик. The tests list the quest, answer its questions to the end, end the
 * talk early, and decline an open and a finished quest.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuestTest {
    private static void quests() throws Exception {
        play();
        icon(6);
        await("gameType", 29);
    }

    @Test
    public void listShowsTheQuests() throws Exception {
        quests();
        assertEquals(1, i("itemCount2"));
        assertEquals("старик", nick(0));
        assertEquals("кольцо старика", get(((Object[]) get("entries"))[0], "text"));
    }

    @Test
    public void talkToTheEndOfTheQuest() throws Exception {
        quests();
        pick(0);
        await("dialogShown", 1);
        assertEquals(999, i("dialogType"));
        assertEquals(2, i("dialogOptionCount"));
        action(Canvas.FIRE);                    // "да"
        await("dialogShown", 1);
        assertTrue(((String) get("description")).startsWith("оно у волка"));
        action(Canvas.FIRE);                    // "принесу"
        await("popupShown", 1);
        // The client adds two spaces to the server's text. Finishing pays 50, so money goes from
        // 100 to 150, and quest 1 is kept as 101.
        assertEquals("задание выполнено: +50 монет  ", get("errorText"));
        assertEquals(150, hero("test").money);
        assertTrue(hero("test").quests.contains(101));
    }

    @Test
    public void noEndsTheTalk() throws Exception {
        play();
        icon(2);                                // the quest character stands here
        await("gameType", 22);
        pick(0);
        await("dialogShown", 1);
        action(Canvas.DOWN);
        action(Canvas.FIRE);                    // "нет"
        await("dialogShown", 0);
        await("waiting", 0);
        // Answering нет ends the talk without reward: money stays 100 and quest 1 stays open.
        assertEquals(100, hero("test").money);
        assertTrue(hero("test").quests.contains(1));
    }

    @Test
    public void declinedQuestLeavesTheList() throws Exception {
        quests();
        pick(1);                                // "отказаться"
        await("popupShown", 1);
        assertEquals("задание отменено  ", get("errorText"));
        action(Canvas.FIRE);
        await("itemCount2", 0);
        assertEquals(29, i("gameType"));
        assertTrue(hero("test").quests.isEmpty());
        action(Canvas.UP);
        action(Canvas.FIRE);                    // "отказаться" with no quest listed sends nothing
        Thread.sleep(500);
        assertEquals(0, i("popupShown"));
    }

    @Test
    public void finishedQuestIsShownDoneAndDeclined() throws Exception {
        boot(true);
        // Quest 101 is quest 1 done. The list shows id 101 % 100 = 1 with hit 101 / 100 = 1, and
        // declining id 1 removes 101 through the +100 lookup.
        hero("test").quests.set(0, 101);
        login("test", "123");
        await("gameType", 21);
        icon(6);
        await("gameType", 29);
        assertEquals(1, ((Integer) get(((Object[]) get("entries"))[0], "hit")).intValue());
        pick(1);                                // "отказаться"
        await("popupShown", 1);
        assertEquals("задание отменено  ", get("errorText"));
        assertTrue(hero("test").quests.isEmpty());
    }
}
