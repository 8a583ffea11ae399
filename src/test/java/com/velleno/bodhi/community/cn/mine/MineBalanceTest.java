package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.mine.MineSteps.insert;
import static com.velleno.bodhi.community.cn.mine.MineSteps.row;
import static com.velleno.bodhi.community.cn.mine.MineSteps.scrollToEnd;
import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static com.velleno.bodhi.community.cn.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineBalanceTest {

    @Test
    public void theChosenTypesPayRecordsArePaged() throws Exception {
        Backend.start();
        Backend.reset();
        logIn("13800000001");
        insert("pay_log", "{\"desc\":\"陪诊服务\",\"pay_money\":\"9900\",\"type\":\"1\",\"has_refund\":\"0\"}");
        for (int i = 1; i <= 11; i++) {
            insert("pay_log", "{\"desc\":\"挂号费" + i + "\",\"pay_money\":\"1250\",\"type\":\"2\",\"has_refund\":\"0\"}");
        }
        BalanceTypeActivity types = Robolectric.buildActivity(BalanceTypeActivity.class).setup().get();
        types.findViewById(R.id.ghdd).performClick();
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, started(types)).setup().get();
        ListView list = records.findViewById(R.id.listView);
        Wait.until(() -> list.getCount() == 10);
        View first = row(list, 0);
        assertEquals("挂号费11", text(first.findViewById(R.id.title)));
        assertEquals("￥12.5", text(first.findViewById(R.id.price)));

        scrollToEnd(list);
        Wait.until(() -> list.getCount() == 11);
        assertEquals("挂号费1", text(row(list, 10).findViewById(R.id.title)));
        assertEquals("到底了", text(records.findViewById(R.id.foot_text)));
    }
}
