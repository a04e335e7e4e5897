/*
 * Starting a battle stores this action and a new BattleHelper on the game screen, then sets its
 * state to 5 before the worker thread is created.
 */
import javax.microedition.lcdui.Image;

/**
 * 开始一场战斗：占用战斗锁，把 BattleHelper 交给游戏画面，并在工作线程里准备。
 */
public final class BattleAction {
    public static Battle player;      // 主角
    public static Image drawBuffer;   // 战斗画面先画到这里

    public void start() {
        GameScreen game = GameCanvas.gameCanvas.gameScreen;
        game.battleLock = this;
        BattleHelper helper = new BattleHelper();
        game.battleHelper = helper;
        game.state = 5;
        new WorkerThread(helper);
    }
}
