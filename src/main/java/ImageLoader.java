/*
 * Loads images from the resource base path and turns any failure into null. loadImage caches each
 * loaded image by path and records in a parallel table the group it was loaded under. clear then
 * drops one group from both tables, and releaseAll empties both.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 从 ResourceLoader 的目录读取图片；loadImage 按分组缓存，clear 释放一组。
 */
public final class ImageLoader {
    private static Hashtable cache = new Hashtable();
    private static Hashtable groups = new Hashtable();

    // 文件不存在时返回 null
    public static Image load(String path) {
        try {
            // Any exception, a missing file included, gives null.
            return Image.createImage(ResourceLoader.basePath + path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadImage(String path, int group) {
        Image img = (Image) cache.get(path);
        if (img == null) {
            img = load(path);
            // Failed loads are not cached, so the next call tries again.
            if (img != null) {
                cache.put(path, img);
                // A path keeps the group of its first successful load; later calls with another
                // group do not change it.
                groups.put(path, new Integer(group));
            }
        }
        return img;
    }

    public static void clear(int group) {
        Enumeration e = groups.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            if (((Integer) groups.get(key)).intValue() == group) {
                groups.remove(key);
                cache.remove(key);
            }
        }
    }

    public static void releaseAll() {
        cache.clear();
        groups.clear();
    }
}
