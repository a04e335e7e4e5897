/*
 * JUnit tests that play a battle in the emulator through key presses, each starting from a fresh
 * game whose menu entry 1 opens combat. The tests share the game and battle fields set by
 * startBattle. They then check game state codes, BattleHelper.mode, ShopScreen.shopState, enemy
 * and hero stats, and gold after attacks, items, the shop command or a lost fight. Battle setup
 * finishes on another thread, so the tests poll with Emu.waitFor before pressing keys.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
    private GameScreen game;
    private BattleHelper battle;

    // 新游戏 -> 菜单 -> 战斗，等工作线程准备好
    private void startBattle() throws Exception {
        game = Emu.newGame();
        // rewardTier is static, so a value from an earlier test, such as 2 in
        // rewardTierDoublesAttack, would otherwise change the damage numbers checked below.
        ShopScreen.rewardTier = 0;
        Emu.menu(1);
        // State 5 is the battle, and a non-null battleLock shows the battle has started.
        assertEquals(5, game.state);
        assertNotNull(game.battleLock);
        battle = game.battleHelper;
        Emu.waitFor("battle ready", new Emu.Cond() { public boolean ok() { return battle.ready; } });
    }

    private void waitMenu() throws Exception {
        Emu.waitFor("menu", new Emu.Cond() { public boolean ok() { return game.state == 1; } });
    }

    // 指令菜单 -> 道具 -> 第 item 项
    private void useItem(int item) {
        // onKey is called directly for DOWN to move the command cursor to the item entry, while
        // fire goes through the canvas; mode 3 is the item list, and state 7 with shopState 2 is
        // the purchase confirmation.
        battle.onKey(Canvas.DOWN);
        Emu.key(GameKeys.fire);
        assertEquals(3, BattleHelper.mode);
        for (int i = 0; i < item; i++) {
            Emu.action(Canvas.DOWN);
        }
        Emu.key(GameKeys.fire);
        assertEquals(7, game.state);
        assertEquals(2, ShopScreen.shopState);
    }

    @Test
    public void startBuildsEnemiesAndPartyOnce() throws Exception {
        startBattle();
        assertEquals(2, battle.enemies.length);
        // stats[3] is the hit points that an attack lowers, here from 30 to 14.
        assertEquals(30, battle.enemies[0].stats[3]);
        assertSame(PlayerData.heroes[0], battle.slots[0]);
        // Calling initBattle a second time must keep the same helper, so battle setup is not
        // repeated.
        BattleActions.initBattle();
        assertSame(battle, game.battleHelper);
    }

    @Test
    public void attackUntilVictory() throws Exception {
        startBattle();
        Emu.key(GameKeys.fire);
        assertEquals(14, battle.enemies[0].stats[3]);
        assertEquals(25, battle.enemies[1].stats[3]);
        // Three more confirms finish the fight; afterwards battleLock and battleHelper are null,
        // gold goes from 1000 to 1040 and hero stats[1] is 20.
        for (int i = 0; i < 3; i++) {
            Emu.key(GameKeys.fire);
        }
        waitMenu();
        assertNull(game.battleLock);
        assertNull(game.battleHelper);
        assertEquals(1040, PlayerData.gold);
        assertEquals(20, PlayerData.heroes[0].stats[1]);
    }

    @Test
    public void rewardTierDoublesAttack() throws Exception {
        game = Emu.newGame();
        ShopScreen.rewardTier = 2;
        Emu.menu(1);
        battle = game.battleHelper;
        Emu.waitFor("battle ready", new Emu.Cond() { public boolean ok() { return battle.ready; } });
        // Tier 2 makes attack stats[15] 32, twice the 16 damage seen in a normal first hit, so
        // enemy 0 drops from 30 straight to 0.
        assertEquals(32, PlayerData.heroes[0].stats[15]);
        Emu.key(GameKeys.fire);
        assertEquals(0, battle.enemies[0].stats[3]);
    }

    @Test
    public void fallenPartyOffersHealThenDefeatReturnsToCover() throws Exception {
        startBattle();
        // With the hero at 1 hit point and enemy stats[17] raised to 100, the enemy's turn knocks
        // the hero out, leading to mode 2, which offers a heal.
        PlayerData.heroes[0].stats[3] = 1;
        battle.enemies[0].stats[17] = 100;
        Emu.key(GameKeys.fire);
        assertEquals(2, BattleHelper.mode);
        Emu.key(GameKeys.fire); // 购买回满：模拟器不能发短信
        assertEquals(2, ShopScreen.shopState);
        // Two more confirms leave the heal unpaid; mode 4 is the defeat screen, still in state 5,
        // and one more key returns to the cover at canvasState 3.
        Emu.key(GameKeys.fire);
        Emu.key(GameKeys.fire);
        Emu.waitFor("defeat", new Emu.Cond() { public boolean ok() { return BattleHelper.mode == 4; } });
        assertEquals(5, game.state);
        Emu.key(GameKeys.fire);
        assertEquals(3, GameCanvas.canvasState);
    }

    @Test
    public void instantKillCostsGold() throws Exception {
        startBattle();
        // At 100 gold the instant kill is refused. At 3000 it wins the battle and gold ends at
        // 1040, which is 3000 less 2000 plus the 40 gold a win gives in attackUntilVictory.
        PlayerData.gold = 100;
        useItem(0);
        Emu.key(GameKeys.fire);
        assertEquals("金钱不足", Emu.note());
        Emu.key(GameKeys.back);
        assertEquals(5, game.state);
        assertEquals(1, BattleHelper.mode);
        PlayerData.gold = 3000;
        useItem(0);
        Emu.key(GameKeys.fire);
        waitMenu();
        assertEquals(1040, PlayerData.gold);
        assertNull(game.battleLock);
    }

    @Test
    public void fullHealStaysUnpaidUnlessPaid() throws Exception {
        startBattle();
        // Confirming the SMS step leaves hit points at 10 because the emulator cannot send;
        // calling onInputResult(0, "") reports success and fills them to 100.
        PlayerData.heroes[0].stats[3] = 10;
        useItem(1);
        Emu.key(GameKeys.fire);
        assertEquals(7, ShopScreen.shopState);
        Emu.key(GameKeys.fire);
        Emu.waitFor("back in battle", new Emu.Cond() { public boolean ok() { return game.state == 5; } });
        assertEquals(1, BattleHelper.mode);
        assertEquals(10, PlayerData.heroes[0].stats[3]);

        useItem(1);
        Emu.key(GameKeys.fire);
        game.shopScreen.onInputResult(0, "");
        assertEquals(5, game.state);
        assertEquals(1, BattleHelper.mode);
        assertEquals(100, PlayerData.heroes[0].stats[3]);
    }

    @Test
    public void shopCommandOpensShopAndReturns() throws Exception {
        startBattle();
        // Two DOWN presses select the shop command; back from the tab list returns to state 5 with
        // the same helper, so the battle is kept.
        battle.onKey(Canvas.DOWN);
        battle.onKey(Canvas.DOWN);
        Emu.key(GameKeys.fire);
        assertEquals(7, game.state);
        assertEquals(0, ShopScreen.shopState);
        Emu.key(GameKeys.back);
        assertEquals(5, game.state);
        assertSame(battle, game.battleHelper);
    }
}
