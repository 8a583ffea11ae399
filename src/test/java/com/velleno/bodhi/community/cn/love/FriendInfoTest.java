/*
 * Logs a seeded user in and opens another person's profile. It checks every field the page fills
 * from the backend, then adds the person from that page and waits for the reloaded friend state.
 * The expected values come from the backend seed that LoveLogin.as resets first.
 */
package com.velleno.bodhi.community.cn.love;

import static com.velleno.bodhi.community.cn.love.LoveLogin.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendInfoTest {

    @Test
    public void aPersonsProfileShowsTheirDetailsAndOnceAddedShowsThemAsAlreadyAFriend() throws Exception {
        LoveLogin.as("13800000001", "1");
        FriendInfoActivity info = LoveLogin.profile("2");
        assertEquals("李四", text(info, R.id.name));
        assertEquals("女", text(info, R.id.sex));
        assertEquals("62岁", text(info, R.id.age));
        assertEquals("浙江省杭州市上城区", text(info, R.id.address));
        assertEquals("160cm", text(info, R.id.height));
        assertEquals("52kg", text(info, R.id.weight));
        assertEquals("退休会计", text(info, R.id.job));
        assertEquals("旅游、摄影", text(info, R.id.interest));
        assertEquals("愿与志同道合的朋友同游", text(info, R.id.manifesto));
        // The state must start as not added, or the add click below would prove nothing.
        assertEquals("未添加", text(info, R.id.state));

        info.findViewById(R.id.add).performClick();
        // the page reloads the profile, whose friend state now says so
        Wait.until(() -> text(info, R.id.state).equals("已是好友"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The add button is hidden once the person is a friend, so it cannot be pressed twice.
        assertEquals(View.GONE, info.findViewById(R.id.add).getVisibility());
    }
}
