/*
 * Checks that sharing a product completes for both QQ friends and Qzone. It walks from the home
 * page's first banner to the goods page and then its share screen, and reads the messages logged
 * under the "share" tag after each tap. The log keeps every entry, so the second check expects two
 * entries, not one.
 */
package com.melroria.nyjmall.activity;

import static org.junit.Assert.assertEquals;

import com.melroria.nyjmall.AppTest;
import com.melroria.nyjmall.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class ShareActivityTest extends AppTest {

    @Test
    public void sharingToQqFriendsAndToQzoneComplete() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.home_adver_1_iv);
        GoodsActivity goods = openNext(GoodsActivity.class);
        click(goods, R.id.goods_share_tv);
        ShareActivity share = openNext(ShareActivity.class);

        click(share, R.id.share_qq_friend_ll);
        assertEquals("[onComplete]", shareLog().toString());
        click(share, R.id.share_qq_zone_ll);
        assertEquals("[onComplete, onComplete]", shareLog().toString());
    }

    /**
     * Collects only the message text of each "share" log entry, in the order it was logged, so
     * toString gives for example "[onComplete]".
     */
    private static List<String> shareLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("share")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
