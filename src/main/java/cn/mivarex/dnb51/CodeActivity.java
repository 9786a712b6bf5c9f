/*
 * Drives the SMS-code login screen: the phone number and the expected code arrive as intent
 * extras, and the typed code is checked against them locally. Only a matching code is posted, with
 * the push client id and device details, to the login endpoint through OkHttp. A successful reply
 * is parsed into a User and saved to the local "user" table before HomeActivity opens. initView
 * must run before initData, because initData writes into the view it looks up.
 */
package cn.mivarex.dnb51;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.model.User;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.xuexiang.xui.widget.edittext.verify.VerifyCodeEditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CodeActivity extends AppCompatActivity {
    private TextView phone;
    private VerifyCodeEditText code;
    private String getCode; //期望的验证码
    /**
     * Rebuilt on every completed input and shared with the network callbacks, which dismiss it
     * once a request ends.
     */
    private ProgressDialog progressDialog;
    private String getPhone; //电话号码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        initView();
        initData();
        // Listeners are attached last, so getCode and getPhone are already filled when the first
        // input completes.
        initEvent();
    }

    private void initEvent() {
        code.setOnInputListener(new VerifyCodeEditText.OnInputListener() {
            @Override
            public void onComplete(String code) {
                progressDialog = new ProgressDialog(CodeActivity.this);
                progressDialog.setMessage("加载中...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // The later setCancelable(false) overrides this call, so the back key cannot close
                // the spinner while a request is pending.
                progressDialog.setCancelable(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The check is local; if the intent had no "code" extra, getCode is null, equals
                // returns false and the wrong-code toast is shown.
                if (code.equals(getCode)) {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    FormBody requestBody = new FormBody.Builder()
                            .add("phone", getPhone)
                            .add("code", code)
                            .add("cid", PushManager.getInstance().getClientid(CodeActivity.this))
                            .add("brand", Build.BRAND)
                            .add("model", Build.MODEL)
                            .add("system", Build.VERSION.RELEASE)
                            .add("version", String.valueOf(448))
                            .build();
                    final Request request = new Request.Builder()
                            .url("https://www.app-host.example/app/login/code")
                            .post(requestBody)
                            .build();
                    // enqueue runs the call off the main thread, so both callbacks run on an
                    // OkHttp worker thread and post their toasts through runOnUiThread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CodeActivity.this, "登录失败，网络错误", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // isSuccessful covers only HTTP 200 to 299; any other status goes to
                            // the else branch below.
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    Gson gson = new Gson();
                                    // body.string() reads the whole reply into memory once, and
                                    // Gson maps it onto the User fields.
                                    User user = gson.fromJson(body.string(), User.class);
                                    // A reply with code 1 means the server refused the login; any
                                    // other value is taken as success.
                                    if (user.code == 1) {
                                        progressDialog.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(CodeActivity.this, "登录失败，系统错误", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        progressDialog.dismiss();
                                        // Each column name matches a User field, so adding a field
                                        // to the table needs a matching put here.
                                        ContentValues values = new ContentValues();
                                        values.put("id", user.id);
                                        values.put("nick",user.nick);
                                        values.put("bg",user.bg);
                                        values.put("sex",user.sex);
                                        values.put("sign",user.sign);
                                        values.put("phone",user.phone);
                                        values.put("face",user.face);
                                        values.put("money",user.money);
                                        values.put("province",user.province);
                                        values.put("city",user.city);
                                        values.put("area",user.area);
                                        values.put("cid",user.cid);
                                        values.put("loginTime",user.loginTime);
                                        values.put("regTime",user.regTime);
                                        Database helper = new Database(CodeActivity.this);
                                        SQLiteDatabase db = helper.getWritableDatabase();
                                        // The insert result is ignored, so a failed insert still
                                        // moves on to HomeActivity.
                                        db.insert("user",null,values);
                                        db.close();
                                        startActivity(new Intent(CodeActivity.this,HomeActivity.class));
                                        // Finishing removes this screen from the back stack, so
                                        // pressing back on HomeActivity does not return to code
                                        // entry.
                                        finish();
                                    }
                                }
                            } else {
                                response.close();
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Response is final so this Runnable can read its status
                                        // code after close; a 500 reply shows "系统错误，错误代码：500".
                                        Toast.makeText(CodeActivity.this, "系统错误，错误代码：" + response.code(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // This branch runs on the main thread, so the toast is shown directly.
                    progressDialog.dismiss();
                    Toast.makeText(CodeActivity.this, "验证码输入错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onChange(String code) {

            }

            @Override
            public void onClear() {

            }
        });
    }

    private void initData() {
        // getPhone also feeds the "phone" form field, so a missing extra shows "null" here and
        // sends no valid number.
        getPhone = getIntent().getStringExtra("phone");
        phone.setText("验证码已经发送到 " + getPhone);
        getCode = getIntent().getStringExtra("code");
    }

    private void initView() {
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
    }
}
