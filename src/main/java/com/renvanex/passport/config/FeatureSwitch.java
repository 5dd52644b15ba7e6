/*
 * A feature flag fixed off: isEnabled always returns false.
 */
package com.renvanex.passport.config;

public class FeatureSwitch {
    public static boolean isEnabled() {
        return false;
    }
}
