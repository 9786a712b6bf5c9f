/*
 * Shows one order's details and lets the user view its photo, open the assigned repairer's screen,
 * or go on to payment. onCreate binds the views, starts an asynchronous POST that fetches the
 * order by the "orderId" extra, and attaches the click handlers. The network reply arrives on a
 * background thread, so every view update is posted back to the UI thread. That update also fills
 * the repairMan and image fields, which the handlers read later. A failed HTTP status opens a
 * dialog offering to dial a support number.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.Order;
import cn.mivarex.dnb51.utils.ImageViewInfo;
import cn.mivarex.dnb51.utils.SettingSPUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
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

public class SeeHandActivity extends AppCompatActivity {

    public TextView name, phone, address, tv_orderId, device, fault, faultDesc, appointment, money;
    private RoundButton pay, seeMan;
    private ImageView photo;
    /**
     * Photo URL of the loaded order, written only by the load callback; until the reply arrives it
     * is null, and a tap on the photo passes null to the preview.
     */
    private String image;
    private TitleBar titleBar;
    /**
     * Repairer data from the loaded order, forwarded unchanged as the "repairMan" extra; it stays
     * null if the load has not finished or failed.
     */
    private String repairMan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_hand);

        // initView must run first because the other two methods dereference the view fields;
        // initData only enqueues the request, so the listeners are attached before any reply can
        // arrive.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        //返回键
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeeHandActivity.this.finish();
            }
        });
        //照片查看
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置图片集合
                List<ImageViewInfo> img = new ArrayList<>();
                // The preview gets a one-item list, so index 0 is the only valid current index.
                img.add(new ImageViewInfo(image));
                PreviewBuilder.from(SeeHandActivity.this)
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
                Intent i = new Intent(SeeHandActivity.this, SeeRepairManActivity.class);
                i.putExtra("repairMan", repairMan);
                startActivity(i);
            }
        });
        //你的状态是待支付，可进行支付
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SeeHandActivity.this, PayActivity.class);
                // These values are read from the views at tap time, so they come from the loaded
                // order, or from the layout's own text if the load has not finished; an amount of
                // "0" arrives as the placeholder label rather than a number.
                i.putExtra("orderId", tv_orderId.getText().toString());
                i.putExtra("body", "维修电脑费用");
                i.putExtra("money", money.getText().toString());
                i.putExtra("phone", phone.getText().toString());
                startActivity(i);
                // Finishing removes this screen from the back stack, so leaving the payment screen
                // does not come back here.
                SeeHandActivity.this.finish();
            }
        });
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        tv_orderId = findViewById(R.id.orderId);
        device = findViewById(R.id.device);
        fault = findViewById(R.id.fault);
        faultDesc = findViewById(R.id.faultDesc);
        appointment = findViewById(R.id.appointment);
        money = findViewById(R.id.money);
        pay = findViewById(R.id.pay);
        seeMan = findViewById(R.id.seeMan);
        photo = findViewById(R.id.photo);
    }

    private void initData() {
        String orderId = getIntent().getStringExtra("orderId");
        // With no "orderId" extra no request is made and the views keep the layout's text.
        if (orderId != null) {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder().add("orderId", orderId).build();
            Request request = new Request.Builder().url("https://www.repairshop.example/app/Order/see").post(formBody).build();
            // enqueue runs the call on an OkHttp worker thread, which is why both callbacks hop to
            // the UI thread before touching views.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SeeHandActivity.this, "网络错误，订单加载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful covers any 2xx status; other statuses go to the support dialog
                    // below.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {

                            Gson gson = new Gson();
                            // Parsing runs on the worker thread so the UI thread only does the
                            // cheap setText work.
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
                                    tv_orderId.setText(order.orderId);
                                    device.setText(order.device);
                                    fault.setText(order.fault);
                                    faultDesc.setText(order.faultDesc);
                                    appointment.setText(order.appointment);
                                    repairMan = order.repairMan;
                                    // A stored amount of exactly "0" means no price yet and is
                                    // shown as the placeholder label; any other string, such as
                                    // "0.00" or "150", is shown as is.
                                    if (order.money.equals("0")) {
                                        SeeHandActivity.this.money.setText("待检测");
                                    } else {
                                        SeeHandActivity.this.money.setText(order.money);
                                    }

                                    Glide.with(SeeHandActivity.this).load(order.photo).into(photo);
                                    // Saved so the photo click handler previews the same image
                                    // Glide just loaded.
                                    image = order.photo;
                                }
                            });

                        }
                    } else {
                        // The body is never read on this path, so the response is closed here to
                        // release the connection.
                        response.close();
                        // dialogs must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new MaterialDialog.Builder(SeeHandActivity.this)
                                        .content("系统错误，请联系客服人员反馈该问题")
                                        .cancelable(false)
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                Intent intent = new Intent();
                                                // ACTION_DIAL only opens the dialer with the number
                                                // filled in; the user still has to place the call.
                                                intent.setAction(Intent.ACTION_DIAL);
                                                intent.setData(Uri.parse("tel:01234567890"));
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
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
