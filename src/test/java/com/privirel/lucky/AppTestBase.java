/*
 * Base for Robolectric app tests that run against a local LuckyBackend. Before each test it starts
 * the shared backend if needed, resets it, clears the app's static singletons and other leftover
 * state, and checks that the app's DOMAIN is the backend's. Subclasses drive the screens with
 * helpers. waitFor pumps the main looper until a condition holds, and loginAs plays the login form
 * and saves its cookie as the app would. follow opens whatever activity a screen started, while
 * lastToast and pullToRefresh read or trigger views the app keeps private.
 */
package com.privirel.lucky;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieManager;

import com.privirel.backend.LuckyBackend;
import com.privirel.lucky.actions.HttpAction;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the backend replacement, which listens on the port the
 * build reserved (the online-config stand-in points the app's domain at it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server serves every test in the JVM; each test only resets it.
     */
    private static LuckyBackend backend;

    protected LuckyBackend backend() {
        return backend;
    }

    @Before
    public void startBackend() throws IOException {
        // The first test starts the server; later tests reuse it, or reuse the one a stopped
        // backend test restarted.
        if (backend == null) {
            restartBackend();
        }
        backend.reset();
        // the app's singletons outlive a test in this JVM; a new start begins without them
        String[][] singletons = {{"com.privirel.lucky.model.CacheConfig", "instance"},
                {"com.privirel.lucky.plugins.PluginManager", "instance"},
                {"com.privirel.lucky.controller.BackController", "instance"},
                {"com.privirel.lucky.controller.WebFailCache", "instance"},
                {"com.privirel.lucky.sharelib.ShareManager", "self"},
                {"com.privirel.lucky.paylib.PayHelper", "singleton"}};
        // Each pair is a class name and a static field name; a renamed class or field surfaces as
        // an AssertionError instead of silently keeping old state.
        for (String[] s : singletons) {
            try {
                java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Statics that are not singletons are reset by hand: the back URL list, the update popup
        // flag and the web failure file on the emulated SD card.
        com.privirel.lucky.controller.BackController.backUrls.clear();
        com.umeng.update.UmengUpdateAgent.setUpdateAutoPopup(true);
        new java.io.File("/sdcard/duobao/web_fail").delete();
        // The app's crash handler ends the JVM; a test reports the exception instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // If the app's domain differed, every request would go elsewhere, so the test stops before
        // it runs.
        if (!HttpAction.DOMAIN.equals(backend.domain())) {
            throw new IllegalStateException("the app is not pointed at the backend: " + HttpAction.DOMAIN);
        }
    }

    /** The text of the last toast the app showed (ToastUtil's own view). */
    protected static String lastToast() {
        // Returns null when no toast has been shown yet; otherwise reads the text view by its id
        // inside the toast's custom view.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** Plays a pull-to-refresh gesture: the view hands it to its refresh listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pullToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase view) {
        try {
            // The listener is private to the library, so reflection fetches it and onRefresh is
            // called directly with the view, with no touch events.
            java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            f.setAccessible(true);
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the backend again on the same port after a test stopped it. */
    protected void restartBackend() {
        try {
            // Replaces the static backend, so every later test uses the new server; the port comes
            // from the backend.port property, or 0 when it is unset.
            backend = new LuckyBackend(Integer.getInteger("backend.port", 0));
            backend.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background replies post to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten second deadline; each round idles the main looper, then sleeps 20 ms so other
        // threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One final idle runs work that was posted together with the reply that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the login page: posts its form to the backend and keeps the cookie its answer sets. */
    protected void playLoginPage(String mobile) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.domain() + "user/login").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("mobile=" + mobile + "&password=123456").getBytes("UTF-8"));
            // A non-200 status or a missing Set-Cookie fails the test, so callers never continue
            // logged out.
            if (c.getResponseCode() != 200 || c.getHeaderField("Set-Cookie") == null) {
                throw new AssertionError("login refused");
            }
            // The cookie is keyed by the backend domain, the same URL that loginAs then passes to
            // CookieUtils.saveCookie.
            CookieManager.getInstance().setCookie(backend.domain(), c.getHeaderField("Set-Cookie"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as the login page does, with the app saving the cookies once the page has loaded. */
    protected void loginAs(String mobile) {
        playLoginPage(mobile);
        // The same step PageScriptInjector runs after a page load, so later API requests carry the
        // login cookie.
        com.privirel.lucky.account.CookieUtils.saveCookie(RuntimeEnvironment.getApplication(), backend.domain());
    }

    /** Waits for the next screen the given one starts, then creates and resumes it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // A one-element array lets the lambda hand the found intent out.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Started intents without a component, such as implicit ones, are drained until one
            // that names an activity class appears.
            while (i != null && i.getComponent() == null) {
                i = shadowOf(from).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        try {
            Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            // setup creates, starts and resumes the activity, so its views exist when it is
            // returned.
            ActivityController<T> controller = Robolectric.buildActivity(cls, next[0]).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void grantPhoneState(Activity activity) {
        // Grants the permission in the shadow application, then replays the result callback with
        // request code 1 as if the user had accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
