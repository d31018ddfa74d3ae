/*
 * Runs the client's screens as a state machine keyed by gameType. A thread calls run, which calls
 * tick about every 20 ms to consume the input fields (arrowKey, actionPressed, cursorX/cursorY,
 * multitap letters) and turn them into screen changes or request ids passed to send, then repaints
 * when buttonState is 1. Inside tick the order of checks sets precedence: the action layer first,
 * then a popup, the waiting flag, special status values, an open dialog, and only then the
 * pre-login screens (start) or the game screens (screen). paint reads the same fields to draw, and
 * rows, listed and actions are shared by drawing and input, so the highlighted row is the row
 * acted on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game state, game loop and drawing. Mirelin's canvas sets the input fields, PacketReader the
 * fields that the server sends and PacketSenderThread reads the request fields. The loop acts
 * on all of them for the current gameType, counts its timers in ticks of 100 ms and repaints when
 * buttonState is 1.
 */
public final class BattleScreen implements Runnable {

    /** One row of a list: a character, a message, an item, a battle. */
    public static final class Entry {
        /**
         * Generic fields whose meaning depends on the screen: entry() and act() read them
         * differently per gameType, e.g. klan is an item id on gameType 16 and 25 lists, while
         * type is a request id on gameType 27.
         */
        public int type, klan, hit, hitMax, psi, psiMax, level, avatar, udar, id, count;
        /**
         * Start as empty strings so entry() can concatenate them before any packet fills a row.
         */
        public String nick = "", text = "";
    }

    // Экран и ввод (Mirelin)
    public int screenWidth, screenHeight;
    /**
     * gameType 0 is the splash, 1 the main menu, 2 and 3 the login and registration forms, 4 and 5
     * race and avatar choice; 10 and above are game screens (21 is the map). selectedOption is the
     * 1-based form row or tab, and buttonState 1 asks run for a repaint.
     */
    public int gameType, selectedOption = 1, buttonState = 1;
    /**
     * arrowKey 1 and 3 move up and down, 4 is left (erase, previous page) and 2 right; zero means
     * no key. cursorX -1 means no touch is pending, otherwise cursorX/cursorY is the touched
     * point.
     */
    public int arrowKey, actionPressed, cursorX = -1, cursorY = -1;
    /**
     * iconX is the multitap key being typed (99 means none) and checkpointIndex the 1-based letter
     * within KEYS[iconX]; iconTimer counts 100 ms ticks while a letter is open. selectedIcon is
     * the bottom panel section 0..7.
     */
    public int selectedIcon, iconChanged, iconX = 99, checkpointIndex, iconTimer;
    /**
     * actionLayer nonzero shows the three-row menu drawn by menuLayer, whose cursor is
     * actionPending in 1..3.
     */
    public int actionLayer, actionPending, actionActive, actionCode, textAlign;
    /**
     * waiting nonzero stops tick from handling input; popupShown shows errorText until FIRE;
     * status travels with requests and is also checked by special() and closePopup(); savePassword
     * 1 stores and loads the login; showHints 1 draws hint().
     */
    public int waiting, popupShown, status, savePassword, showHints;
    /**
     * Refreshed by menuLayer on every paint with the x and y of each menu row; rows 3 and 4 get y
     * -100, above the screen.
     */
    public int[][] layerRows = new int[5][2];
    public String errorText = "";

    // Диалог
    public int dialogShown, dialogType, dialogOptionCount, dialogCursor;
    /**
     * One id per option, read at [i][0], so a question holds at most 8 options.
     */
    public int[][] dialogOptionIds = new int[8][1];
    public String[] dialogOptionTexts = new String[8];

    // Персонаж, карта, списки (PacketReader)
    public Entry[] entries = new Entry[11];
    /**
     * itemCount2 is the count of filled list rows; page() ignores any page outside 1..pageCount.
     */
    public int itemCount2, pageIndex = 1, pageCount = 1, savedPageIndex, vendorPageIndex;
    public int requestsPageIndex, requestsPageCount, battlesPageIndex;
    /**
     * On the map, coins/endX are hp, boxLeft/boxTop psi and balance money; these and the fields
     * below are reused with other meanings on other screens.
     */
    public int coins, endX, endY, boxBottom, boxLeft, boxTop, coinCount, balance;
    public int selectedIndex2, agilityRank, enduranceRank, energy, requiredExperience, ammoCount;
    public int airSkill, compareCount, fireSkill, earthLevel, alphaLevel, iconIndex;
    /**
     * messageTimer and keyHeld count down in 100 ms ticks; when keyHeld reaches zero, dragStartY
     * and popupValueAlt (shown in the battle text) are cleared. targetId is the enemy chosen on
     * battle tab 1.
     */
    public int attackPower, dragStartX, dragStartY, messageTimer, popupValueAlt, keyHeld, targetId;
    public int[] itemIds;
    /**
     * The 3x3 map grid; a null tile leaves only its grey frame drawn.
     */
    public Image mapTile00, mapTile01, mapTile02, mapTile10, mapTile11, mapTile12, mapTile20, mapTile21, mapTile22;
    /**
     * On forms 2/3, infoText is the login or nick and loadedValue the password; description is the
     * recipient, nick or "about" text, and descriptionText the message body.
     */
    public String infoText = "", loadedValue = "", description = "", descriptionText = "", headerText = "";

    // Поля запросов (PacketSenderThread)
    public int personalInfoType, personalInfoPage = 1, battlesPage, battleRequestId, battleGroup = 2, warriorsPage;
    /**
     * act() cycles startTime through 1..5 and steps fighterCount 2, 4, 6, 2.
     */
    public int startTime = 1, fighterCount = 2;
    /**
     * attackType and stanceType cycle 1..3 with right and left on battle tab 1.
     */
    public int selectedItemId, attackType = 1, stanceType = 1, enemyId, characterListType, characterListFilter;
    public int characterListPage = 1, monstersPage = 1, race = 1, avatarId = 1, deferredId;
    public int dressItemType, shopGroupsPage = 1, groupType, enemyPage = 1, scrollsPage = 1, potionsPage = 1;
    public int allyPage = 1, scrollId, potionId, categoryId, groupItemsPage = 1, logStep, logPage = 1;
    public int logFilter, sellPage = 1, trainingPage = 1, trainingParameter, nextQuestionId, locationBattlesPage = 1;
    public String selectedNick = "";

