/*
 * Logs in through LoginPresenter with the md5 of the seeded password and waits for the reply on
 * the main looper. It then stores the reply under "User", where the screens and other tests read
 * the session and token.
 */
package com.velleno.bodhi.community.cn;

import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.presenter.LoginView;
import com.velleno.bodhi.community.cn.presenter.impl.LoginPresenter;
import com.velleno.bodhi.community.cn.utils.SpUtils;
import com.velleno.bodhi.community.cn.utils.Utils;

import org.robolectric.RuntimeEnvironment;

/**
 * Logs a seeded user (password 123456) in through the app's presenter and saves the reply as
 * "User", as the login screen does.
 */
public class TestLogin {

    public static LoginResult logIn(String phone) throws InterruptedException {
        // A one-element array lets the anonymous view hand the result out to the waiting test.
        LoginResult[] seen = new LoginResult[1];
        new LoginPresenter(new LoginView() {
            public void Login(LoginResult loginResult) { seen[0] = loginResult; }
            // This runs while Wait.until idles the looper, so a refused login ends the test at
            // that point.
            public void fail(String reason) { throw new AssertionError(reason); }
            public void reLogin() { }
        }).login(phone, Utils.md5("123456"));
        Wait.until(() -> seen[0] != null);
        SpUtils.putObject(RuntimeEnvironment.getApplication(), "User", seen[0]);
        return seen[0];
    }
}
