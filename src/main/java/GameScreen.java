/*
 * Holds the in-game screen state and routes both key input and painting by it. A running story
 * dialog comes first, then an open message box, then the menu (state 1), shop (7) or battle (5).
 * start builds the main menu and either plays the opening story or goes straight to the menu. A
 * finished story stage and a pending transform are picked up at the top of paint, so they take
 * effect on the next repaint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画面：开场剧情、菜单、商店、战斗、消息。
 * state：1 菜单 5 战斗 7 商店；screenState：3 显示消息 4 战斗进行中。
 */
public final class GameScreen {
    static boolean openingPending;   // 新游戏先播开场剧情

    ShopScreen shopScreen;
    int state;
    int screenState;
    Object battleLock;
    BattleAction battleAction;
    BattleHelper battleHelper;       // 正在进行的战斗
    GameMenu menuScreen;
    GameMenu itemMenu;
    GameMenu skillMenu;
    boolean transformEnabled;
    boolean transformPending;
    int transformType;               // 1 骑上坐骑 0 变回
    int scrollSpeed;
    boolean storyActive;
    Event textHandler;
    boolean dirty;
    short[] shopItems;
    int pendingReward;
    String[] messages;
    int messageIndex;
    private StoryDialog story;

    public void start() {
        menuScreen = new GameMenu(new String[] {"商城", "战斗", "坐骑", "变身", "存档", "返回封面"});
        itemMenu = new GameMenu(null);
        skillMenu = new GameMenu(null);
        textHandler = new Event();
        transformEnabled = true;
        dirty = true;
        // The flag is cleared before the story plays, so a later start goes straight to the menu.
        if (openingPending) {
            openingPending = false;
            // Story 1 plays in mode 1; when it ends, paint chains to story 2 in mode 0.
            playStory(1, 1);
        } else {
            state = 1;
        }
    }

    private void playStory(int id, int mode) {
        // State 0 matches none of the menu, shop or battle branches, so those stay idle while the
        // story runs.
        state = 0;
        textHandler.stage = id;
        story = new StoryDialog();
        story.initStory(id, 0, 20, GameConfig.screenSize[1] - 40, mode);
        storyActive = true;
    }

    public void onPause() {
        dirty = true;
    }

    public void savePlayer() {
        PlayerData.saveSlot(PlayerData.activeSlot);
    }

    public void saveSettings() {
        PlayerData.saveSettings();
    }

    // 从刚写入的存档重新读入
    public void reloadData() {
        PlayerData.loadSlot(PlayerData.activeSlot);
    }

    public void onKey(int key) {
        if (storyActive) {
            // Either soft key ends the story. Setting the handler state to 5 leaves the follow-up
            // to the next paint.
            if (key == GameKeys.fire || key == GameKeys.back) {
                storyActive = false;
                textHandler.setState(5);
            }
        } else if (screenState == 3) {
            // Any key moves to the next message. After the last one the array is dropped and the
            // overlay closes.
            messageIndex++;
            if (messageIndex >= messages.length) {
                messages = null;
                screenState = 0;
            }
        } else if (state == 1) {
            menuScreen.onKeyPressed(key);
        } else if (state == 7 && shopScreen != null) {
            shopScreen.onKey(key);
        } else if (state == 5 && battleHelper != null && battleHelper.ready) {
            battleHelper.onKey(key);
        }
    }

    public void paint(Graphics g) {
        // State 5 marks a finished story and is reset so it is handled once. Stage 1 leads to the
        // second story; any other stage returns to the menu.
        if (textHandler.state == 5) {
            textHandler.state = 0;
            if (textHandler.stage == 1) {
                playStory(2, 0);
            } else {
                storyActive = false;
                state = 1;
            }
        }
        if (transformPending) {
            transformPending = false;
            // transformType 1 sets riding state 2; any other value sets state 1 (can ride).
            PlayerData.sitState = transformType == 1 ? 2 : 1;
            PlayerData.heroes[0].active = true;
            transformEnabled = true;
            dirty = true;
        }
        if (storyActive) {
            story.paintDialog(g);
            g.setClip(0, 0, GameConfig.screenSize[0], GameConfig.screenSize[1]);
            return;
        }
        if (state == 1) {
            menuScreen.paint(g, dirty);
            // The menu paint consumes dirty, so the status line is rebuilt once per change rather
            // than every frame.
            dirty = false;
        } else if (state == 7 && shopScreen != null) {
            shopScreen.drawScreen(g);
        } else if (state == 5 && battleHelper != null) {
            if (battleHelper.ready) {
                battleHelper.paint(g);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, GameConfig.screenSize[0], GameConfig.screenSize[1]);
                g.setColor(0xFFFFFF);
                g.drawString("载入中...", GameConfig.screenSize[0] / 2, GameConfig.screenSize[1] / 2, Graphics.HCENTER | Graphics.BASELINE);
            }
        }
        if (screenState == 3 && messages != null) {
            // The box is two lines tall and centred vertically. On a 320-pixel screen with
            // lineHeight 16 it starts at y = 144 and spans 32 pixels.
            int y = GameConfig.screenSize[1] / 2 - BinParser.lineHeight;
            DrawUtil.drawBox(g, 10, y, GameConfig.screenSize[0] - 20, BinParser.lineHeight * 2, 0xF0E6C8, 0x74665D);
            g.setColor(0x1A1918);
            // Text starts half a line below the box top, which is y = 152 in that example.
            g.drawString(messages[messageIndex], GameConfig.screenSize[0] / 2, y + BinParser.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
