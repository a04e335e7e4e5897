/*
 * A loop started by init repaints about every 60 ms while this canvas is the current display. Each
 * paint advances frameCount, dispatches by canvasState to the logo, cover or game screen, draws
 * the sound prompt or pause page itself, and then overlays any counting-down message box. Key
 * presses are translated by toKey and routed the same way, while pointer presses reach only the
 * game's shop. The constructor publishes the instance through the static gameCanvas and instance
 * fields, which other classes use to reach the screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 唯一的画布：帧线程每帧重画，绘制和按键交给 canvasState 对应的界面。
 * canvasState：1 声音选择，2 LOGO，3 封面，4 游戏，7 暂停。
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas gameCanvas;
    public static GameCanvas instance;
    public static int canvasState;

    LogoScreen logoScreen;
    CoverScreen coverScreen;
    GameScreen gameScreen;
    boolean paused;
    int frameCount;
    int canvasWidth;
    int canvasHeight;
    /**
     * Cycles 0, 1, 2, changing every two frames: frames 0 and 1 give 0, 2 and 3 give 1, 4 and 5
     * give 2.
     */
    int arrowOffset;              // 商店箭头来回浮动的偏移

    private Display display;
    private Thread thread;
    /**
     * Volatile so the loop thread sees the change made by release.
     */
    private volatile boolean running;
    private boolean soundOn = true;
    private String message;
    /**
     * Counts down once per paint, so 15 frames last at least 15 sleeps of 60 ms.
     */
    private int messageFrames;

    public GameCanvas(Display d) {
        display = d;
        gameCanvas = this;
        instance = this;
        setFullScreenMode(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }

    public void init() {
        setFullScreenMode(true);
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void release() {
        running = false;
        // Only clears the flag; the loop ends after its current sleep.
        thread = null;
    }

    public void showMessage(String text, int frames) {
        message = text;
        messageFrames = frames;
    }

    public void run() {
        while (running) {
            // No repaint while another screen is current, but the loop keeps running.
            if (display.getCurrent() == this) {
                repaint();
                // serviceRepaints waits for paint to finish, so frames do not pile up.
                serviceRepaints();
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void paint(Graphics g) {
        frameCount++;
        arrowOffset = (frameCount / 2) % 3;
        g.setClip(0, 0, canvasWidth, canvasHeight);
        if (canvasState == 7 && !paused) {
            canvasState = resumeState(); // startApp 已恢复运行
        }
        if (canvasState == 1) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0xFFFFFF);
            g.drawString("是否开启音乐？", canvasWidth / 2, canvasHeight / 2 - BinParser.lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
            BinParser.drawOutlinedText(g, soundOn ? "开" : "关", canvasWidth / 2, canvasHeight / 2, 0xFFF000, 0xF21F03, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.drawString("确定", 2, canvasHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        } else if (canvasState == 2 && logoScreen != null) {
            logoScreen.paint(g);
        } else if (canvasState == 3 && coverScreen != null) {
            coverScreen.paint(g);
        } else if (canvasState == 4 && gameScreen != null) {
            gameScreen.paint(g);
        } else if (canvasState == 7) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0xFFFFFF);
            g.drawString("游戏暂停，按任意键继续", canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
        // Drawn after every screen so the message box sits on top; its width is the text width
        // plus 10 pixels.
        if (messageFrames > 0) {
            messageFrames--;
            int w = BinParser.font.stringWidth(message) + 10;
            int y = canvasHeight / 2 - BinParser.lineHeight;
            DrawUtil.drawBox(g, (canvasWidth - w) / 2, y, w, BinParser.lineHeight + 8, 0xF0E6C8, 0x74665D);
            g.setColor(0x1A1918);
            g.drawString(message, canvasWidth / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // 暂停前显示的界面：由现存的界面得出
    private int resumeState() {
        if (gameScreen != null) {
            return 4;
        } else if (coverScreen != null) {
            return 3;
        }
        // With no screen created yet, the sound prompt (1) is restored; a logo at stage 2 restores
        // state 2.
        return logoScreen != null && logoScreen.stage == 2 ? 2 : 1;
    }

    // 软键换成 GameKeys，其余换成游戏动作，没有动作的键保留原键值
    private int toKey(int keyCode) {
        // Soft key codes are returned before getGameAction, so they are never mapped to game
        // actions.
        if (keyCode == GameKeys.fire || keyCode == GameKeys.back) {
            return keyCode;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        // A key with no game action, such as a digit, keeps its own code.
        return action != 0 ? action : keyCode;
    }

    protected void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (canvasState == 7) {
            // Any key leaves the pause page.
            paused = false;
            canvasState = resumeState();
        } else if (canvasState == 1) {
            if (key == UP || key == DOWN) {
                // Up or down toggles the choice; confirming stores it and opens the cover.
                soundOn = !soundOn;
            } else if (key == FIRE || key == GameKeys.fire) {
                GameConfig.musicEnabled = soundOn;
                Main.self.showCover();
            }
        } else if (canvasState == 3 && coverScreen != null) {
            coverScreen.onKey(key);
        } else if (canvasState == 4 && gameScreen != null) {
            gameScreen.onKey(key);
        }
    }

    protected void pointerPressed(int x, int y) {
        // Touch is used only in the game, and only once the shop screen exists.
        if (canvasState == 4 && gameScreen != null && gameScreen.shopScreen != null) {
            gameScreen.shopScreen.onPointer(x, y);
        }
    }
}
