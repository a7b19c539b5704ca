package com.pritatra.qtaiwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatra.qtaiwan.coredata.OrmModel;
import com.pritatra.qtaiwan.coredata.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Plays the host's part for the tests and the launcher: it runs the API server stand-in, points
 * the app at it, starts the activities the app asks for, ends the finished ones and runs the main
 * looper while the app's background requests come back.
 */
public final class Host {

    public static ApiServer server;
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private static Activity resumed;

    /** Starts the server once, points the app at it and clears what the last run left in the app's singletons. */
    public static ApiServer begin() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("smart.act.url", server.baseUrl());
        // the device plays any clip the app is given
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // the device has free memory (Robolectric reports none, and then the app empties its
        // image cache and collects garbage after every picture it downloads)
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        androidContentHandlers();
        running.clear();
        resumed = null;
        reset("com.pritatra.qtaiwan.coredata.OrmModel", "instance", null);
        reset("com.pritatra.qtaiwan.coredata.DatabaseHelper", "instance", null);
        reset("com.pritatra.qtaiwan.manager.PreferenceManager", "sInstance", null);
        reset("com.pritatra.qtaiwan.manager.GSResponseObjects", "instance", null);
        reset("com.pritatra.qtaiwan.manager.CustomSettingObject", "instance", null);
        reset("com.pritatra.qtaiwan.manager.GSAppInfo", "_sharedInstance", null);
        reset("com.pritatra.qtaiwan.common.SearchNavigationBar", "instance", null);
        reset("com.pritatra.qtaiwan.http.Reachability", "mInstance", null);
        reset("com.pritatra.qtaiwan.SplashActivity", "isLogin", true);
        reset("com.pritatra.qtaiwan.parentcontrollers.GSActivity", "isFirstResume", true);
        return server;
    }

    /**
     * On Android, URLConnection.getContent() of an image is its stream; the JVM's own handlers
     * would give an AWT image source. A JVM takes this factory once.
     */
    private static void androidContentHandlers() {
        try {
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test of this JVM
        }
    }

    private static void reset(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher intent, as the home screen does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** With the language stored on the User (as after a first run), starts the app and waits for the main screen's root page. */
    public static GSViewActivity mainScreen(String language) {
        User user = OrmModel.initInstance(RuntimeEnvironment.getApplication()).getUser();
        user.setLanguage(language);
        user.update();
        launch();
        until("the main screen", () -> top() instanceof GSViewActivity
                && ((GSViewActivity) top()).getFragmentManager().findFragmentById(R.id.container) != null);
        return (GSViewActivity) top();
    }

    /** Creates, starts and resumes the activity the intent names, pausing the one on top. */
    public static Activity start(Intent intent) {
        if (resumed != null && !resumed.isFinishing()) {
            controllerOf(resumed).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.add(controller);
            resumed = controller.get();
            return resumed;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many activities of the type were started and are not destroyed. */
    static long alive(Class<? extends Activity> type) {
        return running.stream().filter(c -> type.isInstance(c.get())).count();
    }

    /** Re-creates the activity with its saved state, as the platform does on a rotation. */
    public static Activity recreate(Activity activity) {
        resumed = controllerOf(activity).recreate().get();
        return resumed;
    }

    static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : running) {
            if (c.get() == activity) return c;
        }
        return null;
    }

    /** The activity the user sees: the last started one that is not finishing. */
    public static Activity top() {
        for (int i = running.size() - 1; i >= 0; i--) {
            if (!running.get(i).get().isFinishing()) return running.get(i).get();
        }
        return null;
    }

    /** One step of the host: runs the main looper for the given time, then starts what was asked for and ends what finished. */
    public static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (c.get() == resumed) {
                    c.pause();
                    resumed = null;
                }
                c.stop().destroy();
                running.remove(c);
            }
        }
        Activity top = top();
        if (top != null && top != resumed) {
            controllerOf(top).resume();
            resumed = top;
        }
    }

    /** Steps the host until the condition holds, or fails after about 20 seconds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Texts of the visible text views below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The dialog on top, if one shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Saves a PNG of the activity's window. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
