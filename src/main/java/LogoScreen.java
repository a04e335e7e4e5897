/*
 * Starts its timer and loads the logo on the first paint, not at construction. It moves on only
 * once stage has been set to 2 and the configured time has passed since that first paint. A
 * missing logo still leaves the background and timer working.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LOGO 画面：在 logoBgColor 上显示 ChannelConfig.logo，logoTime 毫秒后进入声音选择。
 */
public final class LogoScreen {
    int stage;
    private Image logo;
    private long startTime;

    public void paint(Graphics g) {
        // A startTime of 0 marks the first paint.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            logo = ImageLoader.load(ChannelConfig.logo);
        }
        g.setColor(ChannelConfig.logoBgColor);
        g.fillRect(0, 0, GameConfig.screenSize[0], GameConfig.screenSize[1]);
        if (logo != null) {
            g.drawImage(logo, GameConfig.screenSize[0] / 2, GameConfig.screenSize[1] / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (stage == 2 && System.currentTimeMillis() - startTime >= ChannelConfig.logoTime) {
            // Resetting stage keeps the switch from repeating on later paints.
            stage = 0;
            Main.self.showSoundSet();
        }
    }
}
