/*
 * JUnit tests of the main game flow through Emu: the opening story, the menu's status line, save
 * and continue, and the mount and transform commands, which depend on a purchase flag and on
 * PlayerData.sitState. Each test starts a fresh emulator run and checks the static game data
 * directly, reaching private fields with Emu.get.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameTest {
    @Test
    public void newGamePlaysOpeningThenMenuShowsHero() throws Exception {
        Emu.toCover();
        Emu.key(GameKeys.fire);
        final GameScreen game = GameCanvas.gameCanvas.gameScreen;
        StoryDialog story = (StoryDialog) Emu.get(game, "story");
        // The first story page uses displayMode 1 and names the hero; after back skips it, the
        // second part runs in displayMode 0.
        assertEquals(1, story.displayMode);
        assertTrue(story.storyLines[1].indexOf("阿风") >= 0);
        Emu.key(GameKeys.back);
        Emu.waitFor("story 2", new Emu.Cond() { public boolean ok() { return game.textHandler.stage == 2 && game.storyActive; } });
        assertEquals(0, ((StoryDialog) Emu.get(game, "story")).displayMode);
        Emu.key(GameKeys.back);
        // Waiting for dirty to clear lets the menu rebuild its status text before the text is
        // read.
        Emu.waitFor("menu", new Emu.Cond() { public boolean ok() { return game.state == 1 && !game.dirty; } });
        assertEquals("金钱1000 等级1 生命100/100 未骑乘", Emu.get(game.menuScreen, "status"));
    }

    @Test
    public void scrolledStoryEndsByItself() throws Exception {
        Emu.toCover();
        Emu.key(GameKeys.fire);
        final GameScreen game = GameCanvas.gameCanvas.gameScreen;
        // With no key presses, the scrolling story must reach stage 2 by itself, within 60
        // seconds.
        Emu.waitFor("story 2", new Emu.Cond() { public boolean ok() { return game.textHandler.stage == 2; } }, 60000);
    }

    @Test
    public void saveThenContinueRestoresGame() throws Exception {
        GameScreen game = Emu.newGame();
        PlayerData.gold = 4321;
        // These values differ from a new game's, so the checks after continue show that they came
        // from the save.
        PlayerData.addItem((short) 3, 5);
        PlayerData.addEquip((short) 102, -1);
        ShopScreen.totalSpent = 6;
        // Entry 4 saves and entry 5 returns to the cover, canvasState 3.
        Emu.menu(4);
        assertEquals("存档成功", Emu.note());
        Emu.menu(5);
        assertEquals(3, GameCanvas.canvasState);
        // newParty and the zeroed totalSpent wipe the in-memory data, so only the save can restore
        // it.
        PlayerData.newParty();
        ShopScreen.totalSpent = 0;
        GameCanvas.gameCanvas.coverScreen.cursor = 1;
        Emu.key(GameKeys.fire);
        assertEquals(4, GameCanvas.canvasState);
        assertEquals(1, GameCanvas.gameCanvas.gameScreen.state);
        assertEquals(4321, PlayerData.gold);
        assertEquals(5, PlayerData.ownedItems[0][1]);
        assertEquals(102, PlayerData.equipBags[0][0]);
        assertEquals("阿风", PlayerData.heroes[0].name);
        // totalSpent is checked after an explicit PlayerData.load, which brings back the 6 stored
        // above.
        PlayerData.load();
        assertEquals(6, ShopScreen.totalSpent);
    }

    @Test
    public void mountAndTransformNeedPurchaseThenFollowSitState() throws Exception {
        final GameScreen game = Emu.newGame();
        // Without the purchase, entry 2 opens a one-message screen (screenState 3) that fire
        // closes; sitState stays 1, meaning not mounted.
        ShopScreen.extraUnlocked = false;
        Emu.menu(2);
        assertEquals(3, game.screenState);
        assertEquals(1, game.messages.length);
        Emu.action(Canvas.FIRE);
        assertEquals(0, game.screenState);
        assertEquals(1, PlayerData.sitState);

        ShopScreen.extraUnlocked = true;
        Emu.menu(3); // 未骑乘时不能变身
        // Transforming while not mounted only shows a note and leaves sitState at 1.
        assertNotNull(Emu.note());
        assertEquals(1, PlayerData.sitState);
        Emu.menu(2);
        // Mounting completes asynchronously: sitState becomes 2 and transformPending clears.
        Emu.waitFor("mounted", new Emu.Cond() { public boolean ok() { return PlayerData.sitState == 2 && !game.transformPending; } });
        assertTrue(PlayerData.heroes[0].active);
        Emu.waitFor("menu shows mount", new Emu.Cond() { public boolean ok() { return !game.dirty; } });
        assertTrue(((String) Emu.get(game.menuScreen, "status")).endsWith("骑乘中"));
        Emu.menu(2); // 已骑乘
        assertEquals(2, PlayerData.sitState);
        // Entry 3 while mounted dismounts back to sitState 1, and the note's frame counter then
        // runs down to 0.
        Emu.menu(3);
        Emu.waitFor("dismounted", new Emu.Cond() { public boolean ok() { return PlayerData.sitState == 1; } });
        Emu.waitFor("note gone", new Emu.Cond() { public boolean ok() { return ((Integer) get("messageFrames")).intValue() == 0; } });
    }

    /**
     * Wraps reflection errors as unchecked so that it can be called inside Cond.ok.
     */
    private static Object get(String name) {
        try {
            return Emu.get(GameCanvas.gameCanvas, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void downedHeroCannotMount() throws Exception {
        GameScreen game = Emu.newGame();
        ShopScreen.extraUnlocked = true;
        // With stats[3] at 0 the hero is down, so the mount command starts nothing.
        PlayerData.heroes[0].stats[3] = 0;
        Emu.menu(2);
        assertFalse(game.transformPending);
        assertEquals(1, PlayerData.sitState);
    }
}
