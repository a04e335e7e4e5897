/*
 * Holds the equipment table as parallel static arrays, where index i of every array describes the
 * same row. load fills them from the equip block, and reset drops them all.
 */
import javax.microedition.lcdui.Image;

/**
 * 装备表(/bin/equip.bin)：编号、名称、标签、价格、图标、攻击、防御。
 */
public final class EquipData {
    public static short[] equipIds;
    public static String[] equipNames;
    public static String[] equipLabels;
    public static short[] equipPrices;
    public static Image[] equipImages;
    public static short[] equipAttack;
    public static short[] equipDefence;

    /**
     * reset must come before a second load, because load appends to the arrays it finds instead of
     * replacing them.
     */
    public static void reset() {
        equipIds = null;
        equipNames = null;
        equipLabels = null;
        equipPrices = null;
        equipImages = null;
        equipAttack = null;
        equipDefence = null;
    }

    public static void load() {
        String[][] rows = BinParser.parseTable(BinParser.readFile("/bin/equip.bin"), "equip:", "equipEnd", "#", "\t");
        // The image array is sized from the row count at once, while the other arrays grow one
        // append per row.
        equipImages = new Image[rows.length];
        for (int i = 0; i < rows.length; i++) {
            equipIds = BinParser.append(equipIds, (short) BinParser.parseInt(rows[i][0]));
            equipNames = BinParser.append(equipNames, rows[i][1]);
            equipLabels = BinParser.append(equipLabels, rows[i][2]);
            equipPrices = BinParser.append(equipPrices, (short) BinParser.parseInt(rows[i][3]));
            equipImages[i] = ImageLoader.loadImage(rows[i][4], 1);
            equipAttack = BinParser.append(equipAttack, (short) BinParser.parseInt(rows[i][5]));
            equipDefence = BinParser.append(equipDefence, (short) BinParser.parseInt(rows[i][6]));
        }
    }
}
