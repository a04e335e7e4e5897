/*
 * MIDlet entry point that wires up the game and switches between its screens. The constructor sets
 * the resource path and creates the canvas. It then loads game and bag settings, reads channel and
 * billing values from /jzy.bin and sub-channel codes from /subChannels.txt, and lets the JAD
 * properties cid and sid override them. Next it loads saved player data, applies any configured
 * screen size, and finally shows the logo and makes the canvas current. showLogo, showCover,
 * newGame and continueGame each replace the canvas's screen objects and set the static
 * GameCanvas.canvasState. Music lives in one static MusicPlayer that playMusic reuses and
 * stopMusic releases.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {

    /**
     * Static handle to the single running instance, assigned in the constructor.
     */
    public static Main self;
    public static Display disp;
    GameCanvas gameCanvas;
    /**
     * Null until playMusic first creates it and again after stopMusic, newGame or continueGame
     * release it.
     */
    public static MusicPlayer music;
    public static byte noAttackFrame = 30;
    public boolean playMusic;
    /**
     * Filled by newGame with one image per BagLimits.imagePaths entry; the static array keeps them
     * referenced.
     */
    public static Image[] firstload;

    public Main() {
        self = this;
        disp = Display.getDisplay(this);
        ResourceLoader.setBasePath("/00");

        // The canvas is created before GameConfig.init runs, so its constructor sees config values
        // not yet loaded.
        gameCanvas = new GameCanvas(disp);
        GameConfig.init();
        String v;
        v = getAppProperty("nus");
        // Only the exact value "0" turns nus off; a missing property keeps whatever
        // GameConfig.init set.
        if (v != null && v.equals("0")) {
            GameConfig.nusEnabled = false;
        }
        v = getAppProperty("ump");
        // Likewise only "1" turns ump on.
        if (v != null && v.equals("1")) {
            GameConfig.umpEnabled = true;
        }
        BagLimits.init();
        // 从jzy.bin读取配置
        String data = BinParser.readFile("/jzy.bin");
        ChannelConfig.logo = BinParser.getString(data, "logo");
        ChannelConfig.logoBgColor = BinParser.getColor(data, "logoBgColor");
        ChannelConfig.logoTime = BinParser.getTime(data, "logoTime");
        ChannelConfig.aboutus = BinParser.getBlock(data, "aboutus:", "aboutusEnd");
        ChannelConfig.smsCommand = BinParser.getString(data, "smsCommand");
        ChannelConfig.smsPhoneNum = BinParser.getOptionalString(data, "smsPhoneNum");
        BinParser.getOptionalString(data, "smsPrice");
        BinParser.getInt(data, "smsCommandUseType");
        ChannelConfig.smsMsg = BinParser.getOptionalString(data, "smsMsg");
        ChannelConfig.mode = BinParser.getInt(data, "mode");
        ChannelConfig.smsPrefix = BinParser.getOptionalString(data, "smsPrefix");
        ChannelConfig.channelId = BinParser.getOptionalString(data, "channelId");
        ChannelConfig.gameId = BinParser.getOptionalString(data, "gameId");
        BinParser.getInt(data, "needCount");
        BinParser.getInt(data, "maxPayTotal");
        ChannelConfig.isKemu = BinParser.getBoolean(data, "isKemu");
        ChannelConfig.isFree = BinParser.getBoolean(data, "isFree");
        ChannelConfig.isBbx = BinParser.getBoolean(data, "isBbx");
        ChannelConfig.addMenu = BinParser.getOptionalString(data, "addMenu");
        ChannelConfig.addMenuLink = BinParser.getOptionalString(data, "addMenuLink");
        ChannelConfig.channelPrice = BinParser.getInt(data, "channelPrice");
        ChannelConfig.smsMsgBak = BinParser.getOptionalString(data, "smsMsgBak");
        ChannelConfig.smsPrefixBak = BinParser.getOptionalString(data, "smsPrefixBak");
        ChannelConfig.smsPhoneNumBak = BinParser.getOptionalString(data, "smsPhoneNumBak");
        ChannelConfig.channelPriceBak = BinParser.getInt(data, "channelPriceBak");
        ChannelConfig.smsMsgBak1 = BinParser.getOptionalString(data, "smsMsgBak1");
        ChannelConfig.smsPrefixBak1 = BinParser.getOptionalString(data, "smsPrefixBak1");
        ChannelConfig.smsPhoneNumBak1 = BinParser.getOptionalString(data, "smsPhoneNumBak1");
        ChannelConfig.channelPriceBak1 = BinParser.getInt(data, "channelPriceBak1");
        // 从subChannels.txt读取分渠道号
        ChannelConfig.subChannels = BinParser.readLines("/subChannels.txt", false);

        // 从JAD读取CID、SID配置，覆盖JZY值
        String cid = getAppProperty("cid");
        String sid = getAppProperty("sid");
        // cid replaces channelId only when it is exactly two characters long; any other length
        // keeps the jzy.bin value.
        if (cid != null && cid.length() == 2) {
            ChannelConfig.channelId = cid;
        }
        // Any non-null sid, even an empty one, replaces the whole sub-channel string read just
        // above.
        if (sid != null) {
            ChannelConfig.subChannels = sid;
        }
        // load runs first; loadSlot then reads the slot held in saveSlot.
        PlayerData.load();
        PlayerData.loadSlot(PlayerData.saveSlot);
        // 使用配置的屏幕尺寸
        if (GameConfig.screenSize != null) {
            // Each axis is applied on its own and only when positive, so 0 keeps the canvas
            // default for that axis.
            if (GameConfig.screenSize[0] > 0) {
                gameCanvas.canvasWidth = GameConfig.screenSize[0];
            }
            if (GameConfig.screenSize[1] > 0) {
                gameCanvas.canvasHeight = GameConfig.screenSize[1];
            }
        }
        // showLogo only prepares the logo screen and state; the canvas is initialised and shown
        // afterwards.
        showLogo();
        gameCanvas.init();
        disp.setCurrent(gameCanvas);
    }

    public void showSoundSet() {
        GameCanvas.canvasState = 1;
    }

    public void showLogo() {
        gameCanvas.logoScreen = new LogoScreen();
        gameCanvas.logoScreen.stage = 2;
        GameCanvas.canvasState = 2;
    }

    public void showCover() {
        gameCanvas.gameScreen = null;
        gameCanvas.logoScreen = null;
        // For channels L6 and L7 only, the old screens are dropped before the collection pass and
        // 200 ms pause, so their memory can be reclaimed before the cover screen is allocated.
        if (GameConfig.channelCode != null && (GameConfig.channelCode.equals("L6") || GameConfig.channelCode.equals("L7"))) {
            System.gc();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        gameCanvas.coverScreen = new CoverScreen();
        gameCanvas.coverScreen.start();
        GameCanvas.canvasState = 3;
    }

    public void newGame() {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
        }
        // channelCode is compared directly here, so it must be non-null; every channel except
        // N7610 runs ImageLoader.clear(0) before the preload.
        if (!GameConfig.channelCode.equals("N7610")) {
        ImageLoader.clear(0);
        }
        if (BagLimits.imagePaths != null) {
            firstload = new Image[BagLimits.imagePaths.length];
            // Each path is loaded with second argument 1 into the matching firstload slot.
            for (int i = 0; BagLimits.imagePaths != null && i < BagLimits.imagePaths.length; i++) {
                firstload[i] = ImageLoader.loadImage(BagLimits.imagePaths[i], 1);
            }
        }
        // The game screen is created and started before coverScreen is dropped and canvasState
        // becomes 4.
        gameCanvas.gameScreen = new GameScreen();
        gameCanvas.gameScreen.start();
        gameCanvas.coverScreen = null;
        GameCanvas.canvasState = 4;
    }

    /**
     * Same switch as newGame but without clearing or preloading images.
     */
    public void continueGame() {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
        }
        gameCanvas.coverScreen = null;
        gameCanvas.gameScreen = new GameScreen();
        gameCanvas.gameScreen.start();
        GameCanvas.canvasState = 4;
    }

    protected void startApp() {
        if (gameCanvas != null) {
            gameCanvas.paused = false;
            disp.setCurrent(gameCanvas);
        }
    }

    protected void pauseApp() {
        if (gameCanvas != null) {
            boolean invalid = false;
            if (GameCanvas.gameCanvas.gameScreen != null) {
                if (GameCanvas.gameCanvas.gameScreen.shopScreen != null) {
                    // While the shop is in state 7, a pause request is ignored: music keeps
                    // playing and canvasState stays unchanged.
                    if (ShopScreen.shopState == 7) {
                        invalid = true;
                    }
                }
            }
            if (invalid) {
                return;
            }

            // Order: mark the canvas paused, release music, notify the game screen if one exists,
            // then set canvasState 7.
            gameCanvas.paused = true;
            stopMusic();
            if (gameCanvas.gameScreen != null) {
                gameCanvas.gameScreen.onPause();
            }
            GameCanvas.canvasState = 7;
        }
    }

    public void playMusic(String arg, int loopsCount, int volume) {
        // Does nothing when music is disabled or arg is null or empty; otherwise an existing
        // player is stopped and closed and reused, so playMusic keeps at most one track open.
        if (GameConfig.musicEnabled && (arg != null && !arg.equals(""))) {
            if (music == null) {
                music = new MusicPlayer();
            } else {
                music.stop();
                music.close();
            }
            music.setFile(arg);
            music.setLoops(loopsCount);
            music.setVolume(volume);
            music.play();
        }
    }

    public void stopMusic() {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (gameCanvas != null) {
            // The canvas is released and given 200 ms before images are released and the platform
            // is told the MIDlet is destroyed.
            gameCanvas.release();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ImageLoader.releaseAll();
        notifyDestroyed();
    }

    /**
     * Like the first half of destroyApp, but waits 2000 ms and neither releases images nor
     * notifies the platform.
     */
    public void stopThread() {
        if (gameCanvas != null) {
            gameCanvas.release();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
