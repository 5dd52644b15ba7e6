// Stand-in for the UC channel SDK's event receiver (cn.uc.gamesdk.even.BaseReceiver): subscribes
// itself to EventPublisher when made.
package cn.uc.gamesdk.even;

public abstract class BaseReceiver {
	public BaseReceiver() {
		EventPublisher.instance().register(this);
	}
}
