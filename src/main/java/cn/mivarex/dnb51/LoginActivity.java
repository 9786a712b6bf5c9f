/*
 * Offers two ways to log in. The SMS path checks the typed number, creates a code on the device
 * with GetCode and posts phone and code to the backend. On a code-0 reply it opens CodeActivity
 * with both values. The one-click path asks the verification SDK for a login token, hands it to
 * LoginCheckActivity and closes this screen.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.mivarex.dnb51.model.Result;
import cn.mivarex.dnb51.utils.GetCode;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Log in with an SMS code sent to the typed phone, or with one click through the sign-in service.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText phone;
    private MaterialButton getCode, oneClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initEvent();
    }

    private void initView() {
        phone = findViewById(R.id.phone);
        getCode = findViewById(R.id.getCode);
        oneClick = findViewById(R.id.oneClick);
    }

    private void initEvent() {
        getCode.setOnClickListener(v -> sendCode());
        // loginAuth reports back through onResult. The code uses content as the token on success
        // and shows the same content as the error text otherwise.
        oneClick.setOnClickListener(v -> JVerificationInterface.loginAuth(this, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                if (code == JVerificationInterface.SUCCESS) {
                    Intent intent = new Intent(LoginActivity.this, LoginCheckActivity.class);
                    intent.putExtra("token", content);
                    startActivity(intent);
                    finish();
                } else {
                    XToastUtils.error(content);
                }
            }
        }));
    }

    private void sendCode() {
        String number = phone.getText().toString().trim();
        // Only the length is checked: after trimming, fewer than 11 characters is rejected, while
        // any 11 or more characters go on.
        if (number.length() < 11) {
            XToastUtils.error("请输入正确的手机号码");
            return;
        }
        // The code is made on the device and kept in this method, so the same value can go to
        // CodeActivity after the send succeeds.
        String code = new GetCode().code();
        FormBody formBody = new FormBody.Builder()
                .add("phone", number)
                .add("code", code)
                .build();
        Request request = new Request.Builder().url("https://api.repairshop.example/app/Login/sms").post(formBody).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> XToastUtils.error("验证码发送失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // Parsed on the OkHttp thread; a failed status or an empty body leaves result
                // null, which is shown below as a failed send.
                Result result = response.isSuccessful() && body != null ? new Gson().fromJson(body.string(), Result.class) : null;
                runOnUiThread(() -> {
                    // Code 0 means the SMS was sent. This screen stays open under CodeActivity,
                    // unlike in the one-click path.
                    if (result != null && result.code == 0) {
                        Intent intent = new Intent(LoginActivity.this, CodeActivity.class);
                        intent.putExtra("phone", number);
                        intent.putExtra("code", code);
                        startActivity(intent);
                    } else {
                        XToastUtils.error("验证码发送失败");
                    }
                });
            }
        });
    }
}
