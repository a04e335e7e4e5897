/*
 * Stateless static helpers for drawing and string handling. The drawing helpers size themselves
 * from GameConfig.screenSize, and the number parser builds on BinParser's block and split
 * functions.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面绘制和字符串的小工具。
 */
public final class DrawUtil {

    // 每帧开始：底色和左右软键文字
    public static void beginFrame(Graphics g) {
        int w = GameConfig.screenSize[0];
        int h = GameConfig.screenSize[1];
        // The clip is reset to the whole screen so an earlier narrower clip cannot hide the
        // background.
        g.setClip(0, 0, w, h);
        g.setColor(0xE8DCC0);
        g.fillRect(0, 0, w, h);
        g.setColor(0x1A1918);
        g.drawString("确定", 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public static boolean contains(String[] list, String value) {
        // A null list gives false; entries must not be null.
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border) {
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(border);
        // drawRect covers w + 1 by h + 1 pixels, so subtracting 1 keeps the border on the filled
        // area's edge.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static Image newBuffer() {
        return Image.createImage(GameConfig.screenSize[0], GameConfig.screenSize[1]);
    }

    // start 与 end 之间以 sep 分隔的数字，去掉各项前面的 prefix
    public static short[] parseShorts(String data, String start, String end, String sep, String prefix) {
        String block = BinParser.getBlock(data, start, end);
        if (block == null) {
            return null;
        }
        String[] parts = BinParser.split(block, sep);
        short[] values = null;
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            // With prefix "#", the block "#12,#5," gives {12, 5}; empty parts are skipped, and the
            // result is null when there is no block or no number.
            if (p.startsWith(prefix)) {
                p = p.substring(prefix.length());
            }
            if (p.length() > 0) {
                values = BinParser.append(values, (short) BinParser.parseInt(p));
            }
        }
        return values;
    }

    public static String replaceToken(String text, String token, String value) {
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int p;
        // Each occurrence is replaced left to right, and inserted text is not rescanned: "a%sb%s"
        // with "x" gives "axbx".
        while ((p = text.indexOf(token, from)) >= 0) {
            sb.append(text.substring(from, p)).append(value);
            from = p + token.length();
        }
        return sb.append(text.substring(from)).toString();
    }
}
