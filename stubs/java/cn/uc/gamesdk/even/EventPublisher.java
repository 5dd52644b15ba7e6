// Stand-in for the UC channel SDK's event bus (cn.uc.gamesdk.even.EventPublisher): publish(event,
// data) calls each subscribed receiver's @Subscribe(event) methods, with data when the method takes
// one argument.
package cn.uc.gamesdk.even;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventPublisher {
	private static final EventPublisher INSTANCE = new EventPublisher();
	private final List<BaseReceiver> receivers = new ArrayList<BaseReceiver>();

	public static EventPublisher instance() {
		return INSTANCE;
	}

	synchronized void register(BaseReceiver receiver) {
		receivers.add(receiver);
	}

	synchronized void unregister(BaseReceiver receiver) {
		receivers.remove(receiver);
	}

	public void publish(int event, Object data) {
		List<BaseReceiver> copy;
		synchronized (this) {
			// The list is copied so a receiver may detach while it is being called.
			copy = new ArrayList<BaseReceiver>(receivers);
		}
		for (BaseReceiver receiver : copy) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe == null || subscribe.event() != event) {
					continue;
				}
				try {
					method.setAccessible(true);
					if (method.getParameterTypes().length == 0) {
						method.invoke(receiver);
					} else {
						method.invoke(receiver, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
