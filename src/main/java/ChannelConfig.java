/**
 * 渠道与短信计费配置，由 Main 从 jzy.bin 读入。
 * 通道C（默认）：smsPhoneNum/smsPrefix/smsMsg/channelPrice；通道A：...Bak；通道B：...Bak1。
 */
public final class ChannelConfig {
    /**
     * Plain static holders: strings stay null, numbers 0 and flags false until assigned, except
     * sendDelay and retryCount, which start at 1000 and 1.
     */
    public static String logo;
    public static int logoBgColor;
    public static int logoTime;
    public static String aboutus;
    public static String smsCommand;
    public static String smsPhoneNum;
    public static String smsMsg;
    public static int mode;
    public static String smsPrefix;
    public static String channelId;
    public static String gameId;
    public static boolean isKemu;
    public static boolean isFree;
    public static boolean isBbx;
    public static String addMenu;
    public static String addMenuLink;
    public static int channelPrice;
    public static String smsMsgBak;
    public static String smsPrefixBak;
    public static String smsPhoneNumBak;
    public static int channelPriceBak;
    public static String smsMsgBak1;
    public static String smsPrefixBak1;
    public static String smsPhoneNumBak1;
    public static int channelPriceBak1;
    public static String subChannels;
    public static String phoneCode;          // 短信中心号码里的号段
    /**
     * At the default 1000, the two messages are sent one second apart.
     */
    public static int sendDelay = 1000;      // 两条短信的间隔(毫秒)
    public static int retryCount = 1;        // 发送失败后重发次数
    public static boolean directPurchase;    // 不发短信直接发放，从不打开
}
