/*
 * Tests the address list, add and details screens against the backend. Each next screen is built
 * with Robolectric.buildActivity from the intent the previous one started, because Robolectric
 * records started activities but does not launch them. openForm and fill repeat what a user does
 * to reach the add form and save it, and listOnceLoaded opens the list and waits for a given row
 * count and first name. The tests cover adding, editing an entry into the single default,
 * deleting, the screen's phone check, the login redirect with no user or an expired token, and the
 * network-error toast on each request.
 */
package com.velleno.bodhi.community.cn.mine;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static com.velleno.bodhi.community.cn.mine.MineBalanceTest.failsOffline;
import static com.velleno.bodhi.community.cn.mine.MineSteps.insert;
import static com.velleno.bodhi.community.cn.mine.MineSteps.row;
import static com.velleno.bodhi.community.cn.mine.MineSteps.rows;
import static com.velleno.bodhi.community.cn.mine.MineSteps.settle;
import static com.velleno.bodhi.community.cn.mine.MineSteps.started;
import static com.velleno.bodhi.community.cn.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MineAddressTest {

    /**
     * Every test gets a clean backend, so the row counts and first-row names it asserts depend
     * only on what that test inserts.
     */
    @Before
    public void start() {
        Backend.start();
        Backend.reset();
    }


    /** Settings → addresses → add. */
    static AddAddressActivity openForm() throws Exception {
        // Each hop builds the next activity from the intent the previous click started, so the
        // list and the form get whatever extras the earlier screen put on them.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_address).performClick();
        AddressAdministrationActivity list = Robolectric.buildActivity(AddressAdministrationActivity.class, started(settings)).setup().get();
        list.findViewById(R.id.btn_add_address).performClick();
        return Robolectric.buildActivity(AddAddressActivity.class, started(list)).setup().get();
    }

    /** Fills the form (the region picker's first choice) and saves it. */
    static AddAddressActivity fill(AddAddressActivity add, String name, String phone) {
        ((TextView) add.findViewById(R.id.name)).setText(name);
        ((TextView) add.findViewById(R.id.phone)).setText(phone);
        // Pressing the picker's positive button without choosing keeps the first choice at every
        // level. That region is what the first test later reads before the street line in the
        // saved address.
        add.findViewById(R.id.rl_registration).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's result reach the form before the save click reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) add.findViewById(R.id.address)).setText("朝阳路1号");
        // Saving finishes after this returns, so callers read the outcome from a toast or from the
        // activity the save started.
        add.findViewById(R.id.button).performClick();
        return add;
    }

    /**
     * Returns the list only when it shows exactly the expected number of rows and the expected
     * name in the first row. Waiting on both keeps a half-loaded or stale list from passing.
     */
    static ListView listOnceLoaded(Intent intent, int rows, String name) throws Exception {
        ListView list = Robolectric.buildActivity(AddressAdministrationActivity.class, intent).setup().get().findViewById(R.id.listView);
        Wait.until(() -> list.getCount() == rows && text(row(list, 0).findViewById(R.id.name)).equals(name));
        return list;
    }

    @Test
    public void anAddedAddressIsListedAndCanBeChangedToTheOneDefaultThenDeleted() throws Exception {
        logIn("13800000001");
        // An existing default address goes in first. After the save the list must hold two
        // entries, with the new non-default one on top and the old default second.
        insert("address", "{\"name\":\"赵敏\",\"phone\":\"13900000004\",\"is_default\":\"1\"}");
        AddAddressActivity add = fill(openForm(), "王五", "13900000003");
        // The save starts the list screen; building it from that intent shows what the save passed
        // on.
        ListView list = listOnceLoaded(started(add), 2, "王五");
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.default_tv).getVisibility());
        View row = row(list, 0);
        assertEquals("13900000003", text(row.findViewById(R.id.phone)));
        assertEquals("北京市市辖区东城区朝阳路1号", text(row.findViewById(R.id.address)));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.default_tv).getVisibility());

        // Edit opens the details screen from the list's activity. The test renames the entry and
        // taps the default toggle before saving.
        row.findViewById(R.id.change).performClick();
        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class,
                started((android.app.Activity) list.getContext())).setup().get();
        Wait.until(() -> text(details.findViewById(R.id.name)).equals("王五"));
        assertEquals("北京市市辖区东城区", text(details.findViewById(R.id.registration)));
        ((TextView) details.findViewById(R.id.name)).setText("王六");
        details.findViewById(R.id.default_ll).performClick();
        details.findViewById(R.id.button).performClick();
        // After saving, the renamed entry is the default and is listed first, while the earlier
        // default loses its mark, so only one entry shows as default.
        ListView changed = listOnceLoaded(started(details), 2, "王六");
        assertEquals(View.VISIBLE, row(changed, 0).findViewById(R.id.default_tv).getVisibility());
        assertEquals(View.INVISIBLE, row(changed, 1).findViewById(R.id.default_tv).getVisibility());

        // the swiped-out menu's delete button
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The delete takes effect with no confirmation dialog, because the count drops to one
        // right after the click.
        row(changed, 0).findViewById(R.id.delete).performClick();
        Wait.until(() -> changed.getCount() == 1);
    }

    @Test
    public void aPhoneOfNeitherFormIsRefusedOnTheScreen() throws Exception {
        logIn("13800000001");
        // A seven-digit number is neither accepted form, so the screen refuses it with a toast,
        // and after settle no activity has been started.
        AddAddressActivity add = fill(openForm(), "王五", "1390000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void withNoUserSavedTheFormsOpenTheLoginScreen() throws Exception {
        // With no user saved, the add form sends the user to LoginActivity when saving. The
        // details screen does the same both when it opens and when its save is pressed.
        AddAddressActivity add = fill(Robolectric.buildActivity(AddAddressActivity.class).setup().get(), "王五", "13900000003");
        assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());

        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
        details.findViewById(R.id.button).performClick();
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
    }

    @Test
    public void withAnExpiredSessionTheFormsOpenTheLoginScreen() throws Exception {
        LoginResult user = logIn("13800000001");
        // The object logIn returned is given a bad token and saved back under the User key, so the
        // screens send an expired session. The server's refusal must lead to the same
        // LoginActivity redirect as having no user.
        user.data.token = "expired";
        SpUtils.putObject(RuntimeEnvironment.getApplication(), "User", user);
        AddAddressActivity add = fill(Robolectric.buildActivity(AddAddressActivity.class).setup().get(), "王五", "13900000003");
        assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());

        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
    }

    @Test
    public void offlineEachAddressScreenSaysTheNetworkFailed() throws Exception {
        logIn("13800000001");
        // The row carries full region fields so the details screen has them to show. Its
        // server-assigned ua_id is read back from the table to open that exact entry.
        insert("address", "{\"name\":\"赵敏\",\"phone\":\"13900000004\",\"is_default\":\"1\",\"p_name\":\"北京市\","
                + "\"c_name\":\"市辖区\",\"a_name\":\"东城区\",\"address_detail\":\"朝阳路1号\"}");
        String id = rows("address").get(0).get("ua_id").getAsString();
        // Each address request is tried offline once: saving a new entry, loading details, saving
        // details, deleting from the list and loading the list. The final count of one shows that
        // no offline attempt added or removed a row.
        failsOffline(() -> fill(Robolectric.buildActivity(AddAddressActivity.class).setup().get(), "王五", "13900000003"));
        failsOffline(() -> Robolectric.buildActivity(AddressDetailsActivity.class, new Intent().putExtra("id", id)).setup());

        // The details screen is built online here, so that its save is tried offline against a
        // loaded form, and the screen must stay open.
        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
        Wait.until(() -> text(details.findViewById(R.id.name)).equals("赵敏"));
        failsOffline(() -> details.findViewById(R.id.button).performClick());
        assertFalse(details.isFinishing());
        ListView list = listOnceLoaded(new Intent(), 1, "赵敏");
        // The clock is moved on a second before the delete click, as in the first test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        failsOffline(() -> row(list, 0).findViewById(R.id.delete).performClick());
        failsOffline(() -> Robolectric.buildActivity(AddressAdministrationActivity.class).setup());
        assertEquals(1, rows("address").size());
    }
}
