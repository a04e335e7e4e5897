/**
 * 一个战斗单位：主角、队友或敌人。
 * stats：0 等级 1 经验 2 升级经验 3 生命 4 体质 5 气力 6 灵力 7 力量 8 防御 9 身法 10 速度 11 运气
 * 13 生命上限 14 气力上限 15 攻击 16 防御力 17 命中 18 掉落金钱。
 */
public final class Battle {
    /**
     * Indexed by the stat numbers listed above; 22 entries, so valid indexes are 0 to 21.
     */
    public int[] stats = new int[22];
    public String name;
    public int level = 1;       // 成长类型，取 upgrade 表第 level 行
    public int slot;
    public int baseStat;        // 战斗开始时的生命
    public boolean active = true;
    public Flags flags = new Flags();

    public static final class Flags {
        public boolean updated;  // 状态有变，战斗面板需重画
    }

    public int getStat(int i) {
        return stats[i];
    }
}
