/*
 * Loads UTF-8 text resources into strings and slices them. Key=value lookups scan the text line by
 * line. getBlock cuts out the text between markers, and the row and table parsers build on that
 * block. Arrays grow one element per append, so a table or row list is null, rather than empty,
 * when nothing was found. The shared font and lineHeight drive text wrapping here and line spacing
 * elsewhere, beside helpers for outlined text and image strips.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 文本数据文件(UTF-8)的读取与解析，以及几种常用的文字/图片绘制。
 * 配置为 key=value 行；块以 "名称:" 开始、以结束标记结束；表格每行一条，列以分隔符分开。
 */
public final class BinParser {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Measured once when the class loads; wrapping and every caller's line spacing use this font's
     * height.
     */
    public static int lineHeight = font.getHeight();

    // 读取整个文件，文件不存在时返回空串
    public static String readFile(String path) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream is = BinParser.class.getResourceAsStream(path);
            // A missing resource yields an empty string, which every parser below treats as
            // holding no data.
            if (is == null) {
                return "";
            }
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                // Byte order marks (U+FEFF) are dropped wherever they appear, not only at the
                // start.
                if (c != 0xFEFF) {
                    sb.append((char) c);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // 读取文件的各非空行；keepBreaks 为 false 时各行直接相连
    public static String readLines(String path, boolean keepBreaks) {
        String[] lines = split(readFile(path), "\n");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Lines are trimmed and blank ones dropped: "a\n\n b" gives "ab", or "a\nb" with
            // keepBreaks.
            String line = lines[i].trim();
            if (line.length() > 0) {
                if (keepBreaks && sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }

    public static String getOptionalString(String data, String key) {
        String[] lines = split(data, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // The first line that starts with the key and = wins; the = keeps "hp" from matching
            // "hpMax=5".
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    public static String getString(String data, String key) {
        String v = getOptionalString(data, key);
        return v == null ? "" : v;
    }

    public static int getInt(String data, String key) {
        String v = getOptionalString(data, key);
        // Missing or empty values give 0; text that is not a number throws NumberFormatException.
        return v == null || v.length() == 0 ? 0 : parseInt(v);
    }

    // 颜色写作 0xRRGGBB 或 RRGGBB
    public static int getColor(String data, String key) {
        String v = getString(data, key);
        if (v.startsWith("0x") || v.startsWith("0X")) {
            v = v.substring(2);
        }
        // Read as hex: "0xFF8800" and "FF8800" both give 0xFF8800, and a missing key gives 0.
        return v.length() == 0 ? 0 : Integer.parseInt(v, 16);
    }

    // 时间以秒写(可带小数)，返回毫秒
    public static int getTime(String data, String key) {
        String v = getString(data, key);
        if (v.length() == 0) {
            return 0;
        }
        int dot = v.indexOf('.');
        if (dot < 0) {
            return parseInt(v) * 1000;
        }
        // The fraction is padded or cut to three digits of milliseconds: "1.5" gives 1500, ".25"
        // gives 250, and "2.1234" gives 2123.
        String frac = (v.substring(dot + 1) + "000").substring(0, 3);
        return (dot == 0 ? 0 : parseInt(v.substring(0, dot))) * 1000 + parseInt(frac);
    }

    public static boolean getBoolean(String data, String key) {
        String v = getString(data, key);
        // Only the exact texts true and 1 count; "TRUE" or "yes" give false.
        return v.equals("true") || v.equals("1");
    }

    // start 与 end 之间的文字，去掉首尾换行
    public static String getBlock(String data, String start, String end) {
        // Only the first occurrence of start is used, and end is searched for after it; without an
        // end marker the block runs to the end of data.
        int s = data.indexOf(start);
        if (s < 0) {
            return null;
        }
        s += start.length();
        int e = data.indexOf(end, s);
        if (e < 0) {
            e = data.length();
        }
        String block = data.substring(s, e);
        while (block.startsWith("\r") || block.startsWith("\n")) {
            block = block.substring(1);
        }
        while (block.endsWith("\r") || block.endsWith("\n")) {
            block = block.substring(0, block.length() - 1);
        }
        return block;
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    // 块中每个非空行为一行表格；以 skip 开头的行跳过(skip 可为 null)
    public static String[][] parseTable(String data, String start, String end, String skip, String sep) {
        String[] lines = parseRows(data, start, end);
        String[][] table = null;
        for (int i = 0; lines != null && i < lines.length; i++) {
            // The skip prefix is tested on the untrimmed line, so an indented comment row is kept.
            if (skip != null && lines[i].startsWith(skip)) {
                continue;
            }
            String[][] grown = new String[table == null ? 1 : table.length + 1][];
            if (table != null) {
                System.arraycopy(table, 0, grown, 0, table.length);
            }
            grown[grown.length - 1] = split(lines[i], sep);
            table = grown;
        }
        // Null when the block is absent or none of its rows were kept.
        return table;
    }

    // 块中每行取第一个分隔符之后的文字(没有分隔符取整行)
    public static String[] parseLines(String data, String start, String end, String sep) {
        String[] lines = parseRows(data, start, end);
        for (int i = 0; lines != null && i < lines.length; i++) {
            int p = lines[i].indexOf(sep);
            if (p >= 0) {
                // Example: "12\tSword" with a tab separator becomes "Sword".
                lines[i] = lines[i].substring(p + sep.length());
            }
        }
        return lines;
    }

    private static String[] parseRows(String data, String start, String end) {
        String block = getBlock(data, start, end);
        if (block == null) {
            return null;
        }
        String[] all = split(block, "\n");
        String[] rows = null;
        for (int i = 0; i < all.length; i++) {
            String line = all[i];
            // One trailing carriage return is removed so CRLF files split cleanly; whitespace-only
            // rows are dropped, but indentation is kept.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().length() > 0) {
                rows = append(rows, line);
            }
        }
        return rows;
    }

    static String[] split(String text, String sep) {
        String[] parts = null;
        int from = 0;
        int p;
        // Empty fields are kept, so "a,,b" gives a, an empty string, and b. Text without the
        // separator, or empty text, gives one element and never null.
        while ((p = text.indexOf(sep, from)) >= 0) {
            parts = append(parts, text.substring(from, p));
            from = p + sep.length();
        }
        return append(parts, text.substring(from));
    }

    public static int[] append(int[] arr, int v) {
        // A null array counts as empty; each call copies into a new array one element longer.
        int[] grown = new int[arr == null ? 1 : arr.length + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, grown, 0, arr.length);
        }
        grown[grown.length - 1] = v;
        return grown;
    }

    public static short[] append(short[] arr, short v) {
        short[] grown = new short[arr == null ? 1 : arr.length + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, grown, 0, arr.length);
        }
        grown[grown.length - 1] = v;
        return grown;
    }

    public static String[] append(String[] arr, String v) {
        String[] grown = new String[arr == null ? 1 : arr.length + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, grown, 0, arr.length);
        }
        grown[grown.length - 1] = v;
        return grown;
    }

    public static String[] wrapText(String text, int width) {
        return wrapText(text, "\n", width);
    }

    // 先按 breaks 分段，再按宽度逐字折行
    public static String[] wrapText(String text, String breaks, int width) {
        String[] paragraphs = split(text, breaks);
        String[] lines = null;
        for (int i = 0; i < paragraphs.length; i++) {
            String p = paragraphs[i];
            int start = 0;
            for (int j = 1; j <= p.length(); j++) {
                // A line breaks before the character that overflows, and j - 1 > start keeps at
                // least one character per line. With 12-pixel glyphs and width 50, the fifth
                // character overflows, so four characters go on the line.
                if (font.substringWidth(p, start, j - start) > width && j - 1 > start) {
                    lines = append(lines, p.substring(start, j - 1));
                    start = j - 1;
                }
            }
            // The rest of the paragraph is added even when empty, so an empty paragraph becomes an
            // empty line.
            lines = append(lines, p.substring(start));
        }
        return lines;
    }

    // 描边文字：四周先画边色，再画字色
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColour, int edgeColour, int anchor) {
        g.setColor(edgeColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        // The graphics colour is left at textColour afterwards.
        g.setColor(textColour);
        g.drawString(text, x, y, anchor);
    }

    // 用数字条图片(0-9 横排，每个 w×h)画数字，anchor 对整串数字生效
    public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int w, int h, int anchor) {
        String s = String.valueOf(value);
        // The anchor applies to the whole string: 123 with 8-pixel digits is 24 wide, so HCENTER
        // moves x left by 12.
        int total = s.length() * w;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= total / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= total;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        for (int i = 0; i < s.length(); i++) {
            // Each digit picks its cell at digit times w in the single-row strip.
            g.drawRegion(digits, (s.charAt(i) - '0') * w, 0, w, h, Sprite.TRANS_NONE, x + i * w, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 画横排帧条图片的第 index 帧
    public static void drawFrame(Graphics g, Image img, int w, int h, int index, int x, int y, int anchor, int transform) {
        // The frame index times the width gives the source x: frame 3 of 16-pixel frames starts at
        // 48.
        g.drawRegion(img, index * w, 0, w, h, transform, x, y, anchor);
    }
}
