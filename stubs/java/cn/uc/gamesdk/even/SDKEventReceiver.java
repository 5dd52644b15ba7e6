// Stand-in for the UC channel SDK's game-side receiver (cn.uc.gamesdk.even.SDKEventReceiver): a
// receiver that detach() unsubscribes.
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver extends BaseReceiver {
	public void detach() {
		EventPublisher.instance().unregister(this);
	}
}
