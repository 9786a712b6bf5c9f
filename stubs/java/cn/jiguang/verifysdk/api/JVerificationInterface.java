package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Jiguang one-click sign-in SDK. A token is given only where the device has a
 * phone number: "jv-" and the number's digits in Base64, which the backend stand-in turns back.
 */
public class JVerificationInterface {
    public static final int SUCCESS = 0;
    public static final int NO_NUMBER = 1;

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (phoneNumber(context) == null) {
            listener.onResult(NO_NUMBER, "本机号码不可用");
        } else {
            listener.onResult(SUCCESS, "预取号成功");
        }
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        String number = phoneNumber(context);
        if (number == null) {
            listener.onResult(NO_NUMBER, "本机号码不可用", null);
        } else {
            byte[] digits = number.getBytes(StandardCharsets.UTF_8);
            listener.onResult(SUCCESS, "jv-" + Base64.encodeToString(digits, Base64.NO_WRAP), "local");
        }
    }

    private static String phoneNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            number = number == null ? "" : number.replaceAll("\\D", "");
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
