/*
 * Shows a computer repair booking form and posts it to an order endpoint. The form is blank for a
 * new order, or filled from the server when an orderId extra names an order being edited. onCreate
 * binds the views, loads data, and only then attaches listeners. The listeners, the photo upload
 * in onActivityResult and the load callback fill shared fields (device, faultCheck, photoUrl,
 * province, city, coordinates, orderId), and sendData checks and sends them. The photo is uploaded
 * first, and only the URL the server returns goes with the order; map clicks, the back arrow and
 * the back key return the map text to the caller and close.
 */
package cn.mivarex.dnb51;

import android.app.Activity;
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
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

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

/**
 * Clicks on the map, fault, photo, datetime and send views all come to the shared onClick below,
 * which switches on the view id.
 */
public class ComputerActivity extends AppCompatActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton computer;
    private RadioButton book;
    private RadioButton apple;
    private ImageView photo;
    public TextView datetime;
    private RoundButton send;
    private TimePickerView timePickerView;
    private TitleBar titleBar;
    private EditText name;
    private EditText phone;
    private LinearLayout linearLayout;
    public TextView code;
    public TextView map;
    private EditText address;
    private EditText desc;
    public TextView fault;
    /**
     * Supplies the stored phone number; it prefills a new order and the phone watcher compares
     * against it.
     */
    private GetData getData = new GetData();
    /**
     * Records whether the verification-code row is shown: true when the typed phone differs from
     * the stored one, false when it matches.
     */
    private boolean isCode = true;
    /**
     * Null until a radio button is checked, and sendData refuses to send while it is null; a
     * loaded order does not set it, so editing needs a fresh choice.
     */
    private String device = null;
    /**
     * Holds the server URL of the uploaded photo, not a local path; set by a successful upload or
     * by a loaded order, and required by sendData.
     */
    private String photoUrl = null;
    /**
     * Both come from intent extras with 0.0 as the default when absent, and are sent as their
     * String.valueOf text.
     */
    public double latitude, longitude;
    private String province = null;
    private String city = null;
    /**
     * In edit mode this holds the id from the intent; for a new order it stays null until sendData
     * generates one.
     */
    private String orderId = null;

    /**
     * The ten repair choices shown in the fault dialog; faultCheck indexes into this array.
     */
    private String[] faultItem = {"安装系统","系统蓝屏","开机黑屏","无法开机","系统卡","电脑死机","更换屏幕","更换键盘","无法上网","其它故障"};
    /**
     * -1 means no fault chosen yet; it also preselects the item when the dialog reopens, and
     * sendData stops while it is -1.
     */
    private int faultCheck = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the view ids.
        setContentView(R.layout.activity_computer);

        // Centers the toasts so the error messages from the checks below show mid-screen.
        XToast.Config.get().setGravity(Gravity.CENTER);

        // initData writes to views, so the views are bound first. Listeners come last, so the
        // phone prefill in initData's new-order branch runs before the phone watcher exists and
        // does not trigger it.
        this.initView();
        this.initData();
        this.initEvent();
    }

    private void initData(){
        // The presence of this extra alone decides between edit mode, which loads the order, and
        // new-order mode, which reads location extras.
        this.orderId = this.getIntent().getStringExtra("orderId");
        if (this.orderId != null){
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("orderId",this.orderId)
                    .build();
            // Load is asynchronous; the form stays editable and empty until the reply's runnable
            // fills it on the UI thread.
            Request request = new Request.Builder().url("https://api.example/app/Order/see").post(formBody).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Without the order the form cannot be changed, so the screen ends as it does
                    // for a positive code.
                    ComputerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.error("订单加载失败，请检查网络后重试");
                            ComputerActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // A non-2xx reply takes the else branch, which sends the user to the order
                    // list instead of loading the form.
                    if (response.isSuccessful()) {
                        final ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            Gson gson = new Gson();
                            // Reads the whole body as one JSON object with the same Order shape
                            // that the other endpoints use.
                            final Order order = gson.fromJson(responseBody.string(), Order.class);
                            // Any positive code counts as a server error and closes the screen;
                            // zero or negative fills the form, so code 0 loads and code 1 closes.
                            if (order.code > 0) {
                                ComputerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XToastUtils.error("系统错误");
                                        ComputerActivity.this.finish();
                                    }
                                });
                            } else {
                                // This runnable runs after onCreate has returned, so the phone
                                // watcher is already attached and setText on phone here does
                                // trigger it.
                                ComputerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    name.setText(order.name);
                                    phone.setText(order.phone);
                                    // The map text, province, city and coordinates come from this
                                    // screen's intent extras, not from the loaded order; only
                                    // name, phone, address, description and photo come from the
                                    // server.
                                    map.setText(getIntent().getStringExtra("address"));
                                    address.setText(order.address);
                                    desc.setText(order.faultDesc);
                                    province = getIntent().getStringExtra("province");
                                    city = getIntent().getStringExtra("city");
                                    latitude = getIntent().getDoubleExtra("latitude", 0.0);
                                    longitude = getIntent().getDoubleExtra("longitude", 0.0);
                                    // Keeping the loaded URL lets the order be sent again without
                                    // uploading a new photo.
                                    photoUrl = order.photo;
                                    Glide.with(ComputerActivity.this).load(order.photo).into(photo);
                                    }
                                });
                            }
                        }
                    } else {
                        ComputerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cancelable(false) keeps the user from dismissing the dialog
                                // without going to OrderActivity.
                                new MaterialDialog.Builder(ComputerActivity.this)
                                        .content("请先修改订单或取消预约订单")
                                        .cancelable(false)
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                startActivity(new Intent(ComputerActivity.this,OrderActivity.class));
                                                finish();
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });

        }else{
            // A new order takes its location from the extras passed in; a missing province or city
            // stays null and is caught by sendData's map check.
            this.province = this.getIntent().getStringExtra("province");
            this.city = this.getIntent().getStringExtra("city");
            this.map.setText(this.getIntent().getStringExtra("address"));
            this.latitude = this.getIntent().getDoubleExtra("latitude",0);
            this.longitude = this.getIntent().getDoubleExtra("longitude",0);
            // Prefills the stored phone, so the code row starts in the layout's own visibility,
            // because the watcher is not attached yet.
            this.phone.setText(this.getData.phone(this));
        }
    }

    private void initEvent(){
        // The back arrow returns the current map text as the result, the same as a map click and
        // the back key.
        this.titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("address", map.getText().toString());
                ComputerActivity.this.setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        this.phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit compares the full text with the stored phone. For example, deleting
                // one digit of the stored number shows the code row, and retyping it hides the row
                // again.
                if (!editable.toString().equals(ComputerActivity.this.getData.phone(ComputerActivity.this))){
                    ComputerActivity.this.linearLayout.setVisibility(View.VISIBLE);
                    ComputerActivity.this.isCode = true;
                }else{
                    ComputerActivity.this.linearLayout.setVisibility(View.GONE);
                    ComputerActivity.this.isCode = false;
                }
            }
        });

        this.map.setOnClickListener(this);
        // Stores the checked button's label text as the device value; an id that matches none of
        // the three leaves device unchanged.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == ComputerActivity.this.computer.getId()){
                    device = ComputerActivity.this.computer.getText().toString();
                }
                if (checkedId == ComputerActivity.this.book.getId()){
                    device = ComputerActivity.this.book.getText().toString();
                }
                if (checkedId == ComputerActivity.this.apple.getId()){
                    device = ComputerActivity.this.apple.getText().toString();
                }
            }
        });

        this.fault.setOnClickListener(this);
        this.photo.setOnClickListener(this);
        this.datetime.setOnClickListener(this);
        this.send.setOnClickListener(this);
    }

    private void initView(){
        this.titleBar = findViewById(R.id.titlebar);
        this.name = findViewById(R.id.name);
        this.phone = findViewById(R.id.phone);
        this.map = findViewById(R.id.map);
        this.linearLayout = findViewById(R.id.linearLayoutCode);
        this.code = findViewById(R.id.code);
        this.address = findViewById(R.id.address);
        this.radioGroup = findViewById(R.id.device);
        this.computer = findViewById(R.id.computer);
        this.book = findViewById(R.id.book);
        this.apple = findViewById(R.id.apple);
        this.fault = findViewById(R.id.fault);
        this.desc = findViewById(R.id.desc);
        this.photo = findViewById(R.id.photo);
        this.datetime = findViewById(R.id.datetime);
        this.send = findViewById(R.id.send);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Returning RESULT_OK with the map text and finishing hands control back to the
            // caller, which presumably lets the user pick the place again.
            case R.id.map: {
                Intent intent = new Intent();
                intent.putExtra("address", this.map.getText().toString());
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case  R.id.fault:{
                // cancelable(false) means only the two buttons close the dialog.
                new MaterialDialog.Builder(this)
                        .title("选择需要维修的故障")
                        .cancelable(false)
                        .items(faultItem)
                        .positiveText("选择")
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(faultCheck, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is -1 when the user confirms without picking an item, so
                                // faultCheck goes back to "nothing chosen" and the text is left as
                                // it was.
                                faultCheck = which;
                                if (faultCheck == -1){
                                    XToastUtils.error("请选择故障类型");
                                }else{
                                    fault.setText(text.toString());
                                }
                                // Returning true accepts the selection.
                                return true;
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            }
            case R.id.photo:{
                // Request code 21 is the value onActivityResult matches to handle the picked
                // image.
                PictureSelector
                        .create(this, 21)
                        .selectPicture(true, 800, 800, 1, 1);
                break;
            }
            case R.id.datetime:{
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The picker is built once and reused, so a second tap shows the same picker with
                // the user's earlier position.
                if (this.timePickerView == null){
                    Calendar calendar = Calendar.getInstance();
                    // Formatting now with the minute pattern and parsing it back drops the
                    // seconds. For example, 14:37:52 becomes 14:37:00 before it becomes the
                    // picker's start date.
                    calendar.setTime(DateUtils.string2Date(simpleDateFormat.format(new Date()), DateUtils.yyyyMMddHHmm.get()));
                    this.timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelected(Date date, View v) {
                            // The chosen time is written into the datetime text, and sendData only
                            // checks that this text is non-blank.
                            ComputerActivity.this.datetime.setText(DateUtils.date2String(date,DateUtils.yyyyMMddHHmm.get()));
                        }
                    }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                        @Override
                        public void onTimeSelectChanged(Date date) {

                        }
                    }).setType(TimePickerType.ALL).setTitleText("选择预约时间").isDialog(true).setOutSideCancelable(false).setDate(calendar).build();
                }
                this.timePickerView.show();
                break;
            }
            case R.id.send:{
                this.sendData();
                break;
            }
        }
    }

    private void sendData(){
        // The checks run in a fixed order and stop at the first failure with one toast. For
        // example, a blank name reports only the name even if everything else is missing.
        if (this.name.getText().toString().trim().length() < 1){
            XToastUtils.error("请输入姓名");
            return;
        }

        // Map check: FormBody rejects a null value, and a place picked on the map can lack a
        // province or city.
        if (this.province == null || this.city == null){
            XToastUtils.error("请重新选择地址");
            return;
        }

        if (this.address.getText().toString().trim().length() < 1){
            XToastUtils.error("请输入门牌号/楼层");
            return;
        }

        // A loaded order never sets device, faultCheck or the datetime text, so in edit mode these
        // three checks fail until the user chooses again.
        if (this.device == null){
            XToastUtils.error("请选择电脑类型");
            return;
        }

        if (this.faultCheck == -1){
            XToastUtils.error("请选择故障类型");
            return;
        }

        if (this.desc.getText().toString().trim().length() < 1){
            XToastUtils.error("请输入故障描述");
            return;
        }

        if (this.photoUrl == null){
            XToastUtils.error("请上传故障照片");
            return;
        }

        if (this.datetime.getText().toString().trim().length() < 1){
            XToastUtils.error("请选择预约时间");
            return;
        }

        String url;

        // Only an order loaded for editing posts to the update endpoint. A new order's id is
        // generated once and kept in the field, so a second press after a failed reply, or no
        // reply, posts it to the index endpoint again with that same id.
        if (this.getIntent().getStringExtra("orderId") != null){
            url = "https://api.example/app/Order/update";
        }else{
            // The intent extra, not the field, marks edit mode, because the field also holds the
            // generated id after a first new-order attempt.
            if (this.orderId == null){
                GetOrderId getOrderId = new GetOrderId();
                this.orderId = getOrderId.orderId();
            }
            url = "https://api.example/app/Order/index";
        }

        OkHttpClient client = new OkHttpClient();
        // Every value must be non-null. province and city come only from intent extras, and the
        // map check above covers them.
        FormBody formBody = new FormBody.Builder()
                .add("orderId",this.orderId)
                .add("name",this.name.getText().toString().trim())
                .add("phone",this.phone.getText().toString().trim())
                .add("map",this.map.getText().toString().trim())
                .add("province",this.province)
                .add("city",this.city)
                .add("address",this.address.getText().toString().trim())
                .add("latitude",String.valueOf(this.latitude))
                .add("longitude",String.valueOf(this.longitude))
                .add("device",this.device)
                .add("fault",this.fault.getText().toString().trim())
                .add("faultDesc",this.desc.getText().toString().trim())
                .add("photo",this.photoUrl)
                .add("appointment",this.datetime.getText().toString().trim())
                .build();
        // Update and index share the same form fields; only the URL differs.
        Request request = new Request.Builder().url(url).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ComputerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XToastUtils.error("下单失败，请检查网络后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only a 2xx reply with a body is parsed; the code then picks the outcome.
                if (response.isSuccessful()){
                    ResponseBody responseBody = response.body();
                    if (responseBody != null){
                        Gson gson = new Gson();
                        Order order = gson.fromJson(responseBody.string(), Order.class);
                        // 0 means accepted: the next screen receives the same orderId that was
                        // sent. 1 offers to dial support, 2 sends the user to the order list, and
                        // any other code does nothing visible.
                        if (order.code == 0){
                            Intent intent = new Intent(ComputerActivity.this,NoticeActivity.class);
                            intent.putExtra("orderId", ComputerActivity.this.orderId);
                            ComputerActivity.this.startActivity(intent);
                            ComputerActivity.this.finish();
                        }else if (order.code == 1){
                            ComputerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(ComputerActivity.this)
                                            .content("下单失败，请电话联系客服预约下单")
                                            .cancelable(false)
                                            .positiveText("确定")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_DIAL);
                                                    // Opens the dialer with the support number filled
                                                    // in; ACTION_DIAL needs no call permission because
                                                    // the user still places the call.
                                                    intent.setData(Uri.parse("tel:01234567890"));
                                                    startActivity(intent);
                                                }
                                            }).show();
                                }
                            });
                        }else if (order.code == 2){
                            ComputerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MaterialDialog.Builder(ComputerActivity.this)
                                            .content("请先修改订单或取消预约订单")
                                            .cancelable(false)
                                            .positiveText("确定")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    startActivity(new Intent(ComputerActivity.this,OrderActivity.class));
                                                    finish();
                                                }
                                            }).show();
                                }
                            });
                        }
                    }
                }else{
                    // Closes the unread body here, since only the success path consumes it through
                    // string().
                    response.close();
                    ComputerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(ComputerActivity.this)
                                    .content("系统错误，请联系客服人员反馈该问题")
                                    .cancelable(false)
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:01234567890"));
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
        // Only results from the photo selector, started with request code 21, are handled; a
        // cancelled pick with no data or no picture_result does nothing.
        if (requestCode == 21){
            if (data != null){
                final PictureBean pictureBean = data.getParcelableExtra("picture_result");
                if (pictureBean != null){
                    final File file = new File(pictureBean.getPath());
                    // The progress dialog cannot be cancelled, so the user waits for the upload
                    // reply.
                    new MaterialDialog.Builder(this)
                            .content("上传中...")
                            .cancelable(false)
                            .progress(true, 0)
                            .progressIndeterminateStyle(true)
                            .showListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/jpeg"));
                                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                            .addFormDataPart("fault", pictureBean.getPath(), fileBody)
                                            .build();
                                    Request request = new Request.Builder().url("https://api.example/app/Order/upload").post(requestBody).build();
                                    okHttpClient.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            dialog.dismiss();
                                            ComputerActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                new MaterialDialog.Builder(ComputerActivity.this)
                                                        .content("系统出现错误")
                                                        .cancelable(false)
                                                        .positiveText("确定")
                                                        .show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, final Response response) throws IOException {
                                            if (response.code() == 200){
                                                ResponseBody responseBody = response.body();
                                                if (responseBody != null){
                                                    Gson gson = new Gson();
                                                    Order order = gson.fromJson(responseBody.string(), Order.class);
                                                    // Here a code below 1 counts as success, the same
                                                    // rule as the load's check. The returned URL is
                                                    // stored, and a later sendData sends that URL.
                                                    if (order.code < 1){
                                                        dialog.dismiss();
                                                        ComputerActivity.this.photoUrl = order.photo;
                                                        // Selector cache images are deleted after either
                                                        // server verdict, since only the uploaded URL is
                                                        // used from here on.
                                                        FileUtils.deleteAllCacheImage(ComputerActivity.this);
                                                        ComputerActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Glide.with(ComputerActivity.this)
                                                                        .load(photoUrl)
                                                                        .into(photo);
                                                            }
                                                        });
                                                    }else{
                                                        dialog.dismiss();
                                                        FileUtils.deleteAllCacheImage(ComputerActivity.this);
                                                        ComputerActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                            XToastUtils.error("上传失败，请重新上传");
                                                            }
                                                        });
                                                    }
                                                }
                                            }else{
                                                response.close();
                                                dialog.dismiss();
                                                ComputerActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                    new MaterialDialog.Builder(ComputerActivity.this)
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen as a page to the analytics library under its class name; onStop ends
        // the same page name.
        JAnalyticsInterface.onPageStart(this,this.getClass().getCanonicalName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        JAnalyticsInterface.onPageEnd(this,this.getClass().getCanonicalName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the map text the same way as the back arrow and a map click, then
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.putExtra("address", this.map.getText().toString());
            this.setResult(Activity.RESULT_OK,intent);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
