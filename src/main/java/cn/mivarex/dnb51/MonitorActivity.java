/*
 * Collects a booking to install or repair monitoring equipment and posts it, with a locally
 * generated order id, to the order endpoint. The map address, province, city and coordinates come
 * from the calling screen's Intent; the user adds name, phone, house number, device and place
 * choices, fault description and appointment time. initData fills fields before initEvent attaches
 * listeners, so the prefilled phone does not fire the text watcher. The server's code picks the
 * next step, and leaving by title bar, map label or Back hands the address text back as the
 * result.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.Order;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.GetOrderId;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.google.gson.Gson;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.picker.widget.TimePickerView;
import com.xuexiang.xui.widget.picker.widget.builder.TimePickerBuilder;
import com.xuexiang.xui.widget.picker.widget.configure.TimePickerType;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectChangeListener;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectListener;
import com.xuexiang.xui.widget.toast.XToast;
import com.xuexiang.xutil.data.DateUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MonitorActivity extends AppCompatActivity {

    private TitleBar titleBar;
    /**
     * Free-text inputs; each is trimmed both when checked and when sent, so a value of only spaces
     * counts as empty.
     */
    private EditText name, phone, address, desc;
    /**
     * map shows the address received from the caller; datetime shows the chosen appointment as
     * text, and that text is what gets sent.
     */
    private TextView map, datetime;
    private RadioGroup device, place;
    private RadioButton home, factory, office, hot, install, repair;
    private RoundButton send;
    private LinearLayout linearLayout;

    /**
     * province and city come from the Intent and may be null; CheckedDevice and CheckedPlace hold
     * the label text of the chosen radio button and stay null until the user picks one, which the
     * send checks rely on.
     */
    private String province, city, CheckedDevice, CheckedPlace;
    /**
     * Coordinates from the Intent, 0 when the extra is missing, and sent as their decimal string,
     * e.g. "0.0".
     */
    private double latitude, longitude;
    /**
     * Built on the first tap of datetime and reused on every later tap.
     */
    private TimePickerView timePickerView;
    /**
     * Set by the phone watcher: true while the typed number differs from the stored one and the
     * linearLayoutCode row is shown.
     */
    private boolean isCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);

        // 设置 XToast 在页面中间
        XToast.Config.get().setGravity(Gravity.CENTER);

        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        // The title bar back, the map tap and the Back key all end the screen the same way,
        // returning RESULT_OK with the current address text in the extra "address".
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // 把地址传回去
                intent.putExtra("address", map.getText().toString());
                setResult(MonitorActivity.RESULT_OK, intent);
                finish();
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                GetData getData = new GetData();
                // GetData.phone supplies the saved number to compare with; any edit that makes the
                // text differ, even by one digit, shows the extra row, and typing it back exactly
                // hides it again.
                if (!s.toString().equals(getData.phone(MonitorActivity.this))) {
                    linearLayout.setVisibility(View.VISIBLE);
                    isCode = true;
                } else {
                    linearLayout.setVisibility(View.GONE);
                    isCode = false;
                }
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // 把地址传回去
                intent.putExtra("address", map.getText().toString());
                setResult(MonitorActivity.RESULT_OK, intent);
                finish();
            }
        });

        datetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 用来获取当前系统时间，用于在打开时选中该时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                if (timePickerView == null) {
                    Calendar calendar = Calendar.getInstance();
                    // The current time is formatted to the minute and parsed back with DateUtils'
                    // pattern to seed the picker; because the picker is built only once, this
                    // start date is computed only on the first open.
                    calendar.setTime(DateUtils.string2Date(simpleDateFormat.format(new Date()), DateUtils.yyyyMMddHHmm.get()));
                    timePickerView = new TimePickerBuilder(MonitorActivity.this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelected(Date date, View v) {
                            // The chosen date is written as text in DateUtils' yyyyMMddHHmm
                            // pattern; the send check only tests that this text is non-empty.
                            datetime.setText(DateUtils.date2String(date, DateUtils.yyyyMMddHHmm.get()));
                        }
                    })
                            .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                                @Override
                                public void onTimeSelectChanged(Date date) {

                                }
                            })
                            // 显示全部时间字段
                            .setType(TimePickerType.ALL)
                            .setTitleText("选择预约时间")
                            .isDialog(true)
                            .setOutSideCancelable(false)
                            .setDate(calendar)
                            .build();
                }
                // Shows the same dialog instance on every tap; setOutSideCancelable(false) means a
                // tap outside the dialog does not dismiss it.
                timePickerView.show();
            }
        });

        device.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Both checks run on every change, but at most one can match because a RadioGroup
                // reports a single id; an id that matches neither keeps the previous value.
                if (checkedId == install.getId()) {
                    CheckedDevice = install.getText().toString();
                }
                if (checkedId == repair.getId()) {
                    CheckedDevice = repair.getText().toString();
                }
            }
        });

        place.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked id to that button's visible label, e.g. checking office stores
                // office's text, which is then sent as place.
                if (checkedId == home.getId()) {
                    CheckedPlace = home.getText().toString();
                }
                if (checkedId == factory.getId()) {
                    CheckedPlace = factory.getText().toString();
                }
                if (checkedId == office.getId()) {
                    CheckedPlace = office.getText().toString();
                }
                if (checkedId == hot.getId()) {
                    CheckedPlace = hot.getText().toString();
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and only the first one that fails shows an error toast,
                // so a form missing both name and time reports only the name.
                if (name.getText().toString().trim().length() < 1) {
                    XToastUtils.error("请输入姓名");
                } else if (province == null || city == null) {
                    // A place picked on the map can lack a province or city, and FormBody
                    // rejects a null value.
                    XToastUtils.error("请重新选择地址");
                } else if (address.getText().toString().trim().length() < 1) {
                    XToastUtils.error("请输入门牌号");
                } else if (CheckedDevice == null) {
                    XToastUtils.error("请选择安装监控或是维修监控");
                } else if (CheckedPlace == null) {
                    XToastUtils.error("请选择安装位置");
                } else if (desc.getText().toString().trim().length() < 1) {
                    XToastUtils.error("请输入故障描述");
                } else if (datetime.getText().toString().trim().length() < 1) {
                    XToastUtils.error("请选择预约时间");
                } else {
                    // 准备下单
                    // 获取订单号
                    GetOrderId getOrderId = new GetOrderId();
                    // The order id is created on the device before sending, and it is later passed
                    // to NoticeActivity so the follow-up request names the same order.
                    String orderId = getOrderId.orderId();
                    OkHttpClient client = new OkHttpClient();
                    // FormBody.add needs non-null values; the text fields never give null, and
                    // province, city and the two choices were all checked above.
                    FormBody form = new FormBody.Builder()
                            .add("orderId", orderId)
                            .add("name", name.getText().toString().trim())
                            .add("phone", phone.getText().toString().trim())
                            .add("map", map.getText().toString().trim())
                            .add("province", province)
                            .add("city",city)
                            .add("address", address.getText().toString().trim())
                            .add("latitude", String.valueOf(latitude))
                            .add("longitude", String.valueOf(longitude))
                            .add("device", CheckedDevice)
                            .add("place", CheckedPlace)
                            .add("faultDesc", desc.getText().toString().trim())
                            .add("appointment", datetime.getText().toString().trim())
                            .build();
                    Request request = new Request.Builder()
                            .url("https://www.service-shop.example/app/Order/index")
                            .post(form)
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XToastUtils.error("下单失败，请检查网络后重试");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // isSuccessful accepts any 2xx status; every other status goes to the
                            // system-error dialog.
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if ( body != null) {
                                    // The JSON is mapped onto Order, and only its code field is
                                    // read here; a null body ends handling without any message.
                                    Gson gson = new Gson();
                                    // 定义全局返回信息model
                                    Order order = gson.fromJson(body.string(), Order.class);
                                    // Code 0 means accepted: NoticeActivity receives the order id
                                    // and this screen finishes, so Back from there does not return
                                    // to the filled form.
                                    if ( order.code == 0) {
                                        // 订单提交成功的提示
                                        Intent intent = new Intent(MonitorActivity.this, NoticeActivity.class);
                                        intent.putExtra("orderId", orderId);
                                        startActivity(intent);
                                        finish();
                                    } else if ( order.code == 1) {
                                        // 下单失败，建议电话联系客服
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code 1 shows a non-cancelable dialog with only an
                                                // OK button and leaves the form intact, so the user
                                                // can retry or phone instead.
                                                new MaterialDialog.Builder(MonitorActivity.this)
                                                        .content("下单失败，请电话联系客服预约下单")
                                                        .cancelable(false)
                                                        .positiveText("确定")
                                                        .show();
                                            }
                                        });
                                    } else if ( order.code == 2) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code 2 points the user at an existing booking, and
                                                // OK opens OrderActivity and closes this form; any
                                                // code other than 0, 1 and 2 shows nothing.
                                                new MaterialDialog.Builder(MonitorActivity.this)
                                                        .content("请先修改或取消预约订单")
                                                        .cancelable(false)
                                                        .positiveText("确定")
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                startActivity(new Intent(MonitorActivity.this, OrderActivity.class));
                                                                finish();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
                                    }

                                }
                            } else {
                                // The body is never read on this path, so the response is closed
                                // here.
                                response.close();
                                // 系统出错，建议电话联系客服。
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MaterialDialog.Builder(MonitorActivity.this)
                                                .content("系统错误，请联系客服人员反馈该问题")
                                                .cancelable(false)
                                                .positiveText("确定")
                                                .negativeText("取消")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        // ACTION_DIAL opens the dialer with the number
                                                        // prefilled and does not place the call itself;
                                                        // Cancel only dismisses the dialog.
                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_DIAL);
                                                        intent.setData(Uri.parse("tel:" + "01234567890"));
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
        });
    }

    private void initData() {
        GetData getData = new GetData();
        // These extras are set by the calling screen; a missing string extra yields null, which
        // the send checks catch for province and city.
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        map.setText(getIntent().getStringExtra("address"));
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        // Prefills the stored phone; the watcher is attached later in initEvent, so this set does
        // not toggle the extra row.
        phone.setText(getData.phone(this));
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        map = findViewById(R.id.map);
        // The row with id linearLayoutCode, whose visibility follows the phone watcher.
        linearLayout = findViewById(R.id.linearLayoutCode);
        datetime = findViewById(R.id.datetime);
        device = findViewById(R.id.device);
        place = findViewById(R.id.place);
        home = findViewById(R.id.home);
        factory = findViewById(R.id.factory);
        office = findViewById(R.id.office);
        hot = findViewById(R.id.hot);
        install = findViewById(R.id.install);
        repair = findViewById(R.id.repair);
        address = findViewById(R.id.address);
        desc = findViewById(R.id.desc);
        send = findViewById(R.id.send);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so the address still reaches the caller as the result; the event is
        // then passed on to the superclass as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // 把地址传回去
            intent.putExtra("address", map.getText().toString());
            setResult(MonitorActivity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
