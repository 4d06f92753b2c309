/*
 * Drives the activities itself rather than through Android's task handling: a stack of
 * ActivityControllers that follow() fills from the application's started-activity queue after each
 * slice of clock, tearing down finishing activities and resuming the one beneath. Steps and screen
 * dumps look views up by id name, on a showing dialog first, then on the top activity. launch()
 * pauses the Choreographer and opens the first activity, which the other calls expect, because
 * top() is null before it.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: launches the manifest's launcher activity, lets the clock run,
 * follows each activity and service that is started, runs steps ("id" taps the view with that
 * id name, "id@n" the n-th shown one from 0, "id=text" types text into it, "id#n" picks the n-th
 * item of that list, "Ns" lets N seconds pass on the wall clock too, for work the app does on its
 * own threads; a tap reaches only a shown view, or one on a posted notification's own view),
 * prints each screen's activity, its visible texts and the notifications posted or changed since
 * the last screen, and saves a PNG of it under target/screens.
 */
public class Host {


    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shots;
    private Toast lastToast;
    private final Map<Integer, Notification> shownNotifications = new HashMap<>();

    /** Lets the clock run for ms, following what the app starts. */
    public void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            for (int i = 0; i < 10; i++) {
                // in 10 ms steps, so an animation sees the values a device's frames show
                idle(10);
            }
            Thread.sleep(5);
            follow();
        }
    }

    /**
     * Runs the main looper's tasks due within ms, the clock moving to each. As on a phone, where
     * handling takes time, every 100 tasks run at one instant let 1 ms pass: a task that posts
     * itself anew at once (a nineoldandroids animation started from an animation's update, which
     * runs a frame at once) would else hold the clock still for ever.
     */
    private static void idle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (int atOnce = 0; SystemClock.uptimeMillis() <= end; ) {
            long next = main.getNextScheduledTaskTime().toMillis();
            // A zero time means nothing is queued, so the loop stops and the clock jumps straight
            // to end below.
            if (next == 0 || next > end) {
                break;
            }
            long now = SystemClock.uptimeMillis();
            main.runOneTask();
            if (next <= now && ++atOnce % 100 == 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("   (outside the app: " + next + ")");
            } else {
                open(next);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                stack.remove(i).pause().stop().destroy();
                // The activity beneath is brought back only when the removed one was the top (i
                // now equals the new size); a finishing activity lower down is simply dropped.
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().start().resume();
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (int i = 0; i < stack.size(); i++) {
                // Any launch mode but standard reuses an instance wherever it sits in the stack
                // and destroys all above it, as singleTask does; Android's singleTop would reuse
                // only an instance already on top.
                if (stack.get(i).get().getClass() == cls && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (Exception e) {
            throw new IllegalStateException("can't open " + intent, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each start builds a new service instance with startId 1, where Android would reuse a
            // running service and count its start ids up.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public void step(String step) {
        if (step.matches("\\d+s")) {
            // Each round moves the looper clock 100 ms and parks the thread for about as long, so
            // the app's own threads see about as much time pass as the main looper; "1s" runs
            // about ten rounds.
            for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(step.replace("s", "")); System.currentTimeMillis() < end; ) {
                idle(100);
                java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
                follow();
                frame();
            }
        } else if (step.contains("=")) {
            ((TextView) find(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
        } else if (step.contains("#")) {
            AdapterView<?> list = (AdapterView<?>) reachable(step.substring(0, step.indexOf('#')));
            int n = Integer.parseInt(step.substring(step.indexOf('#') + 1));
            // The item is a fresh view from the adapter, not the one on screen, so an item can be
            // picked even when it is scrolled out of sight.
            View item = list.getAdapter().getView(n, null, list);
            list.performItemClick(item, n, list.getAdapter().getItemId(n));
        } else {
            View v;
            if (step.contains("@")) {
                List<View> shown = shown(step.substring(0, step.indexOf('@')));
                int n = Integer.parseInt(step.substring(step.indexOf('@') + 1));
                if (n >= shown.size()) {
                    throw new IllegalStateException("can't tap " + step + ": " + top().getClass().getSimpleName()
                            + " shows " + shown.size());
                }
                v = shown.get(n);
            } else {
                v = reachable(step);
            }
            // a tap goes to the clickable view that holds what was tapped
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
        }
    }

    /**
     * The view with that id name that a user's tap reaches: a shown one (on a showing dialog
     * first), else one on a posted notification's own view; else the tap fails.
     */
    private View reachable(String name) {
        for (View v : onScreen(name)) {
            if (isShown(v)) {
                return v;
            }
        }
        int id = idOf(name);
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            View v = contentView(posted.getNotification());
            View tapped = v == null ? null : v.findViewById(id);
            if (tapped != null) {
                return tapped;
            }
        }
        throw new IllegalStateException("can't tap " + name + ": " + top().getClass().getSimpleName() + " shows no such view");
    }

    /** The shown views with that id name on the screen, in layout order. */
    public List<View> shown(String name) {
        List<View> found = new ArrayList<>();
        collect(top().getWindow().getDecorView(), idOf(name), found);
        List<View> shown = new ArrayList<>();
        for (View v : found) {
            if (isShown(v)) {
                shown.add(v);
            }
        }
        return shown;
    }

    /** The view with that id name: on a showing dialog first, then on the screen, a shown one first. */
    public View find(String name) {
        List<View> found = onScreen(name);
        for (View v : found) {
            if (isShown(v)) {
                return v;
            }
        }
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
        }
        return found.get(0);
    }

    /** The views with that id name on a showing dialog, then on the screen. */
    private List<View> onScreen(String name) {
        int id = idOf(name);
        List<View> found = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            collect(d.getWindow().getDecorView(), id, found);
        }
        collect(top().getWindow().getDecorView(), id, found);
        return found;
    }

    private static int idOf(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static boolean isShown(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** Prints the screen's activity, its visible texts and any new toast, and saves a PNG of it. */
    public void show() throws Exception {
        Activity a = top();
        if (a == null) {
            System.out.println("== (no activity)");
            return;
        }
        frame();
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(a.getWindow().getDecorView(), texts, true);
        System.out.println("== " + a.getClass().getSimpleName() + (d != null ? " + dialog" : "") + ": " + texts);
        if (d != null) {
            List<String> dt = new ArrayList<>();
            texts(root, dt, true);
            System.out.println("   dialog: " + dt);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (shownNotifications.put(posted.getId(), n) != n) {
                List<String> nt = new ArrayList<>();
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                View custom = title == null ? contentView(n) : null;
                if (custom != null) {
                    texts(custom, nt, false);
                } else {
                    nt.add(title + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                System.out.println("   notification: " + nt);
            }
        }
        save(a.getWindow().getDecorView(), a.getClass().getSimpleName());
        if (d != null) {
            save(root, a.getClass().getSimpleName() + "-dialog");
        }
    }

    /**
     * Draws the screen as a frame does: drawing moves scrolls in progress on (a pager's page
     * change) and view animations (an image fading in), as on a screen.
     */
    private void frame() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            // the frame's time, which view animations run by (ViewRootImpl sets it for each frame it draws)
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The texts of the views shown on the screen, or (onScreen false) of those visible in a view of their own. */
    private static void texts(View v, List<String> out, boolean onScreen) {
        if (onScreen ? !isShown(v) : v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out, onScreen);
            }
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification's own view, as the status bar shows it (a tap on it sends its PendingIntent), or null. */
    private static View contentView(Notification n) {
        if (n.contentView == null) {
            return null;
        }
        return n.contentView.apply(RuntimeEnvironment.getApplication(), null, new RemoteViews.InteractionHandler() {
            @Override
            public boolean onInteraction(View view, PendingIntent intent, RemoteViews.RemoteResponse response) {
                try {
                    intent.send();
                    return true;
                } catch (PendingIntent.CanceledException e) {
                    return false;
                }
            }
        });
    }

    private void save(View root, String name) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + file.getPath());
    }

    /** Launches the manifest's launcher activity. */
    public void launch() {
        // Frames wait for their vsync on the clock; unpaused, each frame moves the clock on and
        // endless animations keep run() from ever returning.
        ShadowChoreographer.setPaused(true);
        // A new process runs no animation of an earlier test's: nineoldandroids keeps them in
        // the thread's statics, and with their frame message gone it would never run new ones.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }
}
