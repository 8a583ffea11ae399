/*
 * Follows a role's wallet as the seeded 13800000001 account: Backend.credit puts money in,
 * BonusActivity shows it, WithdrawalActivity takes part of it out, and the withdrawal and balance
 * records list what happened. The wallet screen is kept through an ActivityController so it can be
 * paused and resumed to show the new balance.
 */
package com.velleno.bodhi.community.cn.doctor;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.doctor.RoleTest.cell;
import static com.velleno.bodhi.community.cn.doctor.RoleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.mine.BalanceRecordActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalActivity;
import com.velleno.bodhi.community.cn.mine.WithdrawalRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The wallet of the Mine tab: the balance, a withdrawal, its record and the balance record. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void aCreditedBalanceIsWithdrawnWithinItAndBothRecordsShowIt() throws Exception {
        logIn("13800000001");
        // A credit of 10000 shows as 100 on the wallet.
        Backend.credit("13800000001", 10000);
        ActivityController<BonusActivity> controller = Robolectric.buildActivity(BonusActivity.class, new Intent().putExtra("type", 4)).setup();
        BonusActivity wallet = controller.get();
        Wait.until(() -> text(wallet, R.id.tv_bonus).equals("100"));

        wallet.findViewById(R.id.withdrawal).performClick();
        WithdrawalActivity draw = Robolectric.buildActivity(WithdrawalActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ((EditText) draw.findViewById(R.id.draw_number)).setText("zhangsan@example.com");
        ((EditText) draw.findViewById(R.id.money)).setText("100.01");
        draw.findViewById(R.id.submit).performClick();
        // 100.01 is above the balance of 100, so it is rejected and the form stays open.
        Wait.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(draw.isFinishing());
        ((EditText) draw.findViewById(R.id.money)).setText("30.5");
        draw.findViewById(R.id.submit).performClick();
        // 30.5 fits within the 100, so the request goes through and the form closes.
        Wait.until(draw::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());

        // The test pauses and resumes the wallet and expects the new balance, 100 - 30.5 = 69.5.
        controller.pause().resume();
        Wait.until(() -> text(wallet, R.id.tv_bonus).equals("69.5"));

        wallet.findViewById(R.id.withdrawalRecord).performClick();
        WithdrawalRecordActivity draws = Robolectric.buildActivity(WithdrawalRecordActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ListView drawList = draws.findViewById(R.id.listView);
        Wait.until(() -> drawList.getAdapter().getCount() == 1);
        // The single withdrawal shows its amount and is awaiting review.
        assertEquals("￥30.5", cell(drawList, 0, R.id.price));
        assertEquals("待审核", cell(drawList, 0, R.id.status));

        wallet.findViewById(R.id.rl_balance_record).performClick();
        BalanceRecordActivity log = Robolectric.buildActivity(BalanceRecordActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ListView logList = log.findViewById(R.id.listView);
        Wait.until(() -> logList.getAdapter().getCount() == 2);
        // The balance record lists the newest entry first: the withdrawal, then the credit of 100.
        assertEquals("提现 -30.5", cell(logList, 0, R.id.title) + " " + cell(logList, 0, R.id.price));
        assertEquals("充值 +100", cell(logList, 1, R.id.title) + " " + cell(logList, 1, R.id.price));
    }
}
