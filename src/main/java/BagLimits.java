/**
 * 装备背包容量和进入游戏时预载的图片。
 */
public final class BagLimits {
    /**
     * init must run before use; until then maxSlots is 0 and imagePaths is null.
     */
    public static int maxSlots;
    public static String[] imagePaths;

    public static void init() {
        // 低配机背包小一半
        maxSlots = GameConfig.lowMemory ? 10 : 20;
        imagePaths = new String[] {"/pic/money.gf", "/pic/yellow_number.gf", "/pic/arrow.gf", "/pic/jt2.gf"};
    }
}
