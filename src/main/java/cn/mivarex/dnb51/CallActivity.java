/*
 * Collects a home-repair request in a form, posts it to a server as an order, then takes payment
 * through WeChat Pay or Alipay. The time, fault, address and photo rows open a date picker, a
 * choice dialog, a map screen or an image selector, and the photo is uploaded at once so that its
 * server reply can be kept in path. Pay checks the form, stamps orderId from the clock, posts the
 * order and, on an accepted reply, offers the two payment methods. The Alipay branch ends in the
 * Handler, which asks the server to confirm payment and then sends a template message before
 * closing the screen. orderId is the key that every request after the order carries.
 */
package cn.mivarex.dnb51;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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

//叫单
public class CallActivity extends AppCompatActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TimePickerView mTimePickerDialog;
    /**
     * Reset to the current moment in onCreate and in the picker; it is only ever formatted, never
     * sent as is.
     */
    private Date date;
    /**
     * Reassigned with different patterns: minute precision in onCreate and the picker, seconds in
     * getOrderId, so it holds whichever pattern ran last.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * time keeps the service time in its right string. address and fault keep their value in the
     * left string, and Pay treats the prompt text there as meaning nothing has been chosen.
     */
    private SuperTextView time,address,fault,doorplate,name,phone,remarks;
    private ImageView photo;
    private TextView price;
    /**
     * Replaced with a new OkHttpClient before each request, and the callbacks below use the
     * instance created for their own call.
     */
    private OkHttpClient client;
    /**
     * Index of the last chosen fault, passed back to the dialog so the previous choice is
     * preselected; it starts at 0.
     */
    private int selectIndex = 0;
    /**
     * device is read from the launching intent and sent unchanged with the order. path stays null
     * until a photo upload succeeds and then holds the server's msg string; Pay refuses to
     * continue while it is null.
     */
    private String device,path =null;
    /**
     * Static, so the Handler and every payment callback read the id that the most recent
     * getOrderId wrote, even after the dialogs and threads in between.
     */
    public static long orderId;

    /**
     * Tags the Message that carries the Alipay result; handleMessage acts only on this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can toast directly; the Alipay worker thread sends its result here.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2, which PayResult wraps to expose the
                    // status and result text.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        client = new OkHttpClient();
                        // Only the order id is sent; the server decides whether the order is paid,
                        // and a reply code of 200 means it agrees.
                        FormBody formBody = new FormBody.Builder()
                                .add("orderId", String.valueOf(orderId))
                                .build();
                        Request request = new Request.Builder()
                                .url("http://video.repair-shop.example/api/desktop/checkpay")
                                .post(formBody)
                                .build();
                        client.newCall(request).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                // A non-200 HTTP status only toasts the code, and the screen stays
                                // open.
                                if (response.code() != 200) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            XToastUtils.toast("系统错误，错误代码：" + response.code());
                                        }
                                    });
                                } else {
                                    // The reply body is parsed as User, and only its code field is
                                    // read on this path.
                                    String responseData = response.body().string();
                                    Gson gson = new Gson();
                                    User user = gson.fromJson(responseData, User.class);
                                    // Code 200 moves on to the template message on the main
                                    // thread; any other code toasts failure and leaves the screen
                                    // open.
                                    if (user.code == 200){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // sendTemplateMsg closes the activity in each of its
                                                // reply branches, which makes it the end of the
                                                // Alipay flow.
                                                sendTemplateMsg(String.valueOf(orderId));
                                            }
                                        });
                                    } else {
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
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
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
        setContentView(R.layout.activity_call);

        titleBar = findViewById(R.id.title);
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


        // The title comes from the intent extra "type"; tapping anywhere on the title bar finishes
        // the screen, through onClick.
        titleBar.setTitle(getIntent().getStringExtra("type"));
        device = getIntent().getStringExtra("device");

        time.setOnClickListener(this);
        date = new Date();
        // Minute pattern, so the service time starts as the current time to the minute, matching
        // the granularity of the picker's output.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        titleBar.setOnClickListener(this);
        // The time row has a value from the start, so Pay never needs to check it.
        time.setRightString(simpleDateFormat.format(date));
        fault.setOnClickListener(this);
        address.setOnClickListener(this);
        photo.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    /**
     * Formats now to seconds and parses the text back to milliseconds. The text carries no
     * milliseconds, so the id resolves only to the second, and two calls within the same second
     * produce the same id.
     */
    private void getOrderId() {
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        orderId = DateUtils.string2Millis(simpleDateFormat.format(date),DateUtils.yyyyMMddHHmmss.get());
    }

    @Override
    public void onClick(View v) {
        // Each row registered in onCreate routes here by view id.
        switch (v.getId()){
            case R.id.title:
                finish();
                break;
            case R.id.time:
                showTimePickerDialog();
                break;
            case R.id.fault:
                showSingleChoiceDialog();
                break;
            // Request code 200 is matched in onActivityResult, which copies the chosen place name
            // into the address row.
            case R.id.address:
                Intent intent = new Intent(this, MapActivity.class);
                startActivityForResult(intent,200);
                break;
            // uploadPhoto launches the selector with request code 21, which onActivityResult uses
            // to start the upload.
            case R.id.photo:
                uploadPhoto();
                break;
            case R.id.pay:
                Pay();
                break;
        }
    }

    /**
     * getOrderId runs before any check, so every tap makes a new id even when a check below fails
     * and nothing is sent.
     */
    private void Pay() {
        getOrderId();
        // The loading dialog is shown before validation, so each early return below has to dismiss
        // it or it would stay on screen.
        final LoadingDialog loadingDialog = WidgetUtils.getLoadingDialog(this);
        loadingDialog.show();
        // Checks run in a fixed order: photo, name, phone, doorplate, address and fault. The first
        // one that fails toasts its prompt and stops the whole method.
        if (path == null){
            loadingDialog.dismiss();
            XToastUtils.toast("请上传故障照片");
            return;
        }
        // isEmptyTrim treats input made only of spaces as empty, so "  " fails the same way as "".
        if (StringUtils.isEmptyTrim(name.getCenterEditText().getText().toString())){
            loadingDialog.dismiss();
            XToastUtils.toast("请输入姓名");
            return;
        }
        if (StringUtils.isEmptyTrim(phone.getCenterEditText().getText().toString())){
            loadingDialog.dismiss();
            XToastUtils.toast("请输入联系电话");
            return;
        }
        if (StringUtils.isEmptyTrim(doorplate.getCenterEditText().getText().toString())){
            loadingDialog.dismiss();
            XToastUtils.toast("请输入门牌号");
            return;
        }
        // The left string still equals the prompt until onActivityResult replaces it with a place
        // name, so equality means no address was picked.
        if (address.getLeftString().equals("选择地址")){
            loadingDialog.dismiss();
            XToastUtils.toast("请选择地址");
            return;
        }
        if (fault.getLeftString().equals("选择故障")){
            loadingDialog.dismiss();
            XToastUtils.toast("请选择故障");
            return;
        }
        client = new OkHttpClient();
        // The type field is fixed at "1", price is whatever the price view shows, photo is the
        // string the upload returned, and serviceTime is the picker text.
        FormBody formBody = new FormBody.Builder()
                .add("id", new GetData().phone(this))
                .add("device",device)
                .add("orderId",String.valueOf(orderId))
                .add("name",name.getCenterEditText().getText().toString())
                .add("phone",phone.getCenterEditText().getText().toString())
                .add("address",address.getLeftString())
                .add("doorplate",doorplate.getCenterEditText().getText().toString())
                .add("fault",fault.getLeftString())
                .add("serviceTime",time.getRightString())
                .add("remarks",remarks.getCenterEditText().getText().toString())
                .add("photo",path)
                .add("type","1")
                .add("price",price.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("http://video.repair-shop.example/api/desktop/order")
                .post(formBody)
                .build();
        // OkHttp calls back on its own thread, so each branch goes through runOnUiThread before
        // touching the dialog or toasting.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        XToastUtils.toast("系统错误，错误代码：" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            XToastUtils.toast("系统错误，错误代码：" + response.code());
                        }
                    });
                } else {
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    User user = gson.fromJson(responseData, User.class);
                    // Code 0 is a rejection, and 1 and 200 are both accepted. Codes other than
                    // these three match no case, so nothing runs for them.
                    switch (user.code) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    // The number shown is the HTTP status, which is 200 on this
                                    // branch.
                                    XToastUtils.toast("下单失败，错误代码：" + response.code());
                                }
                            });
                            break;
                        case 1:
                        case 200:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    // Position 0 is WeChat and 1 is Alipay. Both get the same
                                    // orderId, a description that ends with the chosen fault, and
                                    // the price text as the amount.
                                    new BottomSheet.BottomListSheetBuilder(CallActivity.this)
                                            .setTitle("选择支付方式")
                                            .addItem("微信")
                                            .addItem("支付宝")
                                            .setIsCenter(true)
                                            .setOnSheetItemClickListener(new BottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(BottomSheet dialog, View itemView, int position, String tag) {
                                                    switch (position) {
                                                        case 0:
                                                            dialog.dismiss();
                                                            weChatPay(String.valueOf(orderId), "上门维修 - 台式机 - " + fault.getLeftString(), price.getText().toString());
                                                            break;
                                                        case 1:
                                                            dialog.dismiss();
                                                            aliPay(String.valueOf(orderId), "上门维修 - 台式机 - " + fault.getLeftString(), price.getText().toString());
                                                            break;
                                                    }
                                                }
                                            })
                                            .build()
                                            .show();
                                }
                            });
                            break;
                    }
                }
            }
        });
    }

    //时间选择器
    private void showTimePickerDialog() {
        // date is refreshed on every open, but it only matters the first time, when the picker is
        // built.
        date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The picker is built once and then reused, so its starting date is the moment of first
        // opening and later opens show the last selection.
        if (mTimePickerDialog == null) {
            Calendar selectedDate = Calendar.getInstance();
            // Formatting to minutes and parsing back gives the current time with seconds dropped
            // as the picker's starting point.
            selectedDate.setTime(DateUtils.string2Date(simpleDateFormat.format(date), DateUtils.yyyyMMddHHmm.get()));
            mTimePickerDialog = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelected(Date date, View v) {
                    // The chosen date replaces the text set in onCreate, and Pay later sends it as
                    // serviceTime.
                    time.setRightString(DateUtils.date2String(date, DateUtils.yyyyMMddHHmm.get()));
                }
            }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                @Override
                public void onTimeSelectChanged(Date date) {
                }
            })
                    .setType(TimePickerType.DATE)
                    .isDialog(true)
                    .setTitleText("选择时间")
                    .setOutSideCancelable(false)
                    .setDate(selectedDate)
                    .build();
        }
        mTimePickerDialog.show();
    }

    //故障选择
    private void showSingleChoiceDialog() {
        new MaterialDialog.Builder(this)
                .title("选择故障")
                .items(R.array.fault)
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    // Replacing the prompt text with the fault name is what lets Pay's fault check
                    // pass.
                    fault.setLeftString(text);
                    selectIndex = which;
                    return true;
                })
                .positiveText(R.string.lab_choice)
                .negativeText(R.string.lab_cancel)
                .cancelable(false)
                .show();
    }

    //上传照片
    private void uploadPhoto() {
        // Request code 21 must match the branch in onActivityResult that reads "picture_result".
        PictureSelector.create(this, 21)
                .selectPicture(false);
    }

    //微信支付
    private void weChatPay(String orderId,String body,String money) {
        // The server builds the signed prepay data from the order id, description and amount, and
        // the reply supplies every field of the PayReq.
        client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("orderId",orderId)
                .add("body",body)
                .add("money",money)
                .build();
        Request request = new Request.Builder()
                .url("http://video.repair-shop.example/api/desktop/wechatpay")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.toast("系统错误，错误代码：" + response.code());
                        }
                    });
                } else {
                    // The reply JSON is mapped onto Wechat, whose fields are copied one for one
                    // into the request below.
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    Wechat wechat = gson.fromJson(responseData, Wechat.class);
                    // The app id comes from the server reply and is registered before sendReq, so
                    // the SDK accepts a request for that app.
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(CallActivity.this, wechat.appid);
                    wxApi.registerApp(wechat.appid);
                    // When WeChat is not installed, the method only toasts, and the order stays
                    // unpaid on this device.
                    if (wxApi.isWXAppInstalled()){
                        PayReq request = new PayReq();
                        request.appId = wechat.appid;
                        request.partnerId = wechat.partnerid;
                        request.prepayId= wechat.prepayid;
                        // Fixed package value that the WeChat SDK expects for app payments, unlike
                        // the other fields, which vary per order.
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr= wechat.noncestr;
                        request.timeStamp= wechat.timestamp;
                        request.sign= wechat.sign;
                        wxApi.sendReq(request);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.toast("微信未安装");
                            }
                        });
                    }
                }
            }
        });
    }

    //支付宝支付
    private void aliPay(String orderId,String body,String money) {
        // Same form as weChatPay, but here the reply body is the Alipay order string itself rather
        // than JSON.
        client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("orderId",orderId)
                .add("body",body)
                .add("money",money)
                .build();
        Request request = new Request.Builder()
                .url("http://video.repair-shop.example/api/desktop/alipay")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.toast("系统错误，错误代码：" + response.code());
                        }
                    });
                } else {
                    // payV2 blocks until the payment UI finishes, so it runs on a new thread, not
                    // on the main thread or the OkHttp callback.
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(CallActivity.this);
                            Map<String, String> result = null;
                            try {
                                // The raw response body is handed to payV2 unchanged as the order
                                // string.
                                result = alipay.payV2(response.body().string(),true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.i("tag", result.toString());
                            // The result Map travels to the Handler tagged with SDK_PAY_FLAG,
                            // where the status is checked on the main thread.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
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

    //发送模板消息
    private void sendTemplateMsg(final String orderId) {
        // A local client used only for this call; the field is left as it was.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://weixin.repair-shop.example/index/index/sendTemplateMsg")
                .post(new FormBody.Builder()
                        .add("orderId",orderId)
                        .build())
                .build();
        // Every reply branch finishes the activity: a bad status, a code other than 200 and
        // success each toast and then close the screen.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToastUtils.toast("系统错误，错误代码：" + response.code());
                            finish();
                        }
                    });
                } else {
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    User user = gson.fromJson(responseData, User.class);
                    // Code 200 means the server sent the message, and only this branch reports
                    // that payment succeeded.
                    if (user.code == 200){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToastUtils.toast("支付成功");
                                finish();
                            }
                        });
                    } else {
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
     * Shortcut that shows the alert with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * A plain alert whose confirm button only closes it; the given listener, which may be null,
     * runs when it is dismissed.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * resultCode is not checked; a branch runs whenever the request code matches and data is
     * non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null) {
            // The map screen returns the place name in the extra "name", which replaces the
            // address prompt.
            address.setLeftString(data.getExtras().getString("name"));
        } else if (requestCode == 21 && data != null) {
            // The selector returns a PictureBean under "picture_result", and its path names the
            // local file that is uploaded.
            final PictureBean pictureBean = data.getParcelableExtra("picture_result");
            final File file = new File(pictureBean.getPath());
            // The file is sent as image/jpeg whatever its real format.
            final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
            client = new OkHttpClient();
            // The dialog cannot be cancelled and shows indeterminate progress. The upload starts
            // in onShow, so the dialog is already on screen and each callback can dismiss it.
            new MaterialDialog.Builder(this)
                    .content("图片上传中...")
                    .cancelable(false)
                    .progress(true,0)
                    .progressIndeterminateStyle(true)
                    .showListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            RequestBody requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("fault",file.getName(),RequestBody.create(MEDIA_TYPE_JPEG,file))
                                    .build();
                            Request request = new Request.Builder()
                                    .url("http://video.repair-shop.example/api/desktop/upload")
                                    .post(requestBody)
                                    .build();
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            XToastUtils.toast("系统错误，错误代码：" + e.getMessage());
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.code() != 200) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                XToastUtils.toast("系统错误，错误代码：" + response.code());
                                            }
                                        });
                                    } else {
                                        String responseData = response.body().string();
                                        Gson gson = new Gson();
                                        final User user = gson.fromJson(responseData, User.class);
                                        // Only a reply code of 200 counts as an upload; on any
                                        // other code, path keeps its earlier value.
                                        if (user.code == 200){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    XToastUtils.toast("上传成功");
                                                    // The server's msg becomes the photo value that Pay
                                                    // sends; this is the only place path is set.
                                                    path = user.msg;
                                                    // The preview loads the cropped file path when the
                                                    // picture was cut, and the original uri otherwise.
                                                    Glide.with(CallActivity.this)
                                                            .load(pictureBean.isCut() ? pictureBean.getPath() : pictureBean.getUri())
                                                            .apply(RequestOptions.centerCropTransform())
                                                            .into(photo);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    // The code shown is the HTTP status, which is 200 on
                                                    // this branch, not the server's code.
                                                    XToastUtils.toast("上传错误，错误代码：" + response.code());
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }).show();
        }
    }
}
