/**
 * Runs a BattleHelper's prepare() on a thread that the constructor starts, then sets its ready
 * flag.
 */
final class WorkerThread implements Runnable {

    private Thread worker;
    private final BattleHelper target;

    public WorkerThread(BattleHelper helper) {
        target = helper; // 设置目标对象
        worker = new Thread(this); // 创建线程
        worker.start(); // 启动工作线程
    }

    public final void run() {
        target.prepare(); // 执行准备操作
        if (GameConfig.lowMemory) { // 内存不足时延迟
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Set last, after prepare and any low-memory pause, so ready means preparation has
        // finished.
        target.ready = true; // 设置就绪标志
    }
}
