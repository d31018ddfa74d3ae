/*
 * Receives length-prefixed packets from a DataInputStream on a background thread and writes their
 * contents into a shared BattleScreen. Each packet is copied whole into a buffer and checked
 * through Checksum.crc16 over PacketBuilder.buildPacket. A two-byte reply id then picks a switch
 * branch that parses the body and sets world fields such as entries, status, gameType and
 * buttonState. Many branches store their data only when world.status already holds the value that
 * branch waits for, so that status has to be set before the reply arrives. Any exception ends
 * reception after a no-connection message.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads server packets into world. The four public fields expose the header of the latest accepted
 * packet. Although the class extends Thread, its work runs on the separate Thread that the
 * constructor wraps around it.
 */
public final class PacketReader extends Thread {

    /**
     * Raw server stream. run is its only reader in this class, and each packet is taken from it as
     * one block before any parsing starts.
     */
    private DataInputStream input;
    /**
     * State written by every accepted packet. Its waiting flag is 1 while a packet is being
     * applied and goes back to 0 when the branch finishes or reception fails, so partly written
     * fields can be seen while it is 1.
     */
    private BattleScreen world;
    /**
     * Number of bytes that follow the one-byte kind and the two-byte check, counting the reply id
     * and the body. For 10, thirteen bytes are read after the length prefix.
     */
    public int packetLength;
    /**
     * First byte of the buffered packet. It is used only as an argument to the checksum test, not
     * by any branch.
     */
    public byte packetKind;
    /**
     * Two-byte value read after the kind and passed to Checksum.crc16 as its last argument.
     */
    public short packetCheck;
    /**
     * Selects the switch branch. A packet that fails the checksum never reads it, so it keeps the
     * id of the last accepted packet.
     */
    public short replyId;


    /**
     * Stores the stream and the world before starting a new Thread that runs this object's run
     * method, so reading begins before the constructor returns. world must therefore be ready for
     * writes before this object is built.
     */
    public PacketReader(DataInputStream input, BattleScreen world) {
        this.world = world;
        this.input = input;
        // The wrapping Thread calls this object's run. The local reference is not kept, so nothing
        // in this class can join or interrupt that thread later.
        Thread thread;
        (thread = new Thread(this)).start();
    }

