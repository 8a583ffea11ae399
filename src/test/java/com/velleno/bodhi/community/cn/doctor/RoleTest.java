/*
 * Checks which screen ChangePersonActivity opens for each role row as the login and the server's
 * application status change. The same activity is reused throughout, so each tap sees whichever
 * account is logged in at that moment. Its helpers choose, text and cell are shared with the other
 * doctor tests.
 */
package com.velleno.bodhi.community.cn.doctor;

import static com.velleno.bodhi.community.cn.TestLogin.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.ChangePersonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Choosing a role: the server's status of the application decides the next screen. */
@RunWith(RobolectricTestRunner.class)
public class RoleTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void eachStatusOfTheChosenRoleOpensItsScreen() throws Exception {
        ChangePersonActivity change = Robolectric.buildActivity(ChangePersonActivity.class).setup().get();
        // While logged out, a role row opens the login screen.
        assertEquals(LoginActivity.class.getName(), choose(change, 0).getComponent().getClassName());

        logIn("13800000001"); // seed: no rider application, nurse refused, shop under review
        Intent form = choose(change, 0);
        assertEquals(DoctorRegisteredActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(0, form.getIntExtra("type", -1));
        assertEquals(AuditActivity.class.getName(), choose(change, 2).getComponent().getClassName());
        Intent refused = choose(change, 1);
        assertEquals(AuditFailedActivity.class.getName(), refused.getComponent().getClassName());

        // The refused screen shows the server's reason and leads back to the form, which opens
        // with type 2 here.
        AuditFailedActivity failed = Robolectric.buildActivity(AuditFailedActivity.class, refused).setup().get();
        Wait.until(() -> text(failed, R.id.content).equals("证件照片不清晰，请重新上传"));
        failed.findViewById(R.id.btn_login).performClick();
        Intent again = shadowOf(failed).getNextStartedActivity();
        assertEquals(DoctorRegisteredActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("type", -1));

        logIn("13800000002"); // seed: an approved rider
        Intent wallet = choose(change, 0);
        // An approved role opens the wallet for that role.
        assertEquals(BonusActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(0, wallet.getIntExtra("type", -1));
    }

    /** Taps a row of the activity's list and waits for the screen that it opens. */
    static Intent choose(Activity activity, int row) throws InterruptedException {
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, row, row);
        // peek leaves the intent queued and getNextStartedActivity then takes it, so the next
        // choose waits for a newly started screen.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the list's row, as the adapter makes it. */
    static String cell(ListView list, int row, int id) {
        // A fresh row is built from the adapter, so the value comes from the adapter's data even
        // if the list has not been laid out.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
