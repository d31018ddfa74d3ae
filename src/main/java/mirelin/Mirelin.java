/*
 * A MIDlet that shows a full-screen canvas driving a BattleScreen object and stores two on/off
 * game settings in a record store. The constructor opens the store, startApp presets the settings
 * to "11", and the GameCanvas constructor calls loadSettings before copying the two digits into
 * the screen's savePassword and showHints fields and starting the screen's thread. Touch and key
 * handlers on the canvas never draw anything themselves: they write flag fields (cursor, arrow,
 * press, selection) on the shared BattleScreen, which its thread and paint read. Choosing the
 * settings item builds a form whose Save and Cancel commands both replace the canvas with a new
 * GameCanvas, so the settings are read again and a fresh BattleScreen thread starts.
 */
package mirelin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BattleScreen;

/**
 * Holds the one Display, the current GameCanvas and the open record store. The inner canvas and
 * the anonymous settings listeners reach them through the outer instance.
 */
public class Mirelin extends MIDlet 
{
    /**
     * Gets a new anonymous listener each time the settings item is chosen, by a tap or by FIRE.
     * Creating that listener is what builds and shows the settings form.
     */
    public CommandListener settingsListener; 
  /**
   * Set in startApp. getDisplay reads it for the settings form and for switching back to the
   * canvas.
   */
  private Display display;
  /**
   * Replaced through setCanvas whenever the settings form is closed.
   */
  private GameCanvas canvas;

  //Используемая запись настроек
  private RecordStore recordStore;
  //Настройки игры
  private String settings;

  /**
   * The store is opened here, before startApp, so loadSettings and saveSetting can use it. If it
   * cannot be opened or created, the exception leaves the constructor and the MIDlet is not built.
   */
  public Mirelin() throws RecordStoreException 
  {this.recordStore = RecordStore.openRecordStore("propert", true);}

  public void startApp() 
  {
      // Preset before the canvas is made. If the store holds no record, loadSettings leaves this
      // value, so both options start on.
      settings = "11";
      this.display = Display.getDisplay(this);
      // The GameCanvas constructor loads the settings and starts the BattleScreen thread, so this
      // line does both.
      canvas = new GameCanvas();
      display.setCurrent(canvas);
  }

  public void pauseApp() 
  {}

  /**
   * The canvas code calls this directly with true to quit from the menu or the exit layer row.
   */
  public void destroyApp(boolean unconditional) 
  {notifyDestroyed();}

  /**
   * Reads every record as one UTF string and overwrites settings with each one, so the last record
   * enumerated wins. With a null comparator the enumeration order is not defined. saveSetting
   * normally leaves a single record, which makes the order moot. A RecordStoreException leaves
   * settings unchanged. An IOException on one record is printed, and the loop goes on to the next
   * record.
   */
  public final void loadSettings()
  {
    try
      {
      RecordEnumeration records;
      // Only enumerates when at least one record exists. With none, settings keeps its earlier
      // value.
      if ((records = recordStore.enumerateRecords(null, null, false)).numRecords() > 0)
      {
        while (records.hasNextElement())
          {
          byte[] data = records.nextRecord();
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          // Reads the length-prefixed string written by writeUTF in saveSetting.
          DataInputStream dis = new DataInputStream(bais);
            try
            {this.settings = dis.readUTF();}
            catch (IOException e)
            {e.printStackTrace();}
          }
      }
      }
    catch (RecordStoreException e)
    {}
    // An empty stored string falls back to "11", both options on.
    if (settings.equals(""))
    {settings = "11";}
    }

