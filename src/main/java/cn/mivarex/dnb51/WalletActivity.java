/*
 * Shows the user's wallet balance. It reads the stored phone from SQLite, asks the server for the
 * current balance, shows it, and writes it back to the local "user" row. Recharge opens
 * RechargeActivity with a plain start, while withdrawal opens WithdrawalActivity for a result.
 * When that request code comes back, initData runs again and the balance is fetched anew. An HTTP
 * error shows a dialog whose OK button closes this screen.
 */
package cn.mivarex.dnb51;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.model.User;

import com.google.gson.Gson;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WalletActivity extends AppCompatActivity {

    /**
     * Request code for the withdrawal screen, matched in onActivityResult; it is public, static
     * and mutable, so it is shared by every instance.
     */
    public static int pageCode = 1;

    private SuperTextView recharge,withdrawal;
    private TextView money;
    private TitleBar titleBar;
    /**
     * Copied from the cursor so the asynchronous callback can still pass the phone to upMoney
     * after the cursor has been closed.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recharge.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                // Started without a request code, so returning from recharge does not refresh the
                // balance.
                startActivity(new Intent(WalletActivity.this, RechargeActivity.class));
            }
        });
        withdrawal.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                Intent intent = new Intent(WalletActivity.this,WithdrawalActivity.class);
                startActivityForResult(intent,pageCode);
            }
        });
    }

    private void initData() {
        Database database = new Database(this);
        // The cursor is closed as soon as the loop ends, usually before any reply arrives. That
        // works because the callbacks use only the `phone` field and open their own database in
        // upMoney.
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("user",new String[]{"phone","money"},null,null,null,null,null,null);
        // Sends one balance request for each stored row; no rows means no request, and the money
        // view keeps its layout text.
        while (cursor.moveToNext()){
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody requestBody = new FormBody.Builder()
                    .add("phone",cursor.getString(cursor.getColumnIndex("phone")))
                    .build();
            Request request = new Request.Builder().url("https://api.repairshop.example/app/User/getMoney").post(requestBody).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WalletActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any 2xx status counts as success here.
                    if (response.isSuccessful()){
                        ResponseBody body = response.body();
                        if (body != null){
                            Gson gson = new Gson();
                            User user = gson.fromJson(body.string(),User.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The balance is written to the view on the UI thread, while
                                    // the local database update below runs on OkHttp's thread.
                                    money.setText(String.valueOf(user.money));
                                }
                            });
                            // Saves the server's balance locally so other screens that read the
                            // "user" table see the new value.
                            upMoney(String.valueOf(user.money),phone);
                        }
                    }else{
                        // The error dialog cannot be cancelled, and its only button finishes the
                        // activity, so the wallet is never left showing a stale balance after an
                        // error.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new MaterialDialog.Builder(WalletActivity.this)
                                        .title("错误提示")
                                        .content("系统出错，错误代码：" + response.code())
                                        .cancelable(false)
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                finish();
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });
        }
        cursor.close();
        database.close();
    }

    private void initView() {
        titleBar = findViewById(R.id.titleBar);
        money = findViewById(R.id.money);
        withdrawal = findViewById(R.id.withdrawal);
        recharge = findViewById(R.id.recharge);
    }

    /**
     * Opens a separate helper for each call and closes it afterwards. The phone put into the
     * values equals the WHERE argument, so only money really changes. For example, a reply of 12.5
     * for phone p stores "12.5" in the row where phone = p.
     */
    private void upMoney(String money,String phone){
        ContentValues contentValues = new ContentValues();
        contentValues.put("phone",phone);
        contentValues.put("money",money);
        Database database = new Database(this);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        sqLiteDatabase.update("user",contentValues,"phone=?",new String[]{phone});
        database.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing first and then passing the key on to the superclass gives the same result as
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads the balance, including a cancelled withdrawal, because only the
        // request code is checked.
        if (requestCode == pageCode){
            initData();
        }
    }
}
