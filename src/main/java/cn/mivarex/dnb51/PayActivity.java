/*
 * Shows the item and amount passed in the intent. The pay button posts orderId, body, money and
 * phone to the backend. The reply holds a WeChat pay order: the callback checks it has an app id,
 * registers that id with the WeChat API, checks that the WeChat app is installed and sends a
 * PayReq built from the reply's fields. This class does not read the outcome of the payment.
 */
package cn.mivarex.dnb51;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.Wechat;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Pays "money" for "body" (order "orderId", payer "phone") with WeChat: the backend makes the pay
 * request and the WeChat app is asked to pay it.
 */
public class PayActivity extends AppCompatActivity {

    private TitleBar titleBar;
    private TextView body, money;
    private MaterialButton pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        titleBar = findViewById(R.id.titlebar);
        body = findViewById(R.id.body);
        money = findViewById(R.id.money);
        pay = findViewById(R.id.pay);
        // The same extras are sent again in weChatPay, so the amount shown is the amount sent for
        // payment.
        body.setText(getIntent().getStringExtra("body"));
        money.setText(getIntent().getStringExtra("money"));
        titleBar.setLeftClickListener(v -> finish());
        pay.setOnClickListener(v -> weChatPay());
    }

    private void weChatPay() {
        // All four values are read from the intent at tap time. FormBody.Builder.add throws on a
        // null value, so the caller must set every extra.
        FormBody formBody = new FormBody.Builder()
                .add("orderId", getIntent().getStringExtra("orderId"))
                .add("body", getIntent().getStringExtra("body"))
                .add("money", getIntent().getStringExtra("money"))
                .add("phone", getIntent().getStringExtra("phone"))
                .build();
        Request request = new Request.Builder().url("https://api.repairshop.example/app/Pay/wechat").post(formBody).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> XToastUtils.error("系统错误"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // Parsed on the OkHttp thread; a failed status or an empty body leaves wechat
                // null.
                Wechat wechat = response.isSuccessful() && responseBody != null ? new Gson().fromJson(responseBody.string(), Wechat.class) : null;
                // A missing appId also counts as failure. The toast shows the HTTP status, for
                // example 200 when the body parsed but held no appId.
                if (wechat == null || wechat.appId == null) {
                    runOnUiThread(() -> XToastUtils.error("系统错误，错误代码：" + response.code()));
                    return;
                }
                // The API is created with the app id from the reply, not a fixed one, and
                // registered before use.
                IWXAPI api = WXAPIFactory.createWXAPI(PayActivity.this, wechat.appId);
                api.registerApp(wechat.appId);
                // Checked on the callback thread; only the toast is moved to the UI thread.
                if (!api.isWXAppInstalled()) {
                    runOnUiThread(() -> XToastUtils.error("微信未安装"));
                    return;
                }
                // Every field is copied from the reply as given, except packageValue.
                PayReq req = new PayReq();
                req.appId = wechat.appId;
                req.partnerId = wechat.partnerid;
                req.prepayId = wechat.prepayid;
                // A fixed string, not a value taken from the reply.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = wechat.noncestr;
                req.timeStamp = wechat.timestamp;
                req.sign = wechat.sign;
                // Hands the request to the WeChat app; this code does not read its result.
                api.sendReq(req);
            }
        });
    }
}