    // Мультитап: ключ 0..9, 10 = '*'
    private static final String[] KEYS = {" 0", ".,1", "абвгabc2", "дежзdef3", "ийклghi4",
        "мнопjkl5", "рстуmno6", "фхцчpqrs7", "шщъыtuv8", "ьэюяwxyz9", "!?-_:;()\"@"};
    private static final String[] MENU = {"вход", "регистрация", "настройки", "выход"};
    private static final String[] RACES = {"человек", "эльф", "гном"};
    /**
     * Labels of the eight bottom-panel sections; the index is the section number handled by
     * icon().
     */
    private static final String[] ICONS = {"я", "пч", "иг", "мн", "бт", "вх", "кв", "пс"};
    /**
     * Indexed by gameType - 10, so it covers gameType 10..31; empty entries belong to screens
     * whose title comes from elsewhere or that paint draws without a title.
     */
    private static final String[] TITLES = {"бой", "сообщения", "сообщение", "", "", "", "вещи", "параметры",
        "умения", "", "предмет", "", "игроки здесь", "монстры здесь", "бои здесь", "магазин", "скупщик", "арена",
        "тренировка", "задания", "рекорды", "состав заявки"};
    private static final String[] LAYER = {"продолжить", "главное меню", "выход"};
    // Направление шага по клетке карты [ряд][столбец], 0 = своя клетка
    private static final int[][] STEPS = {{8, 1, 2}, {7, 0, 3}, {6, 5, 4}};
    /**
     * Pixel sizes shared by drawing and touch handling: press() and list() use the same TILE,
     * MAP_TOP, ROW and LIST_TOP formulas, so changing one changes both.
     */
    private static final int TILE = 48, MAP_TOP = 30, ROW = 15, LIST_TOP = 20;

    private Canvas canvas;
    /**
     * Created on the first login or registration FIRE and reused afterwards.
     */
    private ServerConnection net;
    /**
     * pending is a request id held until the connection has a sender; ticks counts calls of tick;
     * hpTicks counts 100 ms ticks since the last map refresh and starts at 50, so the first map
     * tick sends at once. row is the highlighted screen row, selected the entries index of the
     * chosen record, itemFrom the screen an item was opened from, and
     * shownType/shownTab/shownCount the last screen seen by tick.
     */
    private int pending, ticks, hpTicks = 50, lastOption, row, selected, itemFrom, shownType, shownTab, shownCount;
    /**
     * True when screens 14/13 were opened to write a message, false when 14 is the nick search.
     */
    private boolean composing;

    /**
     * Fills every slot of entries, so drawing and act() never meet a null row.
     */
    public BattleScreen(Canvas canvas) {
        this.canvas = canvas;
        for (int i = 0; i < entries.length; i++)
            entries[i] = new Entry();
    }