  /**
   * Full-screen canvas that owns one BattleScreen. It turns taps and keys into field writes on
   * that screen and hands all drawing to it.
   */
  private final class GameCanvas extends Canvas 
      implements CommandListener 
  {
    /**
     * Width taken once in the constructor. It is used for the horizontal hit tests in
     * pointerPressed.
     */
    private int width;
    /**
     * Can only grow, through paint, which also copies it into game.screenHeight.
     */
    private int height;
    /**
     * The only command on the canvas. Soft keys are turned into this command in keyPressed.
     */
    private Command menuCommand;

	/**
	 * Shared with the screen's own thread, which reads the fields set by the handlers below.
	 */
	public BattleScreen game;     

    /**
     * The order matters. loadSettings must run before the setting digits are parsed, and the
     * screen sizes must be set before the thread starts.
     */
    public GameCanvas() 
    {
      setFullScreenMode(true);
      loadSettings();
      // Read after setFullScreenMode. paint later raises the height if the device reports a larger
      // one.
      this.width = getWidth();
      this.height = getHeight();
      // 3 is the command's priority. The form commands use priorities
      // 1 and 2 for the same type.
      this.menuCommand = new Command("В меню", Command.SCREEN, 3);
      addCommand(this.menuCommand);
      setCommandListener(this);
  	  //Создание объекта заставки игры
  	  game = new BattleScreen(this);
  	  //Определение размеров экрана для построения элементов окна заставки
  	  game.screenWidth = width;
  	  game.screenHeight = height;
  	  //Определение пароля и положения подсказок
  	  if(settings.substring(0, 1).equals("1"))
  			game.savePassword = 1;
  	  else
  			game.savePassword = 0;
  	  // The second character is the hint flag, as the first was the password flag. '1' gives 1 and
  	  // any other character gives 0. For example "10" gives savePassword 1 and showHints 0.
  	  if(settings.substring(1, 2).equals("1"))
  			game.showHints = 1;	
  	  else
  			game.showHints = 0;	
  	  // Debug trace of the two parsed flags.
  	  System.out.println(" savepass= " + game.savePassword + " help= " + game.showHints);
  	  //Запуск анимации заставки
  	  new Thread(game).start();
  	}

    /**
     * The soft "В меню" command switches to the menu layer. actionLayer 3 together with actionCode
     * 1 also opens the touch and key gates below, even when waiting is not 0.
     */
    public final void commandAction(Command c, Displayable d) 
    {
    	if (c == menuCommand)
    	{
         // The menu layer is opened by writing these fields. The screen thread draws and handles
         // the layer from them.
         game.actionLayer = 3;
         game.actionPending = 1;
         game.actionActive = 1;
         game.textAlign = 0;
         game.actionCode = 1;
         // Uses 10, where taps and FIRE set 1 or 2.
         game.actionPressed = 10;
    	}
    }

	/**
	 * Hit-tests a tap in a fixed order. First a play screen with nothing open, then an open popup,
	 * then an open layer when the tap is inside the central strip, then the per-gameType menu
	 * layouts. Vertical menu positions are offsets from (screenHeight - 32) / 2.
	 */
	public final void pointerPressed(int x, int y) 
	{
        // Input is handled only when no reply is awaited, or when a layer is open with actionCode
        // 1. Otherwise the tap is ignored entirely.
        if((game.waiting == 0) || ((game.actionLayer != 0) && (game.actionCode == 1)))
        {
        // On play screens (gameType 10 and up, except 13, 14 and 19), with no popup or layer open,
        // the tap point goes to cursorX and cursorY with actionPressed 1.
        if ((game.popupShown == 0) && (game.actionLayer == 0) && (game.gameType >= 10) && (game.gameType != 13)
	       && (game.gameType != 14) && (game.gameType != 19))
	      {
		      game.cursorX = x;
              game.cursorY = y;
              game.actionPressed = 1;
	      }
          else if (game.popupShown != 0)
		    {
		      // With a popup open, a tap anywhere counts as a press at that point.
		      game.cursorX = x;
              game.cursorY = y;
              game.actionPressed = 1;
		    }
          else if(((game.actionLayer != 0)) && (x >= width / 2 - 60) && (x <= width / 2 + 60))
               {
	             // The layer rows sit in a strip 120 pixels wide centred on the screen. Each row's
	             // top y is in column 1 of layerRows and it is 12 pixels tall. For example, with
	             // layerRows[2][1] = 100, taps at y 100 to 111 set actionPending 3.
	             if ((y >= game.layerRows[0][1]) && (y <= game.layerRows[0][1] + 11))
	             {
	               game.actionPending = 1;
		           game.actionPressed = 1;
		         }
			     else
		         {
	               if ((y >= game.layerRows[1][1]) && (y <= game.layerRows[1][1] + 11))
		           {
		             game.actionPending = 2;
		             game.actionPressed = 1;
		           }
			       else
		           {
		             if ((y >= game.layerRows[2][1]) && (y <= game.layerRows[2][1] + 11))
		             {
		               game.actionPending = 3;
		               game.actionPressed = 1;
		               // The third row quits the application when the layer was opened by the menu
		               // command, which sets actionCode 1.
		               if(game.actionCode == 1)
		               {destroyApp(true);
		               }
		             }
			         else
		             {
		               if ((y >= game.layerRows[3][1]) && (y <= game.layerRows[3][1] + 11))
		               {
		                 game.actionPending = 4;
		                 game.actionPressed = 1;
		               }
			           else if ((y >= game.layerRows[4][1]) && (y <= game.layerRows[4][1] + 11))
		               {
		                 game.actionPending = 5;
		                 game.actionPressed = 1;
		               }
		             }
		           }
		         }
				 // Set for any tap inside the strip, even one that hits no row.
				 game.buttonState = 1;
	              }
		        else
	            {
		      // Main menu: four items at offsets 50, 66, 82 and 98. A tap on an item that is not
		      // selected selects it, and a tap on the selected item acts on it. For example, with
		      // screenHeight 320 the base is 144, so item 1 spans y 194 to 206.
		      if (game.gameType == 1)
		      {
			  if (((y >= (game.screenHeight - 32) / 2 + 50) && (y <= (game.screenHeight - 32) / 2 + 62))
				     && (game.selectedOption != 1))
		        game.selectedOption = 1;
		      else if (((y >= (game.screenHeight - 32) / 2 + 66) && (y <= (game.screenHeight - 32) / 2 + 76))
				     && (game.selectedOption != 2))
		        game.selectedOption = 2;
		      else if (((y >= (game.screenHeight - 32) / 2 + 82) && (y <= (game.screenHeight - 32) / 2 + 92))
				     && (game.selectedOption != 3))
		        game.selectedOption = 3;
		      else if (((y >= (game.screenHeight - 32) / 2 + 98) && (y <= (game.screenHeight - 32) / 2 + 108))
				     && (game.selectedOption != 4))
		        game.selectedOption = 4;
			      else if(((y >= (game.screenHeight - 32) / 2 + 50) && (y <= (game.screenHeight - 32) / 2 + 62))
				     && (game.selectedOption == 1))
		        game.actionPressed = 1;
		        else if(((y >= (game.screenHeight - 32) / 2 + 66) && (y <= (game.screenHeight - 32) / 2 + 76))
				     && (game.selectedOption == 2))
		        game.actionPressed = 2;
		        else if(((y >= (game.screenHeight - 32) / 2 + 82) && (y <= (game.screenHeight - 32) / 2 + 92))
				     && (game.selectedOption == 3))
				   {
				   	// The third item opens the settings form. The instance initializer builds and
				   	// shows the form as soon as the anonymous listener is created, so the
				   	// assignment to settingsListener is what puts it on screen.
				   	settingsListener = new CommandListener() {
				    	 // Index 0 of each option list means on. Save writes '1' for index 0 and
				    	 // '0' otherwise, so the order of these labels sets the stored digits.
				    	 private String[] saveOptions = {"Сохранять", "Не сохранять"};
						 //Опция для вывода подсказок
						 private String[] showOptions = {"Показывать", "Не показывать"};
						 //Переключатель записи пароля
						 public ChoiceGroup saveChoice;
						 //Переключатель показа подсказок
						 public ChoiceGroup hintChoice;
						 
						 //Команда для записи данных
						 private Command saveCommand;
						 //Команда для отмены действия формы
						 private Command cancelCommand;
	    
					     {
						   //Создание формы настройки
							 Form settingsForm = new Form("Настройки");
							 //Создание переключателя для выбора записи пароля
							 saveChoice = new ChoiceGroup("Сохранять пароль?", ChoiceGroup.EXCLUSIVE, saveOptions, null);
							 //Создание переключателя для отображения подсказок
							 hintChoice = new ChoiceGroup("Показывать подсказки?", ChoiceGroup.EXCLUSIVE, showOptions, null);
							 //Добавление переключателей на форму
							 settingsForm.append(saveChoice);
							 settingsForm.append(hintChoice);
							 //Создание команд для управления формой
							 saveCommand = new Command("Сохранить", Command.SCREEN, 1);
							 // Save and Cancel share Command.SCREEN with priorities 1 and 2, ahead
							 // of the canvas's menu command.
							 cancelCommand = new Command("Отмена", Command.SCREEN, 2);
							 //Добавление команд на форму
							 settingsForm.addCommand(saveCommand);
							 settingsForm.addCommand(cancelCommand);
	   	  	
							 //Установка обработчика событий
							 settingsForm.setCommandListener(this);
	        
							 //Погрузка формы настройки параметров на экран
							 getDisplay(Mirelin.this).setCurrent(settingsForm);
							 }
	      
						 // Builds the two-digit string from the two choices and stores it. For
						 // example, save option 0 with hint option 1 stores "10". Save and Cancel
						 // both put a new GameCanvas on screen; only Save writes first.
						 public final void commandAction(Command c, Displayable d) 
					     {
					    	 if (c == saveCommand)
					    	 {
					    	 String savePassword = null;
					    	 if(saveChoice.getSelectedIndex() == 0) savePassword = "1";
					    	 else savePassword = "0";
					    	 if(hintChoice.getSelectedIndex() == 0) 
					    		 saveSetting(savePassword + "1");
					    	 else 
					    		 saveSetting(savePassword + "0");
					    	 // The new canvas's constructor calls loadSettings, so the value just
					    	 // written takes effect at once.
					    	 setCanvas(new GameCanvas());
					         getDisplay(Mirelin.this).setCurrent(getCanvas());
					         }
					    	 //Если нажата кнопка "cancelCommand", возвращение на начальный экран
					         if (c == cancelCommand)
					         {
					        	 setCanvas(new GameCanvas());
					        	 getDisplay(Mirelin.this).setCurrent(getCanvas());
					         }
					     }
	     
					 // Deletes every record, then adds one record holding v. If a delete fails,
					 // the loop stops without notice and the add still runs. If the add fails, the
					 // store may be left empty, and loadSettings then keeps the current settings
					 // string.
					 private void saveSetting(String v)
		    			{//Удаление всех записей перед записью данной записи
		    			try 
		    			{//Определение данных, записанных в хранилище RMS
		    			RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
		    			while(records.hasNextElement())
		    			{
		                  // The id is read before deleting, so the enumeration has already moved
		                  // past the record being removed.
		                  int recId = records.nextRecordId();
		                  System.out.println("Record id = " + recId);
		                  recordStore.deleteRecord(recId);
		               	}
		            } 
		            catch (RecordStoreException e) 
		            {}           
				 	//Создание потока для записи параметров	
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    // writeUTF stores a two-byte length and then the modified UTF-8 bytes, which
				    // readUTF in loadSettings reads back.
				    DataOutputStream dos = new DataOutputStream(baos);
				    try {dos.writeUTF(v);} 
				    catch (IOException e) 
				    {
				    	e.printStackTrace();
				     }
				    int recordId;
					try 
					{
					//Запись новых настроек
		          	recordId = recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);  	  	
		          	// Debug trace of the new record id and the stored value.
		          	System.out.println("Record id = " + recordId + " значение = " + v);
					} 
					catch (RecordStoreException e) 
					{}
				}
					 }
				   						  
	    ;}
		        else if(((y >= (game.screenHeight - 32) / 2 + 98) && (y <= (game.screenHeight - 32) / 2 + 108))
				     && (game.selectedOption == 4))
		          destroyApp(true);

		        // Returns so that none of the later gameType checks run for the main menu.
		        game.buttonState = 1;
		        return;
		      }
	      // Types 2 and 3 have three items at offsets 19–34, 51–66 and 80–102. Only item 3 acts on
	      // a second tap. A second tap on item 1 or 2 changes nothing except buttonState.
	      if ((game.gameType == 2) || (game.gameType == 3))
		  {
		    if(((y >= (game.screenHeight - 32) / 2 + 19) && (y <= (game.screenHeight - 32) / 2 + 34))
				   && (game.selectedOption != 1))
		      game.selectedOption = 1;
		    else if(((y >= (game.screenHeight - 32) / 2 + 51) && (y <= (game.screenHeight - 32) / 2 + 66))
				   && (game.selectedOption != 2))
		      game.selectedOption = 2;
		    else if(((y >= (game.screenHeight - 32) / 2 + 80) && (y <= (game.screenHeight - 32) / 2 + 102))
				   && (game.selectedOption != 3))
		      game.selectedOption = 3;
		    else if(((y >= (game.screenHeight - 32) / 2 + 80) && (y <= (game.screenHeight - 32) / 2 + 102))
				   && (game.selectedOption == 3))
		      game.actionPressed = 1;

		    game.buttonState = 1;
		    return;
		  }
	      else if (game.gameType == 4)
		  {
		    // Type 4 uses offsets 39–54, 59–74 and 80–102. A second tap on any of the three sets
		    // actionPressed 1, so only selectedOption tells the three apart.
		    if(((y >= (game.screenHeight - 32) / 2 + 39) && (y <= (game.screenHeight - 32) / 2 + 54))
				   && (game.selectedOption != 1))
		      game.selectedOption = 1;
		    else if(((y >= (game.screenHeight - 32) / 2 + 39) && (y <= (game.screenHeight - 32) / 2 + 54))
				  && (game.selectedOption == 1))
		      game.actionPressed = 1;
		    else if(((y >= (game.screenHeight - 32) / 2 + 59) && (y <= (game.screenHeight - 32) / 2 + 74))
				  && (game.selectedOption != 2))
		      game.selectedOption = 2;
		    else if(((y >= (game.screenHeight - 32) / 2 + 59) && (y <= (game.screenHeight - 32) / 2 + 74))
				  && (game.selectedOption == 2))
		      game.actionPressed = 1;
		    else if(((y >= (game.screenHeight - 32) / 2 + 80) && (y <= (game.screenHeight - 32) / 2 + 102))
				  && (game.selectedOption != 3))
		      game.selectedOption = 3;
		    else if(((y >= (game.screenHeight - 32) / 2 + 80) && (y <= (game.screenHeight - 32) / 2 + 102)) 
		            && (game.selectedOption == 3))
		     game.actionPressed = 1;
		    game.buttonState = 1;
		    return;
		  }
		  else if(game.gameType == 5)
		       {
		         // On type 5, when selectedIcon is 1, the first tap moves the cursor and a second
		         // tap on exactly the same point confirms. The move needs both x and y to differ,
		         // so a tap that shares one coordinate does neither.
		         if((game.selectedIcon == 1) && (game.cursorX != x) && (game.cursorY != y))
		         {
		           game.cursorX = x;
		           game.cursorY = y;
		         }
			     else
		         {
		           if ((game.selectedIcon == 1) && (game.cursorX == x) && (game.cursorY == y))
		             game.actionPressed = 1;
			       else
		           {
		             // Uses this.height, while other checks use game.screenHeight. The constructor
		             // and paint keep the two equal. With width 240 the buttons span x −3 to 73,
		             // 82 to 158 and 167 to 243.
		             if ((game.selectedIcon == 0) && (game.selectedOption == 1) && (y >= (this.height - 32) / 2 + 22) && (y <= (this.height - 32) / 2 + 56))
		             {
		               // Three 76-pixel buttons placed 85 pixels apart, centred on width / 2. The
		               // left one acts like the LEFT key (arrowKey 4), the middle one presses,
		               // and the right one acts like RIGHT (arrowKey 2).
		               if ((x >= this.width / 2 - 38 - 85) && (x <= this.width / 2 - 38 - 85 + 76))
		                 game.arrowKey = 4;
			           else if ((x >= this.width / 2 - 38) && (x <= this.width / 2 - 38 + 76))
		                 game.actionPressed = 1;
			             else if ((x >= this.width / 2 - 38 + 85) && (x <= this.width / 2 - 38 + 85 + 76))
		                 game.arrowKey = 2;
		             }
			         else if(((y >= (game.screenHeight - 32) / 2 + 80) && (y <= (game.screenHeight - 32) / 2 + 102))
				           && (game.selectedOption != 2))
		             game.selectedOption = 2;
		           else if(((y >= (game.screenHeight - 32) / 2 + 80) && (y <= (game.screenHeight - 32) / 2 + 102))
				           && (game.selectedOption == 2))
		             game.actionPressed = 1;
		           }
		         }
		         game.buttonState = 1;
		         return;
		       }
	      else if(game.gameType == 13)
		      {
		        // Types 13 and 19 share these bands. Item 1 is the large area from −59 to 47, and
		        // tapping it only selects it. Items 2 and 3 act on a second tap.
		        if(((y >= (game.screenHeight - 32) / 2 - 59) && (y <= (game.screenHeight - 32) / 2 + 47))
				       && (game.selectedOption != 1))
		          game.selectedOption = 1;
		        else if(((y >= (game.screenHeight - 32) / 2 + 53) && (y <= (game.screenHeight - 32) / 2 + 65))
				       && (game.selectedOption != 2))
		          game.selectedOption = 2;
		        else if(((y >= (game.screenHeight - 32) / 2 + 53) && (y <= (game.screenHeight - 32) / 2 + 65))
				       && (game.selectedOption == 2))
		          game.actionPressed = 1;
		        else if(((y >= (game.screenHeight - 32) / 2 + 70) && (y <= (game.screenHeight - 32) / 2 + 92))
				       && (game.selectedOption != 3))
		          game.selectedOption = 3;
		        else if(((y >= (game.screenHeight - 32) / 2 + 70) && (y <= (game.screenHeight - 32) / 2 + 92))
				       && (game.selectedOption == 3))
		          game.actionPressed = 1;
		        game.buttonState = 1;
		        return;
		      }
		      else if(game.gameType == 14)
			   {
			     // Like type 13, except that item 1 is the narrow band from 19 to 34.
			     if(((y >= (game.screenHeight - 32) / 2 + 19) && (y <= (game.screenHeight - 32) / 2 + 34))
					&& (game.selectedOption != 1))
			       game.selectedOption = 1;
			     else if(((y >= (game.screenHeight - 32) / 2 + 53) && (y <= (game.screenHeight - 32) / 2 + 65))
						   && (game.selectedOption != 2))
			       game.selectedOption = 2;
			     else if(((y >= (game.screenHeight - 32) / 2 + 53) && (y <= (game.screenHeight - 32) / 2 + 65))
						   && (game.selectedOption == 2))
			         game.actionPressed = 1;
			     else if(((y >= (game.screenHeight - 32) / 2 + 70) && (y <= (game.screenHeight - 32) / 2 + 92))
				         && (game.selectedOption != 3))
			       game.selectedOption = 3;
			     else if(((y >= (game.screenHeight - 32) / 2 + 70) && (y <= (game.screenHeight - 32) / 2 + 92))
				         && (game.selectedOption == 3))
			          game.actionPressed = 1;

			     game.buttonState = 1;
			     return;
			   }
			   else
			   {
			   // Types with no tap layout here return before buttonState is set.
			   if (game.gameType != 19) return;
			     if(((y >= (game.screenHeight - 32) / 2 - 59) && (y <= (game.screenHeight - 32) / 2 + 47))
					&& (game.selectedOption != 1))
			       game.selectedOption = 1;
			     else if(((y >= (game.screenHeight - 32) / 2 + 53) && (y <= (game.screenHeight - 32) / 2 + 65))
						   && (game.selectedOption != 2))
			       game.selectedOption = 2;
			     else if(((y >= (game.screenHeight - 32) / 2 + 53) && (y <= (game.screenHeight - 32) / 2 + 65))
						   && (game.selectedOption == 2))
			         game.actionPressed = 1;
			     else if(((y >= (game.screenHeight - 32) / 2 + 70) && (y <= (game.screenHeight - 32) / 2 + 92))
				         && (game.selectedOption != 3))
			       game.selectedOption = 3;
			     else if(((y >= (game.screenHeight - 32) / 2 + 70) && (y <= (game.screenHeight - 32) / 2 + 92))
				         && (game.selectedOption == 3))
			         game.actionPressed = 1;
			   }
	      }

	    // Reached after a play-screen tap, a popup tap, or the type 19 layout.
	    game.buttonState = 1;
        }
	  }

