// Stand-in for the UC channel SDK's game parameters (cn.uc.gamesdk.open.GameParamInfo): what the game
// sets at init; toString is what GameParamsLogger logs.
package cn.uc.gamesdk.open;

public class GameParamInfo {
	private int gameId;
	private boolean enablePayHistory;
	private boolean enableUserChange;
	private UCOrientation orientation;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setEnablePayHistory(boolean enable) {
		this.enablePayHistory = enable;
	}

	public void setEnableUserChange(boolean enable) {
		this.enableUserChange = enable;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return "gameId=" + gameId + " payHistory=" + enablePayHistory + " userChange=" + enableUserChange
				+ " orientation=" + orientation;
	}
}
