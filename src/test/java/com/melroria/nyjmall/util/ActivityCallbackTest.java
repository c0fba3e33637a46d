/*
 * Checks ActivityCallback on a refused answer: an entity whose header status is only a space must
 * never reach onSuccess, must still end in exactly one onFinish, and must toast the app's default
 * error.
 */
package com.melroria.nyjmall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;
import com.melroria.nyjmall.base.BaseActivity;
import com.melroria.nyjmall.base.BaseEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit.client.Response;

public class ActivityCallbackTest extends AppTest {

    /**
     * These are written by the anonymous callback; JUnit creates a new instance for each test, so
     * they start at false and 0.
     */
    private boolean succeeded;
    private int finished;

    private ActivityCallback<BaseEntity> callback(BaseActivity activity) {
        return new ActivityCallback<BaseEntity>(activity) {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                finished++;
            }

            @Override
            public void onSuccess(BaseEntity entity, Response response) {
                succeeded = true;
            }
        };
    }

    @Test
    public void blankStatusIsRefusedWithTheDefaultError() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        BaseEntity entity = new BaseEntity();
        entity.header = new BaseEntity.Header();
        // The status is a single space, so the callback must refuse a status that is blank after
        // trimming, not only an empty one.
        entity.header.status = " ";
        // The Response is null, so this path must not need it.
        callback(activity).success(entity, null);
        assertFalse(succeeded);
        assertEquals(1, finished);
        assertEquals(activity.getString(R.string.error_default), toast());
    }
}
