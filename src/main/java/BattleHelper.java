/*
 * Runs one battle against an enemy group. prepare builds the enemies from the monster data file
 * and takes the party heroes by reference, so damage and experience land directly on
 * PlayerData.heroes. After that, onKey drives a small state machine on the static mode field. An
 * attack round trades hits, and checkResult either pays out and tears the battle down through end,
 * or switches to the wipe prompt. paint redraws everything into BattleAction.drawBuffer each frame
 * and copies it to the screen, and the shop choices hand over to ShopScreen.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 一场战斗：敌人(enemies)来自 /bin/monster.bin，我方(slots)为队伍。
 * mode：1 指令菜单 2 全灭，询问是否回满 3 道具子菜单 4 显示战败。
 */
public final class BattleHelper {
    /**
     * Static, so the value is shared without an instance and outlives a battle; prepare and
     * refresh set it back to 1.
     */
    public static int mode;
    volatile boolean ready;
    Battle[] enemies;
    Battle[] slots;
    private String[] enemyNames;
    private String[] slotStatus;
    private boolean panelShown;
    /**
     * Index into commands or itemCommands depending on mode; it is reset to 0 whenever the mode
     * changes.
     */
    private int cursor;
    private Random random = new Random();
    private String[] commands = {"攻击", "道具", "商城"};
    private String[] itemCommands = {"秒杀", "回满"};

    // 在工作线程里运行：按主角(BattleAction.player)等级选一组敌人，我方为队伍全体
    public void prepare() {
        String data = BinParser.readFile("/bin/monster.bin");
        String[][] groups = BinParser.parseTable(data, "group:", "groupEnd", "#", "\t");
        String[][] names = BinParser.parseTable(data, "monster:", "monsterEnd", "#", "\t");
        // The group row is chosen by the hero's level, capped at the last row: level 1 uses row 0,
        // and level 30 with 12 group rows uses row 11.
        String[] row = groups[Math.min(BattleAction.player.stats[0], groups.length) - 1];
        MonsterData group = new MonsterData();
        // Group row columns: 0 type, 1 monster ids, 2 hit points, 3 attack, 4 hit rate, 5 speed, 6
        // levels, 7 rank; columns 1, 2, 3 and 6 are comma lists read position by position.
        group.type = (byte) BinParser.parseInt(row[0]);
        String[] ids = BinParser.split(row[1], ",");
        String[] hp = BinParser.split(row[2], ",");
        String[] attack = BinParser.split(row[3], ",");
        String[] levels = BinParser.split(row[6], ",");
        group.hitRate = (short) BinParser.parseInt(row[4]);
        group.speed = (short) BinParser.parseInt(row[5]);
        group.rank = (byte) BinParser.parseInt(row[7]);
        group.levels = new byte[levels.length];
        // The id list sets the enemy count, so the hit point, attack and level lists need at least
        // as many entries.
        for (int i = 0; i < ids.length; i++) {
            group.ids = BinParser.append(group.ids, BinParser.parseInt(ids[i]));
            group.hpValues = BinParser.append(group.hpValues, (short) BinParser.parseInt(hp[i]));
            group.attackValues = BinParser.append(group.attackValues, (short) BinParser.parseInt(attack[i]));
            group.levels[i] = (byte) BinParser.parseInt(levels[i]);
        }
        enemies = new Battle[group.ids.length];
        enemyNames = new String[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            Battle c = new Battle();
            c.stats[0] = group.levels[i];
            c.stats[3] = c.stats[13] = group.hpValues[i];
            c.stats[15] = group.attackValues[i];
            // Defence is level times the group's rank, e.g. level 3 with rank 4 gives 12.
            c.stats[16] = group.levels[i] * group.rank;
            // Hit rate is a percentage that attackRound compares with a roll from 0 to 99.
            c.stats[17] = group.hitRate;
            c.stats[10] = group.speed;
            c.stats[1] = group.levels[i] * 10;   // 击败后得到的经验
            c.stats[18] = group.levels[i] * 20;  // 击败后得到的金钱
            enemies[i] = c;
            // Names are matched by id; with several matches the last one wins, and with none the
            // name stays null.
            for (int j = 0; j < names.length; j++) {
                if (BinParser.parseInt(names[j][0]) == group.ids[i]) {
                    enemyNames[i] = names[j][1];
                }
            }
        }
        slots = new Battle[PlayerData.heroes.length];
        slotStatus = new String[slots.length];
        for (int i = 0; i < slots.length; i++) {
            // Shared by reference, so hit points lost in battle stay lost on the party afterwards.
            slots[i] = PlayerData.heroes[i];
            // baseStat records the starting hit points, and the updated flag makes paint build
            // each hero's status line on the first frame.
            slots[i].baseStat = slots[i].stats[3];
            slots[i].flags.updated = true;
            applyEquip(slots[i]);
        }
        mode = 1;
        cursor = 0;
    }

