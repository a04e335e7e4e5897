/*
 * Keeps the whole player state in static fields and moves it to and from RMS, one record per
 * store. load and saveSettings handle the settings store, and loadSlot and saveSlot handle one
 * save slot; each reader follows its writer's field order. newParty builds a fresh party from the
 * team table instead. The item table is read once from item.bin into parallel arrays that share
 * indices. Derived stats come from updateBattle, so changing base stats needs a recompute.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 玩家数据：队伍、金钱、物品、装备，存于 RMS。
 * 记录库 "set" 存设置(存档位、商城购买标记与消费累计)，"slot" + 编号 存一个存档。
 */
public final class PlayerData {
    /**
     * saveSlot comes from settings and follows each save; activeSlot is the slot the current data
     * belongs to.
     */
    public static int saveSlot;
    public static int activeSlot;
    public static Battle[] heroes;
    public static Battle[] teammates;
    public static int gold;
    public static int sitState;          // 0 不能骑乘 1 可骑乘 2 骑乘中
    public static String[] playerNames;
    public static int refreshFlag = 1;   // 1 重算主角属性

    // 物品表
    public static short[] itemIds;
    /**
     * These arrays and itemImages run parallel to itemIds, so the index from itemIndex is valid in
     * all of them.
     */
    public static String[] shopItemNames;
    public static String[] itemLabels;
    public static short[] itemPrices;
    public static Image[] itemImages;
    /**
     * Null means nothing is owned. Saving writes it as 0 entries, and loading turns 0 back into
     * null.
     */
    public static short[][] ownedItems;  // {编号, 数量}

    /**
     * Each bag may be null until addEquip appends to it; newParty sizes the array for one hero.
     */
    public static short[][] equipBags;   // [0] 未穿戴，[n + 1] 第 n 位主角穿戴的

