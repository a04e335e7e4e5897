import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest {
    @Test
    public void startShowsLogoWithJzyValues() throws Exception {
        Emu.start();
        assertEquals(2, GameCanvas.canvasState);
        assertEquals("/logo.gf", ChannelConfig.logo);
        assertEquals(1500, ChannelConfig.logoTime);
        System.out.println("payUrl=" + Main.self.getAppProperty("payUrl") + " w=" + GameConfig.screenSize[0] + "x" + GameConfig.screenSize[1] + " lh=" + BinParser.lineHeight);
        Emu.waitFor("sound choice", new Emu.Cond() { public boolean ok() { return GameCanvas.canvasState == 1; } });
        Emu.key(GameKeys.fire);
        assertEquals(3, GameCanvas.canvasState);
        System.out.println("music=" + Main.music + " player=" + (Main.music == null ? null : Main.music.player));
    }
}
