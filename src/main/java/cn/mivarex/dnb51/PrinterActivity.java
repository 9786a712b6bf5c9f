/*
 * Collects a printer-repair booking and posts it as a form to the order endpoint: contact details,
 * the map address passed in by the caller, printer type, fault, a photo and an appointment time.
 * onCreate binds the views, then initData fills the form, then initEvent attaches listeners.
 * initData either loads an existing order named by the "orderId" extra or starts blank with the
 * stored phone. A photo tap opens a picture selector; onActivityResult uploads the chosen file and
 * keeps the returned URL in photoUrl, which sendData requires. OkHttp callbacks run off the main
 * thread and use runOnUiThread for view work, and leaving by back or a map tap hands the map text
 * back to the caller.
 */
package cn.mivarex.dnb51;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.Order;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.GetOrderId;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PrinterActivity extends AppCompatActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText name;
    private EditText phone;
    /**
     * Shows the address text given by the caller; it is sent as "map" and handed back as the
     * "address" result on every way out.
     */
    public TextView map;
    private LinearLayout linearLayout;
    public TextView code;
    private EditText address;
    private RadioGroup radioGroup;
    private RadioButton black;
    private RadioButton color;
    private RadioButton bill;
    public TextView fault;
    private EditText desc;
    private ImageView photo;
    public TextView datetime;
    private RoundButton send;

    /**
     * Its phone(context) value prefills the phone field and is what the phone watcher compares
     * against.
     */
    private GetData getData = new GetData();
    private TimePickerView timePickerView;
    /**
     * Starts true and is set by the phone watcher: true while the typed phone differs from the
     * stored one, which is also when the code row is shown.
     */
    private boolean isCode = true;
    /**
     * Holds the label text of the checked radio button; it stays null until one is checked, and
     * sendData will not send while it is null.
     */
    private String device = null;
    /**
     * Set either from a loaded order's photo or from a successful upload; sendData refuses to send
     * while it is still null.
     */
    private String photoUrl = null;
    /**
     * Comes from the intent when an existing order is opened; otherwise sendData generates it once
     * and keeps it, so a resend after a failure reuses the same id.
     */
    private String orderId = null;
    /**
     * Read from intent extras with a default of 0, so a missing extra is sent as "0.0".
     */
    public double latitude;
    public double longitude;
    /**
     * Both stay null until read from intent extras, and sendData blocks while either is null.
     */
    private String province = null;
    private String city = null;
    private String result = null;
    /**
     * Choices shown in the fault dialog; the picked label is copied into the fault view and sent
     * as "fault".
     */
    private String[] faultItem = {"无法打印","打印模糊","硒鼓加粉","换墨盒","其它故障"};
    /**
     * Index into faultItem, with -1 meaning nothing chosen; it is also passed as the preselected
     * index, so reopening the dialog shows the last pick.
     */
    private int faultCheck = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        // Sets the shared XToast configuration, so toasts shown after this point appear centered.
        XToast.Config.get().setGravity(Gravity.CENTER);
        // Must come first, because initData and initEvent both use the view fields it binds.
        initView();
        initData();
        initEvent();
    }

    /**
     * With an "orderId" extra, the order is fetched by POST and the form is filled from it; the
     * location fields still come from intent extras. Without the extra, only the extras and the
     * stored phone are applied.
     */
    private void initData() {
        orderId = getIntent().getStringExtra("orderId");
        if (orderId != null) {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("orderId",orderId)
                    .build();
            final Request request = new Request.Builder()
                    .url("https://www.repair-service.example/app/Order/see")
                    .post(formBody)
                    .build();
            // enqueue delivers these callbacks on an OkHttp background thread, so every view
            // change below is posted with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Without the order the form cannot be changed, so the screen closes as it
                    // does for a positive code.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.error("订单加载失败，请检查网络后重试");
                            finish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final ResponseBody body = response.body();
                        if (body != null) {
                            Gson g = new Gson();
                            // The server reply is parsed into Order, and its code field picks the
                            // branch; for example, code 1 shows an error and closes, while code 0
                            // fills the form.
                            final Order order = g.fromJson(body.string(), Order.class);
                            if (order.code > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XToastUtils.error("系统错误");
                                        finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs after onCreate has returned, so the phone watcher
                                        // from initEvent is already attached and reacts to the
                                        // phone set here. Printer type, fault and appointment are
                                        // not restored, so sendData still asks for them.
                                        name.setText(order.name);
                                        phone.setText(order.phone);
                                        map.setText(getIntent().getStringExtra("address"));
                                        address.setText(order.address);
                                        desc.setText(order.faultDesc);
                                        province = getIntent().getStringExtra("province");
                                        city = getIntent().getStringExtra("city");
                                        latitude = getIntent().getDoubleExtra("latitude",0);
                                        longitude = getIntent().getDoubleExtra("longitude",0);
                                        // Keeping the order's photo URL lets an edited order be
                                        // sent again without a new upload.
                                        photoUrl = order.photo;
                                        Glide.with(PrinterActivity.this).load(order.photo).into(photo);
                                    }
                                });
                            }
                        }
                    } else {
                        // Closing releases the connection, because the body is not read on this
                        // path.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog cannot be dismissed by touch or back; its only exit
                                // opens OrderActivity and closes this screen.
                                new MaterialDialog.Builder(PrinterActivity.this)
                                        .content("请先修改订单或取消预约订单")
                                        .cancelable(false)
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                startActivity(new Intent(PrinterActivity.this,OrderActivity.class));
                                                finish();
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });
        } else {
            province = getIntent().getStringExtra("province");
            city = getIntent().getStringExtra("city");
            map.setText(getIntent().getStringExtra("address"));
            latitude = getIntent().getDoubleExtra("latitude",0);
            longitude = getIntent().getDoubleExtra("longitude",0);
            // This runs before initEvent attaches the watcher, so the code row keeps its layout
            // visibility until the user edits the phone.
            phone.setText(getData.phone(this));
        }
    }

    private void initEvent() {
        // The title-bar back, a map tap and the hardware back key all leave the same way:
        // setResult(RESULT_OK) with the map text as "address", then finish.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("address",map.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is compared on every edit, so any difference from the stored
                // phone, even partway through typing, shows the code row.
                if (!s.toString().equals(getData.phone(PrinterActivity.this))) {
                    linearLayout.setVisibility(View.VISIBLE);
                    isCode = true;
                } else {
                    linearLayout.setVisibility(View.GONE);
                    isCode = false;
                }
            }
        });
        map.setOnClickListener(this);
        // The checked id is compared with each of the three buttons, and the label of the match
        // becomes device, so the visible label text is what gets sent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == black.getId()) {
                    device = black.getText().toString();
                }
                if (checkedId == color.getId()) {
                    device = color.getText().toString();
                }
                if (checkedId == bill.getId()) {
                    device = bill.getText().toString();
                }
            }
        });
        fault.setOnClickListener(this);
        photo.setOnClickListener(this);
        datetime.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        map = findViewById(R.id.map);
        linearLayout = findViewById(R.id.linearLayoutCode);
        code = findViewById(R.id.code);
        address = findViewById(R.id.address);
        radioGroup = findViewById(R.id.device);
        black = findViewById(R.id.black);
        color = findViewById(R.id.color);
        bill = findViewById(R.id.bill);
        fault = findViewById(R.id.fault);
        desc = findViewById(R.id.desc);
        photo = findViewById(R.id.photo);
        datetime = findViewById(R.id.datetime);
        send = findViewById(R.id.send);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps from the map, fault, photo, datetime and send views, which initEvent
        // points at this listener.
        switch (v.getId()) {
            case R.id.datetime:
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The picker is built on the first tap and kept in timePickerView, so its starting
                // date is set only once.
                if (timePickerView == null) {
                    Calendar selectedDate = Calendar.getInstance();
                    // The text from sdf has no seconds, so the date that seeds the picker has none
                    // either.
                    selectedDate.setTime(DateUtils.string2Date(sdf.format(new Date()),DateUtils.yyyyMMddHHmm.get()));
                    timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelected(Date date, View v) {
                            // This text is what sendData checks for emptiness and sends as
                            // "appointment".
                            datetime.setText(DateUtils.date2String(date,DateUtils.yyyyMMddHHmm.get()));
                        }
                    }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                        @Override
                        public void onTimeSelectChanged(Date date) {

                        }
                    }).setType(TimePickerType.ALL)
                            .setTitleText("选择预约时间")
                            .isDialog(true)
                            .setOutSideCancelable(false)
                            .setDate(selectedDate)
                            .build();
                }
                timePickerView.show();
                break;
            case R.id.fault:
                // A single-choice dialog over faultItem, with the previous pick preselected
                // through faultCheck.
                new MaterialDialog.Builder(this)
                        .title("选择需要维修的故障")
                        .cancelable(false)
                        .items(faultItem)
                        .positiveText("选择")
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(faultCheck, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                                // which is -1 when no item is selected; faultCheck is then reset
                                // and the fault label keeps its old text.
                                faultCheck = which;
                                if (faultCheck == -1) {
                                    XToastUtils.error("请选择故障类型");
                                } else {
                                    fault.setText(text.toString());
                                }
                                // Returning true accepts the selection as it stands.
                                return true;
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.map:
                // Same exit as the title-bar back: the current map text goes back as "address"
                // with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("address",map.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.photo:
                // request code 21 is matched in onActivityResult
                PictureSelector
                        .create(this, 21)
                        .selectPicture(true,800,800,1,1);
                break;
            case R.id.send:
                sendData();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first gap with a toast, so only one
     * error shows at a time; when everything passes, it posts the form to the order endpoint.
     */
    private void sendData() {
        // Trimming makes a name made only of spaces count as empty; the other text checks below
        // work the same way.
        if (name.getText().toString().trim().length() < 1) {
            XToastUtils.error("请输入姓名");
            return;
        }
        // A place picked on the map can lack a province or city.
        if (province == null || city == null) {
            XToastUtils.error("请重新选择地址");
            return;
        }
        if (address.getText().toString().trim().length() < 1) {
            XToastUtils.error("请输入门牌号/楼层");
            return;
        }
        if (device == null) {
            XToastUtils.error("请选择打印机类型");
            return;
        }
        if (faultCheck == -1) {
            XToastUtils.error("请选择故障类型");
            return;
        }
        if (desc.getText().toString().trim().length() < 1) {
            XToastUtils.error("请输入故障描述");
            return;
        }
        if (photoUrl == null) {
            XToastUtils.error("请上传照片");
            return;
        }
        if (datetime.getText().toString().trim().length() < 1) {
            XToastUtils.error("请选择预约时间");
            return;
        }
        // An id is generated only when none exists yet, so a retry after a failed send keeps the
        // first one.
        if (orderId == null) {
            GetOrderId getOrderId = new GetOrderId();
            orderId = getOrderId.orderId();
        }
        OkHttpClient client = new OkHttpClient();
        // province and city must be non-null here, because FormBody.Builder.add rejects null
        // values; the map check above makes sure of it.
        FormBody formBody = new FormBody.Builder()
                .add("orderId",orderId)
                .add("name",name.getText().toString().trim())
                .add("phone",phone.getText().toString().trim())
                .add("map",map.getText().toString().trim())
                .add("province",province)
                .add("city",city)
                .add("address",address.getText().toString().trim())
                .add("latitude",String.valueOf(latitude))
                .add("longitude",String.valueOf(longitude))
                .add("device",device)
                .add("fault",fault.getText().toString().trim())
                .add("faultDesc",desc.getText().toString().trim())
                .add("photo",photoUrl)
                .add("appointment",datetime.getText().toString().trim())
                .build();
        final Request request = new Request.Builder()
                .url("https://www.repair-service.example/app/Order/index")
                .post(formBody)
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
                if (response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    if (body != null) {
                        Gson g = new Gson();
                        // The reply reuses Order only for its code: 0 opens the notice screen, 1
                        // and 2 show dialogs, and any other code leaves the screen as it is.
                        final Order order = g.fromJson(body.string(), Order.class);
                        if (order.code == 0) {
                            // The same orderId is passed on, and this screen closes once the
                            // notice screen has started.
                            Intent intent = new Intent(PrinterActivity.this,NoticeActivity.class);
                            intent.putExtra("orderId",orderId);
                            startActivity(intent);
                            finish();
                        } else if (order.code == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(PrinterActivity.this)
                                            .content("下单失败，请电话联系客服预约下单")
                                            .cancelable(false)
                                            .positiveText("确定")
                                            .show();
                                }
                            });
                        } else if (order.code == 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(PrinterActivity.this)
                                            .content("请先修改或取消预约订单")
                                            .cancelable(false)
                                            .positiveText("确定")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    startActivity(new Intent(PrinterActivity.this,OrderActivity.class));
                                                    finish();
                                                }
                                            }).show();
                                }
                            });
                        }
                    }
                } else {
                    // Closed without reading, to release the connection before the error dialog is
                    // shown.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(PrinterActivity.this)
                                    .content("系统错误，请联系客服人员反馈该问题")
                                    .cancelable(false)
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent();
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in but does not place the call.
                                            intent.setAction(Intent.ACTION_DIAL);
                                            Uri data = Uri.parse("tel:" + "01000000000");
                                            intent.setData(data);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picture selector's request code 21 is handled, and only when the result carries
        // an intent.
        if (requestCode == 21 && data != null) {
            // The selector returns its choice as a PictureBean under "picture_result"; a missing
            // bean means no file, so nothing is uploaded.
            final PictureBean pictureBean = data.getParcelableExtra("picture_result");
            if (pictureBean != null) {
                final File file = new File(pictureBean.getPath());
                new MaterialDialog.Builder(this)
                        .content("上传中...")
                        .cancelable(false)
                        .progress(true,0)
                        .progressIndeterminateStyle(true)
                        .showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(final DialogInterface dialog) {
                                OkHttpClient client = new OkHttpClient();
                                // The file is sent as image/jpeg in a multipart form part named
                                // "fault", with the local path as its file name.
                                RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/jpeg"));
                                RequestBody requestBody = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("fault",pictureBean.getPath(),fileBody)
                                        .build();
                                Request request = new Request.Builder()
                                        .url("https://www.repair-service.example/app/Order/upload")
                                        .post(requestBody)
                                        .build();
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        dialog.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new MaterialDialog.Builder(PrinterActivity.this)
                                                        .content("系统出现错误")
                                                        .cancelable(false)
                                                        .positiveText("确定")
                                                        .show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Only status 200 counts as a reply to parse; for example,
                                        // 201 goes to the error dialog like any other status.
                                        if (response.code() == 200) {
                                            final ResponseBody body = response.body();
                                            if (body != null) {
                                                Gson g = new Gson();
                                                final Order order = g.fromJson(body.string(), Order.class);
                                                // A code below 1 means success: the returned URL
                                                // replaces photoUrl and is loaded into the photo
                                                // view on the UI thread.
                                                if (order.code < 1) {
                                                    dialog.dismiss();
                                                    photoUrl = order.photo;
                                                    // Selector cache images are cleared after both the
                                                    // success and the failure reply.
                                                    FileUtils.deleteAllCacheImage(PrinterActivity.this);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Glide.with(PrinterActivity.this).load(photoUrl).into(photo);
                                                        }
                                                    });
                                                } else {
                                                    dialog.dismiss();
                                                    FileUtils.deleteAllCacheImage(PrinterActivity.this);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XToastUtils.error("上传失败，请重新上传");
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // The body is not read here, so the response is closed
                                            // to release the connection.
                                            response.close();
                                            dialog.dismiss();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new MaterialDialog.Builder(PrinterActivity.this)
                                                            .content("系统出现错误")
                                                            .cancelable(false)
                                                            .positiveText("确定")
                                                            .show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        }
    }

    /**
     * Back returns the map text as "address" with RESULT_OK and finishes, matching the title-bar
     * and map exits; other keys go straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra("address",map.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
