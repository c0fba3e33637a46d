/*
 * The base of the Robolectric tests. A static ShopServer is started on first use and reset before
 * every test. Helpers run the main looper, follow started activities, click and read toasts. ask
 * calls an API interface the way the app does, through RetrofitUtils and a Callback, and blocks by
 * running the looper until the callback fires. login, addToCart, addAddress and order build server
 * state on top of ask; they pass sid() and uid(), so login comes first.
 */
package com.melroria.nyjmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.SubmitOrderInfo;
import com.melroria.nyjmall.entity.UserInfo;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the replacement server of stubs/, started once on the
 * port of the app's api_endpoint setting and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static so that it outlives each test's fresh application; one server serves every test class
     * in the JVM.
     */
    protected static ShopServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // The port is taken from the api_endpoint URI, so the app's requests reach this server
            // without any other setting. getPort gives -1 when the URI names no port.
            server = ShopServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).getPort());
        }
        // Runs on every test, so no server state carries over from the test before.
        server.reset();
    }

    @After
    public void stopImageLoader() {
        // Each test has a new application; the loader is a singleton that keeps the old one.
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until no request is on its way and nothing is left to run. */
    protected static void settle() {
        // Three quiet rounds in a row are required, because a response from a request thread can
        // arrive just after the looper went idle: busy, quiet, quiet, busy goes back to 0. After
        // 1000 rounds it returns without failing.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A busy round resets the count of quiet rounds.
            quiet = busy() ? 0 : quiet + 1;
            sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of a 10 ms sleep give the ten seconds. The condition is checked after each
        // idle, so work posted to the looper is seen first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any thread named with the Retrofit- prefix, other than Retrofit-Idle, counts as a
            // request still running.
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) {
                return true;
            }
        }
        // Also busy while the main looper still has messages due.
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause. The interrupt flag is left
            // cleared.
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the system would, and lets its first requests finish. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, in that order.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent of the next activity the app started, or null. */
    protected static Intent nextIntent() {
        // Each call takes the intent off the queue, so the next call returns the one after it or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the next activity the app started, which must be of the given class. */
    protected static <T extends Activity> T openNext(Class<T> cls) {
        Intent intent = nextIntent();
        // The intent is taken off the queue even when this check fails.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return open(cls, intent);
    }

    protected static void click(View view) {
        // performClick runs the listener at once. settle then lets any request it started finish.
        view.performClick();
        settle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String toast() {
        // null if no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Calls an ApiUtils interface's ask as the app does, waits for the answer and returns its body. */
    protected static <T> T ask(Class<?> api, Object... args) throws Exception {
        // A one-element array, so the anonymous callback can store either the BaseEntity or the
        // RetrofitError.
        final Object[] answer = new Object[1];
        // The callback goes last, after the caller's arguments.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = new Callback<BaseEntity<T>>() {
            @Override
            public void success(BaseEntity<T> entity, Response response) {
                answer[0] = entity;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        };
        // Methods are matched by name only. If an interface had two methods named ask, both would
        // be invoked with the same array, each on a new proxy.
        for (Method method : api.getMethods()) {
            if (method.getName().equals("ask")) {
                method.invoke(RetrofitUtils.createApi(RuntimeEnvironment.getApplication(), api), all);
            }
        }
        // Retrofit delivers callbacks on the main thread, so the looper must run before the answer
        // can arrive.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // A network error, an answer that is not a BaseEntity, or a failure code each fails the
        // test, with the answer in the message.
        if (!(answer[0] instanceof BaseEntity) || !BaseEntity.isSuccessCode((BaseEntity) answer[0])) {
            throw new AssertionError(api.getSimpleName() + ": " + answer[0]);
        }
        // An unchecked cast: T is whatever type the caller assigns the result to.
        return ((BaseEntity<T>) answer[0]).body;
    }

    protected static String sid() {
        return SharedPreferencesUtils.getSid();
    }

    protected static String uid() {
        return SharedPreferencesUtils.getUserId();
    }

    /**
     * Registers a new user through the server and stores it as the logged-in user, as LoginActivity
     * does, for tests of screens behind the login.
     */
    protected static UserInfo login(String username) throws Exception {
        // The password, code and last argument are the same for every user, so only the username
        // differs.
        UserInfo user = ask(ApiUtils.RegisterApi.class, username, "secret1", "1234", sid(), "");
        // This must happen before any helper that passes uid().
        SharedPreferencesUtils.setUserInformation(user);
        return user;
    }

    /** Puts one of each product in the cart. */
    protected static void addToCart(String... pids) throws Exception {
        for (String pid : pids) {
            // One unit per call, so a pid given twice is added twice.
            ask(ApiUtils.CartsAddProduct.class, sid(), uid(), pid, 1, "");
        }
    }

    /** Adds an address in 天河区 for the consignee; the first one is the default. */
    protected static void addAddress(String consignee) throws Exception {
        ask(ApiUtils.UCenterAddAddress.class, uid(), sid(), consignee, "13900000000", "", "广东省 广州市 天河区",
                consignee + "路1号", "false", "", "111");
    }

    /** Orders one of each product, paid online, to the default address, and returns the order ids. */
    protected static String order(String... pids) throws Exception {
        addToCart(pids);
        StringBuilder selected = new StringBuilder();
        for (String pid : pids) {
            // Joins 0_pid entries with dashes: pids 1 and 24 give 0_1-0_24.
            selected.append(selected.length() == 0 ? "" : "-").append("0_").append(pid);
        }
        SubmitOrderInfo info = ask(ApiUtils.OrderSubmitOrderApi.class, sid(), uid(), selected.toString(), "", "", "", 0,
                "", "");
        return info.oids;
    }
}
