/*
 * JUnit tests that walk the shop to the coin payment dialog, NetPayScreen, and drive its register,
 * login and balance screens against a local CoinServer on port 8090. The dialog's private fields
 * (state, connecting, showMessage, messageText, balance) are read by reflection through Emu.get.
 * Text goes in through the emulator's InputBox form, and replies come back asynchronously, so send
 * polls until the reply has taken effect. The @After hook stops the server so that the next test
 * can bind the same port.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

public class CoinPayTest {
    private CoinServer server;
    private NetPayScreen pay;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    // 新游戏 -> 商城 -> 短信服务 -> 逍遥币付费
    private void openCoinPay() throws Exception {
        GameScreen game = Emu.newGame();
        // With no stored user name the dialog opens on its first screen; a name stored by a
        // successful register makes reopen land on login, state 2.
        ShopScreen.userName = "";
        ShopScreen.password = "";
        Emu.menu(0);
        Emu.key(GameKeys.fire);
        reopen(game);
    }

    private void reopen(GameScreen game) throws Exception {
        // shopState 1 is the SMS service list, and its second entry opens the coin dialog at
        // shopState 6.
        assertEquals(1, ShopScreen.shopState);
        Emu.key(GameKeys.fire);
        Emu.action(Canvas.DOWN);
        Emu.key(GameKeys.fire);
        assertEquals(6, ShopScreen.shopState);
        // The dialog is a private field of the shop, so it is fetched again by reflection every
        // time the shop reopens it.
        pay = (NetPayScreen) Emu.get(game.shopScreen, "dialog");
    }

    private int state() throws Exception {
        return ((Integer) Emu.get(pay, "state")).intValue();
    }

    /**
     * Remembers the previous InputBox so that type waits for a new box rather than matching one
     * still on screen.
     */
    private static InputBox last;

    // 在当前选中的栏里输入文字
    private static void type(String text) throws Exception {
        Emu.action(Canvas.FIRE);
        Emu.waitFor("input box", new Emu.Cond() { public boolean ok() { return Main.disp.getCurrent() instanceof InputBox && Main.disp.getCurrent() != last; } });
        InputBox box = (InputBox) Main.disp.getCurrent();
        last = box;
        ((TextField) box.get(0)).setString(text);
        // Firing the ok command in code submits the text without a real key press.
        box.commandAction(box.ok, box);
    }

    // onNetResult 先清 connecting，再换到资产画面或显示提示：等到后者
    private void send() throws Exception {
        Emu.key(GameKeys.fire);
        Emu.waitFor("reply", new Emu.Cond() { public boolean ok() {
            try {
                return !((Boolean) Emu.get(pay, "connecting")).booleanValue() && (state() == 3 || message() != null);
            } catch (Exception e) {
                // Reflection exceptions are rethrown unchecked because ok() cannot throw checked
                // ones.
                throw new RuntimeException(e);
            }
        } });
    }

    private String message() throws Exception {
        return ((Boolean) Emu.get(pay, "showMessage")).booleanValue() ? (String) Emu.get(pay, "messageText") : null;
    }

    private void register(String name) throws Exception {
        // The register form has name, password and phone rows in that order; each DOWN moves to
        // the next row before typing.
        Emu.action(Canvas.DOWN);
        Emu.key(GameKeys.fire);
        assertEquals(1, state());
        type(name);
        Emu.action(Canvas.DOWN);
        type("secret1");
        Emu.action(Canvas.DOWN);
        type("13800000000");
        send();
    }

    @Test
    public void registerShowsAssetsAndTakenNameIsRefused() throws Exception {
        server = CoinServer.start(8090);
        openCoinPay();
        register("xiaoyu");
        // A new account goes straight to the assets screen, state 3, with balance 0.
        assertEquals(3, state());
        assertEquals("xiaoyu", pay.getUserName());
        assertEquals(0, ((Integer) Emu.get(pay, "balance")).intValue());

        Emu.key(GameKeys.back);
        assertEquals(1, ShopScreen.shopState);
        // Without clearing the stored name, reopen would land on login instead of register.
        ShopScreen.userName = "";
        reopen(GameCanvas.gameCanvas.gameScreen);
        register("xiaoyu");
        // The same server still holds xiaoyu, so the second register is refused and the form stays
        // at state 1.
        assertEquals("用户名已存在", message());
        assertEquals(1, state());
    }

    @Test
    public void loginChecksPassword() throws Exception {
        server = CoinServer.start(8090);
        openCoinPay();
        register("ahua");
        Emu.key(GameKeys.back);
        reopen(GameCanvas.gameCanvas.gameScreen);
        // The name stored by register makes the dialog open on login, so only the password row
        // needs filling.
        assertEquals(2, state());
        Emu.action(Canvas.DOWN);
        type("wrong99");
        send();
        assertEquals("用户名或密码不正确", message());
        assertEquals(2, state());
        // back clears the message while staying in state 2, so the right password can be typed at
        // once.
        Emu.key(GameKeys.back);
        assertNull(message());
        type("secret1");
        send();
        assertEquals(3, state());
    }

    @Test
    public void zeroBalanceOffersCommunityAndBackReturnsUnpaid() throws Exception {
        server = CoinServer.start(8090);
        openCoinPay();
        register("amei");
        // Gold is recorded so the test can show that leaving without paying changes nothing.
        int gold = PlayerData.gold;
        // Fire on the assets screen with balance 0 asks about the community; key '0' then opens
        // state 4, and its second entry returns to state 3 with isWap true.
        Emu.key(GameKeys.fire);
        assertEquals("当前逍遥币不足，是否进入逍遥社区赚取逍遥币？", message());
        Emu.key(GameKeys.back);
        assertNull(message());
        Emu.key('0');
        assertEquals(4, state());
        Emu.action(Canvas.DOWN);
        Emu.key(GameKeys.fire);
        assertEquals(3, state());
        assertTrue(pay.isWap());
        Emu.key(GameKeys.back);
        assertEquals(1, ShopScreen.shopState);
        assertEquals("amei", ShopScreen.userName);
        assertEquals(gold, PlayerData.gold);
        assertEquals(0, ShopScreen.totalSpent);
    }

    @Test
    public void noServerGivesNetworkMessage() throws Exception {
        // No server is started, so the connection fails and the network message shows; back clears
        // it and the form stays at state 1.
        openCoinPay();
        register("nobody");
        assertEquals("网络有问题,请稍后再试", message());
        Emu.key(GameKeys.back);
        assertNull(message());
        assertEquals(1, state());
    }
}
