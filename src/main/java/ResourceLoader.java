/**
 * 图片资源所在的目录。
 */
public final class ResourceLoader {
    /**
     * Static and shared; setBasePath overwrites it without any check.
     */
    static String basePath = "";

    public static void setBasePath(String path) {
        basePath = path;
    }
}
