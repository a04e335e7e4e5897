/**
 * 软键键值：画布把左右软键换成这两个值再交给各界面。
 */
public final class GameKeys {
    /**
     * These are negative, so they never clash with the positive Canvas game-action codes.
     */
    public static final int fire = -6; // 左软键：确定
    public static final int back = -7; // 右软键：返回
}
