// Stand-in for the UC channel SDK's parameter logger (cn.uc.gamesdk.network.params.GameParamsLogger):
// writes the game's init parameters to the Android log in debug mode.
package cn.uc.gamesdk.network.params;

import android.util.Log;

import cn.uc.gamesdk.open.GameParamInfo;

public class GameParamsLogger {
	public static final GameParamsLogger instance = new GameParamsLogger();
	private boolean debug;

	public GameParamsLogger debug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void log(GameParamInfo info) {
		if (debug) {
			Log.d("GameParamsLogger", String.valueOf(info));
		}
	}
}
