/**
 * 支付/输入结果回调，result 为 0 表示成功。
 */
public interface PayCallback {
    /**
     * Callers in this program pass 1 for a cancel or a failure.
     */
    void onInputResult(int result, String text);
}
