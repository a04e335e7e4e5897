/**
 * 帧数据结构
 */
public final class FrameData {
    /**
     * No constructor sets these, so pixelOffsets stays null until assigned.
     */
    public byte type;
    public short[] pixelOffsets;
}
