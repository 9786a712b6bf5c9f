/*
 * Runs the app's start and log-in screens against Backend: the start screen routes to log in or
 * home, refreshes the stored account and reports errors as dialogs. SMS log in goes from the phone
 * field to CodeActivity, where the typed code is checked against Backend.smsCodes; one-click log
 * in reads the device number and finishes in LoginCheckActivity. GetData reads the account the app
 * stores on the device, which tests use to see whether log in took effect.
 */
package cn.mivarex.dnb51;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.mivarex.dnb51.utils.GetData;

import com.igexin.sdk.PushManager;
import com.xuexiang.xui.widget.edittext.verify.VerifyCodeEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, SMS log in, one-click log in and the push client id. */
public class LoginTest extends AppTestBase {

    @Test
    public void startWithoutAccountOpensLogin() {
        StartActivity start = start(StartActivity.class);
        assertEquals(LoginActivity.class.getName(), started(start).getComponent().getClassName());
    }

    /**
     * money changes only in Backend after loggedIn, so reading 12.5 from GetData proves the start
     * refreshed the local account from the backend.
     */
    @Test
    public void startWithAccountRefreshesItAndOpensHome() {
        loggedIn(PHONE, 0);
        Backend.users.get(PHONE).addProperty("money", 12.5);
        StartActivity start = start(StartActivity.class);
        assertEquals(HomeActivity.class.getName(), started(start).getComponent().getClassName());
        assertEquals("12.5", new GetData().money(start));
        assertNotNull(new GetData().loginTime(start));
        // The push client id goes with the log in, and stays the same across starts.
        String cid = PushManager.getInstance().getClientid(start);
        assertEquals(cid, Backend.users.get(PHONE).get("cid").getAsString());
        // A second start must keep the same client id.
        assertEquals(cid, PushManager.getInstance().getClientid(start(StartActivity.class)));
    }

    @Test
    public void startWithUnknownAccountShowsSystemError() {
        loggedIn(PHONE, 0);
        // The device still holds the account, but the backend no longer knows the phone, which the
        // start reports as a system error dialog.
        Backend.users.clear();
        start(StartActivity.class);
        AlertDialog dialog = waitDialog(null);
        assertEquals("系统错误", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void startOfflineOrOnServerErrorSaysSo() {
        loggedIn(PHONE, 0);
        Backend.fault = -1;
        start(StartActivity.class);
        AlertDialog dialog = waitDialog(null);
        assertEquals("网络错误，请检查网络后重新打开App", shadowOf(dialog).getMessage().toString());
        // The second dialog is waited for as one other than the first, and its message carries the
        // status code 500.
        Backend.fault = 500;
        start(StartActivity.class);
        assertEquals("系统错误，错误代码：500", shadowOf(waitDialog(dialog)).getMessage().toString());
    }

    @Test
    public void smsCodeLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.phone);
        // Seven digits is too short, so no code is sent and the screen stays put.
        phone.setText("1380000");
        login.findViewById(R.id.getCode).performClick();
        waitToast("请输入正确的手机号码");
        phone.setText(PHONE);
        login.findViewById(R.id.getCode).performClick();
        CodeActivity code = follow(login);
        assertEquals(PHONE, code.getIntent().getStringExtra("phone"));
        VerifyCodeEditText input = code.findViewById(R.id.code);
        String sent = Backend.smsCodes.get(PHONE);
        // Picks whichever of two values differs from the sent code, so the wrong code can never
        // match by chance.
        input.setText(sent.equals("123456") ? "654321" : "123456");
        waitToast("验证码输入错误");
        assertNull(new GetData().phone(code));
        input.setText(sent);
        assertEquals(HomeActivity.class.getName(), started(code).getComponent().getClassName());
        assertEquals(PHONE, new GetData().phone(code));
        assertTrue(Backend.users.containsKey(PHONE));
    }

    @Test
    public void codeThatNoSmsSentDoesNotLogIn() {
        // The intent carries a code, but Backend.smsCodes has none for the phone, so the backend
        // check fails and no user is created.
        CodeActivity code = start(CodeActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(),
                CodeActivity.class).putExtra("phone", PHONE).putExtra("code", "123456"));
        ((VerifyCodeEditText) code.findViewById(R.id.code)).setText("123456");
        waitToast("登录失败，系统错误");
        assertNull(new GetData().phone(code));
        assertTrue(Backend.users.isEmpty());
    }

    @Test
    public void oneClickLogsInWithTheDeviceNumber() {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.oneClick).performClick();
        waitToast("本机号码不可用");
        // The first click had neither permission nor a line number; both are supplied here before
        // trying again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        login.findViewById(R.id.oneClick).performClick();
        LoginCheckActivity check = follow(login);
        TextView text = check.findViewById(R.id.tv_login);
        waitFor(() -> "登录成功".contentEquals(text.getText()));
        waitFor(() -> PHONE.equals(new GetData().phone(check)));
    }

    @Test
    public void refusedTokenFailsLogin() {
        // The backend refuses the token "bad", so nothing is stored.
        LoginCheckActivity check = start(LoginCheckActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LoginCheckActivity.class).putExtra("token", "bad"));
        TextView text = check.findViewById(R.id.tv_login);
        waitFor(() -> "登录失败".contentEquals(text.getText()));
        assertNull(new GetData().phone(check));
    }

    @Test
    public void pushServiceIsRegistered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getServiceInfo throws NameNotFoundException when the manifest lacks the service.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, PushService.class), 0));
    }
}
