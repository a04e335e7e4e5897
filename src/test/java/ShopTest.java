/*
 * JUnit tests of the shop reached from menu entry 0, whose four tabs in order are SMS purchases
 * (0), items (1), equipment (2) and the spending reward (3). Each test drives keys through Emu and
 * then checks PlayerData gold and bags, ShopScreen's static flags and the notes shown. Opening a
 * tab gives shopState 8 for the item lists, 1 for SMS and 9 for the reward; 7 is the SMS send
 * step. The emulator cannot send SMS, so the pay helper calls onInputResult(0, "") itself to
 * report success, and the tests can then check each paid effect.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
    private GameScreen game;

    // 新游戏 -> 菜单 -> 商城，打开第 tab 个分栏
    private ShopScreen openTab(int tab) throws Exception {
        game = Emu.newGame();
        // Menu entry 0 opens the shop as game state 7, starting on the tab list at shopState 0.
        Emu.menu(0);
        assertEquals(7, game.state);
        for (int i = 0; i < tab; i++) {
            Emu.action(Canvas.DOWN);
        }
        Emu.key(GameKeys.fire);
        return game.shopScreen;
    }

    private static void waitShop(final int s) throws Exception {
        Emu.waitFor("shopState " + s, new Emu.Cond() { public boolean ok() { return ShopScreen.shopState == s; } });
    }

    @Test
    public void itemShopScrollsAndBuys() throws Exception {
        ShopScreen shop = openTab(1);
        assertEquals(8, ShopScreen.shopState);
        // Twelve DOWN presses reach cursor 12 with the list scrolled by 2, and twelve UP presses
        // bring the scroll back to 0.
        for (int i = 0; i < 12; i++) {
            Emu.action(Canvas.DOWN);
        }
        assertEquals(12, ((Byte) Emu.get(shop, "itemCursor")).intValue());
        assertEquals(2, ((Byte) Emu.get(shop, "scrollOffset")).intValue());
        for (int i = 0; i < 12; i++) {
            Emu.action(Canvas.UP);
        }
        assertEquals(0, ((Byte) Emu.get(shop, "scrollOffset")).intValue());
        // Buying the first item costs 50: gold goes from 1000 to 950, and ownedItems[0] holds item
        // 1 with a count of 1.
        Emu.key(GameKeys.fire);
        assertEquals(2, ShopScreen.shopState);
        Emu.key(GameKeys.fire);
        assertEquals("购买成功", Emu.note());
        assertEquals(950, PlayerData.gold);
        assertEquals(1, PlayerData.ownedItems[0][0]);
        assertEquals(1, PlayerData.ownedItems[0][1]);
        assertEquals(8, ShopScreen.shopState);

        // 49 gold is one short of the 50 price, so the purchase is refused and the list stays
        // open.
        PlayerData.gold = 49;
        Emu.key(GameKeys.fire);
        assertEquals("金钱不足", Emu.note());
        assertEquals(8, ShopScreen.shopState);

        PlayerData.gold = 1000;
        // With a count of 99 the purchase is refused as over the limit, and gold stays at 1000.
        PlayerData.ownedItems[0][1] = 99;
        Emu.key(GameKeys.fire);
        Emu.key(GameKeys.fire);
        assertEquals("物品数目已达上限", Emu.note());
        assertEquals(1000, PlayerData.gold);
    }

    @Test
    public void equipShopBuysUntilBagFull() throws Exception {
        openTab(2);
        assertEquals(8, ShopScreen.shopState);
        // The first equipment piece costs 300 (1000 to 700) and lands in the first bag slot as id
        // 101.
        Emu.key(GameKeys.fire);
        Emu.key(GameKeys.fire);
        assertEquals(700, PlayerData.gold);
        assertEquals(101, PlayerData.equipBags[0][0]);
        // After the bag is replaced with a new array of maxSlots entries, the next purchase
        // reports a full bag and gold stays at 700.
        PlayerData.equipBags[0] = new short[BagLimits.maxSlots];
        Emu.key(GameKeys.fire);
        Emu.key(GameKeys.fire);
        assertEquals("装备背包己满", Emu.note());
        assertEquals(700, PlayerData.gold);
    }

    @Test
    public void smsPurchaseStaysUnpaidInEmulator() throws Exception {
        ShopScreen shop = openTab(0);
        assertEquals(1, ShopScreen.shopState);
        for (int i = 0; i < 3; i++) {
            Emu.action(Canvas.DOWN); // 商品4：开启变身坐骑
        }
        Emu.key(GameKeys.fire);
        // shopState 5 shows the chosen item and 7 is the send step; confirming there returns to
        // shopState 1 with nothing unlocked and nothing spent.
        assertEquals(5, ShopScreen.shopState);
        Emu.key(GameKeys.fire);
        assertEquals(7, ShopScreen.shopState);
        Emu.key(GameKeys.fire);
        waitShop(1);
        assertFalse(ShopScreen.extraUnlocked);
        assertEquals(0, ShopScreen.totalSpent);

        // Once extraUnlocked is set, choosing the same item only reports that it is already
        // bought.
        ShopScreen.extraUnlocked = true;
        Emu.key(GameKeys.fire);
        assertEquals("功能已购买", Emu.note());
        assertEquals(1, ShopScreen.shopState);
    }

    // 走到短信发送框，再以测试自己的 onInputResult(0) 代替已付费
    private void pay(ShopScreen shop, int itemId) {
        // Setting shopState and selectedIndex directly skips the key navigation; item ids start at
        // 1, so the index is the id minus 1.
        ShopScreen.shopState = 1;
        shop.selectedIndex = (byte) (itemId - 1);
        Emu.key(GameKeys.fire);
        Emu.key(GameKeys.fire);
        assertEquals(7, ShopScreen.shopState);
        shop.onInputResult(0, "");
    }

    @Test
    public void paidPurchasesGiveTheirEffects() throws Exception {
        ShopScreen shop = openTab(0);
        ShopScreen.potionCount = 0;
        ShopScreen.vipUnlocked = false;
        ShopScreen.extraUnlocked = false;
        ShopScreen.premiumUnlocked = false;
        pay(shop, 1);
        // Item 1 adds 8888 + 1000 gold and leaves the shop at shopState 3.
        assertEquals(1000 + 8888 + 1000, PlayerData.gold);
        assertEquals(3, ShopScreen.shopState);
        pay(shop, 2);
        assertEquals(4, ShopScreen.potionCount);
        pay(shop, 4);
        assertTrue(ShopScreen.extraUnlocked);
        pay(shop, 5);
        assertTrue(ShopScreen.vipUnlocked);
        // Item 3 sets hero stats[0] to 6 and stats[2] to 7*7*7/2 + 7*7 = 171 + 49 = 220 with
        // integer division, and both stats[13] and stats[3] to 500.
        pay(shop, 3);
        Battle hero = PlayerData.heroes[0];
        assertEquals(6, hero.stats[0]);
        assertEquals(7 * 7 * 7 / 2 + 7 * 7, hero.stats[2]);
        assertEquals(500, hero.stats[13]);
        assertEquals(500, hero.stats[3]);
        // totalSpent reaches 10 after these five items and 14 after item 6, whose purchase also
        // closes the shop and returns the game to menu state 1.
        assertEquals(10, ShopScreen.totalSpent);
        pay(shop, 6);
        assertTrue(ShopScreen.premiumUnlocked);
        assertEquals(14, ShopScreen.totalSpent);
        assertNull(game.shopScreen);
        assertEquals(1, game.state);
    }

    @Test
    public void rewardNeedsTwelveYuanOnce() throws Exception {
        openTab(3);
        assertEquals(9, ShopScreen.shopState);
        // Below 12 spent the reward is refused; at 12 it adds 20000 gold, sets rewardTier to 2 and
        // goes back to the tab list, and a second claim is refused.
        ShopScreen.totalSpent = 10;
        Emu.key(GameKeys.fire);
        assertEquals("消费末达到12元，领取失败", Emu.note());
        assertEquals(1000, PlayerData.gold);
        ShopScreen.totalSpent = 12;
        Emu.key(GameKeys.fire);
        assertEquals(21000, PlayerData.gold);
        assertEquals(2, ShopScreen.rewardTier);
        assertEquals(0, ShopScreen.shopState);
        Emu.key(GameKeys.fire);
        assertEquals("奖励已领取", Emu.note());
        assertEquals(0, ShopScreen.shopState);
    }

    @Test
    public void leavingSavesAndTapsActAsSoftKeys() throws Exception {
        game = Emu.newGame();
        Emu.menu(0);
        final ShopScreen shop = game.shopScreen;
        // Taps work only once the soft-key frames are known from drawing, so the test waits until
        // one is found at (5, 315).
        Emu.waitFor("shop drawn", new Emu.Cond() { public boolean ok() { return InputHelper.findFrame(5, 315) != null; } });
        // A tap at the bottom-left acts as fire and opens the SMS tab; a tap at the bottom-right
        // acts as back, first to the tab list and then out of the shop.
        GameCanvas.gameCanvas.pointerPressed(5, 315);
        assertEquals(1, ShopScreen.shopState);
        GameCanvas.gameCanvas.pointerPressed(235, 315);
        assertEquals(0, ShopScreen.shopState);
        PlayerData.gold = 777;
        GameCanvas.gameCanvas.pointerPressed(235, 315);
        assertEquals(1, game.state);
        assertNull(game.shopScreen);
        // Gold is zeroed and the active slot reloaded to show that leaving the shop saved the 777.
        PlayerData.gold = 0;
        PlayerData.loadSlot(PlayerData.activeSlot);
        assertEquals(777, PlayerData.gold);
    }
}
