package com.renvanex.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSInterfaceTest {

    @Test
    public void csShowOpensTheScreenWithTheUser() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CSInterface plugin = new CSInterface();
        plugin.init(game);
        assertTrue(plugin.isSupportFunction("cs_show"));
        // Only cs_show is supported here; other names such as exit are refused.
        assertFalse(plugin.isSupportFunction("exit"));

        // The arguments are the user id then the user name, and they reach the screen as intent
        // extras.
        plugin.callFunction("cs_show", new String[] {"1001", "alice"});
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CSMActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra(CSInterface.KEY_USER_ID));
        assertEquals("alice", intent.getStringExtra(CSInterface.KEY_USER_NAME));
        // Runs the screen through its whole lifecycle with that intent.
        Robolectric.buildActivity(CSMActivity.class, intent).setup().pause().stop().destroy();
    }
}
