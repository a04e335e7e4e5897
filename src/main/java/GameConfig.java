/**
 * 机型与运行配置。
 */
public final class GameConfig {
    public static int[] screenSize;
    public static String channelCode = ""; // 机型代码，默认机型为空串
    public static boolean lowMemory;
    public static boolean musicEnabled;
    public static boolean nusEnabled = true;
    public static boolean umpEnabled = false;
    public static boolean smsSupported;
    public static boolean simReady;
    public static boolean confirmBuy = true; // 购买前选择支付方式
    public static boolean autoSave = true;   // 离开商店时自动存档
    public static int dialogBg = 0xF0E6C8;
    public static int dialogAlpha = 0xC0;

    public static void init() {
        // The canvas must already exist; the screens read their width and height from this array.
        screenSize = new int[] {GameCanvas.gameCanvas.getWidth(), GameCanvas.gameCanvas.getHeight()};
        // Less than 1 MiB (1048576 bytes) of heap counts as low memory.
        lowMemory = Runtime.getRuntime().totalMemory() < 1024 * 1024;
        String smsc = null;
        try {
            smsc = System.getProperty("wireless.messaging.sms.smsc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any SMSC property value marks SMS support, but only a non-empty one marks the SIM as
        // ready.
        smsSupported = smsc != null;
        simReady = smsc != null && smsc.length() > 0;
    }
}
