/*
 * Pays for courses on PayActivity1, from the balance or through the Alipay choice, with user
 * 13800000001 logged in on a reset Backend. Credits are in fen, so 9900 covers the 99-yuan course
 * exactly and leaves nothing for the next one. The media player's shadow is captured as each
 * player is created, so a test can check which episode file plays once the course is bought.
 */
package com.velleno.bodhi.community.cn.life;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.life.CourseSteps.MEDIA;
import static com.velleno.bodhi.community.cn.life.CourseSteps.details;
import static com.velleno.bodhi.community.cn.life.CourseSteps.payScreen;
import static com.velleno.bodhi.community.cn.life.CourseSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import backend.Backend;

/** Buying a course: from the balance, which must cover the price, or through Alipay, which answers unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest {

    static final String PHONE = "13800000001";
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener in the setup.
     */
    ShadowMediaPlayer player;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        logIn(PHONE);
    }

    static void toast(String text) throws InterruptedException {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBalancePaysOnlyWhenItCoversThePriceAndThenEveryEpisodePlays() throws Exception {
        PayActivity1 pay = payScreen("2", 2);
        assertEquals("99", text(pay, R.id.price));
        pay.findViewById(R.id.balance).performClick();
        pay.findViewById(R.id.button).performClick();
        toast("余额不足");
        // A refused payment keeps the pay screen open, so the same screen retries below.
        assertFalse(pay.isFinishing());

        Backend.credit(PHONE, 9900);
        // The balance choice made above is still selected; only the pay button is pressed again.
        pay.findViewById(R.id.button).performClick();
        toast("支付成功");
        Wait.until(pay::isFinishing);

        CourseSteps.episode("course_2_2.mp4");
        VideoDetailsActivity bought = details("2", 2).get();
        assertEquals("已购买", text(bought, R.id.status));
        // The buy control is hidden once the course is bought.
        assertEquals(View.GONE, bought.findViewById(R.id.bug).getVisibility());
        CourseSteps.tapRow(bought.findViewById(R.id.recyclerView), 1); // past the one free episode
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 1, the second episode, plays only because the course is bought.
        assertEquals(DataSource.toDataSource(MEDIA + "course_2_2.mp4"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        PayActivity1 next = payScreen("3", 2); // the price came off the balance: nothing is left for another course
        next.findViewById(R.id.balance).performClick();
        next.findViewById(R.id.button).performClick();
        toast("余额不足");
    }

    @Test
    public void offlineTheBalancePaymentSaysSoAndIsAnsweredOnceTheNetworkIsBack() throws Exception {
        PayActivity1 pay = payScreen("2", 2);
        pay.findViewById(R.id.balance).performClick();
        Wait.offline(() -> {
            // The network error leaves the screen and its chosen method as they were, so pressing
            // pay again online reaches the server.
            pay.findViewById(R.id.button).performClick();
            toast("网络异常");
        });
        pay.findViewById(R.id.button).performClick();
        // Online, the server refuses the payment because the reset balance cannot cover the
        // 99-yuan price.
        toast("余额不足");
    }

    @Test
    public void alipayAnswersUnpaidHereAndTheCourseStaysUnbought() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // past the SDK's 3 s guard against a repeated request
        PayActivity1 pay = payScreen("3", 2);
        pay.findViewById(R.id.button).performClick();
        // Without a chosen method the button only asks for one.
        toast("请选择支付类型");
        pay.findViewById(R.id.paid).performClick();
        pay.findViewById(R.id.button).performClick();
        // The Alipay answer is unpaid: the screen finishes with a failure toast and goes back to
        // the course's details.
        Wait.until(pay::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("3", back.getStringExtra("id"));
        // A fresh details screen still shows the course as not bought.
        assertEquals("未购买", text(details("3", 2).get(), R.id.status));
    }
}
