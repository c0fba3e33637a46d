/*
 * Base Retrofit callback that routes every finished request into onFinish, calling onSuccess first
 * when the reply is usable. It toasts a default error when the call fails or the reply's header
 * status is blank. The activity is held only weakly, so a pending request does not keep it alive,
 * and getActivity returns null once it is collected.
 */
package com.melroria.nyjmall.util;

import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ActivityCallback<T> implements Callback<T> {
    private final WeakReference<BaseActivity> mRef;

    public ActivityCallback(BaseActivity activity) {
        // onStart runs before mRef is set and before any subclass field initializers, so an
        // onStart implementation cannot use getActivity or subclass fields yet.
        onStart();
        mRef = new WeakReference<BaseActivity>(activity);
    }

    public BaseActivity getActivity() {
        return mRef.get();
    }

    @Override
    public void success(T t, Response response) {
        // T must be a BaseEntity type or this cast throws. Either way, onFinish runs exactly once,
        // after onSuccess on the good branch.
        BaseEntity baseEntity = (BaseEntity)t;
        BaseActivity activity = getActivity();
        if (StringUtils.isBlank(baseEntity.header.status)) {
            ToastUtils.show(activity, R.string.error_default);
            onFinish();
        } else {
            onSuccess(t, response);
            onFinish();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        ToastUtils.show(getActivity(), R.string.error_default);
        onFinish();
    }

    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onSuccess(T t, Response response);
}
