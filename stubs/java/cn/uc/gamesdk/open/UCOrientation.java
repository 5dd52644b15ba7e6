// Stand-in for the UC channel SDK's screen orientation (cn.uc.gamesdk.open.UCOrientation).
package cn.uc.gamesdk.open;

public enum UCOrientation {
	LANDSCAPE, PORTRAIT
}
