/*
 * Runs the login, address and bind-mobile presenters against Backend and checks which view
 * callback each outcome reaches. Seen implements every view interface, so one object collects all
 * results. Each test waits until one of the fields it watches is set and then asserts on it.
 */
package com.velleno.bodhi.community.cn.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velleno.bodhi.community.cn.Wait;
import com.velleno.bodhi.community.cn.entity.AddressListResult;
import com.velleno.bodhi.community.cn.entity.BindMobileResult;
import com.velleno.bodhi.community.cn.entity.CurrencyResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.presenter.impl.AddressAdministrationPresenter;
import com.velleno.bodhi.community.cn.presenter.impl.BindMobilePresenter;
import com.velleno.bodhi.community.cn.presenter.impl.LoginPresenter;
import com.velleno.bodhi.community.cn.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    /**
     * Only Login, fail, reLogin and getAddressList are recorded; setDefault, delete and BindMobile
     * are left empty because no test here triggers them.
     */
    static class Seen implements LoginView, BindMobileView, AddressAdministrationPresenter.AddressAdministrationView {
        LoginResult login;
        AddressListResult addresses;
        String failed;
        boolean reLogin;

        public void Login(LoginResult loginResult) { login = loginResult; }
        public void fail(String reason) { failed = reason; }
        public void reLogin() { reLogin = true; }
        public void getAddressList(AddressListResult result) { addresses = result; }
        public void setDefault(CurrencyResult result) { }
        public void delete(CurrencyResult result) { }
        public void BindMobile(BindMobileResult result) { }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts with empty
     * fields.
     */
    Seen seen = new Seen();

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void registeredPhoneAndPasswordGetATokenThatTheServerAccepts() throws Exception {
        new LoginPresenter(seen).login("13800000001", Utils.md5("123456"));
        // The wait ends on either outcome, so a failed login stops the wait at once instead of
        // timing out.
        Wait.until(() -> seen.login != null || seen.failed != null);
        assertNotNull(seen.login.data.token);

        // The token from the login is used on an endpoint that needs a user; a reply with code "0"
        // shows the server accepted it.
        new AddressAdministrationPresenter(seen).getAddressList(seen.login.data.token);
        Wait.until(() -> seen.addresses != null || seen.reLogin);
        assertEquals("0", seen.addresses.code);
    }

    @Test
    public void wrongPasswordReachesFailWithTheServersMessage() throws Exception {
        new LoginPresenter(seen).login("13800000001", Utils.md5("654321"));
        Wait.until(() -> seen.login != null || seen.failed != null);
        assertEquals("手机号或密码错误", seen.failed);
    }

    @Test
    public void unknownTokenOnAUsersEndpointAsksForLoginAgain() throws Exception {
        // A token the backend does not know must lead to reLogin, not to fail or to an address
        // list.
        new AddressAdministrationPresenter(seen).getAddressList("no-such-token");
        Wait.until(() -> seen.reLogin || seen.addresses != null);
        assertTrue(seen.reLogin);
    }

    @Test
    public void offlineBindingAMobileReachesFail() throws Exception { // no screen binds one yet
        Wait.offline(() -> {
            // The presenter is called inside Wait.offline, and fail must receive the network error
            // text.
            new BindMobilePresenter(seen).bindMobile("13800000001", Utils.md5("123456"));
            Wait.until(() -> seen.failed != null);
        });
        assertEquals("网络异常", seen.failed);
    }
}
