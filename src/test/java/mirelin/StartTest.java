/*
 * Checks the main menu with no server listening: choosing rows by keys and taps, the settings form
 * and its stored record, the exit row, and the soft-key menu layer.
 */
package mirelin;

import static mirelin.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    /**
     * The y of a menu row, with rows 16 pixels apart: with screenHeight 320, row 2 lies at (320 -
     * 32) / 2 + 50 + 16 + 5 = 215.
     */
    private static int row(int option) throws Exception {
        return (i("screenHeight") - 32) / 2 + 50 + 16 * (option - 1) + 5;
    }

    @Test
    public void menuSelectsAndOpensRows() throws Exception {
        boot(false);
        action(Canvas.DOWN);
        assertEquals(2, i("selectedOption"));
        action(Canvas.UP);
        assertEquals(1, i("selectedOption"));
        int x = canvas().getWidth() / 2;
        tap(x, row(2));
        assertEquals(2, i("selectedOption"));
        assertEquals(1, i("gameType"));
        // A tap on the row that is already selected opens it.
        tap(x, row(2));
        await("gameType", 3);
    }

    @Test
    public void settingsAreSavedAndCancelKeepsThem() throws Exception {
        boot(false);
        assertTrue(hintShown());
        tap(canvas().getWidth() / 2, row(3));
        tap(canvas().getWidth() / 2, row(3));
        Form form = (Form) display().getCurrent();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        command("Сохранить");
        await("gameType", 1);
        assertEquals(0, i("savePassword"));
        assertEquals(0, i("showHints"));
        assertFalse(hintShown());
        RecordStore store = RecordStore.openRecordStore("propert", false);
        // Saving writes exactly one record to the propert store.
        assertEquals(1, store.getNumRecords());

        action(Canvas.DOWN);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        form = (Form) display().getCurrent();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        command("Отмена");
        await("gameType", 1);
        // Cancel keeps the saved 0 even though the form was changed to index 0.
        assertEquals(0, i("savePassword"));
    }

    @Test
    public void exitRowEndsTheMidlet() throws Exception {
        boot(false);
        // Three DOWN presses reach the fourth row, which ends the MIDlet.
        for (int k = 0; k < 3; k++)
            action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertFalse(running());
    }

    @Test
    public void softKeyOpensTheMenuLayerBackToTheMainMenu() throws Exception {
        boot(false);
        action(Canvas.FIRE);
        await("gameType", 2);
        key(-6);                                // the emulator's left soft key in full-screen mode
        await("actionLayer", 3);
        action(Canvas.DOWN);                    // "главное меню"
        action(Canvas.FIRE);
        await("gameType", 1);
        assertEquals(0, i("actionLayer"));
    }

    @Test
    public void softMenuThirdRowEndsTheMidlet() throws Exception {
        boot(false);
        command("В меню");
        await("actionLayer", 3);
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        assertEquals(3, i("actionPending"));
        action(Canvas.FIRE);
        assertFalse(running());
    }
}
