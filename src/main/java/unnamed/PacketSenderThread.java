/*
 * Turns numbered client requests into byte packets, using fields of a BattleScreen, and writes
 * them to the DataOutputStream given at construction. sendPacket picks a layout by id. Every body
 * starts with that id as a 2-byte short, goes on with fields read from gameState, and ends with a
 * single 0 byte. Bodies are built in memory, either through startPacket and finishPacket or with
 * the same steps written inline. sendBytes then writes a PacketBuilder prefix followed by the
 * body. The buffer field is replaced for each packet, so one packet must be finished before the
 * next starts, and sendPacket is synchronized so that calls on one object do not interleave.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Thread subclass whose run body is empty. It holds the output stream and the screen reference,
 * and its monitor is the one sendPacket notifies.
 */
public final class PacketSenderThread extends Thread
{
    // Идентификатор пакета (Параметр функци)
    private Integer packetId = ( new Integer(0) );

    // Поток вывода
    private DataOutputStream output = null;

    // Ссылка на форму, где собственно и находятся значения для отправки
    private BattleScreen gameState = null;

    // Поток, куда будем писать для отправки на сервер
    public ByteArrayOutputStream buffer;

    /**
     * Both references are stored before start() is called, and neither is checked for null. A null
     * prmParent fails at the first sendPacket when waiting is set. A null prmOutput fails inside
     * sendBytes, where the exception is caught and printed.
     */
    public PacketSenderThread(DataOutputStream prmOutput, BattleScreen prmParent)
    {
        gameState = prmParent;
        output = prmOutput;
        // start() runs run(), whose body is empty, so the thread ends at once. Packets are written
        // on whichever thread calls sendPacket.
        start();
    }

