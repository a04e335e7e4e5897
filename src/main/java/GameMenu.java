/*
 * Draws a vertical list of entries under a one-line status bar for the first hero and turns keys
 * into actions. Up and down wrap the cursor, and fire dispatches by cursor position to the shop,
 * battle, transform, save or cover screen. The status text is rebuilt only when the caller passes
 * dirty or no text exists yet. Both canUse overloads read hero stats only and never look at the
 * entries.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏内菜单：商城、战斗、坐骑、变身、存档、返回封面。
 * 道具菜单和技能菜单也用本类，只回答 canUse。
 */
public final class GameMenu {
    private String[] items;
    int cursor;
    private String status;

    public GameMenu(String[] menuItems) {
        items = menuItems;
    }

    // 主角倒下或气力不够第 index 项所需时不能使用(返回 true 表示被占用)
    public boolean canUse(int value, int index) {
        return canUse(value, PlayerData.heroes[0], index);
    }

    public boolean canUse(int value, Battle hero, int index) {
        // Returns true (blocked) when stat 3 is 0 or below, or when stat 5 is below index. For
        // example, stats[5] = 3 with index 5 gives 3 < 5, so the entry is blocked.
        return hero.stats[3] <= 0 || hero.stats[5] < index;
    }

    // 键值 0：重新打开菜单
    public void onKeyPressed(int key) {
        GameScreen game = GameCanvas.gameCanvas.gameScreen;
        if (key == 0) {
            cursor = 0;
            game.state = 1;
            game.dirty = true;
        } else if (key == Canvas.UP) {
            // Adding items.length before subtracting keeps the value non-negative, so with 6
            // entries the cursor at 0 moves to (0 + 6 - 1) % 6 = 5. Up, down and paint all need a
            // non-empty items array.
            cursor = (cursor + items.length - 1) % items.length;
        } else if (key == Canvas.DOWN) {
            cursor = (cursor + 1) % items.length;
        } else if (key == Canvas.FIRE || key == GameKeys.fire) {
            // Positions follow the six entries that GameScreen.start builds. Any position from 5
            // upward falls to the last branch and returns to the cover.
            if (cursor == 0) {
                ShopScreen.enterShop("/bin/sms.bin");
            } else if (cursor == 1) {
                BattleActions.initBattle();
            } else if (cursor == 2) {
                BattleActions.useTransform();
            } else if (cursor == 3) {
                BattleActions.cancelTransform();
            } else if (cursor == 4) {
                // Writes the active slot first and the settings record second.
                game.savePlayer();
                game.saveSettings();
                GameCanvas.gameCanvas.showMessage("存档成功", 10);
            } else {
                Main.self.showCover();
            }
        }
    }

    public void paint(Graphics g, boolean dirty) {
        // The caller's dirty flag or a missing cache forces a rebuild, so gold, level and life
        // show current values without rebuilding on every frame.
        if (dirty || status == null) {
            Battle hero = PlayerData.heroes[0];
            status = "金钱" + PlayerData.gold + " 等级" + hero.stats[0] + " 生命" + hero.stats[3] + "/" + hero.stats[13]
                    + (PlayerData.sitState == 2 ? " 骑乘中" : " 未骑乘");
        }
        int w = GameConfig.screenSize[0];
        g.setColor(0xE8DCC0);
        g.fillRect(0, 0, w, GameConfig.screenSize[1]);
        g.setColor(0x1A1918);
        g.drawString(status, w / 2, 4, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < items.length; i++) {
            // Rows start 50 pixels down and step by line height plus 4. With lineHeight 16, row i
            // = 2 sits at 50 + 2 * 20 = 90.
            int y = 50 + i * (BinParser.lineHeight + 4);
            if (i == cursor) {
                BinParser.drawOutlinedText(g, items[i], w / 2, y, 0xFFF000, 0xF21F03, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0x1A1918);
                g.drawString(items[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