	  public final void keyPressed(int keyCode)
	  {
	    // In full-screen mode the soft keys (-6, -7) come as plain key presses: they give the
	    // "В меню" command.
	    if((keyCode == -6) || (keyCode == -7))
	    {
	      commandAction(menuCommand, this);
	      return;
	    }
	    // Same gate as pointerPressed. Only the soft keys above get past it while a reply is
	    // awaited with no exit layer open.
	    if((game.waiting == 0) || ((game.actionLayer != 0) && (game.actionCode == 1)))
	    {
	      // On the text-entry types (2, 3, 13, 14, 19), the digits 2, 4, 6 and 8 are kept out of
	      // the arrow branches by their keyCode checks. getGameAction can map those digits to
	      // arrows, and excluding them lets the digits type letters below.
	      switch ( getGameAction( keyCode )) 
	      {case Canvas.UP:
	        if (game.actionLayer != 0)
		    game.arrowKey = 1;
		else if(game.gameType == 1)
		       game.arrowKey = 1;
	             else if ((game.gameType >= 4) & (game.arrowKey == 0) & (game.gameType != 13) 
			    & (game.gameType != 14) & (game.gameType != 19))
	                      game.arrowKey = 1;
	                  else if (((game.gameType == 2) | (game.gameType == 3) | (game.gameType == 13) | (game.gameType == 14) |
	                    		   (game.gameType == 19)) & (keyCode != Canvas.KEY_NUM2))
	                        game.arrowKey = 1;
	                  else if (((game.gameType == 13) | (game.gameType == 14) | (game.gameType == 19)) 
	                    	& (game.selectedOption > 1))
	                    game.arrowKey = 1;
	      
	       // UP branches in order: an open layer, the main menu, play screens only while no arrow
	       // is held, and text types for non-digit keys. The last branch lets digit 2 move up on
	       // types 13, 14 and 19 when the selection is below the entry field.
	       break;
	      case Canvas.LEFT:
	                    // Unlike UP, these are separate ifs. On play screens arrowKey must first
	                    // be 0, which keyReleased restores. Types 4 and 5 always take the arrow.
	                    if (((game.gameType >= 10) & (game.arrowKey == 0) & (game.gameType != 13) & (game.gameType != 14) & (game.gameType != 19)))
	                        game.arrowKey = 4;
	                    if (((game.gameType == 2) | (game.gameType == 3) | (game.gameType == 13) | (game.gameType == 14) |
	                    		   (game.gameType == 19)) & (keyCode != Canvas.KEY_NUM4))
	                      game.arrowKey = 4;
	                    if (game.gameType == 5)
	                      game.arrowKey = 4;
	                    if (game.gameType == 4)
	                      game.arrowKey = 4;
	      
	       break;
	      case Canvas.RIGHT:
	    	            if(((game.gameType >= 10) & (game.arrowKey == 0) & (game.gameType != 13)
	    			    & (game.gameType != 14) & (game.gameType != 19)))
	                      game.arrowKey = 2;

	                    if (((game.gameType == 2) | (game.gameType == 3) | (game.gameType == 13) | (game.gameType == 14) |
	                    		   (game.gameType == 19)) & (keyCode != Canvas.KEY_NUM6))
	                      game.arrowKey = 2;
	                    if (game.gameType == 5)
	                      game.arrowKey = 2;
	                    if (game.gameType == 4)
	                      game.arrowKey = 2;
	      	       break;
	      // Mirrors UP, with digit 8 in place of digit 2.
	      case Canvas.DOWN:
	                    if (game.actionLayer != 0)
	                      game.arrowKey = 3;
	                    else if (game.gameType == 1)
	                           game.arrowKey = 3;
	                         else if ((game.gameType >= 4) & (game.arrowKey == 0) & (game.gameType != 13) & (game.gameType != 14) & (game.gameType != 19))
	                                   game.arrowKey = 3;
	                         else if (((game.gameType == 2) | (game.gameType == 3) | (game.gameType == 13) | (game.gameType == 14) |
	                                		   (game.gameType == 19)) & (keyCode != Canvas.KEY_NUM8))
	                                   game.arrowKey = 3;
	                         else if (((game.gameType == 13) | (game.gameType == 14) | (game.gameType == 19)) & (game.selectedOption > 1))
	                                   game.arrowKey = 3;
	      	       break;
	      case Canvas.FIRE:
		    // With a layer or popup open, FIRE always counts as a press before the checks below.
		    if((game.actionLayer != 0) | (game.popupShown != 0))
	            {
		      game.actionPressed = 1;
	            }
		    // actionCode 1 with actionPending 3 is the exit row of the menu layer, as in the tap
		    // path.
		    if ((game.actionCode == 1) & (game.actionPending == 3))
		    {
		      destroyApp(true);
		      break;
		    }
		    // On play screens a press already waiting is not overwritten. The main menu then
		    // dispatches on selectedOption, the same way a second tap does.
		    if((game.gameType >= 10) & (game.actionPressed == 0))
		      game.actionPressed = 1;
	            else if(game.gameType == 1)
		         {
		           if(game.selectedOption == 1)
		             game.actionPressed = 1;
		           else if(game.selectedOption == 2)
		             game.actionPressed = 2;
		           else if(game.selectedOption == 3)
		           {   settingsListener = new CommandListener() {
				    	 // Same form and storage as the listener built from a tap on the third
				    	 // main-menu item. Both write the same two-digit record, so the two copies
				    	 // need to stay alike.
				    	 private String[] saveOptions = {"Сохранять", "Не сохранять"};
						 //Опция для вывода подсказок
						 private String[] showOptions = {"Показывать", "Не показывать"};
						 //Переключатель записи пароля
						 public ChoiceGroup saveChoice;
						 //Переключатель показа подсказок
						 public ChoiceGroup hintChoice;
						 
						 //Команда для записи данных
						 private Command saveCommand;
						 //Команда для отмены действия формы
						 private Command cancelCommand;
	    
					     {
						   //Создание формы настройки
							 Form settingsForm = new Form("Настройки");
							 //Создание переключателя для выбора записи пароля
							 saveChoice = new ChoiceGroup("Сохранять пароль?", ChoiceGroup.EXCLUSIVE, saveOptions, null);
							 //Создание переключателя для отображения подсказок
							 hintChoice = new ChoiceGroup("Показывать подсказки?", ChoiceGroup.EXCLUSIVE, showOptions, null);
							 //Добавление переключателей на форму
							 settingsForm.append(saveChoice);
							 settingsForm.append(hintChoice);
							 //Создание команд для управления формой
							 saveCommand = new Command("Сохранить", Command.SCREEN, 1);
							 cancelCommand = new Command("Отмена", Command.SCREEN, 2);
							 //Добавление команд на форму
							 settingsForm.addCommand(saveCommand);
							 settingsForm.addCommand(cancelCommand);
	   	  	
							 //Установка обработчика событий
							 settingsForm.setCommandListener(this);
	        
							 //Погрузка формы настройки параметров на экран
							 getDisplay(Mirelin.this).setCurrent(settingsForm);
							 }
	      
						 // Save stores the two digits and Cancel stores nothing. Both then show a
						 // new GameCanvas, which rereads the settings.
						 public final void commandAction(Command c, Displayable d) 
					     {
					    	 if (c == saveCommand)
					    	 {
					    	 String savePassword = null;
					    	 if(saveChoice.getSelectedIndex() == 0) savePassword = "1";
					    	 else savePassword = "0";
					    	 if(hintChoice.getSelectedIndex() == 0) 
					    		 saveSetting(savePassword + "1");
					    	 else 
					    		 saveSetting(savePassword + "0");
					    	 setCanvas(new GameCanvas());
					         getDisplay(Mirelin.this).setCurrent(getCanvas());
					         }
					    	 //Если нажата кнопка "cancelCommand", возвращение на начальный экран
					         if (c == cancelCommand)
					         {
					        	 setCanvas(new GameCanvas());
					        	 getDisplay(Mirelin.this).setCurrent(getCanvas());
					         }
					     }
	     
					 // Deletes all records, then adds one holding v. Store errors are ignored and
					 // an encoding error is printed.
					 private void saveSetting(String v)
		    			{//Удаление всех записей перед записью данной записи
		    			try 
		    			{//Определение данных, записанных в хранилище RMS
		    			RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
		    			while(records.hasNextElement())
		    			{
		                  int recId = records.nextRecordId();
		                  System.out.println("Record id = " + recId);
		                  recordStore.deleteRecord(recId);
		               	}
		            } 
		            catch (RecordStoreException e) 
		            {}           
				 	//Создание потока для записи параметров	
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    DataOutputStream dos = new DataOutputStream(baos);
				    try {dos.writeUTF(v);} 
				    catch (IOException e) 
				    {
				    	e.printStackTrace();
				     }
				    int recordId;
					try 
					{
					//Запись новых настроек
		          	recordId = recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);  	  	
		          	System.out.println("Record id = " + recordId + " значение = " + v);
					} 
					catch (RecordStoreException e) 
					{}
				}
					 }
				   						  
	    ;}
		           else if(game.selectedOption == 4)
		             destroyApp(true);
		         }
		         else if((game.gameType == 2) | (game.gameType == 3) | (game.gameType == 4) | (game.gameType == 5))
		           game.actionPressed = 1;
		       break;
	      }
	      
	      // Multi-tap text entry. It runs on types 13, 14 and 19 when the entry field (option 1)
	      // is selected, and on types 2 and 3 for options 1 and 2. The FIRE and arrow switch above
	      // has already run for this key.
	      if((((game.gameType == 13) & (game.selectedOption == 1))
		  | ((game.gameType == 14) & (game.selectedOption == 1))| ((game.gameType == 19) & (game.selectedOption == 1)) 
		   | ((game.gameType == 2) & (game.selectedOption < 3))
		   | ((game.gameType == 3) & (game.selectedOption < 3))))
	        {
	          // Pressing the same key again advances checkpointIndex. A different key first
	          // commits the pending key and index through addLetter, then restarts at 1. For
	          // example, 2, 2, then 3 calls addLetter(2, 2) and leaves iconX 3 with index 1.
	          if(keyCode == Canvas.KEY_NUM1)
	          {
	            if(game.iconX == 1)
	              game.checkpointIndex++;
	            else
	            {
	              // iconX 99 is treated as no pending key, so nothing is committed.
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            // Each key wraps after its own count: 3 for key 1; 8 for keys 2 to 6 and 8; 9 for
	            // keys 7 and 9; 2 for key 0; 10 for *.
	            if (game.checkpointIndex > 3)
	              game.checkpointIndex = 1;
	            game.iconX = 1;
	            // Reset on every press. The screen thread reads it.
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM2)
	          {
	            if(game.iconX == 2)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 8)
	              game.checkpointIndex = 1;
	            game.iconX = 2;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM3)
	          {
	            if(game.iconX == 3)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 8)
	              game.checkpointIndex = 1;
	            game.iconX = 3;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM4)
	          {
	            if(game.iconX == 4)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 8)
	              game.checkpointIndex = 1;
	            game.iconX = 4;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM5)
	          {
	            if(game.iconX == 5)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 8)
	              game.checkpointIndex = 1;
	            game.iconX = 5;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM6)
	          {
	            if(game.iconX == 6)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 8)
	              game.checkpointIndex = 1;
	            game.iconX = 6;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM7)
	          {
	            if(game.iconX == 7)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 9)
	              game.checkpointIndex = 1;
	            game.iconX = 7;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM8)
	          {
	            if(game.iconX == 8)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 8)
	              game.checkpointIndex = 1;
	            game.iconX = 8;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM9)
	          {
	            if(game.iconX == 9)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 9)
	              game.checkpointIndex = 1;
	            game.iconX = 9;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_NUM0)
	          {
	            if(game.iconX == 0)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 2)
	              game.checkpointIndex = 1;
	            game.iconX = 0;
	            game.iconTimer = 1;
	            return;
	          } 
	          if(keyCode == Canvas.KEY_STAR)
	          {
	            // * is tracked as iconX 10, since 0 to 9 are the digit keys.
	            if(game.iconX == 10)
	              game.checkpointIndex++;
	            else
	            {
	              if(game.iconX != 99)
	              {
	                game.addLetter(game.iconX, game.checkpointIndex);
	              }
	              game.checkpointIndex = 1;
	            }
	            if (game.checkpointIndex > 10)
	              game.checkpointIndex = 1;
	            game.iconX = 10;
	            game.iconTimer = 1;
	            return;
	          } 
	        }
		    else if(game.gameType >= 10)
	              {
		            // Play screens outside text entry: keys 1 and 3 step selectedIcon forward or
		            // back through 0 to 7 with wrap-around. They also put the cursor 17 pixels
		            // into the bottom 32-pixel strip, right of centre. For example, a 240×320
		            // screen gives the point (137, 305).
		            if(keyCode == Canvas.KEY_NUM1)
			    {
			      game.selectedIcon++;
			      if(game.selectedIcon > 7)
		                game.selectedIcon = 0;
			      game.iconChanged = 1;
			      game.cursorX = game.screenWidth / 2 + 17;
			      game.cursorY = game.screenHeight - 32 + 17;
			      game.buttonState = 1;
			      return;
			    }   
			    if(keyCode == Canvas.KEY_NUM3)
			    {
			      game.selectedIcon--;
			      if(game.selectedIcon < 0)
		                game.selectedIcon = 7;
			      game.iconChanged = 1;
			      game.cursorX = game.screenWidth / 2 + 17;
			      game.cursorY = game.screenHeight - 32 + 17;
			      game.buttonState = 1;
			      return;
			    }   
			    if(keyCode == Canvas.KEY_POUND)
			    {
			      // The # and * keys only set these status values; BattleScreen acts on them.
			      game.status = 960201;
			      return;
			    }   
			    // Type 21 gets a different status value from the other types.
			    if(keyCode == Canvas.KEY_STAR)
			    {
		              if(game.gameType != 21)
		                game.status = 960202;
			      else
		                game.status = 960203;
			      return;
		            }  
			    // The gameType 10 check repeats the outer condition. 13, 14 and 19 are left out,
			    // so key 0 there does not show the help.
			    if((keyCode == Canvas.KEY_NUM0) & (game.gameType >= 10) & (game.gameType != 13) 
				& (game.gameType != 14) & (game.gameType != 19))
			    {
			      // % characters in errorText separate the lines of the help text that is shown
			      // when popupShown is 1.
			      game.errorText = "горячие клавиши: %1 и 3 - переход по иконкам нижнего меню.%* - выход из текущего окна, вызов информации о персонаже.%# - просмотр сообщений.  ";
			      // While popupShown is 1, any tap or FIRE counts as a press (see pointerPressed
			      // and the FIRE case).
			      game.popupShown = 1;
			      game.buttonState = 1;
		            }
	              }
      }
    }

    /**
     * getGameAction's result is not used. Clearing arrowKey here is what lets the arrowKey == 0
     * checks in keyPressed accept the next arrow on play screens. With a popup or layer open, the
     * value set by keyPressed stays.
     */
    public final void keyReleased(int keyCode) 
    {
       getGameAction( keyCode );

       if((game.popupShown == 0) & (game.actionLayer == 0))
       game.arrowKey = 0;
    }
    
    /**
     * For example, if the constructor saw height 294 and the screen now reports 320, both heights
     * become 320. A smaller report is ignored.
     */
    public final void paint(Graphics g) 
    {
      if (this.height < getHeight())
      {
        this.height = getHeight();
        game.screenHeight = height;
      }

	  // All drawing comes from the BattleScreen, using the fields the handlers above have set.
	  game.paint(g);
    }
  }


	/**
	 * Takes the MIDlet explicitly so the anonymous listeners can pass Mirelin.this.
	 */
	private Display getDisplay(Mirelin st)  
	  {
		return st.display;
	  }

	/**
	 * Returns the stored canvas. The form handlers then read it back through getCanvas to show it.
	 */
	private GameCanvas setCanvas(GameCanvas g)  
  {
    return canvas = g;
  }
  
  private GameCanvas getCanvas()  
  {
    return canvas;
  }
}
