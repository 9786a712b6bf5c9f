/*
 * Shows an order that has been taken on, and lets the user confirm the repair or cancel the order
 * with a reason. onCreate binds the views, loads the order by the "orderId" extra with an
 * asynchronous POST, and attaches handlers. The confirm and cancel handlers send their own POSTs
 * with the same extra. Replies arrive on OkHttp worker threads and are posted to the UI thread
 * before any view or toast is touched. The confirm handler relies on the money view holding the
 * placeholder text that the load step writes for an unpriced order.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.xuexiang.xui.widget.toast.XToast;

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

public class SeeReceivedActivity extends AppCompatActivity {

    public TextView name, phone, address, orderId, device, fault, faultDesc, appointment, money;
    private RoundButton seeMan, confirm, close;
    private ImageView photo;
    private TitleBar titleBar;
    /**
     * Photo URL of the loaded order, written only by the load callback and null until then; the
     * photo preview reads it on tap.
     */
    private String image;
    /**
     * Repairer data from the loaded order, forwarded as the "repairMan" extra; null until the load
     * succeeds.
     */
    private String repairMan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_received);
        // Sets centre gravity on the shared XToast configuration before any XToastUtils message in
        // this screen is shown.
        XToast.Config.get().setGravity(Gravity.CENTER);

        initView();
        // initView runs first because the other methods use the view fields; initData only
        // enqueues the request, so the handlers are in place before the reply.
        initData();
        initEvent();
    }

    //事件处理
    private void initEvent() {
        //返回键
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeeReceivedActivity.this.finish();
            }
        });
        //照片查看
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置图片集合
                List<ImageViewInfo> img = new ArrayList<>();
                // The preview shows a one-item list, so index 0 is the only valid index.
                img.add(new ImageViewInfo(image));
                PreviewBuilder.from(SeeReceivedActivity.this)
                        .setImgs(img)
                        .setCurrentIndex(0)
                        .setProgressColor(SettingSPUtils.getInstance().isUseCustomTheme() ? R.color.custom_color_main_theme : R.color.xui_config_color_main_theme)
                        .setType(PreviewBuilder.IndicatorType.Dot)
                        .start();
            }
        });
        seeMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SeeReceivedActivity.this, SeeRepairManActivity.class);
                i.putExtra("repairMan", repairMan);
                startActivity(i);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is read again from the intent, not from the order-number view, so
                // confirm works even before the load fills that view.
                String orderId = getIntent().getStringExtra("orderId");

                if (orderId == null) {
                    Toast.makeText(SeeReceivedActivity.this, "系统出错", Toast.LENGTH_LONG).show();
                    SeeReceivedActivity.this.finish();
                } else {

                    // This only matches when initData has shown the placeholder for an amount of
                    // "0"; the same label must be used in both places, or confirm would proceed on
                    // an unpriced order.
                    if (money.getText().toString().equals("待检测")) {
                        Toast.makeText(SeeReceivedActivity.this, "请等待维修师报价后再确认维修", Toast.LENGTH_LONG).show();
                        return;
                    }

                    OkHttpClient client = new OkHttpClient();
                    // Sends state "2" together with the order id; the server decides what that
                    // state value means.
                    FormBody formBody = new FormBody.Builder().add("orderId", orderId)
                            .add("state", "2").build();
                    Request request = new Request.Builder().url("https://www.repairshop.example/app/Order/confirm").post(formBody).build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XToastUtils.error("网络错误，确认维修失败");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only an exact 200 status is examined; any other status, and a
                            // missing body, are ignored without a message.
                            if (response.code() == 200) {
                                ResponseBody body = response.body();
                                if (body != null) {

                                    Gson gson = new Gson();
                                    final Order order = gson.fromJson(body.string(), Order.class);

                                    // The confirm reply is parsed as an Order, and only a code of
                                    // 0 counts as success; the button is then disabled so the same
                                    // confirmation cannot be sent twice from this screen.
                                    if (order.code == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                confirm.setEnabled(false);
                                            }
                                        });
                                    }

                                }
                            }
                            // The response is closed on every path of this callback, including the
                            // non-200 and no-body cases.
                            response.close();
                        }
                    });
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-cancelable, so the dialog only goes away through its buttons; the list items
                // come from the reason field and start at reasonPositive.
                new MaterialDialog.Builder(SeeReceivedActivity.this)
                        .cancelable(false)
                        .items(reason)
                        .title("选择取消原因")
                        .positiveText("确定")
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(reasonPositive, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                OkHttpClient client = new OkHttpClient();
                                FormBody formBody = new FormBody.Builder()
                                        .add("reason", text.toString())
                                        .add("orderId", getIntent().getStringExtra("orderId"))
                                        .build();
                                Request request = new Request.Builder().url("https://www.repairshop.example/app/order/close").post(formBody).build();
                                client.newCall(request).enqueue(new Callback() {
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
                                        if (response.isSuccessful()) {
                                            ResponseBody body = response.body();
                                            if (body != null) {

                                                Gson gson = new Gson();
                                                final Result result = gson.fromJson(body.string(), Result.class);

                                                // Any code above 0 is a failure; 0 and negative
                                                // codes are both reported as a successful
                                                // cancellation.
                                                if (result.code > 0) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XToastUtils.error("订单取消失败");
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XToastUtils.success("订单取消成功");
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                        // Closed on every path; a non-2xx status or missing body
                                        // shows nothing to the user.
                                        response.close();
                                    }
                                });
                                // Returning true accepts the chosen item; the request above has
                                // only been enqueued, so its outcome is reported later by toast.
                                return true;
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Cancellation reasons shown in the dialog, four entries whose text is sent as-is to the
     * server.
     */
    private String[] reason = {"没有维修师接单", "维修师报价过高", "不想修了", "已有别的平台维修"};
    /**
     * Index of the preselected reason; 0 selects the first entry, and no shown code changes it.
     */
    private int reasonPositive = 0;

    // 控件初始化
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
        seeMan = findViewById(R.id.seeMan);
        confirm = findViewById(R.id.confirm);
        photo = findViewById(R.id.photo);
        close = findViewById(R.id.close);
    }

    private void initData() {
        String orderId = getIntent().getStringExtra("orderId");

        // Without an order id nothing on this screen can work, so it shows an error toast and
        // closes at once.
        if (orderId == null) {
            Toast.makeText(SeeReceivedActivity.this, "系统出错", Toast.LENGTH_LONG).show();
            SeeReceivedActivity.this.finish();
        } else {

            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder().add("orderId", orderId).build();
            Request request = new Request.Builder().url("https://www.repairshop.example/app/Order/see").post(formBody).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SeeReceivedActivity.this, "网络错误，订单加载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Uses an exact 200 check; other statuses leave the views with the layout's
                    // text and only close the response.
                    if (response.code() == 200) {
                        ResponseBody body = response.body();
                        if (body != null) {

                            Gson gson = new Gson();
                            // Parsing happens on the worker thread; the UI runnable only copies
                            // fields into the views.
                            final Order order = gson.fromJson(body.string(), Order.class);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The user may have left before the reply came: Glide refuses
                                    // a destroyed activity.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    name.setText(order.name);
                                    phone.setText(order.phone);
                                    address.setText(order.map);
                                    SeeReceivedActivity.this.orderId.setText(order.orderId);
                                    device.setText(order.device);
                                    fault.setText(order.fault);
                                    faultDesc.setText(order.faultDesc);
                                    appointment.setText(order.appointment);
                                    repairMan = order.repairMan;
                                    // An amount of exactly "0" means no quote yet and shows the
                                    // placeholder label that the confirm handler checks; any other
                                    // string is shown unchanged.
                                    if (order.money.equals("0")) {
                                        SeeReceivedActivity.this.money.setText("待检测");
                                    } else {
                                        SeeReceivedActivity.this.money.setText(order.money);
                                    }

                                    Glide.with(SeeReceivedActivity.this).load(order.photo).into(photo);
                                    // Stored so the photo tap previews the same image Glide
                                    // loaded.
                                    image = order.photo;
                                }
                            });

                        }
                    }
                    // Closed after the body has been read, or straight away on a non-200 status.
                    response.close();
                }
            });

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is then passed on to the default handling, as are
        // all other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
