// Stand-in for the OpenUDID library (org.OpenUDID.OpenUDID_manager): sync makes a random id for the
// device once and keeps it in the app's preferences; isInitialized and getOpenUDID read it.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static String openUDID;

    /**
     * Finishes before returning, unlike OpenUDID's own sync, which completes later.
     */
    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        openUDID = prefs.getString("openudid", null);
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openudid", openUDID).commit();
        }
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
