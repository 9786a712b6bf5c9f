/*
 * Splash screen that waits 3 seconds and then checks the local SQLite "user" table for a saved
 * account. If no row exists it opens LoginActivity. If a row exists it logs in again on the server
 * with the stored phone, the push client id and device details, writes the returned money, cid and
 * loginTime back to that row, and opens HomeActivity. Network, HTTP or server-code failures show a
 * non-cancelable dialog and leave the user on the splash screen. onStart separately pre-warms the
 * one-click verification SDK with a 5000 ms timeout and ignores the result.
 */
package cn.mivarex.dnb51;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.model.User;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StartActivity extends AppCompatActivity {

    /**
     * Holds the phone of the last row read; the callback uses it as the WHERE key when it updates
     * the stored user.
     */
    private String phone = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The timer runs the task on its own background thread, so the database query and the
        // request setup stay off the main thread.
        final Timer timer = new Timer();
        // 启动页停留3秒后，根据本地是否存有账号决定登录或进入首页
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task is scheduled only once; cancelling lets the timer's thread end.
                timer.cancel();
                Database database = new Database(StartActivity.this);
                SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
                Cursor cursor = sqLiteDatabase.query("user",new String[]{"phone"},null,null,null,null,null,null);
                // No stored row means the user has never logged in, so the app goes straight to
                // the login screen.
                if (cursor.getCount() > 0){
                    // Sends one login request for each stored row; the cursor and the database are
                    // left open here because the callback still needs them for the update.
                    while (cursor.moveToNext()){
                        phone = cursor.getString(cursor.getColumnIndex("phone"));
                        OkHttpClient okHttpClient = new OkHttpClient();
                        FormBody requestBody = new FormBody.Builder()
                                .add("phone",cursor.getString(cursor.getColumnIndex("phone")))
                                .add("cid", PushManager.getInstance().getClientid(StartActivity.this))
                                .add("brand",Build.BRAND)
                                .add("model",Build.MODEL)
                                .add("system",Build.VERSION.RELEASE)
                                .add("version",String.valueOf(448))
                                .build();
                        Request request = new Request.Builder().url("https://api.repairshop.example/app/Login/index").post(requestBody).build();
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Every callback path closes the cursor and the database before it
                                // leaves, because this method does not close them itself.
                                cursor.close();
                                sqLiteDatabase.close();
                                showError("网络错误，请检查网络后重新打开App");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.code() == 200){
                                    ResponseBody body = response.body();
                                    if (body != null){
                                        Gson gson = new Gson();
                                        User user = gson.fromJson(body.string(),User.class);
                                        // A positive server code is treated as a login failure.
                                        if (user.code > 0){
                                            cursor.close();
                                            sqLiteDatabase.close();
                                            showError("系统错误");
                                        }else{
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("money",user.money);
                                            contentValues.put("cid",user.cid);
                                            contentValues.put("loginTime",user.loginTime);
                                            // Only money, cid and loginTime are refreshed, and
                                            // only on the row whose phone matches the stored
                                            // field.
                                            sqLiteDatabase.update("user",contentValues,"phone=?",new String[]{phone});
                                            cursor.close();
                                            sqLiteDatabase.close();
                                            startActivity(new Intent(StartActivity.this,HomeActivity.class));
                                            finish();
                                        }

                                    }
                                } else {
                                    // A non-200 reply puts its status in the message; for example,
                                    // a 500 is shown as "系统错误，错误代码：500".
                                    response.close();
                                    cursor.close();
                                    sqLiteDatabase.close();
                                    showError("系统错误，错误代码：" + response.code());
                                }
                            }
                        });
                    }
                }else {
                    cursor.close();
                    sqLiteDatabase.close();
                    startActivity(new Intent(StartActivity.this,LoginActivity.class));
                    finish();
                }
            }
        },3000);
    }

    /**
     * The callers run on background threads, so the dialog is posted to the UI thread. Its only
     * button closes the dialog and does nothing else, so the app stays on this screen.
     */
    private void showError(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(StartActivity.this)
                        .content(content)
                        .cancelable(false)
                        .negativeText("关闭")
                        .show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener body is empty, so the pre-login result has no effect here.
        JVerificationInterface.preLogin(this, 5000, new PreLoginListener() {
            @Override
            public void onResult(int i, String s) {

            }
        });
    }
}
