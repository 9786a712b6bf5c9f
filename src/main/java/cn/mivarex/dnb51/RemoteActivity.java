/*
 * Collects a remote repair order through a form, uploads a fault photo, posts the order, and then
 * takes payment through WeChat Pay or Alipay. onCreate makes a new order id in the static PayType
 * fields, and the order post, both payment calls and the Alipay result handler all read that id
 * from there. A photo must first be picked (request 21) and uploaded in onActivityResult, because
 * Pay refuses to send the order until `path` holds the server's value. Once the order is accepted,
 * a bottom sheet starts weChatPay or aliPay. The Alipay result comes back through the Handler,
 * which checks the payment with the server and then calls sendTemplateMsg, and that closes the
 * screen.
 */
package cn.mivarex.dnb51;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.PayType;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.picker.widget.TimePickerView;
import com.xuexiang.xui.widget.picker.widget.builder.TimePickerBuilder;
import com.xuexiang.xui.widget.picker.widget.configure.TimePickerType;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectChangeListener;
import com.xuexiang.xui.widget.picker.widget.listener.OnTimeSelectListener;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xutil.common.RandomUtils;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.data.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the form widgets and the per-order request state. Every network callback runs on an OkHttp
 * thread and goes back to the UI through runOnUiThread or the handler.
 */
public class RemoteActivity extends AppCompatActivity implements View.OnClickListener {