    // The loop ends when its canvas, once shown, is replaced (settings saved, MIDlet ended)
    public final void run() {
        // The loop runs while the canvas has not yet been shown, then until it stops being shown;
        // shown latches on the first time isShown() is true.
        boolean shown = false;
        while (!shown || canvas.isShown()) {
            shown = shown || canvas.isShown();
            // An exception in tick is printed and the loop goes on, so a bad state does not stop
            // input and drawing.
            try {
                tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before repaint, so a repaint request made during painting survives to the
            // next pass.
            if (buttonState == 1) {
                buttonState = 0;
                canvas.repaint();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    // Input is read every 20 ms, so that a short key press is not lost; the timers count 100 ms ticks
    private void tick() {
        // Every fifth call, about 100 ms, advances the timers.
        if (++ticks % 5 == 0) {
            if (iconTimer > 0) {
                iconTimer++;
                buttonState = 1;   // набираемая буква видна, пока её не приняли
            }
            // Counts down and repaints only at multiples of 10, once a second, which is when
            // waitSeconds() changes: from 25 the shown value stays 3 until the count reaches 20,
            // then becomes 2.
            if (messageTimer > 0 && --messageTimer % 10 == 0)
                buttonState = 1;
            hpTicks++;
            // When the countdown ends, the hp and experience changes shown in the battle text are
            // dropped.
            if (keyHeld > 0 && --keyHeld == 0) {
                // Изменения после хода показаны, 234 их не сбрасывает
                dragStartY = 0;
                popupValueAlt = 0;
                buttonState = 1;
            }
        }
        // The splash lasts 50 calls, about one second plus the time spent in tick.
        if (gameType == 0) {
            // Заставка, затем главное меню
            if (ticks > 50) {
                gameType = 1;
                selectedOption = 1;
                buttonState = 1;
            }
            return;
        }
        // A pending letter is committed when the row changes or iconTimer passes 10;
        // selectedOption is briefly set back to lastOption because field() picks the field by row,
        // so a letter typed in the login field still lands there after moving down to the password
        // row.
        if (iconX != 99 && (selectedOption != lastOption || iconTimer > 10)) {
            int option = selectedOption;
            selectedOption = lastOption;
            commitLetter();
            selectedOption = option;
        }
        lastOption = selectedOption;
        // Login and registration set pending before the connection has a sender, so the request
        // waits here until one exists.
        if (pending != 0) {
            if (gameType == 1)
                pending = 0;   // соединение не удалось
            else if (net.sender != null) {
                send(pending);
                pending = 0;
            }
        }
        // These checks give each overlay priority: while one is open, nothing below it sees the
        // input.
        if (actionLayer != 0) {
            layer();
            return;
        }
        if (popupShown != 0) {
            if (actionPressed != 0)
                closePopup();
            return;
        }
        if (waiting != 0)
            return;
        if (special())
            return;
        if (dialogShown != 0) {
            dialog();
            return;
        }
        // The map asks for request 1100 every 50 ticks, about every 5 seconds.
        if (gameType == 21 && hpTicks >= 50) {
            hpTicks = 0;
            send(1100);
        }
        // A new packet that changes the list size also resets the selection, so row never points
        // past a list that has shrunk.
        if (gameType != shownType || selectedOption != shownTab || listed() != shownCount) {
            // Новый экран, вкладка или список: выбор с первой строки, в бою с цели
            shownType = gameType;
            shownTab = selectedOption;
            shownCount = listed();
            // On battle tab 1 the selection returns to the remembered target instead of the first
            // row.
            choose((gameType == 10 && selectedOption == 1) ? selectedIndex2 : 0);
        }
        if (gameType < 10)
            start();
        else
            screen();
    }

    /**
     * Every request goes through net.setStatus with its id; callers set the request fields and
     * status first.
     */
    private void send(int id) {
        net.setStatus(id);
    }

    // Меню кнопки "В меню": продолжить, главное меню, выход (выход делает Mirelin)
    private void layer() {
        if (actionPressed == 10)
            actionPressed = 0;
        if (arrowKey == 1 && actionPending > 1)
            actionPending--;
        if (arrowKey == 3 && actionPending < 3)
            actionPending++;
        arrowKey = 0;
        if (actionPressed == 1) {
            actionPressed = 0;
            if (actionPending == 2) {
                gameType = 1;
                selectedOption = 1;
                dialogShown = 0;
            }
            actionLayer = 0;
            actionCode = 0;
            actionActive = 0;
        }
        buttonState = 1;
    }

    /**
     * After dismissal, status 1 reopens the message list from page 1 with 9602, 9604 reloads it
     * with 9603, and 125001 opens personal(5); any other status is left as it is.
     */
    private void closePopup() {
        popupShown = 0;
        arrowKey = 0;
        actionPressed = 0;
        cursorX = -1;
        buttonState = 1;
        if (status == 1 || status == 9604) {
            if (status == 1)
                pageIndex = 1;
            status = (status == 1) ? 9602 : 9603;
            send(96);
        } else if (status == 125001) {
            status = 0;
            personal(5);
        }
    }

    // Значения status, которые ставят горячие клавиши и ответы сервера
    private boolean special() {
        switch (status) {
            // Each case returns true, so the rest of tick waits for the next call; the cases that
            // change status do so before returning, so they act only once.
            case 72:
                status = 0;
                if (savePassword == 1)
                    storeLogin(infoText, loadedValue);
                return true;
            case 85:
                status = 0;
                gameType = 4;
                selectedOption = 1;
                buttonState = 1;
                return true;
            case 88:
                status = 0;
                return true;
            case 960201:
                // icon(1) replaces this status with 9602 while reopening the message list.
                icon(1);
                return true;
            case 960202:
                status = 0;
                // Screens 25..28 and 31 reload with request 200 and status 100016; the battle
                // screen 10 sends nothing; other screens send 215.
                if ((gameType >= 25 && gameType <= 28) || gameType == 31) {
                    status = 100016;
                    send(200);
                } else if (gameType != 10) {
                    send(215);
                }
                return true;
            case 960203:
                status = 0;
                personal(1);
                return true;
        }
        return false;
    }

    /**
     * kind 2..4 sets status 100000 + kind (personal(3) gives 100003); other kinds clear it. The
     * page always restarts at 1.
     */
    private void personal(int kind) {
        personalInfoType = kind;
        personalInfoPage = 1;
        status = (kind >= 2 && kind <= 4) ? 100000 + kind : 0;
        send(70);
    }

    /**
     * A yes/no dialog has two options and a type 999 dialog has dialogOptionCount. A touch picks
     * the row (cursorY - dialogTop()) / ROW; a first touch on a row only moves the cursor there
     * and a second confirms it. With screenHeight 320, the top is 160 and a touch at y 178 selects
     * option 2.
     */
    private void dialog() {
        int n = (dialogType == 999) ? dialogOptionCount : 2;
        if (arrowKey == 1 && dialogCursor > 1)
            dialogCursor--;
        if (arrowKey == 3 && dialogCursor < n)
            dialogCursor++;
        arrowKey = 0;
        buttonState = 1;
        if (actionPressed == 0)
            return;
        actionPressed = 0;
        if (cursorX >= 0) {
            int r = (cursorY - dialogTop()) / ROW;
            cursorX = -1;
            if (r < 0 || r >= n)
                return;
            if (r + 1 != dialogCursor) {
                dialogCursor = r + 1;
                return;
            }
        }
        dialogShown = 0;
        // A question sends the chosen option's id as nextQuestionId; a yes/no dialog sends only on
        // "yes" (285 for type 12, else 1701), so "no" just closes it.
        if (dialogType == 999) {
            nextQuestionId = dialogOptionIds[dialogCursor - 1][0];
            send(1204);
        } else if (dialogCursor == 1) {
            send((dialogType == 12) ? 285 : 1701);
        }
    }

    // Экраны до входа в игру: меню, вход, регистрация, выбор расы и аватара
    private void start() {
        // Row counts: 4 menu items, 2 on the avatar screen, 3 on the forms and the race list.
        int rows = (gameType == 1) ? 4 : (gameType == 5) ? 2 : 3;
        if (arrowKey == 1 || arrowKey == 3)
            step(arrowKey, rows);
        // Right accepts the letter being typed; left erases only on the two text rows of the
        // forms, not on the button row.
        if (arrowKey == 2 && gameType <= 3)
            commitLetter();
        if (arrowKey == 4 && gameType <= 3 && selectedOption < 3)
            erase();
        if (gameType == 5 && (arrowKey == 2 || arrowKey == 4))
            avatarId = (avatarId + 6 - arrowKey) % 4 + 1;
        if (arrowKey != 0)
            buttonState = 1;
        arrowKey = 0;
        // The press is copied and cleared so it is consumed exactly once.
        int pressed = actionPressed;
        actionPressed = 0;
        if (pressed == 0)
            return;
        buttonState = 1;
        switch (gameType) {
            case 1:
                selectedOption = 1;
                infoText = "";
                loadedValue = "";
                if (pressed == 1 && savePassword == 1)
                    loadLogin();
                // On the main menu the pressed value is the chosen item, and gameType becomes that
                // value plus one.
                gameType = pressed + 1;
                break;
            case 2:
            case 3:
                // Only the button row submits; the letter still open is committed first so it is
                // part of the login.
                if (selectedOption != 3)
                    break;
                commitLetter();
                if (net == null)
                    net = new ServerConnection(this);
                if (net.sender == null)
                    net.start();
                // Sent by tick on a later call, once the connection has a sender.
                pending = (gameType == 2) ? 68 : 69;
                break;
            case 4:
                race = selectedOption;
                avatarId = 1;
                selectedIcon = 0;
                gameType = 5;
                selectedOption = 1;
                break;
            case 5:
                send(91);
                break;
        }
    }

    // Экраны игры (gameType 10 и выше): нижняя панель, карта, списки, тексты
    private void screen() {
        if (actionPressed != 0) {
            actionPressed = 0;
            buttonState = 1;
            // Клавиши 1 и 3 ставят курсор в эту точку панели; касание в другом месте действует там, где оно
            if (iconChanged == 1 && cursorX == screenWidth / 2 + 17 && cursorY == screenHeight - 15) {
                iconChanged = 0;
                cursorX = -1;
                icon(selectedIcon);
                return;
            }
            // A touch in the bottom 32 px picks a section by x: with width 240, a touch at x 100
            // gives 100 * 8 / 240 = 3.
            if (cursorX >= 0 && cursorY >= screenHeight - 32) {
                selectedIcon = cursorX * 8 / screenWidth;
                cursorX = -1;
                icon(selectedIcon);
                return;
            }
            // press() uses the touch point, which is cleared only after it returns.
            press();
            cursorX = -1;
        }
        if (arrowKey != 0) {
            iconChanged = 0;    // после стрелки FIRE действует на строку, а не на панель
            cursorX = -1;
            key(arrowKey);
            arrowKey = 0;
            buttonState = 1;
        }
    }

    // Разделы нижней панели
    private void icon(int i) {
        // Cleared first so a status left from an earlier screen does not go out with the new
        // request.
        status = 0;
        switch (i) {
            case 0:
                personal(1);
                break;
            case 1:
                pageIndex = 1;
                status = 9602;
                send(96);
                break;
            case 2:
                characterListType = 1;
                characterListPage = 1;
                send(134);
                break;
            case 3:
                monstersPage = 1;
                status = 100008;
                send(136);
                break;
            case 4:
                locationBattlesPage = 1;
                status = 100011;
                send(32711);
                break;
            case 5:
                status = 100014;
                send(195);
                break;
            case 6:
                personal(5);
                break;
            case 7:
                composing = false;
                description = "";
                selectedOption = 1;
                // The nick search screen opens locally; no request is sent until its FIRE.
                gameType = 14;
                buttonState = 1;
                break;
        }
    }

    // FIRE или касание (cursorX >= 0) на экране игры
    private void press() {
        if (gameType == 21) {
            // Grid column and row of the touch. With width 240 the grid starts at x0 48, so a tap
            // at (130, 100) gives column 82 / 48 = 1 and row 70 / 48 = 1, the centre tile, which
            // move() ignores.
            int x = (cursorX - (screenWidth - 3 * TILE) / 2) / TILE, y = (cursorY - MAP_TOP) / TILE;
            if (cursorX < 0)
                icon(selectedIcon);
            else if (x >= 0 && x <= 2 && y >= 0 && y <= 2 && cursorX >= (screenWidth - 3 * TILE) / 2 && cursorY >= MAP_TOP)
                move(STEPS[y][x]);
            return;
        }
        // On edit screens FIRE first accepts the open letter so it is part of the sent text.
        if (gameType == 13 || gameType == 14 || gameType == 19) {
            commitLetter();
            edited();
            return;
        }
        // A touch on a row other than the highlighted one only highlights it; a touch on the
        // highlighted row or FIRE acts on it. row < n guards against a row past the current rows.
        int n = rows().length;
        if (cursorX >= 0) {
            int r = (cursorY - LIST_TOP) / ROW;
            if (cursorY < LIST_TOP || r >= n)
                return;
            if (r != row) {
                choose(r);
                return;
            }
        }
        if (row < n) {
            choose(row);
            act(row);
        }
    }

    // Экраны ввода 13, 14, 19: строка 2 отправляет, строка 3 возвращает
    private void edited() {
        // On screen 14, row 2 either moves on to the body screen 13 with the typed recipient or,
        // when not composing, sends a nick search (67, status 1467).
        if (selectedOption == 2) {
            if (gameType == 13) {
                send(95);
            } else if (gameType == 19) {
                status = 100005;
                send(190);
            } else if (composing) {
                descriptionText = "";
                selectedOption = 1;
                gameType = 13;
            } else {
                status = 1467;
                send(67);
            }
        } else if (selectedOption == 3) {
            // Row 3 goes back: from 19 to the character's items, from a message to the message
            // list, otherwise request 215.
            if (gameType == 19)
                personal(1);
            else if (gameType == 13 || composing)
                mail(pageIndex);
            else
                send(215);
        }
    }

    /**
     * row is always updated, but selected only when r is a list record, so an action row keeps
     * pointing at the last chosen record; on gameType 15 records start at entry 1.
     */
    private void choose(int r) {
        row = r;
        buttonState = 1;
        if (r < listed())
            selected = r + ((gameType == 15) ? 1 : 0);
        if (gameType == 10 && selectedOption == 1 && r < itemCount2) {
            selectedIndex2 = r;
            targetId = entries[r].id;
        }
    }

    /**
     * Opens the message list at page; used both for paging gameType 11 and for going back to it.
     */
    private void mail(int page) {
        pageIndex = page;
        status = 9603;
        send(96);
    }

    // Строки экрана: записи списка, затем действия
    private String[] rows() {
        String[] actions = actions();
        int n = listed();
        String[] rows = new String[n + actions.length];
        for (int i = 0; i < n; i++)
            rows[i] = entry(entries[i + ((gameType == 15) ? 1 : 0)]);
        System.arraycopy(actions, 0, rows, n, actions.length);
        return rows;
    }

    /**
     * On the character card only tab 5 shows records; screens 10, 11, 16 and 22 and above list
     * itemCount2 records, and all others none.
     */
    private int listed() {
        if (gameType == 15)
            return (selectedOption == 5) ? itemCount2 : 0;
        return (gameType == 10 || gameType == 11 || gameType == 16 || gameType >= 22) ? itemCount2 : 0;
    }

    private String entry(Entry e) {
        switch (gameType) {
            case 10:
                if (selectedOption <= 2)
                    return e.nick + " [" + e.level + "] " + e.hit + "/" + e.hitMax;
                return (selectedOption == 5) ? e.nick : e.nick + " x" + e.level;
            case 11:
                return e.nick + ": " + e.text;
            case 29:
                return e.nick + ": " + e.text + ((e.hit == 1) ? " (выполнено)" : "");
            case 15:
                return e.nick + " " + e.text;
            case 16:
                return "предмет " + e.klan;
            case 22:
                return e.nick + " [" + e.level + "]" + ((e.psi == 1) ? " в бою" : "");
            case 23:
                return e.nick + " [" + e.psi + "]";
            case 24:
                return e.nick + " (" + e.hit + ") - " + e.text + " (" + e.psi + ")";
            case 25:
                return (selectedOption == 1) ? e.nick : e.nick + " $" + e.hit;
            case 26:
                return e.nick + " $" + e.hit;
            case 27:
                return e.nick + " [" + e.hit + "] " + e.text;
            case 28:
                return e.nick + " +" + e.hit + " за " + e.hitMax + " с $" + e.psi;
            case 31:
                return e.nick + " [" + e.level + "]";
        }
        // Screens without their own format show nick and hit.
        return e.nick + " " + e.hit;
    }

    private String[] actions() {
        switch (gameType) {
            case 10:
                // The potions and scrolls tabs (3 and 4) put "инфо" first, which shifts the tab
                // numbers used at act()'s call to tab().
                return (selectedOption == 3 || selectedOption == 4) ? new String[] {"инфо", "враги", "союзники", "зелья",
                    "свитки", "лог"} : new String[] {"враги", "союзники", "зелья", "свитки", "лог"};
            case 11:
                return new String[] {"написать", "удалить все"};
            case 12:
                return new String[] {"ответить", "удалить", "назад"};
            case 15:
                return new String[] {"в группу", "в избранное", "на бой", "написать"};
            case 16:
                return new String[] {"голова " + selectedIndex2, "левая рука " + agilityRank, "правая рука " + enduranceRank,
                    "тело " + energy, "ноги " + requiredExperience, "параметры"};
            case 17:
                return new String[] {"умения", "вещи"};
            case 18:
                return new String[] {"о себе", "вещи"};
            case 20:
                // The item screen's actions depend on where the item was opened: from the shop
                // (25) buy, from battle (10) only back, a worn slot (dressItemType above 0) take
                // off, otherwise wear or use.
                return (itemFrom == 25) ? new String[] {"купить", "назад"} : (itemFrom == 10) ? new String[] {"назад"}
                    : (dressItemType > 0) ? new String[] {"снять", "назад"} : new String[] {"надеть", "использовать", "назад"};
            case 23:
                return new String[] {"инфо"};
            case 25:
                return (selectedOption == 1) ? new String[] {"скупщик"} : new String[] {"инфо", "группы"};
            case 27:
                return new String[] {"создать", "состав", "бойцов " + fighterCount, "начало через " + startTime + " мин",
                    "сторона " + battleGroup};
            case 28:
                return new String[] {"рекорды"};
            case 29:
                return new String[] {"отказаться"};
        }
        return new String[0];
    }

    // Строка выбрана второй раз или FIRE: запись списка или действие
    private void act(int r) {
        int n = listed();
        // e is the record chosen last, which actions below also use when a row past the records is
        // pressed.
        Entry e = entries[selected];
        if (r < n) {
            switch (gameType) {
                case 10:
                    if (selectedOption == 1) {
                        // Attacks the target remembered by choose().
                        enemyId = targetId;
                        send(123);
                    } else if (selectedOption == 3) {
                        potionId = e.klan;
                        send(260);
                    } else if (selectedOption == 4) {
                        scrollId = e.klan;
                        send(259);
                    }
                    break;
                case 11:
                    alphaLevel = e.type;
                    status = 17005;
                    send(170);
                    break;
                case 16:
                    selectedItemId = e.klan;
                    dressItemType = 0;
                    item(16);
                    break;
                case 22:
                    if (e.type == 3) {
                        selectedNick = e.nick;
                        send(1201);
                    } else {
                        description = e.nick;
                        status = 1467;
                        send(67);
                    }
                    break;
                case 23:
                    deferredId = e.type;
                    send(611);
                    break;
                case 25:
                    if (selectedOption == 1) {
                        categoryId = e.klan;
                        groupItemsPage = 1;
                        send(271);
                    } else {
                        selectedItemId = e.klan;
                        status = 100025;
                        send(114);
                    }
                    break;
                case 26:
                    selectedItemId = e.klan;
                    status = 100026;
                    send(322);
                    break;
                case 27:
                    battleRequestId = e.type;
                    send(102);
                    break;
                case 28:
                    trainingParameter = e.type;
                    status = 100028;
                    send(1003);
                    break;
                case 29:
                    selectedNick = e.nick;
                    send(1201);
                    break;
            }
            return;
        }
        String a = actions()[r - n];
        // The remembered record index is no longer among the listed records, so these record
        // actions are skipped.
        if (selected >= n && (a.equals("инфо") || a.equals("состав") || a.equals("отказаться")))
            return;   // запись, на которую указывает действие, уже не в списке
        if (gameType == 10) {
            if (a.equals("инфо")) {
                itemFrom = 10;
                if (selectedOption == 3) {
                    potionId = e.klan;
                    send(32735);
                } else {
                    scrollId = e.klan;
                    send(32734);
                }
            } else {
                // Battle tabs are numbered 1..5; on tabs 3 and 4 "враги" sits after "инфо" at r -
                // n = 1, elsewhere at 0, hence the +1. On tab 1, r - n = 0 gives tab(1).
                tab(r - n + ((selectedOption == 3 || selectedOption == 4) ? 0 : 1));
            }
        } else if (a.equals("написать") || a.equals("ответить")) {
            composing = true;
            // From the character card the recipient is entries[0].nick, from an open message
            // headerText; with a known recipient the body screen 13 opens at once, otherwise 14
            // asks for one.
            description = (gameType == 15) ? entries[0].nick : (gameType == 12) ? headerText : "";
            selectedOption = 1;
            gameType = (description.length() > 0) ? 13 : 14;
            descriptionText = "";
        } else if (a.equals("удалить все") || a.equals("удалить")) {
            // On the list, "delete all" sends alphaLevel 0; on an open message alphaLevel keeps
            // the id set when it was opened.
            if (gameType == 11)
                alphaLevel = 0;
            status = 17004;
            send(170);
        } else if (a.equals("назад")) {
            if (gameType == 12)
                mail(pageIndex);
            else if (itemFrom == 10)
                send(243);
            else if (itemFrom == 25)
                send(199);
            else
                personal(1);
        } else if (a.equals("в группу") || a.equals("в избранное")) {
            selectedNick = entries[0].nick;
            groupType = (a.equals("в группу")) ? 1 : 2;
            send(210);
        } else if (a.equals("на бой")) {
            selectedNick = entries[0].nick;
            deferredId = 0;
            send(611);
        } else if (r - n < 5 && gameType == 16) {
            dressItemType = r - n + 1;
            selectedItemId = new int[] {selectedIndex2, agilityRank, enduranceRank, energy, requiredExperience}[r - n];
            item(16);
        } else if (a.equals("снять")) {
            status = 100007;
            send(192);
        } else if (a.equals("параметры")) {
            personal(2);
        } else if (a.equals("умения")) {
            personal(3);
        } else if (a.equals("о себе")) {
            personal(4);
        } else if (a.equals("вещи")) {
            personal(1);
        } else if (a.equals("надеть")) {
            status = 100006;
            send(192);
        } else if (a.equals("использовать")) {
            status = 100026;
            send(32737);
        } else if (a.equals("купить")) {
            status = 100025;
            send(114);
        } else if (a.equals("инфо") && gameType == 23) {
            deferredId = e.type;
            status = 7801;
            send(371);
        } else if (a.equals("инфо")) {
            selectedItemId = e.klan;
            item(25);
        } else if (a.equals("группы")) {
            send(199);
        } else if (a.equals("скупщик")) {
            sellPage = 1;
            send(293);
        } else if (a.equals("создать")) {
            send(112);
        } else if (a.startsWith("бойцов")) {
            // fighterCount 2 becomes 4, then 6, then 6 % 6 + 2 = 2.
            fighterCount = fighterCount % 6 + 2;
        } else if (a.startsWith("начало")) {
            startTime = startTime % 5 + 1;
        } else if (a.startsWith("сторона")) {
            // Switches the side between 1 and 2.
            battleGroup = 3 - battleGroup;
        } else if (a.equals("состав")) {
            battleRequestId = e.type;
            warriorsPage = 1;
            status = 100017;
            send(108);
        } else if (a.equals("рекорды")) {
            pageIndex = 1;
            send(1500);
        } else if (a.equals("отказаться")) {
            agilityRank = e.type;
            send(1250);
        }
    }

    /**
     * The origin decides the item screen's actions and where "назад" returns.
     */
    private void item(int from) {
        itemFrom = from;
        send(118);
    }

    // Вкладки боя: 1 враги, 2 союзники, 3 зелья, 4 свитки, 5 лог
    private void tab(int t) {
        // Only the enemies tab sets selectedOption here; each tab restarts its list at page 1.
        switch (t) {
            case 1:
                selectedOption = 1;
                enemyPage = 1;
                status = 100018;
                send(258);
                break;
            case 2:
                allyPage = 1;
                status = 100019;
                send(254);
                break;
            case 3:
                potionsPage = 1;
                status = 100020;
                send(252);
                break;
            case 4:
                scrollsPage = 1;
                status = 100021;
                send(248);
                break;
            case 5:
                logStep = 0;
                logPage = 1;
                logFilter = 0;
                send(288);
                break;
        }
    }

    private void key(int k) {
        // On the map the arrows become directions 1, 3, 5, 7 (up, right, down, left in STEPS), and
        // are ignored while messageTimer runs.
        if (gameType == 21) {
            if (messageTimer == 0)
                move(2 * k - 1);
            return;
        }
        // Edit screens: up and down change the row, right accepts a letter, left erases only on
        // the text row.
        if (gameType == 13 || gameType == 14 || gameType == 19) {
            if (k == 1 || k == 3)
                step(k, 3);
            else if (k == 2)
                commitLetter();
            else if (k == 4 && selectedOption == 1)
                erase();
            return;
        }
        if (k == 1 && row > 0)
            choose(row - 1);
        if (k == 3 && row < rows().length - 1)
            choose(row + 1);
        if (k == 2 || k == 4) {
            // Тип атаки и стойка - на вкладке целей; на последней вкладке карточки листают её страницы
            if (gameType == 10 && selectedOption == 1) {
                if (k == 2)
                    attackType = attackType % 3 + 1;
                else
                    stanceType = stanceType % 3 + 1;
            } else if (gameType == 15 && (selectedOption < 5 || (k == 4 && pageIndex == 1))) {
                // Right goes to the next card tab and left to the previous: on tab 2 right gives t
                // 3, status 7803 and request 78, while tab 1 uses request 67 with 7801. On tab 5
                // right pages forward, and left goes back to tab 4 only from page 1.
                int t = selectedOption + 3 - k;
                if (t >= 1 && t <= 5) {
                    status = (t == 1) ? 7801 : 7800 + t;
                    pageIndex = 1;
                    send((t == 1) ? 67 : 78);
                }
            } else {
                // Right asks for the next page and left for the previous one; page() drops a value
                // outside 1..pageCount.
                page(pageIndex + 3 - k);
            }
        }
    }

    // Другая страница списка
    private void page(int p) {
        // Each screen stores the page in its own request field and sends its list request again;
        // on battle screen 10 only the log tab pages.
        if (p < 1 || p > pageCount)
            return;
        switch (gameType) {
            case 10:
                if (selectedOption == 5) {
                    logPage = p;
                    send(288);
                }
                break;
            case 11:
                mail(p);
                break;
            case 15:
                pageIndex = p;
                status = 7805;
                send(78);
                break;
            case 16:
            case 29:
                personalInfoType = (gameType == 16) ? 1 : 5;
                personalInfoPage = p;
                send(70);
                break;
            case 22:
                characterListPage = p;
                send(134);
                break;
            case 23:
                monstersPage = p;
                status = 100008;
                send(136);
                break;
            case 24:
                locationBattlesPage = p;
                status = 100011;
                send(32711);
                break;
            case 25:
                if (selectedOption == 1)
                    shopGroupsPage = p;
                else
                    groupItemsPage = p;
                send((selectedOption == 1) ? 199 : 271);
                break;
            case 26:
                sellPage = p;
                send(293);
                break;
            case 27:
                battlesPage = p;
                send(106);
                break;
            case 28:
                trainingPage = p;
                send(300);
                break;
            case 30:
                pageIndex = p;
                send(1500);
                break;
            case 31:
                warriorsPage = p;
                status = 100017;
                send(108);
                break;
        }
    }

    private void move(int direction) {
        if (direction == 0 || messageTimer != 0)
            return;
        // The direction rides in status as 6500 + direction and is cleared once send returns.
        status = 6500 + direction;
        send(65);
        status = 0;
    }

    // Мультитап: буква index (с 1) клавиши key добавляется к редактируемому полю
    public final void addLetter(int key, int index) {
        // index below 1 means no letter has been chosen yet, and nothing is added.
        if (index < 1)
            return;
        setField(field() + KEYS[key].charAt(index - 1));
        buttonState = 1;
    }

    // Вверх/вниз по строкам формы (1..rows); набираемая буква принимается
    private void step(int k, int rows) {
        commitLetter();
        // k 1 subtracts one row and k 3 adds one, kept within 1..rows.
        selectedOption = Math.max(1, Math.min(rows, selectedOption + k - 2));
    }

    // Влево: сначала отменяет набираемую букву, затем стирает последнюю
    private void erase() {
        // A letter still being typed is dropped without touching the field; only otherwise is the
        // last committed character removed.
        if (iconX != 99)
            iconX = 99;
        else if (field().length() > 0)
            setField(field().substring(0, field().length() - 1));
    }

    // Набираемая, ещё не принятая буква мультитапа в выбранном поле
    private String typing(boolean selected) {
        // Only the selected field shows the open letter, drawn after its text.
        if (!selected || iconX == 99 || checkpointIndex < 1)
            return "";
        return KEYS[iconX].substring(checkpointIndex - 1, checkpointIndex);
    }

    private void commitLetter() {
        // iconX and iconTimer are reset even when no letter was open, leaving the multitap idle.
        if (iconX != 99)
            addLetter(iconX, checkpointIndex);
        iconX = 99;
        iconTimer = 0;
    }

    private String field() {
        // On forms 2/3 row 1 is the login or nick and any other row the password; screen 13 edits
        // the body and other screens description. setField must make the same choice.
        if (gameType == 2 || gameType == 3)
            return (selectedOption == 1) ? infoText : loadedValue;
        return (gameType == 13) ? descriptionText : description;
    }

    private void setField(String s) {
        if ((gameType == 2 || gameType == 3) && selectedOption == 1)
            infoText = s;
        else if (gameType == 2 || gameType == 3)
            loadedValue = s;
        else if (gameType == 13)
            descriptionText = s;
        else
            description = s;
    }

    // Сохранённые логин и пароль: хранилище "login", одна запись
    private void storeLogin(String login, String password) {
        // Keeps one record: the first record found is overwritten, or a record is added when the
        // store is empty. Any failure is printed and the login is not saved.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(login);
            dos.writeUTF(password);
            byte[] data = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("login", true);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            if (records.hasNextElement())
                rs.setRecord(records.nextRecordId(), data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLogin() {
        try {
            // Opening with create true gives an empty store on first use; with no record the
            // fields stay empty, as start() cleared them.
            RecordStore rs = RecordStore.openRecordStore("login", true);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                infoText = dis.readUTF();
                loadedValue = dis.readUTF();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- рисование

    public final void paint(Graphics g) {
        // r is the middle of the area above the 32 px panel, so forms are placed relative to it.
        int w = screenWidth, h = screenHeight, r = (h - 32) / 2;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        switch (gameType) {
            case 0:
                center(g, "mirelin", h / 2);
                break;
            case 1:
                for (int i = 0; i < 4; i++)
                    option(g, MENU[i], r + 50 + 16 * i, selectedOption == i + 1);
                break;
            case 2:
            case 3:
                g.drawString((gameType == 2) ? "логин:" : "ник:", 10, r + 5, 0);
                input(g, infoText, r + 19, selectedOption == 1, false);
                g.drawString("пароль:", 10, r + 37, 0);
                input(g, loadedValue, r + 51, selectedOption == 2, true);
                button(g, (gameType == 2) ? "войти" : "далее", r + 80, selectedOption == 3);
                break;
            case 4:
                center(g, "выберите расу", r + 20);
                for (int i = 0; i < 3; i++)
                    option(g, RACES[i], r + 39 + 20 * i, selectedOption == i + 1);
                break;
            case 5:
                center(g, "аватар " + avatarId, r);
                for (int i = -1; i <= 1; i++)
                    button(g, (i == 0) ? "ок" : (i < 0) ? "<" : ">", w / 2 - 38 + 85 * i, r + 22, 76, 34, selectedOption == 1);
                button(g, "далее", r + 80, selectedOption == 2);
                break;
            case 13:
            case 19:
                g.drawString((gameType == 13) ? "кому: " + description : "о себе:", 10, r - 73, 0);
                g.setColor((selectedOption == 1) ? 0xFFFF00 : 0x808080);
                g.drawRect(8, r - 59, w - 16, 106);
                g.setColor(0xFFFFFF);
                lines(g, field() + typing(selectedOption == 1), r - 57, r + 45);
                button(g, (gameType == 13) ? "отправить" : "сохранить", w / 2 - 40, r + 53, 80, 12, selectedOption == 2);
                button(g, "назад", w / 2 - 40, r + 70, 80, 22, selectedOption == 3);
                break;
            case 14:
                g.drawString(composing ? "кому:" : "ник персонажа:", 10, r + 5, 0);
                input(g, description, r + 19, selectedOption == 1, false);
                button(g, composing ? "далее" : "найти", w / 2 - 40, r + 53, 80, 12, selectedOption == 2);
                button(g, "назад", w / 2 - 40, r + 70, 80, 22, selectedOption == 3);
                break;
            case 21:
                map(g);
                break;
            default:
                list(g);
                break;
        }
        // Later drawing covers earlier: panel, hint, dialog, popup, then the action layer,
        // matching the order in which tick gives them input.
        if (gameType >= 10)
            bar(g);
        if (showHints == 1 && gameType > 0)
            center(g, hint(), h - ((gameType >= 10) ? 32 : 0) - font.getHeight());
        if (dialogShown != 0)
            dialogBox(g);
        if (popupShown != 0)
            popup(g);
        if (actionLayer != 0)
            menuLayer(g);
    }

    private String hint() {
        switch (gameType) {
            case 1:
                return "вверх/вниз - выбор, огонь - ввод";
            case 2:
            case 3:
            case 13:
            case 14:
            case 19:
                return "2-9 - буквы, влево - стереть";
            case 4:
            case 5:
                return "стрелки - выбор, огонь - далее";
            case 21:
                return "стрелки - шаг, 0 - помощь";
        }
        return "1 и 3 - панель, * - выход";
    }

    // Время ожидания (messageTimer, в тиках по 100 мс) в целых секундах
    private int waitSeconds() {
        // Rounds up to whole seconds: 25 ticks give 3, 10 give 1, 0 gives 0.
        return (messageTimer + 9) / 10;
    }

    private void map(Graphics g) {
        // Centres the 144 px grid; press() uses the same x0.
        int x0 = (screenWidth - 3 * TILE) / 2;
        g.drawString(infoText + "  hp " + coins + "/" + endX + "  psi " + boxLeft + "/" + boxTop, 2, 2, 0);
        g.drawString("$" + balance + ((attackPower == 1) ? "  почта!" : "")
            + ((messageTimer > 0) ? "  ждать " + waitSeconds() : ""), 2, 15, 0);
        Image[][] tiles = {{mapTile00, mapTile01, mapTile02}, {mapTile10, mapTile11, mapTile12},
            {mapTile20, mapTile21, mapTile22}};
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++) {
                // Indexed as tiles[x][y] with x the screen column.
                if (tiles[x][y] != null)
                    g.drawImage(tiles[x][y], x0 + x * TILE, MAP_TOP + y * TILE, 0);
                g.setColor(0x808080);
                g.drawRect(x0 + x * TILE, MAP_TOP + y * TILE, TILE, TILE);
            }
        g.setColor(0xFFFF00);
        // The yellow inner frame marks the centre tile.
        g.drawRect(x0 + TILE + 2, MAP_TOP + TILE + 2, TILE - 4, TILE - 4);
        g.setColor(0xFFFFFF);
        center(g, "(" + selectedIndex2 + ", " + energy + ")", MAP_TOP + 3 * TILE + 2);
    }

    // Экран игры: заголовок, строки (записи и действия), текст под ними, страница
    private void list(Graphics g) {
        String[] rows = rows();
        center(g, title(), 2);
        for (int i = 0; i < rows.length; i++) {
            if (i == row)
                g.drawRect(0, LIST_TOP + i * ROW, screenWidth - 1, ROW);
            g.drawString(rows[i], 2, LIST_TOP + i * ROW + 1, 0);
        }
        // The text area runs from below the last row to two font lines above the panel; the page
        // number goes in that last gap.
        int top = LIST_TOP + rows.length * ROW + 4, bottom = screenHeight - 32 - 2 * g.getFont().getHeight();
        if (gameType == 20) {
            // Картинка предмета (compareCount) не входит в проект: пустая рамка на её месте
            g.drawRect(screenWidth / 2 - 24, top, 48, 48);
            top += 52;
        }
        lines(g, text(), top, bottom);
        // The page number appears only when there are several pages and records are shown.
        if (pageCount > 1 && listed() > 0)
            center(g, pageIndex + "/" + pageCount, bottom);
    }

    private String title() {
        if (gameType == 10)
            return TITLES[0] + ((messageTimer > 0) ? ": ход через " + waitSeconds() : "");
        if (gameType == 15)
            return entries[0].nick + " (" + selectedOption + "/5)";
        // Depends on gameType being 10..31, the range TITLES covers.
        return TITLES[gameType - 10];
    }

    private String text() {
        switch (gameType) {
            case 10:
                if (selectedOption == 5)
                    return "шаг " + selectedIndex2 + " из " + alphaLevel;
                // '%' starts a new line in lines(); hp and experience changes show only while
                // keyHeld runs.
                return "hp " + coins + " psi " + boxLeft + "  атака " + attackType + " стойка " + stanceType
                    + ((keyHeld > 0 && dragStartY != 0) ? "%hp " + dragStartY : "")
                    + ((keyHeld > 0 && popupValueAlt != 0) ? "%опыт " + popupValueAlt : "");
            case 12:
                return headerText + "%" + descriptionText;
            case 15:
                if (selectedOption == 1)
                    return "уровень " + entries[0].level + "%hp " + entries[0].hit + "/" + entries[0].hitMax
                        + "%psi " + entries[0].psi + "/" + entries[0].psiMax;
                if (selectedOption == 2 || selectedOption == 3)
                    return "сила " + selectedIndex2 + ", ловкость " + agilityRank + ", выносливость " + enduranceRank
                        + ((selectedOption == 3) ? ", энергия " + energy : "");
                return (selectedOption == 4) ? description : "";
            case 17:
                return "сила " + selectedIndex2 + ", ловкость " + agilityRank + ", выносливость " + enduranceRank
                    + ", энергия " + energy + ", опыт " + requiredExperience + ", броня " + ammoCount + ", воздух "
                    + airSkill + ", защита " + compareCount + ", огонь " + fireSkill + ", земля " + earthLevel
                    + ", уровень " + alphaLevel;
            case 18:
                return "умения: " + selectedIndex2 + ", " + agilityRank + ", " + enduranceRank + ", " + energy + ", "
                    + compareCount + ", " + fireSkill;
            case 20:
                return description + "%" + descriptionText;
            case 16:
            case 25:
            case 26:
            case 28:
                return "$" + balance + ((messageTimer > 0) ? "%ждать " + waitSeconds() + " с" : "");
            case 27:
                return (messageTimer > 0) ? "бой через " + waitSeconds() + " с" : "";
        }
        return "";
    }

    private void bar(Graphics g) {
        // Eight equal sections, the same screenWidth / 8 division screen() uses for touches on the
        // panel.
        int w = screenWidth / 8, y = screenHeight - 32;
        for (int i = 0; i < 8; i++) {
            g.setColor((i == selectedIcon) ? 0x4060A0 : 0x202020);
            g.fillRect(i * w, y, w, 32);
            g.setColor(0xFFFFFF);
            g.drawRect(i * w, y, w, 31);
            g.drawString(ICONS[i], i * w + 2, y + 10, 0);
        }
    }

    private int dialogTop() {
        // Shared by dialogBox and the touch mapping in dialog(), so the drawn rows and touched
        // rows agree.
        return screenHeight / 2;
    }

    private void dialogBox(Graphics g) {
        String text = (dialogType == 12) ? "вы мертвы и стоите у своего тела. воскреснуть?" : description;
        int n = (dialogType == 999) ? dialogOptionCount : 2, top = dialogTop();
        // The box reaches from y 20 to just below the last option row.
        box(g, 8, 20, screenWidth - 16, top - 20 + n * ROW + 4);
        lines(g, text, 24, top - 4);
        for (int i = 0; i < n; i++)
            option(g, (dialogType == 999) ? dialogOptionTexts[i] : (i == 0) ? "да" : "нет", top + i * ROW,
                dialogCursor == i + 1);
    }

    private void popup(Graphics g) {
        box(g, 8, 20, screenWidth - 16, screenHeight - 40);
        lines(g, errorText, 24, screenHeight - 20);
    }

    private void menuLayer(Graphics g) {
        for (int i = 0; i < 5; i++) {
            // Rows below 3 go to y -100, above the screen.
            layerRows[i][0] = screenWidth / 2 - 60;
            layerRows[i][1] = (i < 3) ? screenHeight / 2 - 24 + 16 * i : -100;
        }
        box(g, screenWidth / 2 - 62, screenHeight / 2 - 28, 124, 54);
        for (int i = 0; i < 3; i++)
            option(g, LAYER[i], layerRows[i][1], actionPending == i + 1);
    }

    private void box(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x000040);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
    }

    // Текст по строкам: '%' начинает новую строку, длинные строки переносятся по словам
    private void lines(Graphics g, String text, int y, int bottom) {
        // Scans characters while the line fits in screenWidth - 28 px; if it stops before a '%'
        // and a space was seen after the line start, it breaks at that space. A '%' or break space
        // is skipped, so "ab%cd" draws "ab" then "cd". A word wider than the line is cut at the
        // width.
        Font font = g.getFont();
        int width = screenWidth - 28;
        int start = 0;
        while (start < text.length() && y < bottom) {
            int end = start, space = -1;
            while (end < text.length() && text.charAt(end) != '%'
                && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ')
                    space = end;
                end++;
            }
            if (end < text.length() && text.charAt(end) != '%' && space > start)
                end = space;
            g.drawString(text.substring(start, end), 14, y, 0);
            y += font.getHeight();
            start = (end < text.length() && (text.charAt(end) == '%' || text.charAt(end) == ' ')) ? end + 1 : end;
        }
    }

    private void center(Graphics g, String s, int y) {
        // Anchored at the top centre of the string.
        g.drawString(s, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void option(Graphics g, String s, int y, boolean selected) {
        // Yellow marks the selected row; white is restored for the next drawing.
        g.setColor(selected ? 0xFFFF00 : 0xFFFFFF);
        center(g, s, y);
        g.setColor(0xFFFFFF);
    }

    private void button(Graphics g, String s, int y, boolean selected) {
        button(g, s, screenWidth / 2 - 40, y, 80, 22, selected);
    }

    private void button(Graphics g, String s, int x, int y, int w, int h, boolean selected) {
        // Yellow frame when selected, grey otherwise; the label is centred inside the top of the
        // frame.
        g.setColor(selected ? 0xFFFF00 : 0x808080);
        g.drawRect(x, y, w, h);
        g.drawString(s, x + w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
    }

    private void input(Graphics g, String text, int y, boolean selected, boolean masked) {
        // A masked field draws one '*' per character; the open multitap letter comes from typing()
        // and is appended after the masking.
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
            s.append(masked ? '*' : text.charAt(i));
        s.append(typing(selected));
        g.setColor(selected ? 0xFFFF00 : 0x808080);
        g.drawRect(8, y, screenWidth - 16, 15);
        g.drawString(s.toString(), 11, y + 1, 0);
        g.setColor(0xFFFFFF);
    }
}
