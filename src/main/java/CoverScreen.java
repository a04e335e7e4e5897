/*
 * Draws and drives the title menu. paint normally lists the four entries with the selected one
 * outlined, but while showAbout is set it shows the wrapped about text instead. onKey moves the
 * cursor with wrap-around and acts on fire. start must be called on entry to reset the cursor,
 * close the about page and begin the cover music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 封面菜单：新游戏、继续游戏、关于、退出。
 */
public final class CoverScreen {
    private String[] items = {"新游戏", "继续游戏", "关于", "退出"};
    int cursor;
    boolean showAbout;

    public void start() {
        cursor = 0;
        showAbout = false;
        Main.self.playMusic("/music/cover.mid", -1, 80);
    }

    public void paint(Graphics g) {
        int w = GameConfig.screenSize[0];
        g.setColor(0x2A1E14);
        g.fillRect(0, 0, w, GameConfig.screenSize[1]);
        if (showAbout) {
            // Wrapped to the width minus 10, leaving a 5-pixel margin on each side.
            String[] lines = BinParser.wrapText(ChannelConfig.aboutus, "\n", w - 10);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 5, 5 + i * BinParser.lineHeight, Graphics.LEFT | Graphics.TOP);
            }
            g.drawString("返回", w - 2, GameConfig.screenSize[1] - 2, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // Entries start at mid-screen, lineHeight + 4 pixels apart.
            int y = GameConfig.screenSize[1] / 2 + i * (BinParser.lineHeight + 4);
            if (i == cursor) {
                BinParser.drawOutlinedText(g, items[i], w / 2, y, 0xFFF000, 0xF21F03, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0xFFFFFF);
                g.drawString(items[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    public void onKey(int key) {
        if (showAbout) {
            // The about page closes on back or either fire key and ignores all other keys.
            if (key == GameKeys.back || key == GameKeys.fire || key == Canvas.FIRE) {
                showAbout = false;
            }
        } else if (key == Canvas.UP) {
            // Adding length - 1 moves up with wrap-around: from 0 it goes to 3.
            cursor = (cursor + items.length - 1) % items.length;
        } else if (key == Canvas.DOWN) {
            cursor = (cursor + 1) % items.length;
        } else if (key == Canvas.FIRE || key == GameKeys.fire) {
            if (cursor == 0) {
                // The party is reset and the opening is flagged before the game is started.
                PlayerData.newParty();
                GameScreen.openingPending = true;
                Main.self.newGame();
            } else if (cursor == 1) {
                // Continue needs the current save slot to load; otherwise a notice shows for 10
                // frames and the menu stays.
                if (PlayerData.loadSlot(PlayerData.saveSlot)) {
                    Main.self.continueGame();
                } else {
                    GameCanvas.gameCanvas.showMessage("没有存档", 10);
                }
            } else if (cursor == 2) {
                showAbout = true;
            } else {
                try {
                    // Exit asks the MIDlet to destroy itself; a state-change exception is only
                    // printed.
                    Main.self.destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
