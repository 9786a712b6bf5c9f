/*
 * Shows one repair order loaded from the server by the "orderId" intent extra, and lets the user
 * cancel it with a reason, reopen it for editing in MapActivity, or view its photo full screen.
 * onCreate binds the views, starts the asynchronous load, and then attaches listeners. The load's
 * callback fills the text views and stores the photo URL in `image` on the UI thread, and the
 * photo preview later reads that field. Cancelling posts the chosen reason together with the
 * intent's order id. Editing routes by the displayed device type, so it depends on the load having
 * filled `device` and `orderId`.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.Order;
import cn.mivarex.dnb51.model.Result;
import cn.mivarex.dnb51.utils.ImageViewInfo;
import cn.mivarex.dnb51.utils.SettingSPUtils;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.imageview.preview.PreviewBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SeeStayActivity extends AppCompatActivity {

    /**
     * Bound in initView and filled only by the initData response, so they stay at their layout
     * contents until the order arrives.
     */
    public TextView address,appointment,device,fault,faultDesc,money,name,phone,orderId;
    private RoundButton close,update;
    private ImageView photo;
    private TitleBar titleBar;
    /**
     * Photo URL of the loaded order; it stays null until a successful load, so a tap on the photo
     * before then builds the preview from null.
     */
    private String image;
    /**
     * Index preselected in the cancel dialog; nothing else assigns it, so the first reason is
     * always preselected.
     */
    private int reasonPositive = 0;
    /**
     * The chosen entry's text is sent verbatim as the "reason" form field.
     */
    private String[] reason = {"没有维修师接单", "维修师报价过高", "不想修了", "已有别的平台维修"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_stay);
        // initView must run first because both the load callback and initEvent use the view fields
        // it assigns.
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
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so it can only be closed through its buttons.
                new MaterialDialog.Builder(SeeStayActivity.this)
                        .cancelable(false)
                        .items(reason)
                        .title("选择取消原因")
                        .positiveText("确定")
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(reasonPositive, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                OkHttpClient okHttpClient = new OkHttpClient();
                                FormBody requestBody = new FormBody.Builder().add("reason",text.toString()).add("orderId",getIntent().getStringExtra("orderId")).build();
                                Request request = new Request.Builder().url("https://api.repairshop.example/app/order/close").post(requestBody).build();
                                // enqueue runs the callbacks on OkHttp's background thread, so
                                // every toast is posted back with runOnUiThread.
                                okHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                XToastUtils.error("网络错误，订单取消失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Non-2xx replies and empty bodies produce no message at
                                        // all and are only closed.
                                        if (response.isSuccessful()) {
                                            ResponseBody body = response.body();
                                            if (body != null) {
                                                Gson gson = new Gson();
                                                Result result = gson.fromJson(body.string(),Result.class);
                                                // The server reports failure with a positive code;
                                                // zero or a negative code counts as success.
                                                if (result.code>0){
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XToastUtils.error("订单取消失败");
                                                        }
                                                    });
                                                }else{
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XToastUtils.success("订单取消成功");
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        // Releases the connection on every path, including the
                                        // non-2xx one.
                                        response.close();
                                    }
                                });
                                // Returning true accepts the clicked item as the selection.
                                return true;
                            }
                        })
                        .show();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device text comes from the server and must match exactly. The three computer
                // types open MapActivity with page "computer" and the three printer types open it
                // with page "printer". For example, "彩色打印机" reaches the fifth branch and sends
                // "printer". Any other text, including an empty view before the load finishes,
                // matches no branch and leaves this screen open.
                if (device.getText().toString().equals("台式机")) {
                    Intent intent = new Intent(SeeStayActivity.this,MapActivity.class);
                    // The id is read from the text view, so it is only filled once the order has
                    // loaded.
                    intent.putExtra("orderId",orderId.getText().toString());
                    intent.putExtra("page", "computer");
                    startActivity(intent);
                    // Finishing removes this screen, so returning from MapActivity does not land
                    // on the old order details.
                    finish();
                }
                if (device.getText().toString().equals("笔记本")) {
                    Intent intent = new Intent(SeeStayActivity.this,MapActivity.class);
                    intent.putExtra("orderId",orderId.getText().toString());
                    intent.putExtra("page", "computer");
                    startActivity(intent);
                    finish();
                }
                if (device.getText().toString().equals("苹果机")) {
                    Intent intent = new Intent(SeeStayActivity.this,MapActivity.class);
                    intent.putExtra("orderId",orderId.getText().toString());
                    intent.putExtra("page", "computer");
                    startActivity(intent);
                    finish();
                }
                if (device.getText().toString().equals("黑白打印机")) {
                    Intent intent = new Intent(SeeStayActivity.this,MapActivity.class);
                    intent.putExtra("orderId",orderId.getText().toString());
                    intent.putExtra("page", "printer");
                    startActivity(intent);
                    finish();
                }
                if (device.getText().toString().equals("彩色打印机")) {
                    Intent intent = new Intent(SeeStayActivity.this,MapActivity.class);
                    intent.putExtra("orderId",orderId.getText().toString());
                    intent.putExtra("page", "printer");
                    startActivity(intent);
                    finish();
                }
                if (device.getText().toString().equals("票据打印机")) {
                    Intent intent = new Intent(SeeStayActivity.this,MapActivity.class);
                    intent.putExtra("orderId",orderId.getText().toString());
                    intent.putExtra("page", "printer");
                    startActivity(intent);
                    finish();
                }
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview gets a one-element list, so index 0 is the only valid current index.
                List<ImageViewInfo> img = new ArrayList<>();
                img.add(new ImageViewInfo(image));
                //传入图片数据，启动预览
                PreviewBuilder.from(SeeStayActivity.this)
                        .setImgs(img)
                        .setCurrentIndex(0)
                        .setProgressColor(SettingSPUtils.getInstance().isUseCustomTheme() ?
                                R.color.custom_color_main_theme : R.color.xui_config_color_main_theme)
                        .setType(PreviewBuilder.IndicatorType.Dot)
                        .start();
            }
        });
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        orderId = findViewById(R.id.orderId);
        device = findViewById(R.id.device);
        fault = findViewById(R.id.fault);
        faultDesc = findViewById(R.id.faultDesc);
        appointment = findViewById(R.id.appointment);
        money = findViewById(R.id.money);
        photo = findViewById(R.id.photo);
        close = findViewById(R.id.close);
        update = findViewById(R.id.update);
    }

    private void initData() {
        // A missing extra ends the screen with an error toast and sends no request.
        String Id = getIntent().getStringExtra("orderId");
        if (Id == null){
            Toast.makeText(SeeStayActivity.this, "系统出错", Toast.LENGTH_LONG).show();
            finish();
        }else {
            OkHttpClient client = new OkHttpClient();
            FormBody requestBody = new FormBody.Builder().add("orderId", Id).build();
            Request request = new Request.Builder().url("https://api.repairshop.example/app/Order/see").post(requestBody).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SeeStayActivity.this, "网络错误，订单加载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only HTTP 200 fills the screen; other codes are closed without any message.
                    if (response.code() == 200) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            Gson gson = new Gson();
                            Order order = gson.fromJson(body.string(), Order.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The user may have left before the reply came: Glide refuses
                                    // a destroyed activity.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // Code 1 means the order does not exist or was cancelled, so
                                    // the screen shows a toast and finishes instead of showing
                                    // blank fields.
                                    if (order.code == 1) {
                                        Toast.makeText(SeeStayActivity.this, "订单不存在或被取消", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        name.setText(order.name);
                                        phone.setText(order.phone);
                                        address.setText(order.map);
                                        orderId.setText(order.orderId);
                                        device.setText(order.device);
                                        fault.setText(order.fault);
                                        faultDesc.setText(order.faultDesc);
                                        appointment.setText(order.appointment);
                                        // A money value of exactly "0" means no quote yet, so a
                                        // pending-inspection label is shown instead of the number.
                                        if (order.money.equals("0")) {
                                            money.setText("待检测");
                                        } else {
                                            money.setText(order.money);
                                        }
                                        Glide.with(SeeStayActivity.this).load(order.photo).into(photo);
                                        // Stored only after a successful load, for the photo
                                        // preview.
                                        image = order.photo;
                                    }
                                }
                            });
                        }
                    }
                    response.close();
                }
            });
        }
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
}
