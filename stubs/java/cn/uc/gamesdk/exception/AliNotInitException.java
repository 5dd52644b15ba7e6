// Stand-in for the UC channel SDK's exception (cn.uc.gamesdk.exception): a call before init succeeded.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException(String msg) {
		super(msg);
	}
}