    private SuperTextView time;
    private SuperTextView address;
    private SuperTextView fault;
    /**
     * The index of the last chosen fault item, preselected when the fault dialog opens again. It
     * starts at 0, so the first item is preselected before any choice is made.
     */
    private int selectIndex=0;
    private SuperTextView doorplate;
    private SuperTextView name;
    private SuperTextView phone;
    private SuperTextView remarks;
    private ImageView photo;
    private TextView price;
    /**
     * Read from the "device" intent extra in onCreate and sent unchanged as the order's device
     * field.
     */
    private String device;
    /**
     * Reset to the current time in onCreate and on every time-picker open. It only seeds the
     * displayed time and the picker.
     */
    private Date date;
    /**
     * Holds the server's reply (user.msg) to a successful photo upload. It stays null until then,
     * and Pay refuses to place an order while it is null.
     */
    private String path=null;
    /**
     * A new client is assigned before each request in the handler, Pay, weChatPay, aliPay and the
     * photo upload. sendTemplateMsg uses a local client of its own instead.
     */
    private OkHttpClient client;
    /**
     * Built lazily on the first open and reused afterwards, so the calendar seed is taken only
     * once.
     */
    private TimePickerView mTimePickerDialog;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread. aliPay's worker thread posts the Alipay result here so that the toasts and
     * the follow-up request start from the UI thread.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A 9000 status alone does not end the flow. The order id is posted to the
                        // server's check-pay endpoint, and only a reply body with code 200 goes on
                        // to sendTemplateMsg.
                        client = new OkHttpClient();
                        FormBody body = new FormBody.Builder().add("orderId", PayType.order).build();
                        Request request = new Request.Builder().url("http://media.repair.example/api/desktop/checkpay").post(body).build();
                        client.newCall(request).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A non-200 HTTP status only shows a toast, and the activity stays
                                // open.
                                if(response.code() != 200){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            XToastUtils.toast("系统错误，错误代码："+response.code());
                                        }
                                    });
                                }else {
                                    // The body is parsed as User, and only its code field is read
                                    // here.
                                    String responseData = response.body().string();
                                    Gson gson = new Gson();
                                    User user = gson.fromJson(responseData,User.class);
                                    if (user.code == 200) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // sendTemplateMsg is asynchronous itself, and it
                                                // closes the activity once the server replies.
                                                sendTemplateMsg(PayType.order);
                                            }
                                        });
                                    }else{
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                XToastUtils.toast("支付失败");
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        // Any other status shows a failure toast and sends nothing to the server.
                        XToastUtils.toast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        // Each launch resets PayType.type to 0 and makes a new random order id of length 18.
        // Because the id is stored in static fields, the handler reads whatever PayType.order
        // holds at the moment the Alipay result arrives.
        PayType.type = 0;
        PayType.order = RandomUtils.getRandomNumbers(18);
        TitleBar title = findViewById(R.id.title);
        time = findViewById(R.id.time);
        address = findViewById(R.id.address);
        fault = findViewById(R.id.fault);
        doorplate = findViewById(R.id.doorplate);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        remarks = findViewById(R.id.remarks);
        photo = findViewById(R.id.photo);
        price = findViewById(R.id.price);
        Button pay = findViewById(R.id.pay);
        time.setOnClickListener(this);
        // The title text and the device come from the "type" and "device" intent extras.
        device = getIntent().getStringExtra("device");
        title.setTitle(getIntent().getStringExtra("type"));

        // The service time first shows the current moment in "yyyy-MM-dd HH:mm" form. That text is
        // sent as serviceTime unless the picker replaces it.
        date = new Date();
        simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");

        time.setRightString(simpleDateFormat.format(date));

        // Tapping the title bar is routed to onClick, where it finishes the activity.
        title.setOnClickListener(this);
        fault.setOnClickListener(this);
        address.setOnClickListener(this);
        photo.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for each widget registered in onCreate.
        switch (v.getId()) {
            case R.id.title:
                finish();
                break;
            case R.id.time:
                showTimePickerDialog();
                break;
            case R.id.address:
                // Request code 200 is matched in onActivityResult, which reads the chosen place
                // name from the result.
                startActivityForResult(new Intent(RemoteActivity.this,MapActivity.class),200);
                break;
            case R.id.fault:
                showSingleChoiceDialog();
                break;
            case R.id.photo:
                uploadPhoto();
                break;
            case R.id.pay:
                Pay();
                break;
        }
    }

    /**
     * Checks the form in a fixed order: photo, name, phone, doorplate, address, fault. The first
     * failing check dismisses the loading dialog and shows one toast, so only one problem is
     * reported per tap. The address and fault checks compare against the texts "选择地址" and "选择故障",
     * so an unchosen value is caught only while the widget still shows exactly that text.
     */
    private void Pay() {
        // The dialog is shown before validation, so the same instance can be dismissed on every
        // exit path, including the network callbacks.
        final LoadingDialog loadingDialog = WidgetUtils.getLoadingDialog(RemoteActivity.this);
        loadingDialog.show();
        if (path == null) {
            loadingDialog.dismiss();
            XToastUtils.toast("请上传故障照片");
        } else if (StringUtils.isEmptyTrim(name.getCenterEditText().getText().toString())) {
            loadingDialog.dismiss();
            XToastUtils.toast("请输入姓名");
        } else if (StringUtils.isEmptyTrim(phone.getCenterEditText().getText().toString())) {
            loadingDialog.dismiss();
            XToastUtils.toast("请输入联系电话");
        } else if (StringUtils.isEmptyTrim(doorplate.getCenterEditText().getText().toString())) {
            loadingDialog.dismiss();
            XToastUtils.toast("请输入门牌号");
        } else if (address.getLeftString().equals("选择地址")) {
            loadingDialog.dismiss();
            XToastUtils.toast("请选择地址");
        } else if (fault.getLeftString().equals("选择故障")) {
            loadingDialog.dismiss();
            XToastUtils.toast("请选择故障");
        } else {
            //注意，此处为异步网络请求，可用。若要使用同步网络请求，需要另开子线程！！！
            client = new OkHttpClient();
            // Builds the order form from the GetData phone id, device, order id, form texts,
            // service time, uploaded photo path, type "0" and the price text. Because a fault must
            // have been chosen, the price is the one showSingleChoiceDialog set for that choice.
            FormBody body = new FormBody.Builder().add("id",new GetData().phone(RemoteActivity.this)).add("device",device).add("orderId", PayType.order).add("name", name.getCenterEditText().getText().toString()).add("phone", phone.getCenterEditText().getText().toString()).add("address", address.getLeftString()).add("doorplate", doorplate.getCenterEditText().getText().toString()).add("fault", fault.getLeftString()).add("serviceTime", time.getRightString()).add("remarks", remarks.getCenterEditText().getText().toString()).add("photo", path).add("type","0").add("price",price.getText().toString()).build();
            Request request = new Request.Builder().url("http://media.repair.example/api/desktop/order").post(body).build();
            // enqueue delivers the callbacks on an OkHttp thread, which is why each UI change
            // below is wrapped in runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            XToastUtils.toast("系统错误，错误代码："+e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.code() != 200){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                XToastUtils.toast("系统错误，错误代码："+response.code());
                            }
                        });
                    }else {
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        User user = gson.fromJson(responseData,User.class);
                        // Code 0 counts as a failed order, and codes 1 and 200 both open the
                        // payment sheet.
                        if (user.code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    XToastUtils.toast("下单失败，错误代码："+response.code());
                                }
                            });
                        }else if(user.code == 1 || user.code == 200){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();

                                    new BottomSheet.BottomListSheetBuilder(RemoteActivity.this)
                                            .setTitle("选择支付方式")
                                            .addItem("微信")
                                            .addItem("支付宝")
                                            .setIsCenter(true)
                                            .setOnSheetItemClickListener(new BottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(BottomSheet dialog, View itemView, int position, String tag) {
                                                    // The positions follow the addItem order: 0 is
                                                    // WeChat and 1 is Alipay. Both get the same order
                                                    // id, a description made from the fault text, and
                                                    // the price text as the amount. For example, fault
                                                    // item 5 gives the description "远程维修 - 台式机 - " plus
                                                    // that item's text and a money value of "88".
                                                    switch (position) {
                                                        case 0:
                                                            dialog.dismiss();
                                                            weChatPay(PayType.order, "远程维修 - 台式机 - "+fault.getLeftString(), price.getText().toString());
                                                            break;
                                                        case 1:
                                                            dialog.dismiss();
                                                            aliPay(PayType.order, "远程维修 - 台式机 - "+fault.getLeftString(), price.getText().toString());
                                                            break;
                                                    }
                                                }
                                            }).build().show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * date and simpleDateFormat are refreshed on every call, but they only matter the first time,
     * when the picker is built. Later calls show the existing picker with whatever state it kept.
     */
    private void showTimePickerDialog() {
        date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (mTimePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            // Seeds the picker with the current time cut to minute precision, by formatting it and
            // parsing it back with DateUtils.yyyyMMddHHmm.
            calendar.setTime(DateUtils.string2Date(simpleDateFormat.format(date), DateUtils.yyyyMMddHHmm.get()));
            //时间选择器
            mTimePickerDialog = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelected(Date date, View v) {
                    // The picked date is written into the time field, where Pay later reads it as
                    // serviceTime.
                    time.setRightString(DateUtils.date2String(date, DateUtils.yyyyMMddHHmm.get()));
                }
            })
                    .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {

                        @Override
                        public void onTimeSelectChanged(Date date) {
                        }
                    })
                    .setType(TimePickerType.DATE)
                    .isDialog(true)
                    .setTitleText("选择时间")
                    .setOutSideCancelable(false)
                    .setDate(calendar)
                    .build();
        }
        mTimePickerDialog.show();
    }

    /**
     * Opens with selectIndex preselected. Picking an item sets the fault text, remembers the index
     * and sets the price. Indexes 0 to 4 give "50", index 5 gives "88", and any other index leaves
     * the price text unchanged.
     */
    private void showSingleChoiceDialog() {
        new MaterialDialog.Builder(this)
                .title("选择故障")
                .items(R.array.fault)
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    fault.setLeftString(text);
                    selectIndex = which;
                    switch (which)
                    {
                        case 0:
                            price.setText("50");
                            break;
                        case 1:
                            price.setText("50");
                            break;
                        case 2:
                            price.setText("50");
                            break;
                        case 3:
                            price.setText("50");
                            break;
                        case 4:
                            price.setText("50");
                            break;
                        case 5:
                            price.setText("88");
                            break;
                    }
                    // Returning true lets the single-choice selection stand.
                    return true;
                })
                .positiveText(R.string.lab_choice)
                .negativeText(R.string.lab_cancel)
                .cancelable(false)
                .show();
    }

    /**
     * Request code 21 has to match the photo branch in onActivityResult, which reads the picked
     * picture.
     */
    private void uploadPhoto() {
        PictureSelector
                .create(this, 21)
                .selectPicture(false);
    }

    /**
     * Posts the order id, description and amount to the WeChat pay endpoint. The JSON reply is
     * parsed as Wechat, and its fields are copied into a PayReq that the WeChat SDK sends to the
     * installed app.
     */
    private void weChatPay(final String orderId, final String body, final String money) {
        //注意，此处为异步网络请求，可用。若要使用同步网络请求，需要另开子线程！！！
        client = new OkHttpClient();
        FormBody fb = new FormBody.Builder().add("orderId", orderId).add("body", body).add("money", money).build();
        Request request = new Request.Builder().url("http://media.repair.example/api/desktop/wechatpay").post(fb).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, but it is only used when the status is
                // 200.
                String responseData = response.body().string();
                if(response.code() != 200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.toast("系统错误，错误代码："+response.code());
                        }
                    });
                }else {
                    Gson gson = new Gson();
                    Wechat wechat = gson.fromJson(responseData,Wechat.class);
                    //判断微信是否安装
                    IWXAPI api = WXAPIFactory.createWXAPI(RemoteActivity.this,wechat.appid);
                    api.registerApp(wechat.appid);
                    // If WeChat is not installed, a toast is shown and no pay request is sent.
                    if(!api.isWXAppInstalled()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.toast("微信未安装");
                            }
                        });
                    }else {
                        //开始支付
                        PayReq payReq = new PayReq();
                        payReq.appId=wechat.appid;
                        payReq.partnerId =wechat.partnerid;
                        payReq.prepayId = wechat.prepayid;
                        // A fixed package value, while every other PayReq field is copied from the
                        // server reply.
                        payReq.packageValue = "Sign=WXPay";
                        payReq.nonceStr=wechat.noncestr;
                        payReq.timeStamp = wechat.timestamp;
                        payReq.sign = wechat.sign;
                        api.sendReq(payReq);
                    }
                }
            }
        });
    }

    /**
     * On HTTP 200 the reply body is passed to Alipay's PayTask.payV2 as the order string. payV2
     * blocks while the Alipay screen is open, so it runs on a new thread, and its result map goes
     * to the handler as message 1.
     */
    private void aliPay(final String orderId, final String body, final String money) {
        //注意，此处为异步网络请求，可用。若要使用同步网络请求，需要另开子线程！！！
        client = new OkHttpClient();
        FormBody fb = new FormBody.Builder().add("orderId", orderId).add("body", body).add("money", money).build();
        Request request = new Request.Builder().url("http://media.repair.example/api/desktop/alipay").post(fb).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if(response.code() != 200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.toast("系统错误，错误代码："+response.code());
                        }
                    });
                }else {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask aliPay = new PayTask(RemoteActivity.this);
                            Map<String, String> result = null;
                            try {
                                // The body is read inside the worker thread. If reading it throws,
                                // result stays null and null is still sent to the handler.
                                result = aliPay.payV2(response.body().string(), true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            // What 1 is the only case the handler acts on.
                            msg.what = 1;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });
    }

    /**
     * Posts the order id to the notify endpoint. Every HTTP reply shows a toast and finishes the
     * activity: code 200 shows "支付成功" and any other code or status shows a failure message. A
     * transport failure leaves the activity open.
     */
    private void sendTemplateMsg(final String orderId) {
        //注意，此处为异步网络请求，可用。若要使用同步网络请求，需要另开子线程！！！
        final OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder().add("orderId", orderId).build();
        Request request = new Request.Builder().url("http://notify.repair.example/index/index/sendTemplateMsg").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    if(response.code() != 200){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.toast("系统错误，错误代码："+response.code());
                                finish();
                            }
                        });
                    }else {
                        String responseData = response.body().string();
                        Gson gson = new Gson();
                        User user = gson.fromJson(responseData,User.class);
                        if (user.code == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XToastUtils.toast("支付成功");
                                    finish();
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XToastUtils.toast("支付失败");
                                    finish();
                                }
                            });
                        }
                    }
            }
        });
    }

    /**
     * Shorthand for the three-argument form with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * Shows a plain alert with the message and a confirm button. onDismiss may be null.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * Handles the map result (200) and the picture result (21). It checks only that data is
     * non-null, not resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //打开地图返回数据
        if (requestCode == 200 && data != null) {
            // The place name from the "name" extra becomes the address text, which then passes
            // Pay's address check.
            address.setLeftString(data.getExtras().getString("name"));
        }

        //打开图库或打开相机返回数据
        if (requestCode == 21 && data != null) {
            final PictureBean pictureBean = data.getParcelableExtra("picture_result");
            // The picked file is sent as multipart part "fault" with type image/jpeg.
            final File file = new File(pictureBean.getPath());
            final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
            client = new OkHttpClient();
            // The upload starts in onShow, so the progress dialog is on screen before the request
            // goes out. The dialog is not cancelable, so only a callback dismisses it.
            MaterialDialog dialog = new MaterialDialog.Builder(RemoteActivity.this)
                    .content("图片上传中...")
                    .cancelable(false)
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .showListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            RequestBody requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("fault", file.getName(), RequestBody.create(MEDIA_TYPE_JPEG, file))
                                    .build();
                            Request request = new Request.Builder().url("http://media.repair.example/api/desktop/upload").post(requestBody).build();
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            XToastUtils.toast("系统错误，错误代码："+e.getMessage());
                                        }
                                    });
                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if(response.code() != 200){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                XToastUtils.toast("系统错误，错误代码："+response.code());
                                            }
                                        });
                                    }else {
                                        String responseData = response.body().string();
                                        Gson gson = new Gson();
                                        final User user = gson.fromJson(responseData, User.class);
                                        // On code 200, user.msg is stored in path, which Pay later
                                        // sends as the photo field. The preview loads the cropped
                                        // file path when isCut is true and the original uri
                                        // otherwise.
                                        if(user.code == 200){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    XToastUtils.toast("上传成功");
                                                    path = user.msg;
                                                    Glide.with(RemoteActivity.this)
                                                            .load(pictureBean.isCut() ? pictureBean.getPath() : pictureBean.getUri())
                                                            .apply(RequestOptions.centerCropTransform())
                                                            .into(photo);
                                                }
                                            });
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    // The toast shows the HTTP status, because the
                                                    // failure here comes from the body's code.
                                                    XToastUtils.toast("上传错误，错误代码："+response.code());
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }).build();

            dialog.show();
        }
    }
}
