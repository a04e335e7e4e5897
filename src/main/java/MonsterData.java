/**
 * 怪物数据结构
 */
public final class MonsterData {
    /**
     * No constructor sets these; arrays stay null and numbers zero until assigned.
     */
    public byte type;
    public int[] ids;
    public short[] hpValues;
    public short[] attackValues;
    public short hitRate;
    public short speed;
    public byte flags;
    public Event[] skills;
    public EquipData[] items;
    public byte[] levels;
    public byte rank;
}