    // Reads packets from the server one by one and applies them to the world state
    public final synchronized void run() {
        // Every failure in the loop ends up in the single catch at the end, whether the stream
        // ends, a bounds check throws, an array is sized negative or an image fails to decode. One
        // bad packet therefore stops all later reception.
        try {
            // The loop has no exit condition, so only an exception leaves it.
            do {
                // Blocks until four bytes arrive and reads them as a big-endian int, which is the
                // length prefix of the packet.
                packetLength = this.input.readInt();
                // Keeps the copy loop finite and non-negative. At MAX_VALUE - 3 the bound
                // packetLength + 2 is MAX_VALUE - 1, so k++ never wraps past MAX_VALUE. A negative
                // length throws here and ends reception through the catch.
                if (packetLength < 0 || packetLength > Integer.MAX_VALUE - 3)
                    throw new IllegalArgumentException("packetLength out of range: " + packetLength);
                // Collects exactly one packet, so the branches below parse a bounded copy and not
                // the live stream.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads packetLength + 3 bytes one at a time: the kind, the two check bytes and
                // the body. With packetLength 4, k runs from 0 to 6 and seven bytes are copied. If
                // the stream ends early, readByte throws EOFException.
                for (int k = 0; k <= packetLength + 2; k++)
                    baos.write(input.readByte());
                // Snapshot of the whole packet. The live stream is not touched again until the
                // next length prefix.
                byte[] buffer = baos.toByteArray();

                // Parsing reads from this copy. A branch that stops short, or reads nothing as
                // 1205 and default do, leaves its unread bytes behind with no effect, and the next
                // readInt still lands on the next length prefix. Reading past the end of the copy
                // throws EOFException instead.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
                // The kind byte goes to packetKind for the checksum call. No branch below looks at
                // it.
                packetKind = dis.readByte();
                packetCheck = dis.readShort();
                // The packet is handled only when Checksum.crc16 returns 0. It is called on the
                // bytes PacketBuilder.buildPacket produces from packetLength and packetKind, with
                // 2 and the received check as the other arguments. Otherwise the copied bytes are
                // dropped, waiting is left as it was, and the loop reads the next length.
                if (0 == Checksum.crc16(PacketBuilder.buildPacket(packetLength, packetKind, 2), 2, packetCheck)) {
                    // The first body field. The switch below matches it against the reply ids this
                    // class understands, and an unknown id falls to default.
                    replyId = dis.readShort();
                    // Raised before any branch writes to world and lowered after the switch.
                    // Fields may therefore be half written while waiting is 1, including when a
                    // branch throws partway.
                    world.waiting = 1;
                    // Writes each accepted reply id to standard output. Many branches below print
                    // their parsed values in the same way.
                    System.out.println("\nReseivePacketsFromServer:: aId_recive = " + replyId);
                    // Each branch reads its fields in the fixed order the server writes them. List
                    // branches read a short count, then records that each begin with a two-byte
                    // tag and mostly end with one discarded byte, then paging shorts. Most packets
                    // close with one more discarded byte. Counts above a branch limit throw, and a
                    // negative count makes array allocation throw NegativeArraySizeException; both
                    // end reception.
                    switch (replyId) {

                        // Character card reply. The body holds a nested block that is parsed only
                        // when it starts with tag 90. After the block, status becomes 88 whatever
                        // the tag or the earlier status was.
                        case 88: {
                            // Only a block tagged 90 is read. Its nineteen values are parsed
                            // before the status test and stored only if that test passes.
                            if (90 == dis.readShort()) {
                                String nick = dis.readUTF();
                                int hit = dis.readInt();
                                int hitMax = dis.readInt();
                                int level = dis.readInt();
                                int avatar = dis.readInt();
                                int psi = dis.readInt();
                                int psiMax = dis.readInt();
                                int iconIndex = dis.readInt();
                                int klan = dis.readInt();
                                int selectedIndex2 = dis.readInt();
                                int compareCount = dis.readInt();
                                int agilityRank = dis.readInt();
                                int fireSkill = dis.readInt();
                                int enduranceRank = dis.readInt();
                                int earthLevel = dis.readInt();
                                int energy = dis.readInt();
                                int ammoCount = dis.readInt();
                                int requiredExperience = dis.readInt();
                                int airSkill = dis.readInt();
                                // An int and two bytes follow the stored values and are read and
                                // dropped.
                                dis.readInt();
                                dis.readByte();
                                dis.readByte();
                                // The | operator evaluates both comparisons, but on booleans it
                                // gives the same result as ||. Data is stored only while status is
                                // 1467 or 7801.
                                if (world.status == 1467 | world.status == 7801) {
                                    // Slot 0 of entries receives nick, hit, hitMax, level, avatar,
                                    // psi, psiMax and klan. The other eleven values go to single
                                    // world fields.
                                    world.entries[0].nick = nick;
                                    world.entries[0].hit = hit;
                                    world.entries[0].hitMax = hitMax;
                                    world.entries[0].level = level;
                                    world.entries[0].avatar = avatar;
                                    world.entries[0].psi = psi;
                                    world.entries[0].psiMax = psiMax;
                                    world.iconIndex = iconIndex;
                                    world.entries[0].klan = klan;
                                    world.selectedIndex2 = selectedIndex2;
                                    world.compareCount = compareCount;
                                    world.agilityRank = agilityRank;
                                    world.fireSkill = fireSkill;
                                    world.enduranceRank = enduranceRank;
                                    world.earthLevel = earthLevel;
                                    world.energy = energy;
                                    world.ammoCount = ammoCount;
                                    world.requiredExperience = requiredExperience;
                                    world.airSkill = airSkill;
                                    // selectedOption, gameType and buttonState are set together
                                    // after the data. Nearly every branch that changes the view
                                    // ends with this same kind of group of assignments once its
                                    // data is in place.
                                    world.selectedOption = 1;
                                    world.gameType = 15;
                                    world.buttonState = 1;
                                }
                            }
                            // Runs even when the tag was not 90 or the status did not match, so
                            // status reads 88 after any 88 reply, whether it was parsed or not.
                            world.status = 88;
                            break;
                        }

                        // Reads infoText and six ints, skips twelve ints, then reads coinCount.
                        // All eight kept values are stored without any status check.
                        case 90: {
                            String infoText = dis.readUTF();
                            int coins = dis.readInt();
                            int endX = dis.readInt();
                            int endY = dis.readInt();
                            int boxBottom = dis.readInt();
                            int boxLeft = dis.readInt();
                            int boxTop = dis.readInt();
                            // Twelve ints at this position are read and dropped. Removing any of
                            // these reads would shift coinCount onto a different int.
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            dis.readInt();
                            // coinCount is the nineteenth int after infoText: six kept values,
                            // twelve dropped, then this one.
                            int coinCount = dis.readInt();
                            dis.readByte();
                            // All eight fields are written together after parsing, so a parse
                            // failure above leaves world unchanged for this packet.
                            world.infoText = infoText;
                            world.coins = coins;
                            world.endX = endX;
                            world.endY = endY;
                            world.boxBottom = boxBottom;
                            world.boxLeft = boxLeft;
                            world.boxTop = boxTop;
                            world.coinCount = coinCount;
                            break;
                        }

                        // Reads only the closing byte and sets attackPower to 1. Reply 161 has the
                        // same effect, and reply 181 clears it.
                        case 45: {
                            dis.readByte();
                            world.attackPower = 1;
                            break;
                        }

                        // Monster page. It holds up to 3 records tagged 139, each with id, nick,
                        // avatar, level and type, followed by the current and last page numbers.
                        case 137: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_MONSTER_LIST_SUCCESS_ID )");
                            // The record count is a signed short. A negative value passes the
                            // limit check below but fails when the arrays are sized.
                            short numLocalMonsters = dis.readShort();
                            System.out.println("numLocalMonsters = " + numLocalMonsters);
                            // More than 3 records throws and ends reception.
                            if (numLocalMonsters > 3)
                                throw new IllegalArgumentException("numLocalMonsters > World.NUM_MONSTERS_ON_PAGE");

                            //Считываем данные о монстрах
                            int[] monstersIds = new int[numLocalMonsters];
                            // Records are first read into local arrays, so world changes only
                            // after the whole page has parsed and the status test has passed.
                            String[] monstersNicks = new String[numLocalMonsters];
                            int[] monstersAvatars = new int[numLocalMonsters];
                            int[] monstersLevels = new int[numLocalMonsters];
                            int[] monstersTypes = new int[numLocalMonsters];
                            for (int i = 0; i < numLocalMonsters; i++) {
                                // Every record must open with tag 139. Any other value ends
                                // reception through the catch.
                                if (139 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.LOCAL_MONSTER_DATA_TYPE_ID != dis.readShort()");
                                monstersIds[i] = dis.readInt();
                                monstersNicks[i] = dis.readUTF();
                                monstersAvatars[i] = dis.readInt();
                                monstersLevels[i] = dis.readInt();
                                monstersTypes[i] = dis.readInt();
                                // Discarded byte that closes each record.
                                dis.readByte();
                            }
                            // The paging shorts follow the last record. They are printed, and
                            // stored only under the status test.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            // The page is applied only while status is 100008. Otherwise it is
                            // dropped and status stays as it was. On a match, itemIds first takes
                            // the whole types array by reference.
                            if (100008 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_MONSTER_LIST_STATUS == parent.status )");
                                //Загружаем настоящие данные
                                world.itemIds = monstersTypes;
                                // Counts above 3 were rejected above, so shown equals
                                // numLocalMonsters here. With 2 monsters, entries 0 and 1 are
                                // filled and entry 2 is blanked.
                                int shown = Math.min(3, numLocalMonsters);
                                world.itemCount2 = shown;
                                for (int k = 0; k < shown; k++) {
                                    // The fields of entries are reused per list. Here type holds
                                    // the monster id, hit the avatar and psi the level.
                                    world.entries[k].type = monstersIds[k];
                                    world.entries[k].nick = monstersNicks[k];
                                    world.entries[k].hit = monstersAvatars[k];
                                    world.entries[k].psi = monstersLevels[k];
                                }
                                // Blanks the slot right after the last monster so it carries
                                // nothing from an earlier page. This requires entries to have at
                                // least shown + 1 slots.
                                world.entries[shown].type = 0;
                                world.entries[shown].nick = "";
                                world.entries[shown].hit = 0;
                                world.entries[shown].psi = 0;
                                world.pageIndex = currentPage;
                                world.pageCount = maxPage;
                                world.itemCount2 = shown;
                                // status 0 ends the wait on this reply. gameType 23 is also what
                                // error reply 18 sets for the same status.
                                world.status = 0;
                                world.gameType = 23;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Text list tagged 180, with nick, type, hit and text per record, followed
                        // by an int page count. Unlike most lists, it writes straight into entries
                        // while parsing, and it is applied whatever the status.
                        case 181: {
                            // Only type is reset on entries 0 to 3. The other fields of rows past
                            // the new count keep their earlier values.
                            for (int i = 0; i <= 3; i++)
                                world.entries[i].type = 0;

                            world.itemCount2 = 0;
                            // No upper limit is applied to length. The entries bound check below
                            // stops the writes instead, and a zero or negative length skips the
                            // loop.
                            short length = dis.readShort();

                            // Runs length times. A record whose tag is not 180 consumes only its
                            // two tag bytes, and the next two bytes are then read as the following
                            // tag.
                            for (short i = 0; i <= length - 1; i++) {
                                if (dis.readShort() == 180) {
                                    // Throws before writing past the end of entries, so at most
                                    // entries.length records are kept.
                                    if (world.itemCount2 >= world.entries.length)
                                        throw new IllegalArgumentException("itemCount2 >= world.entries.length");
                                    world.entries[world.itemCount2].nick = dis.readUTF();
                                    world.entries[world.itemCount2].type = dis.readInt();
                                    world.entries[world.itemCount2].hit = dis.readInt();
                                    world.entries[world.itemCount2].text = dis.readUTF();
                                    // Mark texts cut off at 25 characters
                                    if (world.entries[world.itemCount2].text.length() == 25) {
                                        // A 25-character text becomes 28 characters long. Texts of
                                        // 24 or 26 characters are left as they are.
                                        world.entries[world.itemCount2].text = world.entries[world.itemCount2].text + "...";
                                    }
                                    // itemCount2 counts only accepted records, so it can be lower
                                    // than length.
                                    world.itemCount2++;
                                    dis.readByte();
                                }
                            }
                            // The page count comes after the records as an int, not as a pair of
                            // shorts as in most other lists.
                            world.pageCount = dis.readInt();
                            dis.readByte();
                            // attackPower is cleared here, while replies 45 and 161 set it to 1.
                            world.attackPower = 0;
                            world.gameType = 11;
                            world.buttonState = 1;
                            break;
                        }

                        // Page of up to 4 entries tagged 251, each with image id, item id, name,
                        // description and price. It is applied only while status is 100021.
                        case 249: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ARENA_BATTLE_SCROLLS_SUCCESS_ID )");
                            // The count is checked against 4 before any array is sized. A negative
                            // count is not caught here and fails at allocation.
                            short numScrolls = dis.readShort();
                            if (numScrolls > 4)
                                throw new IllegalArgumentException("numPotions > World.NUM_ARENA_BATTLE_SCROLLS_ON_PAGE");

                            int[] imageIds = new int[numScrolls];
                            int[] itemsIds = new int[numScrolls];
                            String[] itemsNames = new String[numScrolls];
                            String[] itemsDescriptions = new String[numScrolls];
                            int[] itemsPrices = new int[numScrolls];
                            for (int i = 0; i < numScrolls; i++) {
                                // The record tag is 251 both here and in reply 253, whose records
                                // have the same layout.
                                if (251 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.ARENA_BATTLE_SCROLLS_DATA_ID != dis.readShort()");
                                imageIds[i] = dis.readInt();
                                itemsIds[i] = dis.readInt();
                                itemsNames[i] = dis.readUTF();
                                itemsDescriptions[i] = dis.readUTF();
                                itemsPrices[i] = dis.readInt();
                                dis.readByte();
                            }
                            // The paging shorts are read whether or not the page is applied.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            // Outside status 100021 the parsed page is dropped without touching
                            // world.
                            if (100021 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_ARENA_BATTLE_SCROLLS_SUCCESS_STATUS == parent.status )");
                                //Загружаем настоящие данные
                                for (int k = 0; k < numScrolls; k++) {
                                    // type gets the image id, klan the item id, nick the name,
                                    // text the description and level the price. No slot after the
                                    // last is blanked, so itemCount2 is what tells how many rows
                                    // are current.
                                    world.entries[k].type = imageIds[k];
                                    world.entries[k].klan = itemsIds[k];
                                    world.entries[k].nick = itemsNames[k];
                                    world.entries[k].text = itemsDescriptions[k];
                                    world.entries[k].level = itemsPrices[k];
                                }
                                world.pageCount = maxPage;
                                world.pageIndex = currentPage;
                                world.itemCount2 = numScrolls;
                                // The selection goes back to the first row. selectedOption 4 tells
                                // this list apart from reply 253, which fills the same fields and
                                // sets 3.
                                world.selectedIndex2 = 0;
                                world.selectedOption = 4;
                                world.status = 0;
                                world.gameType = 10;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Same record layout and tag 251 as reply 249, limited to 4 records. It is
                        // applied while status is 100020 and ends with selectedOption 3.
                        case 253: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ARENA_BATTLE_POTIONS_SUCCESS_ID )");
                            // The limit of 4 matches reply 249. Exceeding it, or a negative count
                            // at allocation, ends reception.
                            short numPotions = dis.readShort();
                            if (numPotions > 4)
                                throw new IllegalArgumentException("numPotions > World.NUM_ARENA_BATTLE_POTIONS_ON_PAGE");

                            int[] imageIds = new int[numPotions];
                            int[] itemsIds = new int[numPotions];
                            String[] itemsNames = new String[numPotions];
                            String[] itemsDescriptions = new String[numPotions];
                            int[] itemsPrices = new int[numPotions];
                            for (int i = 0; i < numPotions; i++) {
                                if (251 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.ARENA_BATTLE_POTIONS_DATA_ID != dis.readShort()");
                                imageIds[i] = dis.readInt();
                                itemsIds[i] = dis.readInt();
                                itemsNames[i] = dis.readUTF();
                                itemsDescriptions[i] = dis.readUTF();
                                itemsPrices[i] = dis.readInt();
                                dis.readByte();
                            }
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            // Outside status 100020 the parsed page is dropped.
                            if (100020 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_ARENA_BATTLE_POTIONS_SUCCESS_STATUS == parent.status )");
                                //Загружаем настоящие данные
                                for (int k = 0; k < numPotions; k++) {
                                    world.entries[k].type = imageIds[k];
                                    world.entries[k].klan = itemsIds[k];
                                    world.entries[k].nick = itemsNames[k];
                                    world.entries[k].text = itemsDescriptions[k];
                                    world.entries[k].level = itemsPrices[k];
                                }

                                world.pageCount = maxPage;
                                world.pageIndex = currentPage;
                                world.itemCount2 = numPotions;
                                world.selectedIndex2 = 0;
                                world.selectedOption = 3;
                                world.status = 0;
                                world.gameType = 10;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Up to 3 records tagged 678, each with seven ints, a name and two more
                        // ints. It is applied while status is 100019.
                        case 256: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ARENA_BATTLE_ALLYS_SUCCESS_ID )");
                            // More than 3 throws. A negative count fails when the ten arrays are
                            // sized.
                            short numAllyes = dis.readShort();
                            if (numAllyes > 3)
                                throw new IllegalArgumentException("numAllyes > World.NUM_ARENA_BATTLE_ALLYES_ON_PAGE");

                            //Считываем данные о персонажах
                            int[] allyesLv_hp_max = new int[numAllyes];
                            int[] allyesMoney = new int[numAllyes];
                            int[] allyesAgilityRank = new int[numAllyes];
                            int[] allyesAgilityStrong = new int[numAllyes];
                            int[] allyesEnduranceRank = new int[numAllyes];
                            int[] allyesEnduranceStrong = new int[numAllyes];
                            int[] allyesAvatars = new int[numAllyes];
                            String[] allyesNames = new String[numAllyes];
                            int[] allyesStatusImages = new int[numAllyes];
                            int[] allyesIds = new int[numAllyes];
                            for (int i = 0; i < numAllyes; i++) {
                                // Each record must start with tag 678, and each ends with one
                                // discarded byte.
                                if (678 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.ARENA_BATTLE_ALLYS_DATA_ID != dis.readShort()");
                                allyesLv_hp_max[i] = dis.readInt();
                                allyesMoney[i] = dis.readInt();
                                allyesAgilityRank[i] = dis.readInt();
                                allyesAgilityStrong[i] = dis.readInt();
                                allyesEnduranceRank[i] = dis.readInt();
                                allyesEnduranceStrong[i] = dis.readInt();
                                allyesAvatars[i] = dis.readInt();
                                allyesNames[i] = dis.readUTF();
                                allyesStatusImages[i] = dis.readInt();
                                allyesIds[i] = dis.readInt();
                                dis.readByte();
                            }
                            // The paging shorts and the closing byte follow the last record
                            // whatever the status.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            if (100019 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_ARENA_BATTLE_ALLYS_SUCCESS_STATUS == parent.status )");
                                //Загружаем настоящие данные
                                world.pageCount = maxPage;
                                // The paging fields and itemCount2 are written before the rows.
                                world.pageIndex = currentPage;
                                world.itemCount2 = numAllyes;
                                for (int k = 0; k < numAllyes; k++) {
                                    // The ten values land, in read order, in type, klan, hit,
                                    // hitMax, psi, psiMax, avatar, nick, level and id.
                                    world.entries[k].type = allyesLv_hp_max[k];
                                    world.entries[k].klan = allyesMoney[k];
                                    world.entries[k].hit = allyesAgilityRank[k];
                                    world.entries[k].hitMax = allyesAgilityStrong[k];
                                    world.entries[k].psi = allyesEnduranceRank[k];
                                    world.entries[k].psiMax = allyesEnduranceStrong[k];
                                    world.entries[k].avatar = allyesAvatars[k];
                                    world.entries[k].nick = allyesNames[k];
                                    world.entries[k].level = allyesStatusImages[k];
                                    world.entries[k].id = allyesIds[k];
                                }
                                world.selectedIndex2 = 0;
                                // selectedOption 2 sets this list apart from the other gameType 10
                                // lists: reply 234 uses 1, 253 uses 3, 249 uses 4 and 267 uses 5.
                                world.selectedOption = 2;
                                world.status = 0;
                                world.gameType = 10;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Unlike the other lists, nothing is read unless status is 100018, and
                        // selectedOption is left unchanged.
                        case 257: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ARENA_BATTLE_ENEMYES_SUCCESS_ID )");
                            if (100018 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_ARENA_BATTLE_ENEMYES_SUCCESS_STATUS == parent.status )");

                                // Up to 3 records tagged 679, each with eight ints, a name and two
                                // more ints.
                                short numEnemyes = dis.readShort();
                                if (numEnemyes > 3)
                                    throw new IllegalArgumentException("numAllyes > World.NUM_ARENA_BATTLE_ENEMYES_ON_PAGE");

                                //Считываем данные о персонажах
                                int[] enemyesL_hpMax = new int[numEnemyes];
                                int[] enemyesMoney = new int[numEnemyes];
                                int[] enemyesAgilityRank = new int[numEnemyes];
                                int[] enemyesAgilityStrong = new int[numEnemyes];
                                int[] enemyesEnduranceRank = new int[numEnemyes];
                                int[] enemyesEnduranceStrong = new int[numEnemyes];
                                int[] enemyesEnduranceUdar = new int[numEnemyes];
                                int[] enemyesEnduranceAvatar = new int[numEnemyes];
                                String[] enemyesNames = new String[numEnemyes];
                                int[] enemyesStatusImages = new int[numEnemyes];
                                int[] enemyesId = new int[numEnemyes];
                                for (int i = 0; i < numEnemyes; i++) {
                                    // A record with any other tag throws and ends reception.
                                    if (679 != dis.readShort())
                                        throw new IllegalArgumentException("ReseivePacketsFromServer.ARENA_BATTLE_ENEMYES_DATA_ID != dis.readShort()");
                                    enemyesL_hpMax[i] = dis.readInt();
                                    enemyesMoney[i] = dis.readInt();
                                    enemyesAgilityRank[i] = dis.readInt();
                                    enemyesAgilityStrong[i] = dis.readInt();
                                    enemyesEnduranceRank[i] = dis.readInt();
                                    enemyesEnduranceStrong[i] = dis.readInt();
                                    enemyesEnduranceUdar[i] = dis.readInt();
                                    enemyesEnduranceAvatar[i] = dis.readInt();
                                    enemyesNames[i] = dis.readUTF();
                                    enemyesStatusImages[i] = dis.readInt();
                                    enemyesId[i] = dis.readInt();
                                    dis.readByte();
                                }
                                short currentPage = dis.readShort();
                                short maxPage = dis.readShort();
                                dis.readByte();
                                System.out.println("currentPage = " + currentPage);
                                System.out.println("maxPage     = " + maxPage);

                                if (100018 == world.status) {
                                    //Загружаем настоящие данные
                                    world.pageCount = maxPage;
                                    world.pageIndex = currentPage;
                                    world.itemCount2 = numEnemyes;
                                    for (int k = 0; k < numEnemyes; k++) {
                                        // Compared with reply 256, the extra sixth-position int
                                        // goes to udar, and avatar moves to the eighth position.
                                        world.entries[k].type = enemyesL_hpMax[k];
                                        world.entries[k].klan = enemyesMoney[k];
                                        world.entries[k].hit = enemyesAgilityRank[k];
                                        world.entries[k].hitMax = enemyesAgilityStrong[k];
                                        world.entries[k].psi = enemyesEnduranceRank[k];
                                        world.entries[k].psiMax = enemyesEnduranceStrong[k];
                                        world.entries[k].udar = enemyesEnduranceUdar[k];
                                        world.entries[k].avatar = enemyesEnduranceAvatar[k];
                                        world.entries[k].nick = enemyesNames[k];
                                        world.entries[k].level = enemyesStatusImages[k];
                                        world.entries[k].id = enemyesId[k];
                                    }
                                    // Only the selection, status and view are reset.
                                    // selectedOption keeps whatever value it had before.
                                    world.selectedIndex2 = 0;
                                    world.status = 0;
                                    world.gameType = 10;
                                    world.buttonState = 1;
                                }
                            }
                            break;
                        }

                        // Battle log page. It holds up to 4 strings tagged 268, each at most 90
                        // characters long, then four shorts, and it is applied whatever the
                        // status.
                        case 267: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ARENA_BATTLE_LOGS_SUCCESS_ID )");
                            short numLosgStrs = dis.readShort();
                            System.out.println("numLosgStrs = " + numLosgStrs);
                            // More than 4 lines throws before the array is sized.
                            if (numLosgStrs > 4)
                                throw new IllegalArgumentException("numLogsStrs > World.NUM_ARENA_BATTLE_LOGS_STRS_ON_PAGE");
                            String[] logsStrs = new String[numLosgStrs];
                            for (int i = 0; i < numLosgStrs; i++) {
                                if (268 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.STRING_DATA_ID != dis.readShort()");
                                logsStrs[i] = dis.readUTF();
                                // A string of 91 or more characters throws. Exactly 90 is
                                // accepted.
                                if (logsStrs[i].length() > 90)
                                    throw new IllegalArgumentException("logsStrs[" + i + "].length() > World.NUM_ARENA_BATTLE_LOGS_STRS_SYMBOLS: " + logsStrs[i].length() + " > " + 90);
                                dis.readByte();
                            }

                            // The four shorts come in this order: current step, current page, last
                            // page, step count.
                            short currentStep = dis.readShort();
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            short maxSteps = dis.readShort();

                            System.out.println("currStep    = " + currentStep);
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            System.out.println("maxSteps    = " + maxSteps);

                            dis.readByte();
                            System.out.println("We are here: ( World.RECIEVE_ARENA_BATTLE_LOGS_SUCCESS_STATUS == parent.status )");
                            // Only nick is written for each log line. The other fields of these
                            // rows keep their earlier values.
                            for (int i = 0; i < numLosgStrs; i++) {
                                world.entries[i].nick = logsStrs[i];
                            }

                            // Blanks the nick after the last line. With 4 lines this writes
                            // entries[4].
                            world.entries[numLosgStrs].nick = "";
                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numLosgStrs;
                            // currentStep goes to selectedIndex2 and maxSteps to alphaLevel, the
                            // same alphaLevel that reply 234 later resets and compares.
                            world.selectedIndex2 = currentStep;

                            world.alphaLevel = maxSteps;

                            System.out.println("Прием");
                            System.out.println("id_top  = " + world.selectedIndex2);
                            System.out.println("uron  = " + world.alphaLevel);

                            world.selectedOption = 5;
                            world.status = 0;
                            world.gameType = 10;
                            world.buttonState = 1;
                            break;
                        }

                        // Greeting reply. It shows a fixed message in the popup and sets status to
                        // 1.
                        case 93: {
                            dis.readByte();
                            world.errorText = "приветствуем тебя в мире ледеора, странник. для начала игры прочти пришедшие сообщения ";
                            world.popupShown = 1;
                            world.buttonState = 1;
                            world.status = 1;
                            break;
                        }

                        // Accepted with no change to world beyond the waiting flag.
                        case 103: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.ACCEPT_BATTLE_REQUEST_SUCCESS_ID )");
                            dis.readByte();
                            break;
                        }

                        // The string field is read and dropped. Only the coin amount is used, and
                        // only while status is 100025.
                        case 115: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.BUY_SHOP_GROUP_ITEM_REQUEST_SUCCESS_ID )");
                            dis.readUTF();

                            // The amount is parsed before the status test and discarded if the
                            // test fails.
                            int amountCoins = dis.readInt();
                            dis.readByte();

                            if (100025 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_BUY_SHOP_GROUP_ITEM_REQUEST_SUCCESS_ID == parent.status )");
                                // balance takes the new amount, and the view returns to gameType
                                // 25 with selectedOption 2, the same pair reply 274 sets.
                                world.balance = amountCoins;
                                world.selectedOption = 2;
                                world.status = 0;
                                world.gameType = 25;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Item info applied whatever the status: id to selectedIndex2, avatar id
                        // to compareCount, name to description and the set text to
                        // descriptionText.
                        case 117: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.VIEW_ITEM_INFO_SUCCESS_ID )");
                            int itemId = dis.readInt();
                            int itemAvatarId = dis.readInt();
                            String itemName = dis.readUTF();
                            String itemSets = dis.readUTF();
                            System.out.println("itemId       = " + itemId);
                            System.out.println("itemAvatarId = " + itemAvatarId);
                            System.out.println("itemName     = " + itemName);
                            System.out.println("itemSets     = " + itemSets);
                            System.out.println("We are here: ( World.RECIEVE_VIEW_ITEM_INFO_SUCCESS_STATUS == parent.status )");
                            world.selectedIndex2 = itemId;
                            world.compareCount = itemAvatarId;
                            world.description = itemName;
                            world.descriptionText = itemSets;
                            world.status = 0;
                            world.gameType = 20;
                            world.buttonState = 1;
                            break;
                        }

                        // Message from the server shown to the player
                        case 71: {
                            // A leading int is dropped. The message string after it becomes
                            // errorText.
                            dis.readInt();
                            world.popupShown = 1;
                            world.errorText = dis.readUTF();
                            dis.readByte();
                            world.buttonState = 1;
                            break;
                        }

                        // Battle state update. It carries a timer, alphaLevel, coins and boxLeft,
                        // then up to 3 participant records tagged 677 and the paging shorts. The
                        // current target is kept by id when it is still listed.
                        case 234: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.CLIENT_MSG_BATTLE )");
                            // The timer arrives as an int and is scaled by 10, so 5 becomes 50.
                            // messageTimer starts from the same value.
                            world.dragStartX = dis.readInt() * 10;
                            world.messageTimer = world.dragStartX;
                            // Only a positive alphaLevel is reset first. So popupValueAlt is the
                            // whole new value after a positive one and the real change otherwise:
                            // old 7 and new 3 give 3, old -2 and new 3 give 5.
                            if (world.alphaLevel > 0)
                                world.alphaLevel = 0;
                            int newAlphaLevel = dis.readInt();
                            world.popupValueAlt = newAlphaLevel - world.alphaLevel;
                            world.alphaLevel = newAlphaLevel;
                            // keyHeld is set to 20 on every update of this kind.
                            world.keyHeld = 20;
                            int newCoins = dis.readInt();
                            // dragStartY is written only for a non-zero change. With coins 40 and
                            // a new value of 35 it becomes -5; with no change it keeps its
                            // previous value.
                            if (newCoins - world.coins != 0) {
                                world.dragStartY = newCoins - world.coins;
                            }
                            world.coins = newCoins;
                            if (world.dragStartY != 0)
                                world.keyHeld = 20;
                            // boxLeft is replaced directly, with no difference computed.
                            world.boxLeft = dis.readInt();
                            // Only type is reset on entries 0 to 3 before the participant records
                            // overwrite the first length rows.
                            for (int i = 0; i <= 3; i++) {
                                world.entries[i].type = 0;
                            }
                            short length = dis.readShort();
                            System.out.println("\n\nlength = " + length + "\n");
                            // More than 3 participants throws. Up to 3 leaves room for the blank
                            // row written after the loop at entries[length]; the reset loop above
                            // already touches index 3.
                            if (length > 3)
                                throw new IllegalArgumentException("length > World.NUM_ARENA_BATTLE_ENEMYES_ON_PAGE");

                            for (int i = 0; i < length; i++) {
                                // Each participant record must open with tag 677.
                                if (677 != dis.readShort())
                                    throw new IllegalArgumentException("( ReseivePacketsFromServer.STATE_CHAR_DATA_ID != dis.readShort() )");
                                // Eleven values per participant go straight into entries in read
                                // order, hit first and id last.
                                world.entries[i].hit = dis.readInt();
                                world.entries[i].hitMax = dis.readInt();
                                world.entries[i].psi = dis.readInt();
                                world.entries[i].psiMax = dis.readInt();
                                world.entries[i].klan = dis.readInt();
                                world.entries[i].avatar = dis.readInt();
                                world.entries[i].level = dis.readInt();
                                world.entries[i].nick = dis.readUTF();
                                world.entries[i].type = dis.readInt();
                                world.entries[i].udar = dis.readInt();
                                world.entries[i].id = dis.readInt();
                                dis.readByte();
                                System.out.println();
                                System.out.println("parent.mas_u[i].hit     = " + world.entries[i].hit);
                                System.out.println("parent.mas_u[i].hit_max = " + world.entries[i].hitMax);
                                System.out.println("parent.mas_u[i].psi     = " + world.entries[i].psi);
                                System.out.println("parent.mas_u[i].psi_max = " + world.entries[i].psiMax);
                                System.out.println("parent.mas_u[i].klan    = " + world.entries[i].klan);
                                System.out.println("parent.mas_u[i].avatar  = " + world.entries[i].avatar);
                                System.out.println("parent.mas_u[i].level   = " + world.entries[i].level);
                                System.out.println("parent.mas_u[i].nik     = " + world.entries[i].nick);
                                System.out.println("parent.mas_u[i].typeu   = " + world.entries[i].type);
                                System.out.println("parent.mas_u[i].udar    = " + world.entries[i].udar);
                                System.out.println("parent.mas_u[i].id      = " + world.entries[i].id);
                            }

                            // The row after the last participant is blanked field by field, for
                            // every field this branch fills except id.
                            world.entries[length].hit = 0;
                            world.entries[length].hitMax = 0;
                            world.entries[length].psi = 0;
                            world.entries[length].psiMax = 0;
                            world.entries[length].klan = 0;
                            world.entries[length].avatar = 0;
                            world.entries[length].level = 0;
                            world.entries[length].nick = "";
                            world.entries[length].type = 0;
                            world.entries[length].udar = 0;

                            // The paging shorts come after the blank row is written, so a failure
                            // here leaves the participant rows already updated.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();


                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);

                            // Keep the current target if it is still in the list, otherwise take the first one
                            boolean targetFound = false;
                            // Searches only the first length rows. For example, targetId 42 with
                            // ids 17 and 42 sets selectedIndex2 to 1.
                            for (int j = 0; j < length; j++) {
                                if (world.targetId == world.entries[j].id) {
                                    targetFound = true;
                                    world.selectedIndex2 = j;
                                    break;
                                }
                            }

                            // When the target is no longer listed, the first participant becomes
                            // the target. With no participants, targetId becomes 0.
                            if (!targetFound)
                                if (length > 0) {
                                    world.targetId = world.entries[0].id;
                                    world.selectedIndex2 = 0;
                                } else {
                                    world.targetId = 0;
                                    world.selectedIndex2 = 0;
                                }



                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = length;

                            // selectedOption 1 marks this as the participant list among the
                            // gameType 10 lists.
                            world.selectedOption = 1;
                            world.status = 0;
                            world.gameType = 10;
                            world.buttonState = 1;
                            break;
                        }

                        // Battle request page. It holds up to 3 records tagged 105 with nine
                        // values each, stored in entries and in requestsPageIndex and
                        // requestsPageCount, whatever the status.
                        case 107: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_BATTLE_REQUEST_LIST_SUCCESS_ID )");

                            // More than 3 requests throws. A negative count fails when the nine
                            // arrays are sized.
                            short numBattlesRequests = dis.readShort();
                            if (numBattlesRequests > 3)
                                throw new IllegalArgumentException("numBattlesRequests > World.NUM_ARENA_BATTLES_ON_PAGE");

                            //Считываем данные о поединках
                            int[] battleIds = new int[numBattlesRequests];
                            String[] battleNicks = new String[numBattlesRequests];
                            int[] battleAvatars = new int[numBattlesRequests];
                            int[] battleCoins = new int[numBattlesRequests];
                            int[] battleLevels = new int[numBattlesRequests];
                            String[] battleTextInfos = new String[numBattlesRequests];
                            int[] battleBotId = new int[numBattlesRequests];
                            int[] battleIsExistInLogArray = new int[numBattlesRequests];

                            int[] battleStatusImages = new int[numBattlesRequests];

                            for (int i = 0; i < numBattlesRequests; i++) {
                                // A record without tag 105 throws and ends reception.
                                if (105 != dis.readShort()) {
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.BATTLE_REQUEST_ID != dis.readShort()");
                                }
                                battleIds[i] = dis.readInt();
                                battleNicks[i] = dis.readUTF();
                                battleAvatars[i] = dis.readInt();
                                battleCoins[i] = dis.readInt();
                                battleLevels[i] = dis.readInt();
                                battleTextInfos[i] = dis.readUTF();
                                battleBotId[i] = dis.readInt();
                                battleIsExistInLogArray[i] = dis.readInt();
                                battleStatusImages[i] = dis.readInt();
                                dis.readByte();
                            }

                            // The paging shorts follow the records, then the closing byte.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();

                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numBattlesRequests;

                            // The request list keeps its own copy of the page numbers next to the
                            // shared pageIndex and pageCount that other lists overwrite.
                            world.requestsPageIndex = currentPage;
                            world.requestsPageCount = maxPage;
                            int shown = Math.min(3, numBattlesRequests);
                            world.itemCount2 = shown;
                            for (int j = 0; j < shown; j++) {
                                // type takes the request id, nick the name, hit the avatar, hitMax
                                // the coins, udar the level, text the info, psi and psiMax the two
                                // following ints, and klan the status image.
                                world.entries[j].type = battleIds[j];
                                world.entries[j].nick = battleNicks[j];
                                world.entries[j].hit = battleAvatars[j];
                                world.entries[j].hitMax = battleCoins[j];
                                world.entries[j].udar = battleLevels[j];
                                world.entries[j].text = battleTextInfos[j];
                                world.entries[j].psi = battleBotId[j];
                                world.entries[j].psiMax = battleIsExistInLogArray[j];
                                world.entries[j].klan = battleStatusImages[j];
                            }
                            // The row after the last request is blanked for all nine fields filled
                            // above.
                            world.entries[shown].type = 0;
                            world.entries[shown].nick = "";
                            world.entries[shown].hit = 0;
                            world.entries[shown].hitMax = 0;
                            world.entries[shown].udar = 0;
                            world.entries[shown].text = "";
                            world.entries[shown].psi = 0;
                            world.entries[shown].psiMax = 0;
                            world.entries[shown].klan = 0;
                            world.selectedOption = 1;
                            world.status = 0;
                            // gameType 27 is the same view reply 196 opens.
                            world.gameType = 27;
                            world.selectedOption = 1;
                            world.buttonState = 1;
                            break;
                        }

                        // Group member list. It holds up to 3 records tagged 110, each with nick,
                        // avatar, level and a fourth int, and is applied while status is 100017.
                        case 109: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_BATTLE_GROUP_LIST_REPLY_SUCCESS_ID");
                            short numBattleGroups = dis.readShort();
                            System.out.println("numBattleGroups = " + numBattleGroups);
                            // More than 3 members throws, with the branch name in the message.
                            if (numBattleGroups > 3)
                                throw new IllegalArgumentException("Exception caused: " + "ReseivePacketsFromServer.GET_BATTLE_GROUP_LIST_REPLY_SUCCESS_ID: ( numBattleGroups > World.MAX_NUM_ARENA_BATTLE_GROUPS )");
                            String[] charactersNicks = new String[numBattleGroups];
                            int[] charactersAvatars = new int[numBattleGroups];
                            int[] charactersLevels = new int[numBattleGroups];
                            int[] charactersSexs = new int[numBattleGroups];
                            for (int i = 0; i < numBattleGroups; i++) {
                                if (110 != dis.readShort()) {
                                    throw new IllegalArgumentException("( ReseivePacketsFromServer.BATTLE_MEMBER_DATA_TYPE_ID != dis.readShort() )");
                                }
                                charactersNicks[i] = dis.readUTF();
                                charactersAvatars[i] = dis.readInt();
                                charactersLevels[i] = dis.readInt();
                                charactersSexs[i] = dis.readInt();
                                dis.readByte();
                                System.out.println();
                                System.out.println("charactersNicks[ " + i + " ]  = " + charactersNicks[i]);
                                System.out.println("charactersAvatars[ " + i + " ] = " + charactersAvatars[i]);
                                System.out.println("charactersLevels[ " + i + " ]  = " + charactersLevels[i]);
                                System.out.println("charactersSexs[ " + i + " ]    = " + charactersSexs[i]);
                            }

                            // The paging shorts are printed whether or not the list is applied.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            System.out.println();

                            if (100017 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_BATTLE_GROUP_LIST_REPLY_SUCCESS_STATUS == parent.status )");

                                world.pageIndex = currentPage;
                                world.pageCount = maxPage;
                                world.itemCount2 = numBattleGroups;
                                for (int j = 0; j < numBattleGroups; j++) {
                                    world.entries[j].nick = charactersNicks[j];
                                    world.entries[j].avatar = charactersAvatars[j];
                                    world.entries[j].level = charactersLevels[j];
                                    // The fourth int of each record goes to udar.
                                    world.entries[j].udar = charactersSexs[j];
                                }
                                System.out.println();
                                // Blanks the four fields of the row after the last member.
                                world.entries[numBattleGroups].nick = "";
                                world.entries[numBattleGroups].avatar = 0;
                                world.entries[numBattleGroups].level = 0;
                                world.entries[numBattleGroups].udar = 0;
                                world.status = 0;
                                world.gameType = 31;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Acknowledgement that returns to idle only while status is 100014 or
                        // 100015. In any other status, it changes nothing but the waiting flag.
                        case 111: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.NO_BUILDING_REPLY_SUCCESS_ID )");
                            dis.readByte();
                            if (100014 != world.status && 100015 != world.status) {
                                break;
                            }
                            // On a match, status becomes 0 and gameType is left as it was, unlike
                            // replies 196 and 197.
                            System.out.println("We are here: ( World.RECIEVE_ARENA_REPLY_SUCCESS_STATUS == parent.status || World.RECIEVE_SHOP_REPLY_SUCCESS_STATUS == parent.status )");
                            world.status = 0;
                            world.buttonState = 1;
                            break;
                        }

                        // Only the timer is updated, scaled by 10 as in reply 234. Status is left
                        // unchanged.
                        case 113: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.CREATE_BATTLE_REQUEST_SUCCESS_ID )");
                            world.dragStartX = dis.readInt() * 10;
                            world.messageTimer = world.dragStartX;
                            dis.readByte();
                            break;
                        }

                        // Consumes the closing byte only.
                        case 160: {
                            dis.readByte();
                            break;
                        }

                        // Character list. It holds up to 10 records tagged 138, each with a type
                        // byte, a nick and six ints, and is applied whatever the status.
                        case 135: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_CHARACTER_LIST_SUCCESS_ID )");
                            // The limit of 10 is higher than most lists here. The blank row after
                            // the last record then needs entries to hold at least 11 slots.
                            short numLocalCharacters = dis.readShort();
                            if (numLocalCharacters > 10)
                                throw new IllegalArgumentException("numLocalCharacters > World.NUM_CHARACTERS_ON_PAGE");

                            //Считываем данные о персонажах
                            byte[] charactersTypes = new byte[numLocalCharacters];
                            String[] charactersNicks = new String[numLocalCharacters];
                            int[] charactersLevels = new int[numLocalCharacters];
                            int[] charactersKlans = new int[numLocalCharacters];
                            int[] charactersUdars = new int[numLocalCharacters];
                            int[] charactersStates = new int[numLocalCharacters];
                            int[] raceValues = new int[numLocalCharacters];
                            int[] genderValues = new int[numLocalCharacters];
                            // Counts records whose type byte is 2. The total goes to alphaLevel.
                            int numBattleCharacters = 0;
                            for (int i = 0; i < numLocalCharacters; i++) {
                                // A record without tag 138 throws and ends reception.
                                if (138 != dis.readShort()) {
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.LOCAL_CHARACTER_DATA_TYPE_ID != dis.readShort()");
                                }

                                charactersTypes[i] = dis.readByte();
                                charactersNicks[i] = dis.readUTF();
                                charactersLevels[i] = dis.readInt();
                                charactersKlans[i] = dis.readInt();
                                charactersUdars[i] = dis.readInt();
                                charactersStates[i] = dis.readInt();
                                // The last two ints of each record are read but not copied into
                                // world.
                                raceValues[i] = dis.readInt();
                                genderValues[i] = dis.readInt();
                                dis.readByte();

                                if (2 == charactersTypes[i]) {
                                    numBattleCharacters++;
                                }
                                System.out.println("charactersTypes[" + i + "]      = " + charactersTypes[i]);
                            }

                            // The paging shorts follow the records, then the closing byte.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage \t=\t" + currentPage);
                            System.out.println("maxPage \t\t=\t" + maxPage);

                            System.out.println("We are here: ( World.RECIEVE_CHARACTER_LIST_LOCATION_STATUS == parent.status || World.RECIEVE_CHARACTER_LIST_FAVORITE_STATUS == parent.status || World.RECIEVE_CHARACTER_LIST_IGNORED_STATUS == parent.status )");
                            //Загружаем настоящие данные
                            world.pageIndex = currentPage;
                            world.pageCount = maxPage;
                            world.itemCount2 = numLocalCharacters;
                            world.alphaLevel = numBattleCharacters;
                            for (int k = 0; k < numLocalCharacters; k++) {
                                // The type byte widens to int with its sign, so a byte of 2 stays
                                // 2.
                                world.entries[k].type = charactersTypes[k];
                                world.entries[k].nick = charactersNicks[k];
                                world.entries[k].level = charactersLevels[k];
                                world.entries[k].klan = charactersKlans[k];
                                world.entries[k].udar = charactersUdars[k];
                                // psi is 1 only for state 2, and psiMax folds states 2 and 4 into
                                // 1. So state 2 gives 1 and 1, state 4 gives 0 and 1, and state 3
                                // gives 0 and 3.
                                world.entries[k].psi = (2 == charactersStates[k] ? 1 : 0);
                                world.entries[k].psiMax = ((2 == charactersStates[k] || 4 == charactersStates[k]) ? 1 : charactersStates[k]);
                            }
                            // Blanks the row after the last character. With 10 records this writes
                            // entries[10].
                            world.entries[numLocalCharacters].type = 0;
                            world.entries[numLocalCharacters].nick = "";
                            world.entries[numLocalCharacters].level = 0;
                            world.entries[numLocalCharacters].klan = 0;
                            world.entries[numLocalCharacters].udar = 0;
                            world.entries[numLocalCharacters].psi = 0;
                            world.entries[numLocalCharacters].psiMax = 0;

                            world.status = 0;
                            world.gameType = 22;
                            world.buttonState = 1;
                            break;
                        }

                        // Same status gate as reply 111. On a match, it opens gameType 25.
                        case 197: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.SHOP_REPLY_SUCCESS_ID )");
                            dis.readByte();
                            if (100014 != world.status && 100015 != world.status) {
                                break;
                            }
                            System.out.println("We are here: ( World.RECIEVE_ARENA_REPLY_SUCCESS_STATUS == parent.status || World.RECIEVE_SHOP_REPLY_SUCCESS_STATUS == parent.status )");
                            world.status = 0;
                            world.gameType = 25;
                            world.buttonState = 1;
                            break;
                        }

                        // Same status gate as reply 111. On a match, it opens gameType 27 with
                        // selectedOption 1.
                        case 196: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.ARENA_REPLY_SUCCESS_ID )");
                            dis.readByte();
                            if (100014 != world.status && 100015 != world.status) {
                                break;
                            }
                            System.out.println("We are here: ( World.RECIEVE_ARENA_REPLY_SUCCESS_STATUS == parent.status || World.RECIEVE_SHOP_REPLY_SUCCESS_STATUS == parent.status )");
                            world.status = 0;
                            world.selectedOption = 1;
                            world.gameType = 27;
                            world.buttonState = 1;
                            break;
                        }

                        // Error reply for the monster list. While status is 100008, it returns to
                        // gameType 23 without new data, the same view a successful reply 137
                        // opens.
                        case 18: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_MONSTER_LIST_ERROR_ID )");
                            dis.readByte();
                            if (100008 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_MONSTER_LIST_STATUS == parent.status )");
                                world.status = 0;
                                world.gameType = 23;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Sets status to 72 itself. Nothing else is read.
                        case 72: {
                            dis.readByte();
                            world.status = 72;
                            break;
                        }

                        // Vendor sale page. It holds the character's money, then up to 5 records
                        // tagged 275 with avatar id, item id, name and price, and is applied
                        // whatever the status.
                        case 321: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ITEMS_TO_SELL_TO_VENDOR_SUCCESS_ID )");

                            int personalCharacterMoney = dis.readInt();
                            System.out.println("personalCharacterMoney = " + personalCharacterMoney);
                            // More than 5 items throws before any array is sized.
                            short numItems = dis.readShort();
                            System.out.println("numItems = " + numItems);
                            if (numItems > 5)
                                throw new IllegalArgumentException(".NUM_BAG_ITEMS_ON_PAGE");

                            int[] avatarsIds = new int[numItems];
                            int[] itemsIds = new int[numItems];
                            String[] itemsNames = new String[numItems];
                            int[] itemsPrices = new int[numItems];

                            //Записываем данные о предметах пользователя
                            for (int j = 0; j < numItems; j++) {
                                // Tag 275 is shared with reply 274, whose records have the same
                                // four fields.
                                if (275 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.ITEM_TO_SELL_TO_VENDOR_DATA_TYPE_ID != dis.readShort()");
                                avatarsIds[j] = dis.readInt();
                                itemsIds[j] = dis.readInt();
                                itemsNames[j] = dis.readUTF();
                                itemsPrices[j] = dis.readInt();
                                dis.readByte();
                                System.out.println("avatarsIds[" + j + "] = " + avatarsIds[j] + "; itemsIds[" + j + "] = " + itemsIds[j]);
                                System.out.println("itemsNames[" + j + "] = " + itemsNames[j] + "; itemsPrices[" + j + "] = " + itemsPrices[j]);
                            }
                            // The paging shorts follow the records.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage \t=\t" + currentPage);
                            System.out.println("maxPage \t\t=\t" + maxPage);

                            world.balance = personalCharacterMoney;
                            for (int j = 0; j < numItems; j++) {
                                world.entries[j].type = avatarsIds[j];
                                world.entries[j].klan = itemsIds[j];
                                world.entries[j].nick = itemsNames[j];
                                world.entries[j].hit = itemsPrices[j];
                            }
                            // Blanks the row after the last item for the four fields filled above.
                            world.entries[numItems].type = 0;
                            world.entries[numItems].klan = 0;
                            world.entries[numItems].nick = "";
                            world.entries[numItems].hit = 0;
                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numItems;
                            // vendorPageIndex keeps the page shown here separate from the shared
                            // pageIndex that other lists overwrite.
                            world.vendorPageIndex = world.pageIndex;
                            world.status = 0;
                            world.gameType = 26;
                            world.buttonState = 1;
                            break;
                        }

                        // Location info. It carries an item count, the current location in
                        // selectedIndex2 and energy, a byte for fireSkill, and the body location
                        // in compareCount and ammoCount.
                        case 151: {
                            int itemCount = dis.readShort();
                            world.itemCount2 = itemCount;
                            // A short between the count and the location is read and dropped.
                            dis.readShort();
                            int currentLocX = dis.readInt();
                            world.selectedIndex2 = currentLocX;
                            int currentLocY = dis.readInt();
                            world.energy = currentLocY;
                            dis.readByte();
                            // fireSkill comes from a single byte, widened with its sign.
                            int fireSkill = dis.readByte();
                            int bodyLocX = dis.readInt();
                            int bodyLocY = dis.readInt();
                            System.out.println("Старые параметры: ");
                            System.out.println("х координата текущей локации = " + world.selectedIndex2);
                            System.out.println("y координата текущей локации = " + world.energy);
                            System.out.println("Новые параметры: ");
                            System.out.println("х координата локации где лежит тело (если жизни 0) = " + bodyLocX);
                            System.out.println("у координата локации где лежит тело (если жизни 0) = " + bodyLocY);
                            // The closing byte comes after the body location.
                            dis.readByte();
                            world.compareCount = bodyLocX;
                            world.ammoCount = bodyLocY;
                            world.fireSkill = fireSkill;
                            // Dead and standing on the location of the body
                            if (world.coins == 0 &&
                                    world.selectedIndex2 == world.compareCount &&
                                    world.energy == world.ammoCount) {
                                // Opens dialog 12 with two options and the cursor on 1. For
                                // example, coins 0 at location 4,7 with the body at 4,7 opens it,
                                // while coins 5 does not. coins is the field reply 1101 fills from
                                // its hp value.
                                world.dialogType = 12;
                                world.dialogShown = 1;
                                world.dialogOptionCount = 2;
                                world.dialogCursor = 1;

                            }

                            // gameType 21 is also set by replies 7, 150, 152 and 201.
                            world.gameType = 21;
                            world.buttonState = 1;
                            break;
                        }

                        // Move reply. It carries a timer, a direction byte and a closing byte. The
                        // 3x3 tile grid is named mapTileXY, where the first digit is the column x
                        // and the second the row y, as reply 150 places tiles.
                        case 7: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.MOVE_DIRECTION_SUCCESS_ID )");
                            // waiting is lowered here, before the tiles move, as well as after the
                            // switch.
                            world.waiting = 0;
                            // The timer arrives as a short here and is scaled by 10.
                            world.dragStartX = dis.readShort() * 10;
                            world.messageTimer = world.dragStartX;
                            byte direction = dis.readByte();
                            dis.readByte();
                            // Shift the 3x3 map tiles by the direction moved; freed tiles are loaded later
                            switch (direction) {
                                // Direction 0 leaves the grid as it is.
                                case 0:
                                    break;
                                // Direction 1 moves every tile to y + 1 and clears row y = 0. The
                                // line order copies each source before it is overwritten.
                                case 1:
                                    world.mapTile02 = world.mapTile01;
                                    world.mapTile12 = world.mapTile11;
                                    world.mapTile22 = world.mapTile21;
                                    world.mapTile01 = world.mapTile00;
                                    world.mapTile11 = world.mapTile10;
                                    world.mapTile21 = world.mapTile20;
                                    world.mapTile00 = null;
                                    world.mapTile10 = null;
                                    world.mapTile20 = null;
                                    break;
                                // Direction 2 moves tiles to x - 1, y + 1 and clears the x = 2
                                // column and the y = 0 row, five tiles in all. 11 is copied into
                                // 02 before 20 overwrites 11.
                                case 2:
                                    world.mapTile02 = world.mapTile11;
                                    world.mapTile01 = world.mapTile10;
                                    world.mapTile11 = world.mapTile20;
                                    world.mapTile12 = world.mapTile21;
                                    world.mapTile00 = null;
                                    world.mapTile10 = null;
                                    world.mapTile20 = null;
                                    world.mapTile21 = null;
                                    world.mapTile22 = null;
                                    break;
                                // Direction 3 moves tiles to x - 1 and clears the x = 2 column.
                                case 3:
                                    world.mapTile00 = world.mapTile10;
                                    world.mapTile01 = world.mapTile11;
                                    world.mapTile02 = world.mapTile12;
                                    world.mapTile10 = world.mapTile20;
                                    world.mapTile11 = world.mapTile21;
                                    world.mapTile12 = world.mapTile22;
                                    world.mapTile20 = null;
                                    world.mapTile21 = null;
                                    world.mapTile22 = null;
                                    break;
                                // Direction 4 moves tiles to x - 1, y - 1 and clears the x = 2
                                // column and the y = 2 row. 11 goes to 00 before 22 overwrites it.
                                case 4:
                                    world.mapTile00 = world.mapTile11;
                                    world.mapTile10 = world.mapTile21;
                                    world.mapTile11 = world.mapTile22;
                                    world.mapTile01 = world.mapTile12;
                                    world.mapTile02 = null;
                                    world.mapTile12 = null;
                                    world.mapTile22 = null;
                                    world.mapTile21 = null;
                                    world.mapTile20 = null;
                                    break;
                                // Direction 5 moves tiles to y - 1 and clears row y = 2.
                                case 5:
                                    world.mapTile00 = world.mapTile01;
                                    world.mapTile10 = world.mapTile11;
                                    world.mapTile20 = world.mapTile21;
                                    world.mapTile01 = world.mapTile02;
                                    world.mapTile11 = world.mapTile12;
                                    world.mapTile21 = world.mapTile22;
                                    world.mapTile02 = null;
                                    world.mapTile12 = null;
                                    world.mapTile22 = null;
                                    break;
                                // Direction 6 moves tiles to x + 1, y - 1 and clears the x = 0
                                // column and the y = 2 row.
                                case 6:
                                    world.mapTile20 = world.mapTile11;
                                    world.mapTile10 = world.mapTile01;
                                    world.mapTile11 = world.mapTile02;
                                    world.mapTile21 = world.mapTile12;
                                    world.mapTile00 = null;
                                    world.mapTile01 = null;
                                    world.mapTile02 = null;
                                    world.mapTile12 = null;
                                    world.mapTile22 = null;
                                    break;
                                // Direction 7 moves tiles to x + 1 and clears the x = 0 column.
                                case 7:
                                    world.mapTile20 = world.mapTile10;
                                    world.mapTile21 = world.mapTile11;
                                    world.mapTile22 = world.mapTile12;
                                    world.mapTile10 = world.mapTile00;
                                    world.mapTile11 = world.mapTile01;
                                    world.mapTile12 = world.mapTile02;
                                    world.mapTile00 = null;
                                    world.mapTile01 = null;
                                    world.mapTile02 = null;
                                    break;
                                // Direction 8 moves tiles to x + 1, y + 1 and clears the x = 0
                                // column and the y = 0 row. 11 goes to 22 before 00 overwrites it.
                                case 8:
                                    world.mapTile22 = world.mapTile11;
                                    world.mapTile21 = world.mapTile10;
                                    world.mapTile11 = world.mapTile00;
                                    world.mapTile12 = world.mapTile01;
                                    world.mapTile02 = null;
                                    world.mapTile01 = null;
                                    world.mapTile00 = null;
                                    world.mapTile10 = null;
                                    world.mapTile20 = null;
                                    break;
                                // Any other byte leaves the grid unchanged and shows the received
                                // value in a popup.
                                default:
                                    world.popupShown = 1;
                                    world.errorText = "Непонятно куда идти. Пришло перемещение = " + direction;
                                    break;
                            }
                            // The view is switched even when the direction was unknown.
                            world.gameType = 21;
                            world.buttonState = 1;
                            break;
                        }

                        // Shop group page. It holds money, then up to 8 records tagged 119 with
                        // type, id, name and size, then the paging shorts and a closing byte. It
                        // is applied whatever the status.
                        case 23: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_SHOP_ITEMS_GROUPS_LIST_SUCCESS_ID )");
                            int money = dis.readInt();
                            short numItemsGroups = dis.readShort();
                            System.out.println("numItemsGroups = " + numItemsGroups);
                            // More than 8 groups throws. A negative count fails when the arrays
                            // are sized.
                            if (numItemsGroups > 8)
                                throw new IllegalArgumentException("numGroupItems > World.NUM_SHOP_ITEMS_GROUPS_ON_PAGE");
                            int[] itemsGroupsTypes = new int[numItemsGroups];
                            int[] itemsGroupsIds = new int[numItemsGroups];
                            String[] itemsGroupsNames = new String[numItemsGroups];
                            int[] itemsGroupsSize = new int[numItemsGroups];
                            for (int i = 0; i < numItemsGroups; i++) {
                                if (119 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.SHOP_ITEMS_GROUP_DATA_ID != dis.readShort()");
                                itemsGroupsTypes[i] = dis.readInt();
                                itemsGroupsIds[i] = dis.readInt();
                                itemsGroupsNames[i] = dis.readUTF();
                                itemsGroupsSize[i] = dis.readInt();
                                dis.readByte();
                                System.out.println();
                                System.out.println("itemsGroupsTypes[ " + i + " ] = " + itemsGroupsTypes[i]);
                                System.out.println("itemsGroupsIds  [ " + i + " ] = " + itemsGroupsIds[i]);
                                System.out.println("itemsGroupsNames[ " + i + " ] = " + itemsGroupsNames[i]);
                                System.out.println("itemsGroupsSize [ " + i + " ] = " + itemsGroupsSize[i]);
                            }
                            // Unlike most lists, the paging shorts are printed before the closing
                            // byte is read.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            dis.readByte();
                            world.balance = money;
                            for (int i = 0; i < numItemsGroups; i++) {
                                world.entries[i].type = itemsGroupsTypes[i];
                                world.entries[i].klan = itemsGroupsIds[i];
                                world.entries[i].nick = itemsGroupsNames[i];
                                world.entries[i].hit = itemsGroupsSize[i];
                            }
                            // Blanks the row after the last group. With 8 groups this writes
                            // entries[8].
                            world.entries[numItemsGroups].type = 0;
                            world.entries[numItemsGroups].klan = 0;
                            world.entries[numItemsGroups].nick = "";
                            world.entries[numItemsGroups].hit = 0;
                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numItemsGroups;
                            // selectedOption 1 distinguishes this group list from reply 274, which
                            // shares gameType 25 and sets 2.
                            world.selectedOption = 1;
                            world.status = 0;
                            world.gameType = 25;
                            world.buttonState = 1;
                            break;
                        }

                        // Eleven ints, applied only while status is 100002. The last of them goes
                        // to alphaLevel.
                        case 73: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_PERSONAL_PARAMETERS_INFO_REPLY_SUCCESS_ID )");
                            int selectedIndex2 = dis.readInt();
                            int agilityRank = dis.readInt();
                            int enduranceRank = dis.readInt();
                            int energy = dis.readInt();
                            int requiredExperience = dis.readInt();
                            int ammoCount = dis.readInt();
                            int airSkill = dis.readInt();
                            int compareCount = dis.readInt();
                            int fireSkill = dis.readInt();
                            int earthLevel = dis.readInt();
                            int alphaLevel = dis.readInt();
                            dis.readByte();
                            // Outside status 100002 the parsed values are dropped.
                            if (100002 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_CHARACTER_MAXI_PARAMETERS_STATUS == parent.status )");
                                world.selectedIndex2 = selectedIndex2;
                                world.agilityRank = agilityRank;
                                world.enduranceRank = enduranceRank;
                                world.energy = energy;
                                world.requiredExperience = requiredExperience;
                                world.ammoCount = ammoCount;
                                world.airSkill = airSkill;
                                world.compareCount = compareCount;
                                world.fireSkill = fireSkill;
                                world.earthLevel = earthLevel;
                                world.alphaLevel = alphaLevel;
                                world.selectedOption = 1;
                                world.status = 0;
                                world.gameType = 17;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Six ints, applied while status is 100003.
                        case 74: {
                            System.out.println("We are here: ReseivePacketsFromServer.GET_PERSONAL_STATISTICS_INFO_REPLY_SUCCESS_ID");
                            int selectedIndex2 = dis.readInt();
                            int agilityRank = dis.readInt();
                            int enduranceRank = dis.readInt();
                            int energy = dis.readInt();
                            int compareCount = dis.readInt();
                            int fireSkill = dis.readInt();
                            dis.readByte();
                            if (100003 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_CHARACTER_STATISTICS_STATUS == parent.status )");
                                world.selectedIndex2 = selectedIndex2;
                                world.agilityRank = agilityRank;
                                world.enduranceRank = enduranceRank;
                                world.energy = energy;
                                world.compareCount = compareCount;
                                world.fireSkill = fireSkill;
                                world.status = 0;
                                world.gameType = 18;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Equipment view. It carries an avatar id and five slots, each as an item
                        // id then an avatar id. These are followed by up to 5 bag records tagged
                        // 76, then icon index, money and paging. It is applied whatever the
                        // status.
                        case 75: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_PERSONAL_COMMON_INFO_REPLY_SUCCESS_ID )");
                            int avatarId = dis.readInt();
                            int headItemId = dis.readInt();
                            int headItemAvatarId = dis.readInt();
                            int leftSlotItemId = dis.readInt();
                            int leftSlotItemAvatarId = dis.readInt();
                            int rightSlotItemId = dis.readInt();
                            int rightSlotItemAvatarId = dis.readInt();
                            int chestItemId = dis.readInt();
                            int chestItemAvatarId = dis.readInt();
                            int legsItemId = dis.readInt();
                            int legsItemAvatarId = dis.readInt();
                            short numItems = dis.readShort();
                            System.out.println("numItems = " + numItems);
                            // More than 5 bag items throws before the arrays are sized.
                            if (numItems > 5)
                                throw new IllegalArgumentException("numItems > World.NUM_BAG_ITEMS_ON_PAGE");
                            int[] avatarsIds = new int[numItems];
                            int[] itemsIds = new int[numItems];
                            for (int i = 0; i < numItems; i++) {
                                // Each bag record is a tag, two ints and a closing byte.
                                if (76 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.ITEM_DATA_TYPE_ID != dis.readShort()");
                                avatarsIds[i] = dis.readInt();
                                itemsIds[i] = dis.readInt();
                                dis.readByte();
                                System.out.println("avatarsIds[i] = " + avatarsIds[i] + "; itemsIds[i] = " + itemsIds[i]);
                            }
                            // Icon index and money come between the bag records and the paging
                            // shorts.
                            int characterIconIndex = dis.readInt();
                            int money = dis.readInt();
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            System.out.println("We are here: ( World.RECIEVE_PERSONAL_CHARACTER_COMMON_INFO_STATUS == parent.status )");
                            // Slot values are spread across world fields. Head goes to
                            // selectedIndex2 and compareCount, left slot to agilityRank and
                            // fireSkill, right slot to enduranceRank and earthLevel, chest to
                            // energy and ammoCount, and legs to requiredExperience and airSkill.
                            // The avatar id goes to alphaLevel.
                            world.iconIndex = characterIconIndex;
                            world.alphaLevel = avatarId;
                            world.compareCount = headItemAvatarId;
                            world.selectedIndex2 = headItemId;
                            world.fireSkill = leftSlotItemAvatarId;
                            world.agilityRank = leftSlotItemId;
                            world.ammoCount = chestItemAvatarId;
                            world.energy = chestItemId;
                            world.earthLevel = rightSlotItemAvatarId;
                            world.enduranceRank = rightSlotItemId;
                            world.airSkill = legsItemAvatarId;
                            world.requiredExperience = legsItemId;
                            System.out.println("avatarId                = " + avatarId);
                            System.out.println("headItemAvatarId        = " + headItemAvatarId);
                            System.out.println("leftSlotItemAvatarId    = " + leftSlotItemAvatarId);
                            System.out.println("rightSlotItemAvatarId   = " + rightSlotItemAvatarId);
                            System.out.println("chestItemAvatarId       = " + chestItemAvatarId);
                            System.out.println("legsItemAvatarId        = " + legsItemAvatarId);
                            System.out.println("money                   = " + money);
                            for (int i = 0; i < numItems; i++) {
                                world.entries[i].type = avatarsIds[i];
                                world.entries[i].klan = itemsIds[i];
                            }
                            // Only type and klan are blanked after the bag items, the only fields
                            // this branch fills.
                            world.entries[numItems].type = 0;
                            world.entries[numItems].klan = 0;
                            world.balance = money;
                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numItems;
                            // savedPageIndex keeps this page. Reply 1050 writes the same field.
                            world.savedPageIndex = world.pageIndex;
                            world.status = 0;
                            world.gameType = 16;
                            world.buttonState = 1;
                            break;
                        }

                        // Free text info. While status is 100004 it goes to description and opens
                        // gameType 19.
                        case 77: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_PERSONAL_TEXT_INFO_REPLY_SUCCESS_ID )");
                            String textInfo = dis.readUTF();
                            dis.readByte();
                            System.out.println("textInfo = \n" + textInfo);
                            if (100004 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_CHARACTER_STATISTICS_TEXT_INFO == parent.status )");
                                world.description = textInfo;
                                world.status = 0;
                                world.gameType = 19;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Shows a fixed message in the popup. Status is left unchanged.
                        case 79: {
                            dis.readByte();
                            world.errorText = "все сообщения удалены";
                            world.popupShown = 1;
                            world.buttonState = 1;
                            break;
                        }

                        // Applied while status is 7802, which it leaves unchanged, and sets
                        // selectedOption 2. Replies 81, 82 and 83 follow the same shape with
                        // statuses 7803 to 7805 and options 3 to 5.
                        case 80: {
                            String nick = dis.readUTF();
                            int hit = dis.readInt();
                            int hitMax = dis.readInt();
                            int level = dis.readInt();
                            int selectedIndex2 = dis.readInt();
                            int agilityRank = dis.readInt();
                            int enduranceRank = dis.readInt();
                            dis.readByte();
                            if (7802 == world.status) {
                                world.entries[0].nick = nick;
                                world.entries[0].hit = hit;
                                world.entries[0].hitMax = hitMax;
                                world.entries[0].level = level;
                                world.selectedIndex2 = selectedIndex2;
                                world.agilityRank = agilityRank;
                                world.enduranceRank = enduranceRank;
                                world.selectedOption = 2;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Like reply 80 with an extra int for energy. It is applied while status
                        // is 7803.
                        case 81: {
                            String nick = dis.readUTF();
                            int hit = dis.readInt();
                            int hitMax = dis.readInt();
                            int level = dis.readInt();
                            int selectedIndex2 = dis.readInt();
                            int agilityRank = dis.readInt();
                            int enduranceRank = dis.readInt();
                            int energy = dis.readInt();
                            dis.readByte();
                            if (world.status == 7803) {
                                world.entries[0].nick = nick;
                                world.entries[0].hit = hit;
                                world.entries[0].hitMax = hitMax;
                                world.entries[0].level = level;
                                world.selectedIndex2 = selectedIndex2;
                                world.agilityRank = agilityRank;
                                world.enduranceRank = enduranceRank;
                                world.energy = energy;
                                world.selectedOption = 3;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Like reply 80, but its fifth value is a string for description. It is
                        // applied while status is 7804.
                        case 82: {
                            String nick = dis.readUTF();
                            int hit = dis.readInt();
                            int hitMax = dis.readInt();
                            int level = dis.readInt();
                            String description = dis.readUTF();
                            dis.readByte();
                            if (world.status == 7804) {
                                world.entries[0].nick = nick;
                                world.entries[0].hit = hit;
                                world.entries[0].hitMax = hitMax;
                                world.entries[0].level = level;
                                world.description = description;
                                world.selectedOption = 4;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Header values plus a list tagged 84. The list is written to entries
                        // whatever the status, while slot 0 and pageCount wait for status 7805.
                        case 83: {
                            String nick = dis.readUTF();
                            int hit = dis.readInt();
                            int hitMax = dis.readInt();
                            int level = dis.readInt();
                            // pageCount arrives as an int before the list.
                            int pageCount = dis.readInt();
                            world.itemCount2 = 0;
                            short length = dis.readShort();
                            // Entries start at index 1, index 0 holds the character itself
                            for (short i = 1; i <= length; i++) {
                                if (dis.readShort() == 84) {
                                    // Checks the slot after the next increment. With 5 entries,
                                    // records fill indices 1 to 4 and a fifth one throws.
                                    if (world.itemCount2 + 1 >= world.entries.length)
                                        throw new IllegalArgumentException("itemCount2 >= world.entries.length");
                                    world.itemCount2++;
                                    world.entries[world.itemCount2].nick = dis.readUTF();
                                    world.entries[world.itemCount2].type = dis.readInt();
                                    world.entries[world.itemCount2].text = dis.readUTF();
                                    world.entries[world.itemCount2].klan = dis.readInt();
                                    dis.readByte();
                                }
                            }
                            // Closing byte of the packet, read after the list.
                            dis.readByte();
                            if (world.status == 7805) {
                                world.entries[0].nick = nick;
                                world.entries[0].hit = hit;
                                world.entries[0].hitMax = hitMax;
                                world.entries[0].level = level;
                                world.pageCount = pageCount;
                                world.selectedOption = 5;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Sets status to 85 itself. Nothing else is read.
                        case 85: {
                            dis.readByte();
                            world.status = 85;
                            break;
                        }

                        // Header and description text shown with gameType 12, applied whatever the
                        // status.
                        case 95: {
                            world.headerText = dis.readUTF();
                            world.descriptionText = dis.readUTF();
                            dis.readByte();
                            world.gameType = 12;
                            world.buttonState = 1;
                            break;
                        }

                        // One map tile. It carries a short byte count, the image bytes, then x and
                        // y bytes that are used when they are 0 to 2.
                        case 150: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_LOCATION_SUCCESS_ID )");
                            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                            short imageLength = dis.readShort();
                            // A count of 0 or less copies no bytes.
                            for (short i = 0; i <= imageLength - 1; i++) {
                                imageStream.write(dis.readByte());
                            }
                            byte[] imageData = imageStream.toByteArray();
                            byte x = dis.readByte();
                            byte y = dis.readByte();
                            dis.readByte();
                            System.out.println(" x = " + x + "; y = " + y);
                            // x picks the first digit of the tile name and y the second. Values
                            // outside 0 to 2 match no branch, and no image is decoded.
                            if (0 == y) {
                                if (0 == x) {
                                    // The old tile is released before decoding, so it is not held
                                    // while the new image is built. If decoding throws, the slot
                                    // stays null and reception ends.
                                    world.mapTile00 = null;
                                    world.mapTile00 = Image.createImage(imageData, 0, imageData.length);
                                } else if (1 == x) {
                                    world.mapTile10 = null;
                                    world.mapTile10 = Image.createImage(imageData, 0, imageData.length);
                                } else if (2 == x) {
                                    world.mapTile20 = null;
                                    world.mapTile20 = Image.createImage(imageData, 0, imageData.length);
                                }
                            } else if (y == 1) {
                                if (0 == x) {
                                    world.mapTile01 = null;
                                    world.mapTile01 = Image.createImage(imageData, 0, imageData.length);
                                } else if (1 == x) {
                                    world.mapTile11 = null;
                                    world.mapTile11 = Image.createImage(imageData, 0, imageData.length);
                                } else if (2 == x) {
                                    world.mapTile21 = null;
                                    world.mapTile21 = Image.createImage(imageData, 0, imageData.length);
                                }
                            } else if (y == 2) {
                                if (0 == x) {
                                    world.mapTile02 = null;
                                    world.mapTile02 = Image.createImage(imageData, 0, imageData.length);
                                } else if (1 == x) {
                                    world.mapTile12 = null;
                                    world.mapTile12 = Image.createImage(imageData, 0, imageData.length);
                                } else if (2 == x) {
                                    world.mapTile22 = null;
                                    world.mapTile22 = Image.createImage(imageData, 0, imageData.length);
                                }
                            }
                            // The view switches even when the coordinates matched no tile.
                            world.gameType = 21;
                            world.buttonState = 1;
                            break;
                        }

                        // Whole map. It holds numImages tile records tagged 150, then a location
                        // block tagged 151 laid out like reply 151, except that the byte 151
                        // stores as fireSkill is dropped here.
                        case 152: {
                            System.out.println("ReseivePacketsFromServer: 152: получение карты");
                            short numImages = dis.readShort();
                            for (short i = 0; i <= numImages - 1; i++) {
                                // A record not tagged 150 shows a popup and consumes only its tag.
                                // Its remaining bytes are then read as the next record.
                                if (150 == dis.readShort()) {
                                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                                    short imageLength = dis.readShort();
                                    for (short j = 0; j <= imageLength - 1; j++) {
                                        imageStream.write(dis.readByte());
                                    }
                                    byte[] imageData = imageStream.toByteArray();
                                    // The wire gives x then y, as in 150; read the other way round, the tiles below land as 150 puts them
                                    byte y = dis.readByte();
                                    byte x = dis.readByte();
                                    dis.readByte();
                                    // Coordinates outside the accepted range show a popup, and the
                                    // image is dropped without being decoded.
                                    if (x >= 0 && x <= 3 && y >= 0 && y <= 3) {
                                        if (0 == y) {
                                            if (0 == x) {
                                                world.mapTile00 = null;
                                                world.mapTile00 = Image.createImage(imageData, 0, imageData.length);
                                            } else if (1 == x) {
                                                world.mapTile01 = null;
                                                world.mapTile01 = Image.createImage(imageData, 0, imageData.length);
                                            } else if (2 == x) {
                                                world.mapTile02 = null;
                                                world.mapTile02 = Image.createImage(imageData, 0, imageData.length);
                                            }
                                        } else if (y == 1) {
                                            if (0 == x) {
                                                world.mapTile10 = null;
                                                world.mapTile10 = Image.createImage(imageData, 0, imageData.length);
                                            } else if (1 == x) {
                                                world.mapTile11 = null;
                                                world.mapTile11 = Image.createImage(imageData, 0, imageData.length);
                                            } else if (2 == x) {
                                                world.mapTile12 = null;
                                                world.mapTile12 = Image.createImage(imageData, 0, imageData.length);
                                            }
                                        } else if (y == 2) {
                                            if (0 == x) {
                                                world.mapTile20 = null;
                                                world.mapTile20 = Image.createImage(imageData, 0, imageData.length);
                                            } else if (1 == x) {
                                                world.mapTile21 = null;
                                                world.mapTile21 = Image.createImage(imageData, 0, imageData.length);
                                            } else if (2 == x) {
                                                world.mapTile22 = null;
                                                world.mapTile22 = Image.createImage(imageData, 0, imageData.length);
                                            }
                                        }
                                    } else {
                                        world.errorText = "Прислали фигню всякую! Непонятно куда картинку вставлять!";
                                        world.popupShown = 1;
                                        world.buttonState = 1;
                                    }
                                } else {
                                    world.errorText = "Пришло сообщение не 46!";
                                    world.popupShown = 1;
                                    world.buttonState = 1;
                                }
                            }
                            // The location block must follow the tiles. Without tag 151 a popup
                            // reports it, and the location fields keep their values.
                            if (dis.readShort() == 151) {
                                // Fields are written as they are read, so a failure partway leaves
                                // some location values updated.
                                world.itemCount2 = dis.readShort();
                                dis.readShort();
                                world.selectedIndex2 = dis.readInt();
                                world.energy = dis.readInt();
                                dis.readByte();
                                dis.readByte();
                                int bodyLocX = dis.readInt();
                                int bodyLocY = dis.readInt();
                                System.out.println("Старые параметры: ");
                                System.out.println("х координата текущей локации = " + world.selectedIndex2);
                                System.out.println("y координата текущей локации = " + world.energy);
                                System.out.println("Новые параметры: ");
                                System.out.println("х координата локации где лежит тело (если жизни 0) = " + bodyLocX);
                                System.out.println("у координата локации где лежит тело (если жизни 0) = " + bodyLocY);
                                dis.readByte();
                                world.compareCount = bodyLocX;
                                world.ammoCount = bodyLocY;
                                // Same body-location test as reply 151, opening dialog 12 with two
                                // options.
                                if (world.coins == 0 &&
                                        world.selectedIndex2 == world.compareCount &&
                                        world.energy == world.ammoCount) {
                                    world.dialogType = 12;
                                    world.dialogShown = 1;
                                    world.dialogOptionCount = 2;
                                    world.dialogCursor = 1;
                                }
                            } else {
                                world.errorText = "Ложки не существует! Не прислали инфу о локации!";
                                world.popupShown = 1;
                                world.buttonState = 1;
                            }
                            // The closing byte is read in both outcomes of the location test.
                            dis.readByte();
                            world.gameType = 21;
                            world.buttonState = 1;
                            break;
                        }

                        // Returns status to 0 and reads two trailing bytes.
                        case 153: {
                            world.status = 0;
                            dis.readByte();
                            dis.readByte();
                            break;
                        }

                        // Sets attackPower to 1, like reply 45.
                        case 161: {
                            dis.readByte();
                            world.attackPower = 1;
                            break;
                        }

                        // Shows a deletion notice and sets status to 9604.
                        case 182: {
                            dis.readByte();
                            world.errorText = "сообщение удалено";
                            world.popupShown = 1;
                            world.status = 9604;
                            world.buttonState = 1;
                            break;
                        }

                        // While status is 100005, returns to gameType 16. Replies 193 and 194 do
                        // the same for 100007 and 100006.
                        case 191: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.MODIFY_TEXT_INFO_REPLY_SUCCESS_ID )");
                            dis.readByte();
                            if (100005 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_MODIFY_TEXT_INFO_STATUS == parent.status )");
                                world.status = 0;
                                world.gameType = 16;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        case 193: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ITEM_DRESSED_OFF_REPLY_SUCCESS_ID )");
                            dis.readByte();
                            if (100007 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_PUT_OFF_ITEM_STATUS == parent.status )");
                                world.status = 0;
                                world.gameType = 16;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        case 194: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_ITEM_DRESSED_ON_REPLY_SUCCESS_ID )");
                            dis.readByte();
                            if (100006 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_PUT_ON_ITEM_STATUS == parent.status )");
                                world.status = 0;
                                world.gameType = 16;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // While status is 100016, returns to gameType 21.
                        case 201: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_EXIT_BUILDING_REPLY_SUCCESS )");
                            dis.readByte();
                            if (100016 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_EXIT_BUILDING_REPLY_SUCCESS == parent.status )");
                                world.status = 0;
                                world.gameType = 21;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Items of one shop group. The group name goes to description, followed by
                        // up to 5 records tagged 275 with picture id, item id, name and price,
                        // applied whatever the status.
                        case 274: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_SHOP_GROUP_ITEMS_LIST_SUCCESS_ID )");
                            String groupItemsName = dis.readUTF();
                            System.out.println("groupItemsName = " + groupItemsName);
                            short numGroupItems = dis.readShort();
                            System.out.println("numGroupItems = " + numGroupItems);
                            // More than 5 items throws before the arrays are sized.
                            if (numGroupItems > 5)
                                throw new IllegalArgumentException("numGroupItems > World.NUM_SHOP_GROUP_ITEMS_ON_PAGE");
                            int[] groupItemsPicsId = new int[numGroupItems];
                            int[] groupItemsIds = new int[numGroupItems];
                            String[] groupItemsNames = new String[numGroupItems];
                            int[] groupItemsPrices = new int[numGroupItems];
                            for (int i = 0; i < numGroupItems; i++) {
                                if (275 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.SHOP_GROUP_ITEM_DATA_ID != dis.readShort()");
                                groupItemsPicsId[i] = dis.readInt();
                                groupItemsIds[i] = dis.readInt();
                                groupItemsNames[i] = dis.readUTF();
                                groupItemsPrices[i] = dis.readInt();
                                dis.readByte();
                                System.out.println();
                                System.out.println("groupItemsPicsId[ " + i + " ] = " + groupItemsPicsId[i]);
                                System.out.println("groupItemsIds   [ " + i + " ] = " + groupItemsIds[i]);
                                System.out.println("groupItemsNames [ " + i + " ] = " + groupItemsNames[i]);
                                System.out.println("groupItemsPrices[ " + i + " ] = " + groupItemsPrices[i]);
                            }
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage = " + currentPage);
                            System.out.println("maxPage     = " + maxPage);
                            System.out.println("We are here: ( World.RECIEVE_SHOP_GROUP_ITEMS_LIST_STATUS == parent.status )");
                            world.description = groupItemsName;
                            for (int i = 0; i < numGroupItems; i++) {
                                world.entries[i].type = groupItemsPicsId[i];
                                world.entries[i].klan = groupItemsIds[i];
                                world.entries[i].nick = groupItemsNames[i];
                                world.entries[i].hit = groupItemsPrices[i];
                            }
                            // Blanks the row after the last item for the four fields filled above.
                            world.entries[numGroupItems].type = 0;
                            world.entries[numGroupItems].klan = 0;
                            world.entries[numGroupItems].nick = "";
                            world.entries[numGroupItems].hit = 0;
                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numGroupItems;
                            // selectedOption 2 with gameType 25 is also what reply 115 sets after
                            // a purchase.
                            world.selectedOption = 2;
                            world.status = 0;
                            world.gameType = 25;
                            world.buttonState = 1;
                            break;
                        }

                        // Training page. It holds up to 4 records tagged 1007 with id, name, added
                        // value, time and price, then money as an int before the paging shorts.
                        case 1001: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_TRAINING_PARAMETERS_SUCCESS_ID )");
                            short numParameters = dis.readShort();
                            System.out.println("numParameters = " + numParameters);
                            // More than 4 parameters throws.
                            if (numParameters > 4)
                                throw new IllegalArgumentException("numParameters > World.MAX_NUM_PARAMETERS_TRAINING_ON_PAGE");
                            int[] parametersIds = new int[numParameters];
                            String[] parametersNames = new String[numParameters];
                            int[] parametersAddValues = new int[numParameters];
                            int[] parametersTrainingTime = new int[numParameters];
                            int[] parametersTrainingPrices = new int[numParameters];
                            for (int i = 0; i < numParameters; i++) {
                                if (1007 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.PARAMETER_TRAINING_DATA_TYPE_ID != dis.readShort()");
                                parametersIds[i] = dis.readInt();
                                parametersNames[i] = dis.readUTF();
                                parametersAddValues[i] = dis.readInt();
                                parametersTrainingTime[i] = dis.readInt();
                                parametersTrainingPrices[i] = dis.readInt();
                                dis.readByte();
                                System.out.println("parametersIds[" + i + "]            = " + parametersIds[i]);
                                System.out.println("parametersNames[" + i + "]          = " + parametersNames[i]);
                                System.out.println("parametersAddValues[" + i + "]      = " + parametersAddValues[i]);
                                System.out.println("parametersTrainingTime[" + i + "]   = " + parametersTrainingTime[i]);
                                System.out.println("parametersTrainingPrices[" + i + "] = " + parametersTrainingPrices[i]);
                            }
                            // Money comes after the records and before the paging shorts.
                            int money = dis.readInt();
                            System.out.println(" money = " + money);
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage \t=\t" + currentPage);
                            System.out.println("maxPage \t\t=\t" + maxPage);
                            // type, nick, hit, hitMax and psi receive the five record values. No
                            // slot after the last one is blanked.
                            for (int i = 0; i < numParameters; i++) {
                                world.entries[i].type = parametersIds[i];
                                world.entries[i].nick = parametersNames[i];
                                world.entries[i].hit = parametersAddValues[i];
                                world.entries[i].hitMax = parametersTrainingTime[i];
                                world.entries[i].psi = parametersTrainingPrices[i];
                            }
                            world.balance = money;
                            world.pageCount = maxPage;
                            world.pageIndex = currentPage;
                            world.itemCount2 = numParameters;
                            world.status = 0;
                            world.gameType = 28;
                            world.buttonState = 1;
                            break;
                        }

                        // The notice names whatever nick sits in entries[0] at this moment, as
                        // written by an earlier reply.
                        case 1002: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.ADD_CHARACTER_INTO_GROUP_SUCCESS_ID ) ");
                            dis.readByte();
                            world.popupShown = 1;
                            world.errorText = world.entries[0].nick + " добавлен в список избранных";
                            world.buttonState = 1;
                            break;
                        }

                        // Consumes the closing byte only.
                        case 1004: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.TRAINING_CENTER_REPLY_SUCCESS )");
                            dis.readByte();
                            break;
                        }

                        // Shows the server comment and returns to gameType 28 with status 0.
                        case 1005: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.UP_TRAINING_PARAMETER_STOPS ) ");
                            String comment = dis.readUTF();
                            System.out.println("comment = " + comment);
                            dis.readByte();
                            world.popupShown = 1;
                            world.errorText = comment;
                            world.status = 0;
                            world.gameType = 28;
                            world.buttonState = 1;
                            break;
                        }

                        // time is a short scaled by 10 into the timer, so 30 gives 300. The
                        // comment is shown in the popup.
                        case 1008: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.UP_TRAINING_PARAMETER_STARTS )");
                            String comment = dis.readUTF();
                            short time = dis.readShort();
                            System.out.println("comment = " + comment);
                            System.out.println("time = " + time);
                            dis.readByte();
                            world.popupShown = 1;
                            world.errorText = comment;
                            world.dragStartX = time * 10;
                            world.messageTimer = world.dragStartX;
                            world.status = 0;
                            world.gameType = 28;
                            world.buttonState = 1;
                            break;
                        }

                        // Quest list tagged 1051, with type, nick, text and hit per record. Writes
                        // stop at entries.length, and it is applied whatever the status.
                        case 1050: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.GetPersonalQuestInfoReplySuccess ) ");
                            world.itemCount2 = 0;
                            short numQuests = dis.readShort();
                            // A record with a different tag consumes only its two tag bytes, as in
                            // reply 181.
                            for (short i = 0; i <= numQuests - 1; i++) {
                                if (dis.readShort() == 1051) {
                                    // Throws before writing past the end of entries.
                                    if (world.itemCount2 >= world.entries.length)
                                        throw new IllegalArgumentException("itemCount2 >= world.entries.length");
                                    world.entries[world.itemCount2].type = dis.readInt();
                                    world.entries[world.itemCount2].nick = dis.readUTF();
                                    world.entries[world.itemCount2].text = dis.readUTF();
                                    world.entries[world.itemCount2].hit = dis.readInt();
                                    System.out.println(" nik:  " + world.entries[world.itemCount2].nick);
                                    world.itemCount2++;
                                    dis.readByte();
                                }
                            }
                            // The paging shorts come after the records and are stored directly.
                            world.pageIndex = dis.readShort();
                            world.pageCount = dis.readShort();
                            dis.readByte();
                            world.savedPageIndex = world.pageIndex;
                            world.status = 0;
                            world.gameType = 29;
                            world.buttonState = 1;
                            break;
                        }

                        // Sets coins and boxLeft, the same pair reply 1101 fills from its hp and
                        // psi values.
                        case 1100: {
                            world.coins = dis.readInt();
                            world.boxLeft = dis.readInt();
                            dis.readByte();
                            world.buttonState = 1;
                            break;
                        }

                        // hp goes to coins, psi to boxLeft and money to balance. coins is the
                        // field that replies 151 and 152 compare with 0.
                        case 1101: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.GET_CURRENT_HP_AND_PSI_REPLY_SUCCESS ) ");
                            int hp = dis.readInt();
                            int psi = dis.readInt();
                            int money = dis.readInt();
                            System.out.println(" hp = " + hp + "; psi = " + psi + "; money = " + money);
                            dis.readByte();
                            world.coins = hp;
                            world.boxLeft = psi;
                            world.balance = money;
                            world.buttonState = 1;
                            break;
                        }

                        // Question dialog. It carries a question string and answers tagged 1203,
                        // no more than both dialog arrays can hold.
                        case 1202: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.GET_QUEST_LIST_REQUEST_SUCCESS_ID ) ");
                            String question = dis.readUTF();
                            System.out.println(" question = " + question);
                            short numAnswers = dis.readShort();
                            System.out.println(" numAnswers = " + numAnswers);
                            // Rejects negative counts and counts above either dialog array. With
                            // arrays of 4, a count of 5 throws before any answer is read.
                            if (numAnswers < 0 || numAnswers > world.dialogOptionIds.length || numAnswers > world.dialogOptionTexts.length)
                                throw new IllegalArgumentException("numAnswers out of range: " + numAnswers);
                            int[] ids = new int[numAnswers];
                            String[] answers = new String[numAnswers];
                            for (int i = 0; i < numAnswers; i++) {
                                // Each answer record is a tag, an int id, a string and a closing
                                // byte.
                                if (1203 != dis.readShort())
                                    throw new IllegalArgumentException("ReseivePacketsFromServer.ANSWER_DATA_TYPE_ID != dis.readShort()");
                                ids[i] = dis.readInt();
                                answers[i] = dis.readUTF();
                                dis.readByte();
                                System.out.println(" ids[" + i + "] = " + ids[i]);
                                System.out.println(" answers[" + i + "] = " + answers[i]);
                            }
                            dis.readByte();
                            world.dialogType = 999;
                            world.description = question + "  ";
                            for (int i = 0; i < numAnswers; i++) {
                                // Only column 0 of each dialogOptionIds row is written. Two spaces
                                // are appended to each answer and to the question.
                                world.dialogOptionIds[i][0] = ids[i];
                                world.dialogOptionTexts[i] = answers[i] + "  ";
                            }
                            // Options beyond numAnswers keep their old values, and
                            // dialogOptionCount marks how many are current.
                            world.dialogOptionCount = numAnswers;
                            world.dialogShown = 1;
                            world.dialogCursor = 1;
                            world.buttonState = 1;
                            break;
                        }

                        // Nothing is read from the body. Only the waiting flag changes.
                        case 1205: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.NEXT_QUESTION_REPLY_SUCCESS_ID ) ");
                            break;
                        }

                        // Shows a fixed notice and sets status to 125001.
                        case 1251: {
                            world.popupShown = 1;
                            world.errorText = "задание отменено  ";
                            dis.readByte();
                            world.buttonState = 1;
                            world.status = 125001;
                            break;
                        }

                        // Shows the server text with two spaces appended.
                        case 1410: {
                            System.out.println(" We are here: ( ReseivePacketsFromServer.QUEST_DONE_REPLY ) ");
                            String text = dis.readUTF();
                            dis.readByte();
                            world.errorText = text + "  ";
                            world.popupShown = 1;
                            world.buttonState = 1;
                            break;
                        }

                        // pageCount and pageIndex come as ints before the records, the reverse of
                        // most lists. Records are tagged 1501, and writes stop at entries.length.
                        case 1502: {
                            System.out.println(" We are here: ( 1502 ) ");
                            world.pageCount = dis.readInt();
                            world.pageIndex = dis.readInt();
                            world.itemCount2 = 0;
                            short numRecords = dis.readShort();
                            for (short i = 0; i <= numRecords - 1; i++) {
                                if (dis.readShort() == 1501) {
                                    if (world.itemCount2 >= world.entries.length)
                                        throw new IllegalArgumentException("itemCount2 >= world.entries.length");
                                    world.entries[world.itemCount2].type = dis.readInt();
                                    world.entries[world.itemCount2].nick = dis.readUTF();
                                    world.entries[world.itemCount2].hit = dis.readInt();
                                    world.entries[world.itemCount2].text = dis.readUTF();
                                    System.out.println(" nik:  " + world.entries[world.itemCount2].nick);
                                    world.itemCount2++;
                                    dis.readByte();
                                }
                            }
                            // Closing byte of the packet, read after the list.
                            dis.readByte();
                            world.status = 0;
                            world.gameType = 30;
                            world.buttonState = 1;
                            break;
                        }

                        // Offer to be revived for a price
                        case 1700: {
                            // The price goes into the dialog text, so 150 produces a question
                            // naming 150 coins. The dialog is type 20 with two options.
                            int price = dis.readInt();
                            dis.readByte();
                            world.dialogType = 20;
                            world.dialogOptionCount = 2;
                            world.dialogShown = 1;
                            world.dialogCursor = 1;
                            world.description = "духи стеллы требуют плату за оживление. их цена - " + Integer.toString(price) + " монет. ожить сейчас?  ";
                            world.buttonState = 1;
                            world.status = 0;
                            break;
                        }

                        // While status is 100028, returns to gameType 28.
                        case 32715: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.UP_TRAINING_PARAMETER_SUCCESS_ID )");
                            dis.readByte();
                            if (100028 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_UP_TRAINING_PARAMETER_SUCCESS_STATUS == parent.status )");
                                world.status = 0;
                                world.gameType = 28;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // While status is 100026, returns to gameType 26.
                        case 32718: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.SELL_ITEM_TO_VENDOR_SUCCESS_ID )");
                            dis.readByte();
                            if (100026 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_SELL_ITEM_TO_VENDOR_SUCCESS_ID == parent.status )");
                                world.status = 0;
                                world.gameType = 26;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Gated on status 100026, the same value reply 32718 checks, and returns
                        // to gameType 16.
                        case 32725: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.USE_PERSONAL_CHARACTER_ITEM_SUCCESS_ID )");
                            dis.readByte();
                            if (100026 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_USE_PERSONAL_CHARACTER_ITEM_SUCCESS_STATUS == parent.status )");
                                world.status = 0;
                                world.gameType = 16;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Consumes the closing byte only. Reply 32735 does the same.
                        case 32734: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.USE_ARENA_BATTLE_SCROLL_SUCCESS_ID )");
                            dis.readByte();
                            break;
                        }

                        case 32735: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.DRINK_ARENA_BATTLE_POTION_SUCCESS_ID )");
                            dis.readByte();
                            break;
                        }

                        // Resets status to 0 whatever it was.
                        case 32765: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.ARENA_BATTLE_STARTED )");
                            dis.readByte();
                            System.out.println("We are here: ( World.RECIEVE_CREATE_BATTLE_REQUEST_SUCCESS_STATUS == parent.status )");
                            world.status = 0;
                            world.buttonState = 1;
                            break;
                        }

                        // Location battles. It holds up to 3 records, each a leading int that is
                        // dropped followed by seven values, with no tag check and no per-record
                        // closing byte. It is applied while status is 100011.
                        case 32766: {
                            System.out.println("We are here: ( ReseivePacketsFromServer.GET_LOCATION_BATTLES_REQUEST_LIST_SUCCESS_ID )");
                            short numBattles = dis.readShort();
                            System.out.println("numBattles = " + numBattles);
                            // More than 3 battles throws before the arrays are sized.
                            if (numBattles > 3)
                                throw new IllegalArgumentException("numBattles > World.NUM_LOCATION_BATTLES_ON_PAGE");
                            int[] battlesIds = new int[numBattles];
                            String[] warriors1Names = new String[numBattles];
                            int[] warriors1Counts = new int[numBattles];
                            int[] warriors1Types = new int[numBattles];
                            String[] warriors2Names = new String[numBattles];
                            int[] warriors2Counts = new int[numBattles];
                            int[] warriors2Types = new int[numBattles];
                            for (int j = 0; j < numBattles; j++) {
                                // The first int of each record is read and dropped. No tag
                                // comparison is made on it.
                                dis.readInt();
                                battlesIds[j] = dis.readInt();
                                warriors1Names[j] = dis.readUTF();
                                warriors1Counts[j] = dis.readInt();
                                warriors1Types[j] = dis.readInt();
                                warriors2Names[j] = dis.readUTF();
                                warriors2Counts[j] = dis.readInt();
                                warriors2Types[j] = dis.readInt();
                                System.out.println("battlesIds[j]      = " + battlesIds[j]);
                                System.out.println("warriors1Names[j]  = " + warriors1Names[j]);
                                System.out.println("warriors1Counts[j] = " + warriors1Counts[j]);
                                System.out.println("warriors1Types[j]  = " + warriors1Types[j]);
                                System.out.println("warriors2Names[j]  = " + warriors2Names[j]);
                                System.out.println("warriors2Counts[j] = " + warriors2Counts[j]);
                                System.out.println("warriors2Types[j]  = " + warriors2Types[j]);
                            }
                            // The paging shorts and the closing byte follow the last record.
                            short currentPage = dis.readShort();
                            short maxPage = dis.readShort();
                            dis.readByte();
                            System.out.println("currentPage \t=\t" + currentPage);
                            System.out.println("maxPage \t\t=\t" + maxPage);
                            if (100011 == world.status) {
                                System.out.println("We are here: ( World.RECIEVE_LOCATION_BATTLES_LIST_STATUS == parent.status )");
                                for (int j = 0; j < numBattles; j++) {
                                    // type takes the battle id, nick and text the two side names,
                                    // hit and psi their counts, and hitMax and psiMax their types.
                                    world.entries[j].type = battlesIds[j];
                                    world.entries[j].nick = warriors1Names[j];
                                    world.entries[j].hit = warriors1Counts[j];
                                    world.entries[j].hitMax = warriors1Types[j];
                                    world.entries[j].text = warriors2Names[j];
                                    world.entries[j].psi = warriors2Counts[j];
                                    world.entries[j].psiMax = warriors2Types[j];
                                }
                                world.pageCount = maxPage;
                                world.pageIndex = currentPage;
                                world.itemCount2 = numBattles;
                                // battlesPageIndex keeps this page separate from the shared
                                // pageIndex.
                                world.battlesPageIndex = world.pageIndex;
                                world.status = 0;
                                world.gameType = 24;
                                world.buttonState = 1;
                            }
                            break;
                        }

                        // Unknown ids read nothing. The buffered body is dropped and waiting
                        // returns to 0 below.
                        default:
                            break;

                    }
                    // Lowers waiting after every branch, default included. A checksum failure
                    // skips both this and the raise above.
                    world.waiting = 0;
                }
            } while (true);
        } catch (Exception e) {
            // Prints the trace, then reports loss of connection. run returns after this, so the
            // thread ends and this object reads no further packets.
            e.printStackTrace();
            // Reception ends here: the player is told, and input is no longer held
            world.errorText = ServerConnection.NO_CONNECTION;
            world.popupShown = 1;
            // waiting is cleared here as well, since the packet that failed may have raised it.
            world.waiting = 0;
            world.buttonState = 1;
        }
    }
}
