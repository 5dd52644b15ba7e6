// The start (stands for the game script and the OS around the app): starts the stand-in servers,
// builds SanguoshaDemo under Robolectric, then plays a calls file, one JSON array a line:
//   ["bfsdk_login","alice","secret"]  calls that SanguoshaDemo method (static or on the activity)
//   ["back"], ["pause"], ["resume"], ["stop"], ["newIntent"], ["activityResult", request, result],
//   ["destroy"] (last: it ends the process, as the app does)
//   ["alarm", "title", "content"]     adds a one-time alarm due at the next whole minute
//   ["agent", "name", "text"]         a chat agent takes the waiting chat (once) and says text
//   ["tap", "viewIdName"]             clicks the top activity's view of that resource name
//   ["type", "viewIdName", "text"]    sets that input's text
//   ["boot"]                          the OS's BOOT_COMPLETED broadcast to the manifest's receivers
//   an argument "@sms:PHONE" stands for the SMS code that the passport server last sent to PHONE
//   a JSON null argument is passed as null
// It prints each call, its return value, every engine callback (com.bf.host.Engine), toasts,
// notifications and what reaches the chat agent, and brings up the activities and services that
// the app starts, as Android would; an intent for another app is printed only.
// Run: mvn -B test -Dtest=Launcher -Dcalls=stubs/host/calls.txt
package com.bf.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bf.sgscq.SanguoshaDemo;
import com.renvanex.cs.common.ResourceManger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final Set<Object> shown = new HashSet<Object>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private ChatServer.Session chat;
    private int heard;
    private int toasts;
    private int starts;

    @Test
    public void run() throws Exception {
        Servers.start();
        stack.add(Robolectric.buildActivity(SanguoshaDemo.class).setup());
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            play(new JSONArray(line));
            settle();
        }
    }

    private void play(JSONArray call) throws Exception {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        SanguoshaDemo demo = (SanguoshaDemo) stack.get(0).get();
        String name = call.getString(0);
        switch (name) {
            case "back":
                if (top.get() == demo) {
                    // Only the key-down is sent, whereas Android also sends the key-up, and on
                    // that the default Activity calls onBackPressed.
                    demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else {
                    top.get().onBackPressed();
                }
                return;
            case "pause": top.pause(); return;
            case "resume": top.resume(); return;
            case "stop": top.stop(); return;
            case "newIntent": top.newIntent(new Intent(top.get(), top.get().getClass())); return;
            case "activityResult":
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                // The result always carries an empty Intent, whereas Android hands over the data
                // given to setResult, or null.
                result.invoke(top.get(), call.getInt(1), call.getInt(2), new Intent());
                return;
            case "destroy":
                System.out.println("- destroy: the app ends the process here");
                for (int i = stack.size() - 1; i >= 0; i--) {
                    stack.get(i).pause().stop().destroy();
                }
                return;
            case "alarm":
                Calendar due = Calendar.getInstance();
                due.add(Calendar.MINUTE, 1);
                AlarmServer.add(due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, due.get(Calendar.DAY_OF_MONTH),
                        due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), call.getString(1), call.getString(1),
                        call.getString(2), 0);
                return;
            case "tap":
            case "type":
                View view = top.get().findViewById(ResourceManger.getId(top.get(), "R.id." + call.getString(1)));
                if (view == null) {
                    System.out.println("! no view " + call.getString(1));
                } else if (name.equals("tap")) {
                    view.performClick();
                } else {
                    ((TextView) view).setText(call.getString(2));
                }
                return;
            case "boot":
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                return;
            case "agent":
                chat = chat != null ? chat : ChatServer.take(call.getString(1));
                if (chat == null) {
                    System.out.println("- no chat is waiting");
                } else {
                    ChatServer.say(chat, call.getString(2));
                }
                return;
            default:
        }
        for (Method m : SanguoshaDemo.class.getDeclaredMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != call.length() - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = call.isNull(i + 1) ? null : types[i] == boolean.class ? call.getBoolean(i + 1)
                        : types[i] == int.class ? call.getInt(i + 1) : call.getString(i + 1);
                if (String.valueOf(args[i]).startsWith("@sms:")) {
                    args[i] = PassportServer.codeSentTo(call.getString(i + 1).substring(5));
                }
            }
            m.setAccessible(true);
            Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : demo, args);
            System.out.println("= " + (m.getReturnType() == void.class ? "(void)" : result));
            return;
        }
        System.out.println("! no method " + name + " with " + (call.length() - 1) + " arguments");
    }

    /** Runs the main looper and brings up what the app started until nothing new happens (bounded). */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 75000;
        long quietSince = System.currentTimeMillis();
        int seen = Engine.calls.size();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                System.out.println("- start activity " + started.getAction() + (started.getData() != null ? " " + started.getData() : ""));
            } else if (started != null) {
                System.out.println("- start activity " + started.getComponent().getClassName());
                Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                // The activity beneath stays resumed, whereas Android pauses it before the new one
                // resumes and stops it once it is hidden.
                stack.add(Robolectric.buildActivity(cls, started).setup());
                quietSince = System.currentTimeMillis();
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                ResolveInfo info = app.getPackageManager().resolveService(service, 0);
                System.out.println("- start service " + info.serviceInfo.name);
                ServiceController<? extends Service> running = services.get(info.serviceInfo.name);
                if (running == null) {
                    running = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), service).create();
                    services.put(info.serviceInfo.name, running);
                }
                // The start id counts across every service here, whereas Android numbers start
                // requests per service.
                running.startCommand(0, ++starts);
                quietSince = System.currentTimeMillis();
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (top.get().isFinishing() && shown.add(top)) {
                System.out.println("- finish activity " + top.get().getClass().getName());
            }
            if (stack.size() > 1 && top.get().isFinishing()) {
                stack.remove(stack.size() - 1);
                try {
                    shadowOf(stack.get(stack.size() - 1).get()).receiveResult(top.getIntent(),
                            shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without startActivityForResult: nothing to hand back
                }
                top.pause().stop().destroy();
            }
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification active : notifications.getActiveNotifications()) {
                Notification n = active.getNotification();
                if (shown.add(n)) {
                    System.out.println("- notification " + active.getId() + " " + n.tickerText + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.bf.serviceMessage.")) {
                    quietSince = System.currentTimeMillis(); // a message waits for its time
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("- toast " + ShadowToast.getTextOfLatestToast());
                quietSince = System.currentTimeMillis();
            }
            synchronized (ChatServer.class) {
                for (; chat != null && heard < chat.userMessages.size(); heard++) {
                    System.out.println("- agent hears " + chat.userMessages.get(heard));
                    quietSince = System.currentTimeMillis();
                }
            }
            if (Engine.calls.size() != seen) {
                seen = Engine.calls.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }
}