    // 属性由基础值重算，加上穿戴的装备；领取奖励后攻击、防御翻倍
    public static void applyEquip(Battle b) {
        PlayerData.updateBattle(b);
        // The bag index is slot plus one, so slot 0 reads bag 1; with no bag array or an index
        // past its end, the hero keeps the stats from updateBattle alone.
        short[] worn = PlayerData.equipBags != null && b.slot + 1 < PlayerData.equipBags.length ? PlayerData.equipBags[b.slot + 1] : null;
        if (worn != null) {
            // The equipment table is initialised only when there is something worn to look up.
            PlayerData.initEquips();
        }
        for (int i = 0; worn != null && i < worn.length; i++) {
            int e = PlayerData.equipIndex(worn[i]);
            b.stats[15] += EquipData.equipAttack[e];
            b.stats[16] += EquipData.equipDefence[e];
        }
        if (ShopScreen.rewardTier == 2) {
            // Doubling comes after the gear bonus: attack 10 plus gear 5 becomes 30, not 25.
            b.stats[15] *= 2;
            b.stats[16] *= 2;
        }
    }

    public void hide() {
        panelShown = false;
        cursor = 0;
    }

    public void show() {
        panelShown = true;
    }

    /**
     * Flags every hero for a fresh status line, closes any panel and goes back to the command
     * menu.
     */
    public void refresh() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].flags.updated = true;
            }
        }
        hide();
        mode = 1;
    }

    /**
     * Null entries count as down, and an empty array counts as all down.
     */
    private static boolean allDown(Battle[] units) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].stats[3] > 0) {
                return false;
            }
        }
        return true;
    }

    private static Battle firstStanding(Battle[] units) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].stats[3] > 0) {
                return units[i];
            }
        }
        return null;
    }

    private static void hit(Battle from, Battle to) {
        // Damage is the attacker's attack minus half the target's defence (integer division), at
        // least 1, and hit points never drop below 0. Attack 20 against defence 13 deals 20 - 6 =
        // 14; attack 5 against defence 30 still deals 1.
        to.stats[3] = Math.max(0, to.stats[3] - Math.max(1, from.stats[15] - to.stats[16] / 2));
        to.flags.updated = true;
    }

    // 我方逐个攻击第一个未倒下的敌人，敌人再按命中率还击
    private void attackRound() {
        for (int i = 0; i < slots.length; i++) {
            // The target is looked up again for each hero, so once an enemy falls the next hero
            // moves on to the next standing one.
            Battle target = firstStanding(enemies);
            if (slots[i] != null && slots[i].stats[3] > 0 && target != null) {
                hit(slots[i], target);
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            Battle target = firstStanding(slots);
            // Enemies killed in the first loop do not strike back. A hit rate of 70 lands on rolls
            // 0 to 69, seven times in ten.
            if (enemies[i].stats[3] > 0 && target != null && random.nextInt(100) < enemies[i].stats[17]) {
                hit(enemies[i], target);
            }
        }
        checkResult();
    }

    public void checkResult() {
        GameScreen game = GameCanvas.gameCanvas.gameScreen;
        if (allDown(enemies)) {
            int gold = 0;
            int exp = 0;
            // Rewards are summed over all enemies: three level-2 enemies give 3 × 40 = 120 gold
            // and 3 × 20 = 60 experience.
            for (int i = 0; i < enemies.length; i++) {
                gold += enemies[i].stats[18];
                exp += enemies[i].stats[1];
            }
            PlayerData.gold += gold;
            for (int i = 0; i < slots.length; i++) {
                // Each standing hero receives the full experience total; it is not divided, and
                // fallen heroes get none.
                if (slots[i] != null && slots[i].stats[3] > 0) {
                    slots[i].stats[1] += exp;
                }
            }
            end(game);
            game.state = 1;
            GameCanvas.gameCanvas.showMessage("战斗胜利 金钱+" + gold + " 经验+" + exp, 15);
        } else if (allDown(slots)) {
            // A wipe leaves the battle running and opens the prompt panel instead of ending it.
            mode = 2;
            cursor = 0;
            show();
        }
    }

    private void end(GameScreen game) {
        // Drops every battle reference on the game screen, resets its screen state to 0 and marks
        // it dirty for a redraw; clearing drawBuffer makes any later paint of this helper draw
        // nothing.
        game.battleLock = null;
        game.battleHelper = null;
        game.battleAction = null;
        game.screenState = 0;
        game.dirty = true;
        BattleAction.drawBuffer = null;
        PlayerData.refresh(PlayerData.refreshFlag);
    }

    // 打开商店并停在某个短信商品的确认界面
    private void openShopItem(int itemId, boolean goldConfirm) {
        ShopScreen.enterShop("/bin/sms.bin");
        ShopScreen shop = GameCanvas.gameCanvas.gameScreen.shopScreen;
        // Selects the shop entry whose id matches; if none matches, selectedIndex keeps its
        // previous value.
        for (int i = 0; i < ShopScreen.itemIds.length; i++) {
            if (ShopScreen.itemIds[i] == itemId) {
                shop.selectedIndex = (byte) i;
            }
        }
        shop.confirming = goldConfirm;
        ShopScreen.shopState = 2;
    }

    public void onKey(int key) {
        // Both the Canvas fire action and the GameKeys fire code count as fire, because GameCanvas
        // passes soft key codes through unchanged.
        boolean fire = key == Canvas.FIRE || key == GameKeys.fire;
        if (mode == 4) {
            // In mode 4 any key ends the battle and returns to the cover.
            end(GameCanvas.gameCanvas.gameScreen);
            Main.self.showCover();
        } else if (mode == 2) {
            // At the wipe prompt, fire opens shop item 7 without the confirm flag, and back moves
            // to the defeat notice in mode 4.
            if (fire) {
                openShopItem(7, false);
            } else if (key == GameKeys.back) {
                mode = 4;
                show();
            }
        } else if (key == Canvas.UP || key == Canvas.DOWN) {
            // Up and down wrap within the current menu: with three commands, UP adds 2, so cursor
            // 0 goes to 2, and DOWN from 2 goes to 0.
            int n = mode == 3 ? itemCommands.length : commands.length;
            cursor = (cursor + (key == Canvas.UP ? n - 1 : 1)) % n;
        } else if (mode == 3) {
            if (fire) {
                // Entry 0 of the item menu opens shop item 8 with the confirm flag set, and entry
                // 1 opens item 7 without it.
                openShopItem(cursor == 0 ? 8 : 7, cursor == 0);
            } else if (key == GameKeys.back) {
                hide();
                mode = 1;
            }
        } else if (fire) {
            // In the command menu, 0 runs an attack round, 1 opens the item menu, and any other
            // index enters the shop.
            if (cursor == 0) {
                attackRound();
            } else if (cursor == 1) {
                mode = 3;
                cursor = 0;
                show();
            } else {
                ShopScreen.enterShop("/bin/sms.bin");
            }
        }
    }

    public void paint(Graphics screen) {
        Image buffer = BattleAction.drawBuffer;
        // Nothing is drawn before a buffer is assigned, or after end has cleared it.
        if (buffer == null) {
            return;
        }
        Graphics g = buffer.getGraphics();
        int w = GameConfig.screenSize[0];
        int h = GameConfig.screenSize[1];
        g.setColor(0x203040);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < enemies.length; i++) {
            g.drawString(enemyNames[i] + " " + enemies[i].stats[3] + "/" + enemies[i].stats[13], w / 2, 10 + i * BinParser.lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        for (int i = 0; i < slots.length; i++) {
            // 状态有变时才重新生成状态文字
            if (slots[i] != null && (slots[i].flags.updated || slots[i].baseStat != slots[i].stats[3] || slotStatus[i] == null)) {
                slotStatus[i] = slots[i].name + " 生命" + slots[i].stats[3] + "/" + slots[i].stats[13] + " 气力" + slots[i].stats[5];
                // Storing the current hit points lets the next frame detect a change even without
                // the updated flag.
                slots[i].baseStat = slots[i].stats[3];
                slots[i].flags.updated = false;
            }
            if (slotStatus[i] != null) {
                g.drawString(slotStatus[i], 4, h / 2 + i * BinParser.lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        String[] menu = mode == 3 ? itemCommands : commands;
        // The command menu always shows in mode 1; the item menu shows only while the panel is
        // open.
        if (mode == 1 || (mode == 3 && panelShown)) {
            for (int i = 0; i < menu.length; i++) {
                // The menu is stacked up from the bottom: with three entries, lineHeight 16 and
                // height 320, entry 0 sits at 320 - 3 × 18 - 4 = 262.
                int y = h - (menu.length - i) * (BinParser.lineHeight + 2) - 4;
                if (i == cursor) {
                    BinParser.drawOutlinedText(g, menu[i], w / 2, y, 0xFFF000, 0xF21F03, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(0xFFFFFF);
                    g.drawString(menu[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else if (panelShown) {
            DrawUtil.drawBox(g, 10, h / 2 - 30, w - 20, 40, 0xF0E6C8, 0x74665D);
            g.setColor(0x1A1918);
            g.drawString(mode == 2 ? "队伍全灭，是否购买回满？" : "战斗失败", w / 2, h / 2 - 20, Graphics.HCENTER | Graphics.TOP);
        }
        screen.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
