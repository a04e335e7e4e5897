/**
 * 触屏点击区域：左下角为确定(类型 1)，右下角为返回(类型 2)。
 */
public final class InputHelper {
    /**
     * Starts at -1, so the first call with any other mode builds the areas. Repeated calls with
     * the same mode keep the existing areas.
     */
    private static int mode = -1;
    private static FrameData[] frames;

    public static void setMode(int m) {
        if (m == mode) {
            return;
        }
        mode = m;
        int w = GameConfig.screenSize[0];
        int h = GameConfig.screenSize[1];
        // Each area is one text line plus 8 pixels tall and three such heights wide. With
        // lineHeight 16 on a 240 x 320 screen, the left area is (0, 296, 72, 24) and the right one
        // is (168, 296, 72, 24).
        int size = BinParser.lineHeight + 8;
        frames = new FrameData[] {area(1, 0, h - size, size * 3, size), area(2, w - size * 3, h - size, size * 3, size)};
    }

    private static FrameData area(int type, int x, int y, int w, int h) {
        FrameData f = new FrameData();
        f.type = (byte) type;
        f.pixelOffsets = new short[] {(short) x, (short) y, (short) w, (short) h};
        return f;
    }

    public static FrameData findFrame(int x, int y) {
        for (int i = 0; frames != null && i < frames.length; i++) {
            short[] r = frames[i].pixelOffsets;
            // Right and bottom edges are exclusive. Null comes back before setMode has run or for
            // a point outside both areas.
            if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
                return frames[i];
            }
        }
        return null;
    }
}
