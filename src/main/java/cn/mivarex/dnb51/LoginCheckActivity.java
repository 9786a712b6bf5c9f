/*
 * Sends the login token from the starting Intent to the server, together with the push client id
 * and device details. It then reports the outcome in a text view and, when the server accepts the
 * login, stores the returned user profile in the local SQLite table user. The request runs on
 * OkHttp's thread, and every text change goes back through runOnUiThread, while the database
 * insert runs directly on the worker thread. The button leaves for HomeActivity whatever state the
 * login is in.
 */
package cn.mivarex.dnb51;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.model.User;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.xuexiang.xui.utils.StatusBarUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginCheckActivity extends AppCompatActivity {

    /**
     * Status line that the network callbacks overwrite with the login result; it keeps its layout
     * text when the token is missing and no request is sent.
     */
    private TextView tv_login;
    private Button btn_back2main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_check);

        StatusBarUtils.initStatusBarStyle(this, false, ActivityCompat.getColor(this, R.color.main_white));

        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        btn_back2main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the start removes this screen from the back stack, so Back from
                // HomeActivity does not return to the login result.
                startActivity(new Intent(LoginCheckActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    private void initData() {
        // The token is the only input taken from the caller; without it no request is sent and
        // only a long toast appears.
        String token = getIntent().getStringExtra("token");
        // 登录
        if (token == null) {
            Toast.makeText(LoginCheckActivity.this, "系统出错请重新打开App。", Toast.LENGTH_LONG).show();
        } else {
            // A new client is built per request, and the call is enqueued, so onCreate returns at
            // once and the result arrives later through the Callback.
            OkHttpClient client = new OkHttpClient();
            // 创建FormBody.Builder
            FormBody form = new FormBody.Builder()
                    .add("token", token)
                    // 获取cid，cid是设备的唯一标识
                    .add("cid", PushManager.getInstance().getClientid(LoginCheckActivity.this))
                    // 获取当前登录设备的品牌
                    .add("brand", Build.BRAND)
                    // 获取当前登录设备型号
                    .add("model", Build.MODEL)
                    // 获取当前系统版本
                    .add("system", Build.VERSION.RELEASE)
                    // 当前版本号
                    .add("version", String.valueOf(448))
                    // 构建 FormBody
                    .build();
            // 创建请求
            Request request = new Request.Builder()
                    // 这里是服务器接口地址
                    .url("https://www.service-shop.example/app/Login/add")
                    // 绑定请求
                    .post(form)
                    // 构建请求
                    .build();
            // 发送请求
            client.newCall(request).enqueue(new Callback() {
                // Runs when no HTTP response arrived at all, such as a connection or timeout
                // error; the label switches to the network-error message.
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tv_login.setText("登录失败，网络错误");
                        }
                    });
                }

                // OkHttp calls this on a worker thread, so text changes are posted through
                // runOnUiThread. Any status other than HTTP 200 shows a failed login.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 请求成功时的处理
                    if (response.code() == 200) {
                        // 获取服务器返回的数据
                        ResponseBody body = response.body();
                        // Only HTTP 200 reaches here, so a 201 or any other status takes the else
                        // branch and shows a failed login; a null body leaves the label unchanged.
                        if (body != null) {
                            // 在这里我们使用Gson来解析服务器返回的数据
                            Gson gson = new Gson();
                            // 定义全局返回信息model
                            User user = gson.fromJson(body.string(), User.class);
                            // 如果code大于0就是登录失败
                            if (user.code > 0) {
                                // The code field in the JSON decides: any positive value, e.g. 1,
                                // means rejected, while 0 or a negative value counts as success
                                // and leads to the insert below.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // 显示登录失败文字
                                        tv_login.setText("登录失败");
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // 显示登录成功文字
                                        tv_login.setText("登录成功");
                                    }
                                });
                                // 登录成功后将用户信息添加到数据库里
                                ContentValues values = new ContentValues();
                                // Each column takes the User field of the same name, so the
                                // table's columns must match these fourteen keys.
                                values.put("id", user.id);
                                values.put("nick", user.nick);
                                values.put("bg", user.bg);
                                values.put("sex", user.sex);
                                values.put("sign", user.sign);
                                values.put("phone", user.phone);
                                values.put("face", user.face);
                                values.put("money", user.money);
                                values.put("province", user.province);
                                values.put("city", user.city);
                                values.put("area", user.area);
                                values.put("cid", user.cid);
                                values.put("loginTime", user.loginTime);
                                values.put("regTime", user.regTime);

                                // The helper is created per login, and the database is opened,
                                // written and closed on the OkHttp worker thread rather than the
                                // UI thread; SQLiteDatabase.insert reports a rejected row, for
                                // example one with a duplicate key, by returning -1 rather than
                                // throwing.
                                Database database = new Database(LoginCheckActivity.this);
                                SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
                                // 插入后关闭数据库
                                sqLiteDatabase.insert("user", null, values);
                                sqLiteDatabase.close();
                            }
                        }
                    } else {
                        // The body is never read on this path, so the response is closed here to
                        // release it.
                        response.close();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tv_login.setText("登录失败");
                            }
                        });
                    }
                }
            });
        }
    }

    private void initView() {
        // Ids come from activity_login_check, which onCreate inflates before this runs.
        tv_login = findViewById(R.id.tv_login);
        btn_back2main = findViewById(R.id.btn_back2main);
    }
}
