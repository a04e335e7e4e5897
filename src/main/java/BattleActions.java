/**
 * Static entry points that start a battle or queue a transform change on the shared game screen.
 * initBattle does nothing while a battle lock is held. Otherwise it builds a fresh BattleAction,
 * sets the screen state to 4, binds the first hero as its player, gives it a new draw buffer and
 * starts it. useTransform and cancelTransform use the same gates: an unlock check, then sitState.
 * If both gates pass, each disables transforms, marks one pending, deactivates the first hero and
 * records the requested type (1 or 0).
 */
public final class BattleActions {
	static Battle battle;
	public static void initBattle() {
		if (GameCanvas.gameCanvas.gameScreen.battleLock != null)
			return;

		if(GameConfig.lowMemory){// 低配机接战斗动画做缓冲
			try{
				System.gc();
				Thread.sleep(200);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		
		GameCanvas.gameCanvas.gameScreen.battleAction = new BattleAction();
		GameCanvas.gameCanvas.gameScreen.screenState = 4;
		// Set before start() below, so the new action already holds the lead hero when it runs.
		BattleAction.player = PlayerData.heroes[0];
		if (BattleAction.drawBuffer != null){
			BattleAction.drawBuffer = null;
		}
		BattleAction.drawBuffer = DrawUtil.newBuffer();
		GameCanvas.gameCanvas.gameScreen.battleAction.start();
	}
	public static void useTransform() {
		if (!ShopScreen.extraUnlocked && !ChannelConfig.isBbx) {
			// When locked, the message goes through the game screen's message list (state 3, from
			// index 0) instead of the short showMessage toast.
			GameCanvas.gameCanvas.gameScreen.messages = new String[] { "\u53d8\u8eab\u529f\u80fd\u672b\u5f00\u542f\uff01" };
			GameCanvas.gameCanvas.gameScreen.messageIndex = 0;
			GameCanvas.gameCanvas.gameScreen.screenState = 3;
			return;
		}
		// Only sitState values other than 0 and 2 get past these checks.
		if (PlayerData.sitState == 0) {
			GameCanvas.gameCanvas.showMessage("\u5f53\u524d\u4e0d\u80fd\u4f7f\u7528\u5750\u9a91", 10);
			return;
		}
		if (PlayerData.sitState == 2) {
			GameCanvas.gameCanvas.showMessage("\u5f53\u524d\u4e0d\u80fd\u4f7f\u7528\u5750\u9a91", 10);
			return;
		}
		// If either menu's canUse reports true for the hero's stat 1, nothing is queued and no
		// state changes.
		if( GameCanvas.gameCanvas.gameScreen.itemMenu.canUse(PlayerData.heroes[0].getStat(1), 1)||
			GameCanvas.gameCanvas.gameScreen.skillMenu.canUse(PlayerData.heroes[0].getStat(1), PlayerData.heroes[0], 1)){
			return;
		}
		GameCanvas.gameCanvas.gameScreen.transformEnabled = false;
		GameCanvas.gameCanvas.gameScreen.transformPending = true;
		PlayerData.heroes[0].active = false;
		GameCanvas.gameCanvas.gameScreen.transformType = 1;
	}
	public static void cancelTransform() {
		if (!ShopScreen.extraUnlocked && !ChannelConfig.isBbx) {
			GameCanvas.gameCanvas.gameScreen.messages = new String[] { "\u53d8\u8eab\u529f\u80fd\u672b\u5f00\u542f\uff01" };
			GameCanvas.gameCanvas.gameScreen.messageIndex = 0;
			GameCanvas.gameCanvas.gameScreen.screenState = 3;
			return;
		}
		// Here sitState 0 and 1 are refused, so the gate is the mirror of useTransform's.
		if (PlayerData.sitState == 0) {
			GameCanvas.gameCanvas.showMessage("\u5f53\u524d\u4e0d\u80fd\u4f7f\u7528\u53d8\u8eab", 10);
			return;
		}
		if (PlayerData.sitState == 1) {
			GameCanvas.gameCanvas.showMessage("\u5f53\u524d\u4e0d\u80fd\u4f7f\u7528\u53d8\u8eab", 10);
			return;
		}
		GameCanvas.gameCanvas.gameScreen.transformEnabled = false;
		GameCanvas.gameCanvas.gameScreen.transformPending = true;
		PlayerData.heroes[0].active = false;
		GameCanvas.gameCanvas.gameScreen.transformType = 0;
	}
}
