package com.melroria.nyjmall.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.base.BaseEntity;
import com.melroria.nyjmall.entity.SubmitOrderInfo;
import com.melroria.nyjmall.util.ApiUtils;
import com.melroria.nyjmall.util.RetrofitUtils;
import com.melroria.nyjmall.util.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What the cart, checkout, order and coupon tests share: the steps a user took before the screen
 * under test, done through the app's own APIs, and lookups in the screens' lists.
 */
public abstract class CartSteps extends AppTest {

    /** Calls an ApiUtils interface's ask as the app does, waits for the answer and returns its body. */
    protected static <T> T ask(Class<?> api, Object... args) throws Exception {
        final Object[] answer = new Object[1];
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
        for (Method method : api.getMethods()) {
            if (method.getName().equals("ask")) {
                method.invoke(RetrofitUtils.createApi(RuntimeEnvironment.getApplication(), api), all);
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        if (!(answer[0] instanceof BaseEntity) || !BaseEntity.isSuccessCode((BaseEntity) answer[0])) {
            throw new AssertionError(api.getSimpleName() + ": " + answer[0]);
        }
        return ((BaseEntity<T>) answer[0]).body;
    }

    protected static String sid() {
        return SharedPreferencesUtils.getSid();
    }

    protected static String uid() {
        return SharedPreferencesUtils.getUserId();
    }

    /** Puts one of each product in the cart. */
    protected static void addToCart(String... pids) throws Exception {
        for (String pid : pids) {
            ask(ApiUtils.CartsAddProduct.class, sid(), uid(), pid, 1, "");
        }
    }

    /** Adds an address in 天河区 for the consignee; the first one is the default. */
    protected static void addAddress(String consignee) throws Exception {
        ask(ApiUtils.CenterAddAddress.class, uid(), sid(), consignee, "13900000000", "", "广东省 广州市 天河区",
                consignee + "路1号", "false", "", "111");
    }

    /** Orders one of each product, paid online, to the default address, and returns the order ids. */
    protected static String order(String... pids) throws Exception {
        addToCart(pids);
        StringBuilder selected = new StringBuilder();
        for (String pid : pids) {
            selected.append(selected.length() == 0 ? "" : "-").append("0_").append(pid);
        }
        SubmitOrderInfo info = ask(ApiUtils.OrderSubmitOrderApi.class, sid(), uid(), selected.toString(), "", "", "", 0,
                "", "");
        return info.oids;
    }

    /** Every view under root with that id, in layout order. */
    protected static List<View> all(View root, int id) {
        List<View> found = new ArrayList<View>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The texts of every view under root with that id. */
    protected static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        for (View view : all(root, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The texts of the views with that id in every row of the list, shown or scrolled off. */
    protected static List<String> rowTexts(View list, int id) {
        List<String> texts = new ArrayList<String>();
        ListView listView = (ListView) list;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            texts.addAll(texts(listView.getAdapter().getView(i, null, listView), id));
        }
        return texts;
    }

    /** A tap as the order list takes it: a press and a release, without a move. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }
}