    /**
     * Writes one request chosen by prmAid. The method is synchronized, so two calls on this object
     * cannot mix their header and body bytes on the output, or overwrite each other's buffer. An
     * id with no matching case sends nothing but still sets waiting and calls notify().
     */
    public final synchronized void sendPacket( Integer prmAid )
    {
        // Устанавливаем идентификатор пакета
        this.packetId = prmAid;

        // Set before any bytes are built. Among the cases in this method, only 1204 sets waiting
        // back to 0, and the trailing notify() lets a thread waiting on this object resume.
        gameState.waiting = 1;


        // Only IOException is caught. A NullPointerException from a null string, or an index error
        // from a short entries array, leaves the method before notify() runs, with waiting still
        // 1.
        try
        {


            System.out.println("\nSendPacket:: aId_send = " + prmAid);

            // A null prmAid throws here when intValue() is called, and no catch handles it.
            switch ( this.packetId.intValue() )
            {

                // Sends one name string chosen by status. Example: status 1467 with a
                // three-character ASCII description gives 2 id bytes, 2 length bytes, 3 name bytes
                // and the 0 byte, 8 bytes in all.
                case 67:
                {
                    // The name stays empty unless status is exactly 1467 or 7801. An empty
                    // string is still written, as a 2-byte zero length.
                    String name = "";

                    if(1467 == gameState.status)
                    {
                        name = gameState.description;

                    }

                    if(7801 == gameState.status)
                    {
                        // Needs entries to have at least one element, with a non-null nick; an
                        // empty array throws ArrayIndexOutOfBoundsException, which is not caught.
                        name = gameState.entries[0].nick;
                    }

                    // Built inline with the same steps as startPacket and finishPacket. Here a
                    // failing close would go to the outer catch and skip sendBytes, while
                    // finishPacket prints such a failure and still sends.
                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    os.writeUTF(name);
                    os.writeByte(0);

                    // The array is copied before close. DataOutputStream writes straight through
                    // to buffer, so every byte written above is already there.
                    byte dataArray[] = buffer.toByteArray();
                    os.close();
                    sendBytes(dataArray, 0);

                    break;
                }

                // Body: id short, personalInfoType as a 4-byte int, page as a short, then 0,
                // 2+4+2+1 = 9 bytes.
                case 70: // GET_PERSONAL_INFO_REQUEST_ID
                {
                    System.out.println("We are here: case World.GET_PERSONAL_INFO_REQUEST_ID");
                    System.out.println("(Int)   parent.personalCharacterRequestTypeInfo = " + gameState.personalInfoType);
                    System.out.println("(Short) parent.personalCharacterRequestCurrPage = " + gameState.personalInfoPage);


                    // startPacket replaces buffer, so the writes below land in a fresh array and
                    // nothing from an earlier packet is carried over.
                    DataOutputStream os = startPacket();
                    os.writeShort(  /* KEYWORD */  prmAid.intValue() );
                    os.writeInt   ( /* Integer */ gameState.personalInfoType );
                    // writeShort keeps the low 16 bits of personalInfoPage. Larger values wrap around on the
                    // wire.
                    os.writeShort (/* Short   */ gameState.personalInfoPage       );
                    os.writeByte( 0 );
                    finishPacket(os);

                    break;

                }

                // Sends two strings, description then descriptionText. Each must be non-null and
                // encode to at most 65535 bytes; otherwise writeUTF throws and no packet is sent
                // for this call.
                case 95:
                {
                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    os.writeUTF(gameState.description);
                    os.writeUTF(gameState.descriptionText);
                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);

                    break;
                }



                // Body is 7 bytes: id short, selectedItemId int, 0 byte. Cases 322, 114 and 32737
                // write the same layout from the same field and differ only in the id.
                case 118: // VIEW_ITEM_INFO_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.VIEW_ITEM_INFO_ID");
                    System.out.println("parent.personalCharacterSelectedItemId = " + gameState.selectedItemId);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeInt   (  /* Integer */ gameState.selectedItemId        );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                // Body: id short, battlesPage short, 0 byte, 5 bytes in all; writeShort keeps only
                // the page's low 16 bits.
                case 106: //SendPacketsToServer.GET_BATTLE_REQUEST_LIST
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_BATTLE_REQUEST_LIST");

                    System.out.println("(Short)  parent.battlesListCurrPage = " + gameState.battlesPage);

                    DataOutputStream os = startPacket();

                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeShort (  /* Short   */ gameState.battlesPage         );
                    os.writeByte( 0                                                );

                    finishPacket(os);

                    break;

                }

                // No fields: the body is the id short and the 0 byte, 3 bytes. Cases 215, 200,
                // 1100, 285 and 1701 are built the same way.
                case 195: // GET_ENTER_BUILDING_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ENTER_BUILDING_REQUEST_ID");

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                // Three shorts follow the id in the wire order step, page, filter, then the 0
                // byte: 2+2+2+2+1 = 9 bytes. Swapping two of these writes changes the meaning of
                // the packet, not its size.
                case 288: // GET_ARENA_BATTLE_LOGS_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ARENA_BATTLE_LOGS_ID");
                    System.out.println("(Short) parent.arenaBattleLogsCurrStep = " + gameState.logStep);
                    System.out.println("(Short) parent.arenaBattleLogsCurrPage = " + gameState.logPage);
                    System.out.println("(Short) parent.filtr_log_in_battle     = " + gameState.logFilter);

                    DataOutputStream os = startPacket();
                    os.writeShort(  /* KEYWORD */ prmAid.intValue()  );
                    os.writeShort (  /* Short   */ gameState.logStep        );
                    os.writeShort ( /* Short   */ gameState.logPage        ); ;
                    os.writeShort (  /* Short   */ gameState.logFilter        ); ;
                    os.writeByte( 0                                                );
                    finishPacket(os);


                    break;

                }

