/**
 * 剧情/文字处理与怪物技能的状态；状态 5 表示当前一段已结束，由游戏画面推进下一段。
 */
public final class Event {
    /**
     * Package-private, so code in the same package can change it without setState.
     */
    int state;
    int stage;     // 剧情段：1 开场滚动，2 对话框

    public void setState(int s) {
        state = s;
    }
}
