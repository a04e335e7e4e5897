/**
 * 联网界面的基类：记住接入点的选择(false 为 CMNET，true 为 CMWAP)。
 */
public abstract class BaseCanvas {
    /**
     * Static, so the choice is shared by every canvas, not kept per instance.
     */
    private static boolean wap;

    public void setWap(boolean useWap) {
        wap = useWap;
    }

    public boolean isWap() {
        return wap;
    }
}
