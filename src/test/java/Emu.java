/*
 * Test helper that boots the MIDlet in a headless emulator inside this JVM and then drives it by
 * calling the canvas's key handler directly. The navigation helpers build on each other: start
 * waits for the logo, toCover passes the sound choice, newGame skips the opening story to reach
 * the menu, and menu picks an entry. Game code runs on its own threads, so every screen change is
 * followed by waitFor, which polls a condition every 20 ms until it holds or a timeout throws
 * AssertionError.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's window-less runner and drives it by keys on the canvas.
 */
final class Emu {
    interface Cond {
        boolean ok();
    }

    static void start() throws Exception {
        start("target/classes/META-INF/MANIFEST.MF");
    }

    static void start(String jad) throws Exception {
        // Clearing Main.self and canvasState first makes the wait below see the new MIDlet reach
        // the logo rather than leftovers from the last test.
        Main.self = null;
        GameCanvas.canvasState = 0;
        // Every test boots again in the same JVM with a 240 x 320 screen, and the given JAD file
        // supplies the application properties.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", jad, "Main"});
        waitFor("logo", new Cond() { public boolean ok() { return Main.self != null && GameCanvas.canvasState == 2; } });
        // 在模拟器稳定时初始化 ChoiceGroup；下一次重启时它的事件线程若在设备重建中途初始化会永久失败
        Class.forName("javax.microedition.lcdui.ChoiceGroup");
    }

    // 启动 -> LOGO -> 声音选择(开) -> 封面
    static void toCover() throws Exception {
        start();
        waitState(1);
        key(GameKeys.fire);
        waitState(3);
    }

    // 封面 -> 新游戏 -> 跳过两段开场剧情 -> 菜单
    static GameScreen newGame() throws Exception {
        toCover();
        key(GameKeys.fire);
        final GameScreen game = GameCanvas.gameCanvas.gameScreen;
        key(GameKeys.back);
        waitFor("story 2", new Cond() { public boolean ok() { return game.textHandler.stage == 2 && game.storyActive; } });
        key(GameKeys.back);
        waitFor("menu", new Cond() { public boolean ok() { return game.state == 1; } });
        return game;
    }

    // 菜单第 index 项
    static void menu(int index) {
        GameMenu m = GameCanvas.gameCanvas.gameScreen.menuScreen;
        // The cursor is reset so that index counts from the first entry, whatever was chosen
        // before.
        m.cursor = 0;
        for (int i = 0; i < index; i++) {
            action(Canvas.DOWN);
        }
        key(GameKeys.fire);
    }

    static void waitState(final int s) throws Exception {
        waitFor("canvasState " + s, new Cond() { public boolean ok() { return GameCanvas.canvasState == s; } });
    }

    static void waitFor(String what, Cond c) throws Exception {
        waitFor(what, c, 10000);
    }

    static void waitFor(String what, Cond c, long ms) throws Exception {
        // The deadline is checked only after a failed poll, so a condition that is already true
        // returns at once, even with ms 0.
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void key(int code) {
        // Calls keyPressed directly on the test thread rather than queueing a key event.
        GameCanvas.gameCanvas.keyPressed(code);
    }

    static void action(int gameAction) {
        // Converts a game action such as DOWN to this device's key code, since keyPressed takes
        // key codes.
        key(GameCanvas.gameCanvas.getKeyCode(gameAction));
    }

    // 界面上显示的提示(showMessage)
    static String note() throws Exception {
        return (String) get(GameCanvas.gameCanvas, "message");
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields inherited from a
        // superclass are not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
