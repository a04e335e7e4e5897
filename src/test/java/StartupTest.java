/*
 * JUnit tests of start-up: the channel settings read from the JAD or from jzy.bin, the logo and
 * music choice, the cover menu and pausing. Each test boots the emulator through Emu and checks
 * the statics of ChannelConfig, GameConfig, Main and GameCanvas. In canvasState, 2 is the logo, 1
 * the music choice, 3 the cover, 4 the game and 7 the pause screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest {
    @Test
    public void startReadsConfigAndShowsLogo() throws Exception {
        Emu.start();
        assertEquals("/logo.gf", ChannelConfig.logo);
        assertEquals(0xFFFFFF, ChannelConfig.logoBgColor);
        assertEquals(1500, ChannelConfig.logoTime);
        assertTrue(ChannelConfig.aboutus.indexOf("客服电话") >= 0);
        assertEquals("1066000000", ChannelConfig.smsPhoneNum);
        assertEquals(2, ChannelConfig.channelPriceBak1);
        assertEquals("0001", ChannelConfig.subChannels);
        assertEquals(2, GameCanvas.canvasState);
    }

    @Test
    public void jadOverridesJzyValues() throws Exception {
        // jzy.bin itself gives channel "01", so reading "07" after booting with override.jad shows
        // that the JAD values take priority.
        assertEquals("01", BinParser.getString(BinParser.readFile("/jzy.bin"), "channelId"));
        Emu.start("target/test-classes/override.jad");
        assertEquals("07", ChannelConfig.channelId);
        assertEquals("0099", ChannelConfig.subChannels);
        assertFalse(GameConfig.nusEnabled);
        assertTrue(GameConfig.umpEnabled);
    }

    @Test
    public void logoThenMusicChoiceThenCoverWithMusic() throws Exception {
        Emu.toCover();
        assertTrue(GameConfig.musicEnabled);
        assertNotNull(Main.music.player);
    }

    @Test
    public void musicOffLeavesCoverSilent() throws Exception {
        Emu.start();
        Emu.waitState(1);
        // DOWN selects music off, and the cover then has no Main.music at all.
        Emu.action(javax.microedition.lcdui.Canvas.DOWN);
        Emu.key(GameKeys.fire);
        assertEquals(3, GameCanvas.canvasState);
        assertFalse(GameConfig.musicEnabled);
        assertNull(Main.music);
    }

    @Test
    public void coverNewGameContinueAboutExit() throws Exception {
        Emu.toCover();
        CoverScreen cover = GameCanvas.gameCanvas.coverScreen;
        cover.cursor = 1;
        Emu.key(GameKeys.fire); // 没有存档
        assertEquals("没有存档", Emu.note());
        assertEquals(3, GameCanvas.canvasState);
        cover.cursor = 2;
        Emu.key(GameKeys.fire);
        assertTrue(cover.showAbout);
        Emu.key(GameKeys.back);
        assertFalse(cover.showAbout);
        // A new game stops the cover music and loads the last entry of BagLimits.imagePaths before
        // the story begins.
        cover.cursor = 0;
        Emu.key(GameKeys.fire);
        assertEquals(4, GameCanvas.canvasState);
        assertNull(Main.music);
        assertNotNull(Main.firstload[BagLimits.imagePaths.length - 1]);
        assertTrue(GameCanvas.gameCanvas.gameScreen.storyActive);
        // A save is written directly so that Continue can then enter the game at menu state 1.
        GameCanvas.gameCanvas.gameScreen.savePlayer();
        Main.self.showCover();
        cover = GameCanvas.gameCanvas.coverScreen;
        cover.cursor = 1;
        Emu.key(GameKeys.fire);
        assertEquals(4, GameCanvas.canvasState);
        assertEquals(1, GameCanvas.gameCanvas.gameScreen.state);
        Main.self.showCover();
        // Entry 3 exits, which leaves the canvas's thread field null.
        GameCanvas.gameCanvas.coverScreen.cursor = 3;
        Emu.key(GameKeys.fire);
        assertNull(Emu.get(GameCanvas.gameCanvas, "thread"));
    }

    @Test
    public void pauseStopsMusicAndResumes() throws Exception {
        Emu.toCover();
        // Pausing shows canvasState 7 and drops the music; key '5' resumes to the cover, and
        // pauseApp followed by startApp also returns to it.
        Main.self.pauseApp();
        assertEquals(7, GameCanvas.canvasState);
        assertNull(Main.music);
        Emu.key('5');
        assertEquals(3, GameCanvas.canvasState);
        Main.self.pauseApp();
        Main.self.startApp();
        Emu.waitState(3);
    }

    @Test
    public void pauseIgnoredWhileShopSendsSms() throws Exception {
        GameScreen game = Emu.newGame();
        Emu.menu(0);
        // With shopState 7, the SMS send step, pauseApp leaves the game screen (canvasState 4) in
        // place.
        ShopScreen.shopState = 7;
        Main.self.pauseApp();
        assertEquals(4, GameCanvas.canvasState);
    }
}
