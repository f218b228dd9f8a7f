/*
 * Drives the login screen with Robolectric against the backend that BackendTestBase provides,
 * along three paths: a stored token, the WeChat button, and a refused WeChat login. Each test
 * follows the chain of started activities by hand, building the next screen from the last started
 * intent. It then checks which screen opened, the saved token and the requests the backend
 * recorded.
 */
package com.welnolor.shark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.R;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.util.SharedPreferencesMgr;
import com.welnolor.shark.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class LoginActivityTest extends BackendTestBase {

    @Test
    public void storedTokenLogsInByItself() throws Exception {
        // The token must be stored before setup runs, because the test expects the home screen to
        // be started during setup with no click at all.
        signIn(TOKEN);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent home = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The profile travels as the parcelable "basic" extra; the WeChat test below reads the
        // name from that same extra.
        assertNotNull(home.getParcelableExtra("basic"));
    }

    /** No token: the button, WeChat's answer, POST wechat/auth, the token saved, GET account, home. */
    @Test
    public void weChatButtonLogsIn() throws Exception {
        // commit, not apply, writes the preference synchronously, so the value is in place before
        // the login screen and the WeChat step read it.
        app.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE).edit().putString("code", "wx-code-empty").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.login_wechat_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click only records a started intent; Robolectric launches nothing, so
        // WXEntryActivity is built from that intent on the next line.
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        Intent home = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("空空同学", ((PersonBasicInfo) home.getParcelableExtra("basic")).getName());
        String token = SharedPreferencesMgr.getToken(app);
        // The backend keeps a tokens map from token to account id; the newly saved token must map
        // to account a2.
        assertEquals("a2", backend.data().getAsJsonObject("tokens").get(token).getAsString());
        assertTrue(backend.requests().contains("POST wechat/auth"));
        assertTrue(entry.isFinishing());
    }

    /** Denied: toast 登录失败, no request, no token, the login screen stays. */
    @Test
    public void deniedWeChatLoginFails() throws Exception {
        // With approve set to false the WeChat step refuses, so no POST wechat/auth should reach
        // the backend.
        app.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE).edit().putBoolean("approve", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat_btn).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(login.isFinishing());
        // With no saved token, getToken is expected to give the empty string, not null.
        assertEquals("", SharedPreferencesMgr.getToken(app));
        assertTrue(backend.requests().isEmpty());
    }
}
