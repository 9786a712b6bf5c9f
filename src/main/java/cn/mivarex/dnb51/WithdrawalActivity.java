/*
 * Runs a withdrawal screen that reads the user's phone and balance from the local SQLite "user"
 * table, checks the payee account and amount typed in, and posts them as a form to the server. On
 * server code 0 the displayed balance drops by the amount; other codes and network errors only
 * show a toast. onCreate must call initView before initData and initEvent, since both use the
 * found views. Leaving by the title bar or the back key returns WalletActivity.pageCode as the
 * result with an empty intent.
 */
package cn.mivarex.dnb51;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.model.Result;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WithdrawalActivity extends AppCompatActivity {

    private TitleBar titleBar;
    private EditText account,money;
    private TextView available;
    private MaterialButton pay;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // The gravity is set on XToast's shared config before any toast from this screen is shown.
        XToast.Config.get().setGravity(Gravity.CENTER);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Same result and finish as the back-key path in onKeyDown, so the caller sees one
                // result code for either exit.
                WithdrawalActivity.this.setResult(WalletActivity.pageCode, intent);
                WithdrawalActivity.this.finish();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so an account of only spaces is rejected
                // too.
                if(account.getText().toString().trim().equals("")){
                    XToastUtils.error("微信收款账号不正确");
                    return;
                }

                if(money.getText().toString().trim().equals("")){
                    XToastUtils.error("提现金额不正确");
                    return;
                }

                // Declared final so the asynchronous callbacks below can read it.
                final double amount;
                try {
                    // Input like "12.5" gives 12.5, while "abc" throws and shows the amount error
                    // instead of crashing.
                    amount = Double.parseDouble(money.getText().toString());
                } catch (NumberFormatException e) {
                    XToastUtils.error("提现金额不正确");
                    return;
                }

                // Catches inputs such as "0" or "0.00" that parse to exactly zero.
                if(amount == 0){
                    XToastUtils.error("提现金额不正确");
                    return;
                }

                // The limit is the balance as shown in the available label, not a fresh query;
                // with "50.0" shown, an amount of 60 is refused here.
                if(Double.parseDouble(available.getText().toString())<amount){
                    XToastUtils.error("提现金额超限");
                    return;
                }

                // The form carries the phone loaded in initData and the trimmed amount and account
                // text.
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("phone",phone)
                        .add("money",money.getText().toString().trim())
                        .add("account",account.getText().toString().trim())
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.example/app/User/withdrawal")
                        .post(formBody)
                        .build();

                // enqueue returns at once and runs the callbacks off the main thread, so each view
                // change below goes through runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.error("网络连接失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a successful HTTP status has its body parsed into Result; codes 0,
                        // 1 and 2 pick success, failure and over-limit, and any other code shows
                        // nothing.
                        if(response.isSuccessful()){
                            ResponseBody responseData = response.body();
                            if(responseData!=null){
                                Gson gson = new Gson();
                                Result result = gson.fromJson(responseData.string(),Result.class);
                                switch (result.code){
                                    case 0:
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Updates only the label, not the local database;
                                                // with 50.0 shown and 12.5 withdrawn, the label
                                                // reads "37.5".
                                                available.setText(String.valueOf(Double.parseDouble(available.getText().toString().trim())-amount));
                                                XToastUtils.success("提现成功");
                                            }
                                        });
                                        break;
                                    case 1:
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                XToastUtils.error("提现失败");
                                            }
                                        });
                                        break;
                                    case 2:
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                XToastUtils.error("提现金额超限");
                                            }
                                        });
                                        break;
                                }
                            }
                        }else{
                            // A failed HTTP status is closed without any message to the user.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Walks every row of the user table; each pass overwrites phone and the balance label, so the
     * last row wins, and with no rows phone stays null and the label keeps its layout text.
     */
    @SuppressLint("Range")
    private void initData() {
        Database database = new Database(this);
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.query("user", new String[]{"phone","money"},null,null,null,null,null);
        while (cursor.moveToNext()){
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            available.setText(String.valueOf(cursor.getDouble(cursor.getColumnIndex("money"))));
        }
        cursor.close();
        database.close();
    }

    private void initView() {

        titleBar = findViewById(R.id.titleBar);
        account = findViewById(R.id.account);
        money = findViewById(R.id.money);
        available = findViewById(R.id.available);
        pay = findViewById(R.id.pay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After setting the result and finishing, the key still goes to super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            WithdrawalActivity.this.setResult(WalletActivity.pageCode, intent);
            WithdrawalActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