    // 读取设置
    public static void load() {
        byte[] data = readRecord("set");
        // With no settings record, the fields keep their defaults.
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The read order must match saveSettings exactly. A read error keeps the values
            // already read and leaves the rest unchanged.
            saveSlot = in.readInt();
            ShopScreen.vipUnlocked = in.readBoolean();
            ShopScreen.potionCount = in.readByte();
            ShopScreen.extraUnlocked = in.readBoolean();
            ShopScreen.premiumUnlocked = in.readBoolean();
            ShopScreen.totalSpent = in.readInt();
            ShopScreen.rewardTier = in.readByte();
            ShopScreen.rewardClaimed = in.readBoolean();
            ShopScreen.userName = in.readUTF();
            ShopScreen.password = in.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(saveSlot);
            out.writeBoolean(ShopScreen.vipUnlocked);
            out.writeByte(ShopScreen.potionCount);
            out.writeBoolean(ShopScreen.extraUnlocked);
            out.writeBoolean(ShopScreen.premiumUnlocked);
            out.writeInt(ShopScreen.totalSpent);
            out.writeByte(ShopScreen.rewardTier);
            out.writeBoolean(ShopScreen.rewardClaimed);
            // writeUTF needs non-null strings, so userName and password must be set before saving.
            out.writeUTF(ShopScreen.userName);
            out.writeUTF(ShopScreen.password);
            writeRecord("set", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 新队伍：team.bin 的主角，等级 1，满血
    public static void newParty() {
        String data = BinParser.readFile("/bin/team.bin");
        // Only the first row of the hero table is used.
        String[] row = BinParser.parseTable(data, "hero:", "heroEnd", "#", "\t")[0];
        Battle hero = new Battle();
        hero.name = row[0];
        hero.level = BinParser.parseInt(row[1]);
        // Columns 2 to 8 of the row fill base stats 4, 6, 7, 8, 9, 10 and 11, in that order.
        int[] base = {4, 6, 7, 8, 9, 10, 11};
        for (int i = 0; i < base.length; i++) {
            hero.stats[base[i]] = BinParser.parseInt(row[2 + i]);
        }
        hero.stats[0] = 1;
        // The expression evaluates to 4 + 4 = 8.
        hero.stats[2] = 2 * 2 * 2 / 2 + 2 * 2;
        updateBattle(hero);
        // Stats 3 and 5 start at the maxima 13 and 14 that updateBattle has just computed, so
        // these lines must follow that call.
        hero.stats[3] = hero.stats[13];
        hero.stats[5] = hero.stats[14];
        heroes = new Battle[] {hero};
        teammates = new Battle[0];
        playerNames = new String[] {hero.name};
        gold = BinParser.getInt(data, "gold");
        sitState = 1;
        ownedItems = null;
        // Two bags: index 0 for unworn equipment and index 1 for the single hero.
        equipBags = new short[2][];
        // The new party takes its slot from the settings record.
        activeSlot = saveSlot;
    }

    // 读存档，没有存档时返回 false
    public static boolean loadSlot(int slot) {
        byte[] data = readRecord("slot" + slot);
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            gold = in.readInt();
            sitState = in.readInt();
            heroes = readUnits(in);
            teammates = readUnits(in);
            playerNames = new String[heroes.length];
            for (int i = 0; i < heroes.length; i++) {
                playerNames[i] = heroes[i].name;
            }
            // Each list is preceded by its count, matching saveSlot.
            ownedItems = new short[in.readInt()][];
            for (int i = 0; i < ownedItems.length; i++) {
                ownedItems[i] = new short[] {in.readShort(), in.readShort()};
            }
            equipBags = new short[in.readInt()][];
            for (int i = 0; i < equipBags.length; i++) {
                int n = in.readInt();
                for (int j = 0; j < n; j++) {
                    // Bags with a zero count stay null, because saveSlot writes null and empty
                    // bags the same way.
                    equipBags[i] = BinParser.append(equipBags[i], in.readShort());
                }
            }
            // An empty item list is kept as null, the same form that newParty uses.
            if (ownedItems.length == 0) {
                ownedItems = null;
            }
            // activeSlot changes only after a full read. On a failed read, fields that were
            // already read stay overwritten.
            activeSlot = slot;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveSlot(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(gold);
            out.writeInt(sitState);
            writeUnits(out, heroes);
            writeUnits(out, teammates);
            // A null item list is written as a count of 0.
            out.writeInt(ownedItems == null ? 0 : ownedItems.length);
            for (int i = 0; ownedItems != null && i < ownedItems.length; i++) {
                out.writeShort(ownedItems[i][0]);
                out.writeShort(ownedItems[i][1]);
            }
            // equipBags itself must not be null here, though single bags may be.
            out.writeInt(equipBags.length);
            for (int i = 0; i < equipBags.length; i++) {
                out.writeInt(equipBags[i] == null ? 0 : equipBags[i].length);
                for (int j = 0; equipBags[i] != null && j < equipBags[i].length; j++) {
                    out.writeShort(equipBags[i][j]);
                }
            }
            writeRecord("slot" + slot, bytes.toByteArray());
            // Both slot markers update only after writeRecord returns without throwing.
            saveSlot = slot;
            activeSlot = slot;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Battle[] readUnits(DataInputStream in) throws java.io.IOException {
        Battle[] units = new Battle[in.readInt()];
        for (int i = 0; i < units.length; i++) {
            units[i] = new Battle();
            units[i].name = in.readUTF();
            units[i].level = in.readInt();
            units[i].slot = in.readInt();
            // The stats count comes from a new Battle, so a record reads back correctly only while
            // that array length stays unchanged.
            for (int j = 0; j < units[i].stats.length; j++) {
                units[i].stats[j] = in.readInt();
            }
        }
        return units;
    }

    private static void writeUnits(DataOutputStream out, Battle[] units) throws java.io.IOException {
        // A null array is written as 0 units and reads back as an empty array.
        out.writeInt(units == null ? 0 : units.length);
        for (int i = 0; units != null && i < units.length; i++) {
            out.writeUTF(units[i].name);
            out.writeInt(units[i].level);
            out.writeInt(units[i].slot);
            for (int j = 0; j < units[i].stats.length; j++) {
                out.writeInt(units[i].stats[j]);
            }
        }
    }

    private static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Each store keeps its data in record 1. An empty or missing store, or any error,
            // gives null.
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // The first write adds record 1, and later writes overwrite it.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    // 由基础属性算出上限、攻击、防御、命中
    public static void updateBattle(Battle b) {
        // For example, base stat 4 = 12 gives maximum 13 = 120, and stat 6 = 8 gives 14 = 40.
        b.stats[13] = b.stats[4] * 10;
        b.stats[14] = b.stats[6] * 5;
        b.stats[15] = b.stats[7] * 2;
        b.stats[16] = b.stats[8] * 2;
        // Stat 17 is 70 plus stat 9, capped at 100. Stat 9 = 10 gives 80, and stat 9 = 45 gives
        // 100.
        b.stats[17] = Math.min(100, 70 + b.stats[9]);
    }

    // 单位的属性要改动时先让它离开正在进行的战斗
    public static void unlinkBattle(Battle b) {
        // Without a game screen or a running battle, nothing changes.
        BattleHelper helper = GameCanvas.gameCanvas.gameScreen == null ? null : GameCanvas.gameCanvas.gameScreen.battleHelper;
        for (int i = 0; helper != null && helper.slots != null && i < helper.slots.length; i++) {
            // Slots are compared by reference, so only this exact object is removed; its slot is
            // left null.
            if (helper.slots[i] == b) {
                helper.slots[i] = null;
            }
        }
    }

    public static void refresh(int flag) {
        // Only bit 1 of flag triggers the recompute.
        for (int i = 0; (flag & 1) != 0 && heroes != null && i < heroes.length; i++) {
            updateBattle(heroes[i]);
            heroes[i].flags.updated = true;
        }
    }

    public static void initItems() {
        // Runs once; later calls return while itemIds is set.
        if (itemIds != null) {
            return;
        }
        String[][] rows = BinParser.parseTable(BinParser.readFile("/bin/item.bin"), "item:", "itemEnd", "#", "\t");
        itemImages = new Image[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Columns 0 to 3 feed id, name, label and price. Column 4 is an image path loaded into
            // cache group 1, which ImageLoader.clear(1) drops.
            itemIds = BinParser.append(itemIds, (short) BinParser.parseInt(rows[i][0]));
            shopItemNames = BinParser.append(shopItemNames, rows[i][1]);
            itemLabels = BinParser.append(itemLabels, rows[i][2]);
            itemPrices = BinParser.append(itemPrices, (short) BinParser.parseInt(rows[i][3]));
            itemImages[i] = ImageLoader.loadImage(rows[i][4], 1);
        }
    }

    public static int itemIndex(int id) {
        // Linear search that returns -1 when the id is absent; initItems must have run first.
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static void addItem(short id, int count) {
        for (int i = 0; ownedItems != null && i < ownedItems.length; i++) {
            // An existing entry only gains the count, so addItem adds no second entry for an id.
            if (ownedItems[i][0] == id) {
                ownedItems[i][1] += count;
                return;
            }
        }
        // Otherwise the list is copied into one a slot longer; for example, 3 entries become 4
        // with the new one last.
        short[][] grown = new short[ownedItems == null ? 1 : ownedItems.length + 1][];
        if (ownedItems != null) {
            System.arraycopy(ownedItems, 0, grown, 0, ownedItems.length);
        }
        grown[grown.length - 1] = new short[] {id, (short) count};
        ownedItems = grown;
    }

    public static void initEquips() {
        if (EquipData.equipIds == null) {
            EquipData.load();
        }
    }

    public static int equipIndex(int id) {
        // Linear search that returns -1 when the id is absent.
        for (int i = 0; i < EquipData.equipIds.length; i++) {
            if (EquipData.equipIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // owner 为 -1 放进未穿戴的背包，否则给第 owner 位主角穿上
    public static void addEquip(short id, int owner) {
        // owner must be below equipBags.length - 1. With the two bags from newParty, only -1 and 0
        // are valid.
        equipBags[owner + 1] = BinParser.append(equipBags[owner + 1], id);
    }
}
