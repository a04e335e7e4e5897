/*
 * Builds a list of wrapped text lines, each with its own colour, through BinParser's wrapping, and
 * draw paints the lines of another TextBox inside the bounds set by setBounds on this one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 多行文字框：按宽度折行，每行可有自己的颜色。
 */
public final class TextBox {
    /**
     * lines and colours grow together through BinParser.append, so index i of one matches index i
     * of the other; both are null when the box is empty.
     */
    private String[] lines;
    private int[] colours;
    private int x;
    private int y;
    private int width;
    private int height;
    private int maxLines;

    public void clear() {
        lines = null;
        colours = null;
    }

    // font 为 null 时用 BinParser.font
    public void addLine(String text, int w, Font font, int colour) {
        // BinParser.font is swapped only for the wrap and is put back afterwards, so later callers
        // keep their own font.
        Font saved = BinParser.font;
        if (font != null) {
            BinParser.font = font;
        }
        String[] wrapped = BinParser.wrapText(text, w);
        BinParser.font = saved;
        for (int i = 0; i < wrapped.length; i++) {
            lines = BinParser.append(lines, wrapped[i]);
            colours = BinParser.append(colours, colour);
        }
    }

    public void setBounds(int bx, int by, int w, int h, int visibleLines) {
        x = bx;
        y = by;
        width = w;
        height = h;
        maxLines = visibleLines;
    }

    // 画 src 的各行；framed 画底框，centered 水平居中
    public void draw(Graphics g, TextBox src, int lineGap, boolean framed, boolean centered) {
        if (framed) {
            // The frame's width is width - x, so width works as the right edge, not as a span; the
            // centring below uses the same edge.
            DrawUtil.drawBox(g, x, y, width - x, height, 0xF0E6C8, 0x74665D);
        }
        // The loop stops at maxLines or at the end of src.lines, whichever comes first; height is
        // not used to limit it.
        for (int i = 0; src.lines != null && i < src.lines.length && i < maxLines; i++) {
            g.setColor(src.colours[i]);
            // Row i sits 4 px below y plus i steps of lineHeight + lineGap; with lineHeight 12 and
            // gap 2, row 2 is at y + 32.
            int ty = y + 4 + i * (BinParser.lineHeight + lineGap);
            if (centered) {
                g.drawString(src.lines[i], x + (width - x) / 2, ty, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(src.lines[i], x + 5, ty, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
