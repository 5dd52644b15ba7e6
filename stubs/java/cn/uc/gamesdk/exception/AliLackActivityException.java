// Stand-in for the UC channel SDK's exception (cn.uc.gamesdk.exception): a call without an activity.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException(String msg) {
		super(msg);
	}
}
