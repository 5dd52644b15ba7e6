// Stand-in for the UC channel SDK's event annotation (cn.uc.gamesdk.even.Subscribe): marks a
// receiver's method that EventPublisher calls for the event number.
package cn.uc.gamesdk.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
	int event();
}
