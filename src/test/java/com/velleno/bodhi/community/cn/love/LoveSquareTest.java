/*
 * Checks the dating square for the seeded user. The banner and the grid of people load from the
 * backend. The one person's card shows a name and a description built from age, height and
 * address, and the footer marks the end of the list. Clicking the card opens that person's profile
 * with their id as an extra. The second test loses one refresh to the network and checks that the
 * grid keeps its single card.
 */
package com.velleno.bodhi.community.cn.love;

import static com.velleno.bodhi.community.cn.fragment.TabSteps.refreshAfterALostOne;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.fragment.love.LoveSquareFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoveSquareTest {

    @Test
    public void theSquareShowsItsBannerAndPeopleAndAPersonOpensTheirProfile() throws Exception {
        LoveLogin.as("13800000001", "1");
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class).setup().get();
        View square = LoveLogin.fragment(love, LoveSquareFragment.class).getView();
        GridView grid = square.findViewById(R.id.gridView);
        // The Banner's first child is taken as its ViewPager. Its adapter stays null until banner
        // data arrives, hence the wait on it.
        ViewPager banner = (ViewPager) ((Banner) square.findViewById(R.id.banner)).getChildAt(0);
        Wait.until(() -> grid.getAdapter().getCount() == 1 && banner.getAdapter() != null);
        assertEquals(1, banner.getAdapter().getCount());
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("李四", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The description joins age with its unit, height in cm and the full address, with single
        // spaces between them.
        assertEquals("62岁 160cm 浙江省杭州市上城区", ((TextView) card.findViewById(R.id.describe)).getText().toString());
        // With every person shown, the footer reads the end-of-list text.
        assertEquals("到底了", ((TextView) square.findViewById(R.id.foot_text)).getText().toString());

        grid.performItemClick(card, 0, 0);
        Intent opened = shadowOf(love).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The person's id travels as the id extra, the same key LoveLogin.profile uses to open a
        // profile.
        assertEquals("2", opened.getStringExtra("id"));
    }

    @Test
    public void aRefreshLostWithTheNetworkLeavesTheSquareRefreshable() throws Exception {
        LoveLogin.as("13800000001", "1");
        View square = LoveLogin.fragment(Robolectric.buildActivity(LoveActivity.class).setup().get(), LoveSquareFragment.class).getView();
        GridView grid = square.findViewById(R.id.gridView);
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        // Here the refresh layout is found by its own id; the friends test instead takes the
        // list's parent.
        refreshAfterALostOne(square.findViewById(R.id.srlayout));
        assertEquals(1, grid.getAdapter().getCount());
    }
}