                // Same 7-byte layout as case 32734, and both send scrollId; only the id differs.
                case 259: // USE_ARENA_BATTLE_SCROLL_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.USE_ARENA_BATTLE_SCROLL_ID");
                    System.out.println("(Int) parent.arenaBattleScrollId = " + gameState.scrollId);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()               );
                    os.writeInt   (  /* Integer */ gameState.scrollId       );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                // Same 7-byte layout as case 32735, and both send potionId; only the id differs.
                case 260: // DRINK_ARENA_BATTLE_POTION_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.DRINK_ARENA_BATTLE_POTION_ID");
                    System.out.println("(Int) parent.arenaBattlePotionId = " + gameState.potionId);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()  );
                    os.writeInt   (  /* Integer */ gameState.potionId        );
                    os.writeByte( 0);
                    finishPacket(os);

                    break;

                }

                // Body: id short, battleRequestId int, battleGroup and warriorsPage as shorts, 0
                // byte, 11 bytes. Case 102 sends the same request id but writes battleGroup as a
                // single byte.
                case 108: //SendPacketsToServer.GET_BATTLE_GROUP_LIST_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_BATTLE_GROUP_LIST_REQUEST_ID");

                    System.out.println("parent.arenaBattleRequestId          = " + gameState.battleRequestId);
                    System.out.println("parent.arenaBattleRequestBattleGroup = " + gameState.battleGroup);
                    System.out.println("parent.arenaBattleWarriorsPageNum    = " + gameState.warriorsPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(/* KEYWORD */ prmAid.intValue());
                    os.writeInt(/* Integer */ gameState.battleRequestId);
                    os.writeShort(/* Short */ gameState.battleGroup);
                    os.writeShort(/* Short */ gameState.warriorsPage);
                    os.writeByte( 0 );
                    finishPacket(os);

                    break;

                }

                // Body length depends on the nick: 2 id bytes, 2 length bytes plus the encoded
                // nick, 1 group byte and the 0 byte.
                case 210: // ADD_CHARACTER_INTO_GROUP_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.ADD_CHARACTER_INTO_GROUP_REQUEST_ID");

                    System.out.println("parent.selectedCharacterNick      = " + gameState.selectedNick);
                    System.out.println("parent.selectedCharacterGroupType = " + gameState.groupType);

                    DataOutputStream os = startPacket();
                    os.writeShort(  /* KEYWORD */ prmAid.intValue()    );
                    // selectedNick must be non-null. The byte after it keeps only the low 8 bits
                    // of groupType.
                    os.writeUTF   ( /* String  */ gameState.selectedNick           );
                    os.writeByte(/* Byte    */ gameState.groupType);
                    os.writeByte( 0 );

                    finishPacket(os);
                    break;

                }
                case 65:
                {
                    // code is 0 unless status is 6501 through 6508. Inside that range it equals
                    // status minus 6500, e.g. 6503 gives 3.
                    int code = 0;

                    if(gameState.status == 6501) code = 1;
                    else if(gameState.status == 6502) code = 2;
                    else if(gameState.status == 6503) code = 3;
                    else if(gameState.status == 6504) code = 4;
                    else if(gameState.status == 6505) code = 5;
                    else if(gameState.status == 6506) code = 6;
                    else if(gameState.status == 6507) code = 7;
                    else if(gameState.status == 6508) code = 8;

                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    // writeByte keeps the low 8 bits. code is at most 8, so it fits unchanged,
                    // e.g. status 6508 sends the byte 8.
                    os.writeByte(code);

                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);

                    break;
                }
                // Body: id short, monstersPage short, 0 byte, 5 bytes.
                case 136: //SendPacketsToServer.GET_MONSTER_LIST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_MONSTER_LIST_ID");

                    DataOutputStream os = startPacket();

                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    // monstersPage is sent as a short, so only its low 16 bits go out.
                    os.writeShort (  /* Short   */ gameState.monstersPage         );
                    os.writeByte( 0                                                );

                    finishPacket(os);
                    break;

                }

                // Type and filter each go out as a single byte, keeping their low 8 bits, then the
                // page as a short: 2+1+1+2+1 = 7 bytes.
                case 134: //SendPacketsToServer.GET_CHARACTER_LIST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_CHARACTER_LIST_ID");

                    System.out.println("(Byte)  parent.characterListListType = " + gameState.characterListType);
                    System.out.println("(Byte)  parent.characterListViewFilter = " + gameState.characterListFilter);
                    System.out.println("(Short) parent.characterListCurrPage  = " + gameState.characterListPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeByte  (  /* Byte    */ gameState.characterListType   );
                    os.writeByte  (  /* Byte    */ gameState.characterListFilter );
                    os.writeShort (  /* Short   */ gameState.characterListPage   );
                    os.writeByte( 0                                                );
                    finishPacket(os);
                    break;

                }

                case 215: // GET_EXIT_TO_PREVIUS_FORM_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_EXIT_TO_PREVIUS_FORM_REQUEST_ID");

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeByte( 0                                                );
                    finishPacket(os);
                    break;

                }

                // Same shape as the other page requests: id short, shopGroupsPage short, 0 byte.
                case 199: // SendPacketsToServer.GET_SHOP_ITEMS_GROUPS_LIST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_SHOP_ITEMS_GROUPS_LIST_ID");

                    System.out.println("(Short) parent.shopItemsGroupsListCurrPage = " + gameState.shopGroupsPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeShort (  /* Short   */ gameState.shopGroupsPage        );
                    os.writeByte( 0                                           );
                    finishPacket(os);
                    break;

                }

                case 200: // SendPacketsToServer.GET_EXIT_BUILDING_REQUEST
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_EXIT_BUILDING_REQUEST");

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeByte( 0                                                );
                    finishPacket(os);
                    break;

                }

                // Group id as an int, then page as a short: 2+4+2+1 = 9 bytes.
                case 271: // SendPacketsToServer.GET_SHOP_GROUP_ITEMS_LIST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_SHOP_GROUP_ITEMS_LIST_ID");

                    System.out.println("(Int)   parent.shopGroupItemsListGroupId  = " + gameState.categoryId);
                    System.out.println("(Short) parent.shopGroupItemsListCurrPage = " + gameState.groupItemsPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()    );
                    os.writeInt   (  /* Integer */ gameState.categoryId          );
                    os.writeShort (  /* Short   */ gameState.groupItemsPage        );
                    os.writeByte( 0                                              );
                    finishPacket(os);
                    break;

                }

                case 1100: // SendPacketsToServer.GET_CURRENT_HP_AND_PSI_REQUEST
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_CURRENT_HP_AND_PSI_REQUEST");


                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeByte( 0                                                );
                    finishPacket(os);
                    break;

                }

                // Cases 248, 252, 254, 258, 243, 293 and 300 share this layout: id short, one page
                // value as a short, 0 byte. Only the id and the page field change.
                case 248: //SendPacketsToServer.GET_ARENA_BATTLE_SCROLLS_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ARENA_BATTLE_SCROLLS_ID");

                    System.out.println("(Short) parent.arenaBattleScrollsCurrPage = " + gameState.scrollsPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()  );
                    os.writeShort ( /* Short   */ gameState.scrollsPage        );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }
                // Sends the single description string through startPacket. Case 95 sends the same
                // field followed by descriptionText.
                case 190: // SendPacketsToServer.MODIFY_TEXT_INFO_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.MODIFY_TEXT_INFO_REQUEST_ID");


                    DataOutputStream os = startPacket();
                    os.writeShort( /* KEYWORD */ prmAid.intValue());
                    os.writeUTF(gameState.description);
                    os.writeByte( 0 );
                    finishPacket(os);
                    break;

                }

                case 285: // SendPacketsToServer.RESURRECT_PERSONAL_CHARACTER_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.RESURRECT_PERSONAL_CHARACTER_ID");


                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    os.writeByte( 0                                                );
                    finishPacket(os);
                    break;

                }
                // potionsPage is cut to its low 16 bits like the other page fields, e.g. 65537
                // goes out as 1.
                case 252: //SendPacketsToServer.GET_ARENA_BATTLE_PONTERS_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ARENA_BATTLE_PONTERS_ID");

                    System.out.println("(Short) parent.arenaBattlePotionsCurrPage = " + gameState.potionsPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()  );
                    os.writeShort (  /* Short   */ gameState.potionsPage         );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }
                case 322: // SendPacketsToServer.SELL_ITEM_TO_VENDOR_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.SELL_ITEM_TO_VENDOR_ID");

                    System.out.println("(Int) parent.selectedItemId = " + gameState.selectedItemId);

                    DataOutputStream os = startPacket();
                    os.writeShort( /* KEYWORD */ prmAid.intValue()       );
                    os.writeInt   ( /* Integer */ gameState.selectedItemId            );
                    os.writeByte( 0                                                );
                    finishPacket(os);
                    break;

                }

                // sellPage is not logged here, unlike most page requests, so only the wire bytes
                // show its value.
                case 293: // SendPacketsToServer.GET_ITEMS_TO_SELL_TO_VENDOR_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ITEMS_TO_SELL_TO_VENDOR_ID");


                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeShort (  /* Short   */ gameState.sellPage         );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                // trainingPage goes out as a short, while case 1003 sends trainingParameter as a
                // full int.
                case 300: // SendPacketsToServer.GET_TRAINING_PARAMETERS_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_TRAINING_PARAMETERS_REQUEST_ID");


                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeShort (  /* Short   */ gameState.trainingPage         );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                case 371:
                {
                    System.out.println("BattlePersonInfo");

                    DataOutputStream os = startPacket();

                    os.writeShort(prmAid.intValue());

                    // 0 serves both as the value sent when no id is pending and as the empty
                    // marker for deferredId, so a stored id of 0 is handled the same as none.
                    int id = 0;

                    // Отложенный id забирается и сбрасывается
                    if(gameState.deferredId != 0) {
                        System.out.println("По плану");
                        id = gameState.deferredId;
                        // Cleared once taken, so a second 371 request sends 0 unless deferredId is
                        // set again in between.
                        gameState.deferredId = 0;
                    }


                    os.writeInt(id);
                    os.writeByte(0);
                    finishPacket(os);


                    break;
                }

                // Both fields are always written. With a deferred id, the text is empty (two zero
                // length bytes) and the id follows. Without one, the nick is sent and followed by
                // id 0.
                case 611:
                {
                    System.out.println("BattlePersonRequest");

                    DataOutputStream os = startPacket();

                    os.writeShort(prmAid.intValue());

                    String text = "";

                    int id = 0;

                    // Отложенный id забирается и сбрасывается, иначе шлётся ник
                    if(gameState.deferredId != 0) {
                        System.out.println("По плану");
                        id = gameState.deferredId;
                        // Cleared once taken, so the next 611 request sends selectedNick unless a
                        // new deferred id is stored first.
                        gameState.deferredId = 0;
                    } else {
                        // selectedNick must be non-null when no deferred id is pending.
                        text = gameState.selectedNick;
                    }

                    os.writeUTF(text);
                    os.writeInt(id);
                    os.writeByte(0);
                    finishPacket(os);

                    break;
                }

                // Body: id short, trainingParameter int, 0 byte, 7 bytes.
                case 1003:
                {
                    System.out.println("We are here: case SendPacketsToServer.UP_TRAINING_PARAMETER_REQUEST_ID");


                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeInt(gameState.trainingParameter );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }
                case 1500:
                {
                    System.out.println("DeclineFromQuestRequest ");


                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue());
                    // pageIndex is cut to its low 16 bits here, while cases 96 and 78 send the
                    // same field as a full int.
                    os.writeShort(gameState.pageIndex);
                    os.writeByte( 0                                             );
                    finishPacket(os);
                    // status is cleared only after the packet is handed to sendBytes. That
                    // still happens when the send itself failed, because sendBytes does not report
                    // errors.
                    gameState.status = 0;
                    break;


                }

                case 170:
                {

                    // Defaults to 5, so any status other than 17004 sends 5.
                    int code = 5;

                    if(gameState.status == 17005) code = 5;
                    if(gameState.status == 17004){
                        code = 4;

                        // Zeroes count on entries[0] through entries[9] before the packet is
                        // built. When status is 17004, entries must have at least 10 elements and
                        // each must be non-null, or an uncaught exception stops the send.
                        for(int i = 0; i <=9; i++) {

                            gameState.entries[i].count = 0;
                        }
                    }

                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    // code and alphaLevel both go out as 4-byte ints: 2+4+4+1 = 11 bytes.
                    os.writeInt(code);
                    os.writeInt(gameState.alphaLevel);

                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);

                    break;
                }
                // Body: id short, nextQuestionId int, 0 byte.
                case 1204: // nextQuiestionRequiestId
                {
                    System.out.println("We are here: case SendPacketsToServer.NEXT_QUESTION_REQUEST_ID");
                    System.out.println(" parent.nextQuiestionRequiestId = " + gameState.nextQuestionId);

                    DataOutputStream os = startPacket();
                    os.writeShort( /* KEYWORD */ prmAid.intValue()   );
                    os.writeInt(gameState.nextQuestionId);
                    os.writeByte( 0                                             );
                    finishPacket(os);

                    // This case alone sets waiting back to 0 before notify() runs, so it does not
                    // stay 1 after this request.
                    gameState.waiting = 0;

                    break;

                }
                case 96:
                {

                    int code = 0;

                    // choice is 1 unless status is 9603, in which case pageIndex is sent.
                    int choice = 1;

                    // 9602 sets the same value as the default, so only 9603 changes what is sent.
                    // Example: status 9603 with pageIndex 4 sends the ints 2 and 4.
                    if(9602 == gameState.status) {
                        choice = 1;
                    }
                    else if(gameState.status == 9603) choice = gameState.pageIndex;

                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    // The first int is the constant 2 in every call of this case.
                    os.writeInt(2);
                    os.writeInt(choice);

                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);

                    break;
                }

                // selectedNick must be non-null. Body: id short, nick as a length-prefixed string,
                // 0 byte.
                case 1201: // GET_QUEST_CHARACTER_QUEST_LIST
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_QUEST_CHARACTER_QUEST_LIST");

                    System.out.println(" parent.selectedCharacterNick = " + gameState.selectedNick);

                    DataOutputStream os = startPacket();

                    os.writeShort( /* KEYWORD */ prmAid.intValue()   );
                    os.writeUTF(gameState.selectedNick );
                    os.writeByte( 0                                             );
                    finishPacket(os);

                    break;
                }

                // Sends infoText then loadedValue as two strings. Both must be non-null, and case
                // 68 writes the same body under a different id.
                case 69:
                {
                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    os.writeUTF(gameState.infoText);
                    os.writeUTF(gameState.loadedValue);

                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);

                    break;
                }

                // Same two strings in the same order as case 69; only the leading id differs.
                case 68:
                {
                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    os.writeUTF(gameState.infoText);
                    os.writeUTF(gameState.loadedValue);

                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);
                    break;

                }
                case 78:
                {
                    String zenit = "";

                    // Defaults: mode 1, empty name and value 0. These are sent when status is
                    // not 7802 to 7805.
                    int mode = 1;
                    int value = 0;

                    // Each of 7802 to 7805 reads entries[0].nick, so for those statuses entries
                    // must be non-empty and that nick non-null. Example: 7805 with pageIndex 3
                    // sends mode 5, the nick and 3.
                    if(7802 == gameState.status) {
                        zenit = gameState.entries[0].nick ;
                        mode = 2;
                    }
                    else if(gameState.status == 7803){
                        zenit = gameState.entries[0].nick ;
                        mode = 3;
                    }
                    else if(gameState.status == 7804){
                        zenit = gameState.entries[0].nick ;

                        mode = 4;
                    }
                    else if(gameState.status == 7805){
                        zenit = gameState.entries[0].nick ;
                        mode = 5;
                        value = gameState.pageIndex;
                    }

                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    // Wire order is mode int, name string, value int, then the 0 byte. With the
                    // defaults that is 2+4+2+4+1 = 13 bytes.
                    os.writeInt(mode);
                    os.writeUTF(zenit);
                    os.writeInt(value);

                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);
                    break;

                }

                // startTime then fighterCount as ints: 2+4+4+1 = 11 bytes.
                case 112: // CREATE_BATTLE_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.CREATE_BATTLE_REQUEST_ID");

                    System.out.println("(Int) parent.createArenaBattleStartTime          = " + gameState.startTime);
                    System.out.println("(Int) parent.createArenaBattleCharactersQuantity = " + gameState.fighterCount);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeInt   (  /* Integer */ gameState.startTime   );
                    os.writeInt   (  /* Integer */ gameState.fighterCount   );
                    os.writeByte( 0                                                  );
                    finishPacket(os);
                    break;

                }

                case 114: // BUY_SHOP_GROUP_ITEM_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.BUY_SHOP_GROUP_ITEM_REQUEST_ID");

                    System.out.println("(Int) parent.selectedItemId = " + gameState.selectedItemId);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeInt   (  /* Integer */ gameState.selectedItemId   );
                    os.writeByte( 0                                                  );
                    finishPacket(os);
                    break;

                }

                // Sends infoText, race as an int, two fixed string literals, avatarId as an int,
                // then 0. Only infoText, race and avatarId come from gameState.
                case 91:
                {
                    buffer = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream (buffer);

                    os.writeShort(prmAid.intValue());

                    os.writeUTF(gameState.infoText);
                    os.writeInt(gameState.race);

                    os.writeUTF("user@mail.example");

                    os.writeUTF("5550000000");

                    os.writeInt(gameState.avatarId);



                    os.writeByte(0);

                    byte dataArray[] = buffer.toByteArray();
                    os.close();

                    sendBytes(dataArray, 0);

                    break;
                }

                // Three ints in the order attack type, stance type, enemy id: 2+12+1 = 15 bytes.
                case 123: //MAKE_ARENA_BATTLE_ACTION_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.MAKE_ARENA_BATTLE_ACTION_ID");

                    System.out.println("(Int) parent.makeArenaBattleActionAttackType      = " + gameState.attackType);
                    System.out.println("(Int) parent.makeArenaBattleActionStanceType      = " + gameState.stanceType);
                    System.out.println("(Int) parent.makeArenaBattleActionAttackEnemyId = " + gameState.enemyId);

                    DataOutputStream os = startPacket();
                    os.writeShort( /* KEYWORD */ prmAid.intValue()  );
                    os.writeInt   ( /* Integer */ gameState.attackType);
                    os.writeInt   ( /* Integer */ gameState.stanceType);
                    os.writeInt   ( /* Integer */ gameState.enemyId);
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                // Body: id short, battleRequestId int, battleGroup byte, 0 byte, 8 bytes.
                case 102: // ACCEPT_BATTLE_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.ACCEPT_BATTLE_REQUEST_ID");

                    System.out.println("(Int)  parent.arenaBattleRequestId          = " + gameState.battleRequestId);
                    System.out.println("(Byte) parent.arenaBattleRequestBattleGroup = " + gameState.battleGroup);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeInt   (  /* Integer */ gameState.battleRequestId  );
                    // The byte keeps only the low 8 bits of battleGroup, although the log prints the
                    // full value.
                    os.writeByte(/* Byte    */ gameState.battleGroup   );
                    os.writeByte( 0                                                  );
                    finishPacket(os);
                    break;

                }

                case 243: //SendPacketsToServer.GET_CLIENT_MSG_BATTLE_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_CLIENT_MSG_BATTLE_ID");

                    System.out.println("(Short) parent.arenaBattleEnemyesCurrPage = " + gameState.enemyPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeShort ( /* Short   */ gameState.enemyPage         );
                    os.writeByte( 0                                                  );
                    finishPacket(os);

                    break;

                }

                // The field order differs from the other item requests: the type byte comes before
                // the item id int, 2+1+4+1 = 8 bytes.
                case 192: // SendPacketsToServer.DRESS_ITEM_REQUEST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.DRESS_ITEM_REQUEST_ID");

                    System.out.println(" parent.personalCharacterRequestDressItemId   = " + gameState.selectedItemId);
                    System.out.println(" parent.personalCharacterRequestDressItemType = " + gameState.dressItemType);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeByte( /* Byte    */ gameState.dressItemType          );
                    os.writeInt   ( /* Integer */ gameState.selectedItemId            );
                    os.writeByte( 0                                                  );
                    finishPacket(os);
                    break;

                }

                // This case and 1701 have no braces, so their locals live in the switch's own
                // scope. Any case added after them cannot declare os1 or os3, even inside braces.
                case 1250:

                    System.out.println("DeclineFromQuestRequest ");

                    DataOutputStream os1 = startPacket();
                    os1.writeShort(   /* KEYWORD */ prmAid.intValue());
                    // agilityRank goes out as an int after the id. status is reset once
                    // finishPacket returns, whether or not sendBytes managed to write.
                    os1.writeInt(gameState.agilityRank);
                    os1.writeByte( 0                                                 );
                    finishPacket(os1);

                    gameState.status = 0;
                    break;


                case 1701:

                    System.out.println("StellaRestoreCharacter  ");

                    // A fields-free request. It resets status afterwards.
                    DataOutputStream os3 = startPacket();
                    os3.writeShort(   /* KEYWORD */ prmAid.intValue()  );
                    os3.writeByte( 0                                                 );
                    finishPacket(os3);

                    gameState.status = 0;
                    break;



                // All four ids from 32711 to 32737 are below 32768, so writeShort sends each with
                // the top bit clear.
                case 32711: //SendPacketsToServer.GET_LOCATION_BATTLES_LIST_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_LOCATION_BATTLES_LIST_ID");

                    System.out.println("(Short)  parent.locationBattlesListCurrPage = " + gameState.locationBattlesPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    // locationBattlesPage is sent as a short, so only its low 16 bits go out.
                    os.writeShort(/* Short */ gameState.locationBattlesPage        );
                    os.writeByte( 0 );
                    finishPacket(os);

                    break;

                }

                // Body: id short, scrollId int, 0 byte, 7 bytes.
                case 32734: //SendPacketsToServer.VIEW_ARENA_BATTLE_SCROLL_INFO_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.VIEW_ARENA_BATTLE_SCROLL_INFO_ID");

                    System.out.println("(Int) parent.arenaBattleScrollId = " + gameState.scrollId);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()  );
                    os.writeInt   (  /* Integer */ gameState.scrollId        );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }

                // Body: id short, potionId int, 0 byte, 7 bytes.
                case 32735:
                {
                    System.out.println("We are here: case SendPacketsToServer.VIEW_ARENA_BATTLE_POTION_INFO_ID");
                    System.out.println("(Int) parent.arenaBattlePotionId = " + gameState.potionId);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()  );
                    os.writeInt   (  /* Integer */ gameState.potionId        );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }
                // Sends selectedItemId in the same 7-byte layout as case 118.
                case 32737: // USE_PERSONAL_CHARACTER_ITEM_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.USE_PERSONAL_CHARACTER_ITEM_ID");


                    System.out.println("parent.personalCharacterSelectedItemId = " + gameState.selectedItemId);

                    DataOutputStream os = startPacket();
                    os.writeShort(  /* KEYWORD */ prmAid.intValue() );
                    os.writeInt   (  /* Integer */ gameState.selectedItemId        );
                    os.writeByte( 0                                                );
                    finishPacket(os);

                    break;

                }
                // Body: id short, allyPage short, 0 byte.
                case 254:  //SendPacketsToServer.GET_ARENA_BATTLE_ALLYES_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ARENA_BATTLE_ALLYES_ID");

                    System.out.println("(Short) parent.arenaBattleAllyesCurrPage = " + gameState.allyPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeShort(/* Short */ gameState.allyPage        );
                    os.writeByte( 0 );
                    finishPacket(os);

                    break;

                }
                // Sends the same enemyPage field as case 243, in the same layout, under a
                // different id.
                case 258:  //SendPacketsToServer.GET_ARENA_BATTLE_ENEMYES_ID
                {
                    System.out.println("We are here: case SendPacketsToServer.GET_ARENA_BATTLE_ENEMYES_ID");

                    System.out.println("(Short) parent.arenaBattleEnemyesCurrPage = " + gameState.enemyPage);

                    DataOutputStream os = startPacket();
                    os.writeShort(   /* KEYWORD */ prmAid.intValue()   );
                    os.writeShort(/* Short */ gameState.enemyPage        );
                    os.writeByte( 0 );
                    finishPacket(os);

                    break;

                }

                default:
                    break;

            } //End of: switch

        } //End of: try
        catch ( IOException e )
        {
            // Writes here go to memory, so the usual source of an IOException is writeUTF
            // rejecting a string whose encoding exceeds 65535 bytes. It is printed, no packet is
            // sent, and control goes on to notify().
            e.printStackTrace();
        } //End of: catch ( IOException e )

        // Legal only because this synchronized method holds the object's monitor; without it,
        // notify() would throw IllegalMonitorStateException. It wakes at most one thread waiting
        // on this object.
        notify();

    } //End of: public final synchronized void sendPacket( Integer prmAid )


    /**
     * Synchronized on this object like sendPacket, but empty, so the thread started by the
     * constructor takes and releases the monitor at once.
     */
    public final synchronized void run()
    {
        //ПУСТОТА

    } //End of: public final synchronized void run()

    /**
     * Начать формирование пакета для последующей отправки. Возвращает вывод для записи.
     */
    private DataOutputStream startPacket()
    {
        // buffer is replaced for every packet. finishPacket reads the field rather than a local,
        // so nothing may reassign buffer between this call and finishPacket; synchronized
        // sendPacket ensures that for calls on this object.
        buffer = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream (buffer);
        return os;
    }
    /**
     * Собрать пакет и отправить
     *
     * @param os вывод
     */
    private void finishPacket(DataOutputStream os)
    {
        // The copy is taken before close. DataOutputStream adds no buffering of its own, so all
        // bytes are already in buffer.
        byte dataArray[] = buffer.toByteArray();
        try { os.close(); }
        catch (IOException e) { e.printStackTrace(); }

        // Closing os also closes buffer, which has no effect on a ByteArrayOutputStream, and the
        // array has already been copied.
        sendBytes(dataArray, 0);
    }

    /**
     * Отправить сообщение
     *
     * Sends a packet, adding the control fields
     * to the raw data.
     */
    private void sendBytes(byte[] rawData, int encryptID)
    {
        try
        {

            /** Шаг №5 - Создаем массив в котором будет содержание будущего пакета*/
            byte[] toSend = PacketBuilder.buildPacket ( rawData.length, encryptID, 1);
            /** Шаг №6 - записываем в поток для отправки на сервер*/
            output.write(toSend);
            /** Шаг №7 - записываем в поток для отправки на сервер сам метод вызываемий*/
            output.write( rawData );

        } //End of: try
        catch ( Exception e )
        {
            // Any exception, including runtime ones from buildPacket or a null output, is printed
            // and swallowed. Callers carry on as if the bytes were sent; for example, cases 1500,
            // 1250 and 1701 still reset status.
            e.printStackTrace();
            System.out.println("SendMessageToServer exception occured!!!");
        } //End of: catch ( Exception e )

    } //End of: private void sendBytes(byte[] rawData, int encryptID)

} //End of: public final class PacketSenderThread extends Thread
