/*
 * Collects a repair worker's sign-up details (name, gender, ID number, service city, address,
 * years of work, full- or part-time, and both sides of an ID card), checks them against what the
 * server read from the card, and posts the whole form. Taps on the screen's views go through
 * onClick to input dialogs, the city picker, the image picker or sendData. Picked images come back
 * through onActivityResult and are uploaded; a successful upload stores the server-read card
 * fields in this activity's fields. sendData validates in a fixed order, posts once, and after
 * acceptance only offers the 30-yuan payment screen. Each time the screen starts, onStart asks the
 * server for this phone's state and may jump straight to payment, a verification result screen or
 * the face step.
 */
package cn.mivarex.dnb51;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.ProvinceInfo;
import cn.mivarex.dnb51.model.RepairMan;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.GetOrderId;
import cn.mivarex.dnb51.utils.XToastUtils;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.picker.widget.OptionsPickerView;
import com.xuexiang.xui.widget.picker.widget.builder.OptionsPickerBuilder;
import com.xuexiang.xui.widget.picker.widget.listener.OnOptionsSelectListener;
import com.xuexiang.xui.widget.toast.XToast;
import com.xuexiang.xutil.net.JsonUtil;
import com.xuexiang.xutil.resource.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
 * One activity serves as the click listener for every tappable form view, so onClick tells them
 * apart by view id.
 */
public class RepairManActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Title bar whose left button closes the screen; the listener is attached in initEvent.
     */
    private TitleBar titleBar;
    /**
     * Display views for the user's entries; sendData reads their text back, so what is shown is
     * what gets validated and posted.
     */
    private TextView tv_name, tv_sex, tv_city, tv_work,tv_address,tv_idNumber;
    /**
     * Gender labels offered by the gender dialog; the chosen label is written into tv_sex and must
     * later equal the gender the server read from the card front.
     */
    private String[] sexItem = {"男", "女"};
    /**
     * Index into sexItem of the chosen gender, -1 while nothing is chosen; it preselects the
     * dialog's choice on reopening, and sendData refuses to continue while it is -1.
     */
    public int sexCheck = -1;
    /**
     * Work-experience labels; the chosen label is shown in tv_work and posted as the jobTime form
     * value.
     */
    private String[] workItem = {"1年", "2年", "3年", "5年以上"};
    /**
     * Index into workItem of the chosen experience, -1 until a choice is made; used the same way
     * as sexCheck.
     */
    private int workCheck = -1;
    /**
     * Full-time/part-time radio group; its listener copies the checked button's label into job.
     */
    private RadioGroup vocation;
    private RadioButton full, part;
    /**
     * Show the card images returned by the server after each accepted upload; tapping either opens
     * the image picker for that side.
     */
    private ImageView front, back;
    /**
     * Request codes passed to the image picker; onActivityResult switches on them to pick the
     * upload endpoint and which fields to fill.
     */
    public static final int SELECT_REQUEST_FRONT = 0x1;
    public static final int SELECT_REQUEST_BACK = 0x2;
    private MaterialButton send;
    /**
     * Province entries in picker order; replaced wholesale by loadData with the list read from
     * assets.
     */
    public List<ProvinceInfo> options1Items = new ArrayList<>();
    /**
     * City names per province, kept index-aligned with options1Items by loadData.
     */
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * Supplies the order id put into each payment intent.
     */
    private GetOrderId getOrderId = new GetOrderId();

    /**
     * Label of the checked radio button; stays null until the user picks one, which sendData
     * checks.
     */
    private String job = null;
    /**
     * name, sex and IdNumber below hold what the server read from the card front; they are set
     * only when a front upload is accepted.
     */
    private String name = null;
    private String sex = null;
    private String IdNumber = null;
    /**
     * office, issue and invalid hold what the server read from the card back; sendData posts them
     * as they are.
     */
    private String office = null;
    private String issue = null;
    private String invalid = null;
    /**
     * Image references returned by the server for each accepted side; a non-null value is how
     * sendData knows that side was uploaded.
     */
    private String frontPhoto = null;
    private String backPhoto = null;
    /**
     * Province and city names chosen in the picker, posted separately; the combined text only
     * feeds tv_city.
     */
    private String province = null,city = null;
    /**
     * Reused by onStart's routing branches for the next screen's intent.
     */
    private Intent intent;
    /**
     * Becomes true once loadData has filled both picker lists; the city picker refuses to open
     * before that.
     */
    private boolean mHasLoaded;
    /**
     * Starts true so the first complete send posts the form; cleared on the UI thread once the
     * server accepts it.
     */
    private boolean submit = true;

    /**
     * Lifecycle entry point; the order matters, since initData and initEvent use the view fields
     * that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_man);
        // Sets the toast position globally, so every XToastUtils message after this appears
        // centered.
        XToast.Config.get().setGravity(Gravity.CENTER);
        initView();
        initData();
        initEvent();
    }

    /**
     * Reads and indexes the province/city data synchronously during onCreate, before any click
     * listener exists, so the picker lists are ready when the user can first tap.
     */
    private void initData() {
        loadData(getProvinceInfos());
    }

    /**
     * Wires every interactive view to its handler; must run after initView, because each field it
     * uses is null until then.
     */
    private void initEvent() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_idNumber.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_work.setOnClickListener(this);
        // Copies the label of whichever button is checked into job, so the posted work value is
        // the button's visible text.
        vocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == full.getId()) {
                    job = full.getText().toString();
                }
                if (checkedId == part.getId()) {
                    job = part.getText().toString();
                }
            }
        });
        front.setOnClickListener(this);
        back.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        tv_name = findViewById(R.id.name);
        tv_sex = findViewById(R.id.sex);
        tv_city = findViewById(R.id.city);
        tv_address = findViewById(R.id.address);
        tv_work = findViewById(R.id.work);
        vocation = findViewById(R.id.vocation);
        full = findViewById(R.id.full);
        part = findViewById(R.id.part);
        front = findViewById(R.id.front);
        back = findViewById(R.id.back);
        send = findViewById(R.id.send);
        tv_idNumber = findViewById(R.id.idNumber);
    }

    /**
     * Routes each tap by view id: text fields open input or choice dialogs, the city field opens
     * the picker, the images open the image picker, and the send button runs sendData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
                // Name entry dialog; the third input argument, false, disallows empty input, and
                // the callback writes the typed text into tv_name, which sendData later trims and
                // compares with the server-read name.
                new MaterialDialog.Builder(this)
                        .title("输入你的姓名")
                        .input("请输入姓名", null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                tv_name.setText(input.toString());
                            }
                        })
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .show();
                break;
            case R.id.sex:
                // Gender dialog seeded with sexCheck, so a second opening shows the previous
                // choice.
                new MaterialDialog.Builder(this)
                        .title("选择你的性别")
                        .items(sexItem)
                        .itemsCallbackSingleChoice(sexCheck, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is the chosen row; it is stored before the check so
                                // sendData sees the same index, and the callback returns true so
                                // the pick is accepted.
                                sexCheck = which;
                                if (sexCheck == -1) {
                                    XToastUtils.error("请选择性别");
                                } else {
                                    tv_sex.setText(text.toString());
                                }
                                return true;
                            }
                        })
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .show();
                break;
            case R.id.idNumber:
                // ID-number entry dialog; the text must later equal the number the server read
                // from the card front, after trimming.
                new MaterialDialog.Builder(this)
                        .title("输入身份证号码")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("输入自己真实的身份证号码", null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                tv_idNumber.setText(input.toString());
                            }
                        })
                        .cancelable(false)
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.city:
                // The picker indexes into options1Items and options2Items, so it is blocked until
                // loadData has filled both.
                if (!mHasLoaded) {
                    XToastUtils.info("数据加载中...");
                    return;
                }
                // Preselects the default province and city rows; only the first two indices are
                // passed to the picker.
                int[] defaultSelectOptions = getDefaultCity();
                OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public boolean onOptionsSelect(View v, int options1, int options2, int options3) {
                        // Builds the shown text from the selected indices, e.g. options1 pointing
                        // at 江苏省 and options2 at 南京市 gives "江苏省-南京市", while province and city keep
                        // the two parts for posting.
                        String tx = options1Items.get(options1).getPickerViewText()  + "-" + options2Items.get(options1).get(options2);
                        tv_city.setText(tx);
                        province = options1Items.get(options1).getPickerViewText();
                        city = options2Items.get(options1).get(options2);
                        return false;
                    }
                }).setTitleText("选择服务城市")
                        .setDividerColor(Color.BLACK)
                        .isRestoreItem(true)
                        .setTextColorCenter(Color.BLACK)
                        .setContentTextSize(20)
                        .isDialog(true)
                        .setSelectOptions(defaultSelectOptions[0], defaultSelectOptions[1])
                        .build();
                // The picker gets the province list and the city lists; row options1 of
                // options2Items supplies the second column, which depends on loadData's index
                // alignment.
                pvOptions.setPicker(options1Items, options2Items);
                pvOptions.show();
                break;
            case R.id.address:
                new MaterialDialog.Builder(this)
                        .title("当前所在地址")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("输入你当前住的地址", null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                tv_address.setText(input.toString());
                            }
                        })
                        .negativeText("取消")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .show();
                break;
            case R.id.work:
                // Work-experience dialog seeded with workCheck; its callback stores the index and
                // shows the label, the same way as the gender dialog.
                new MaterialDialog.Builder(this)
                        .title("选择维修工作年长")
                        .items(workItem)
                        .cancelable(false)
                        .positiveText("确定")
                        .negativeText("取消")
                        .itemsCallbackSingleChoice(workCheck, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                workCheck = which;
                                if (workCheck == -1) {
                                    XToastUtils.error("请选择工作年长");
                                }else {
                                    tv_work.setText(text.toString());
                                }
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
            case R.id.front:
                // Opens the image picker for the card front with cropping on, an 800 by 800 crop
                // at a 1:1 ratio; the result comes back to onActivityResult under
                // SELECT_REQUEST_FRONT.
                PictureSelector
                        .create(this, SELECT_REQUEST_FRONT)
                        .selectPicture(true, 800, 800, 1, 1);//打开图片选择器
                break;
            case R.id.back:
                // Same picker setup for the card back, told apart in onActivityResult by
                // SELECT_REQUEST_BACK.
                PictureSelector
                        .create(this, SELECT_REQUEST_BACK)
                        .selectPicture(true, 800, 800, 1, 1);//打开图片选择器
                break;
            case R.id.send:
                // All validation and submission happen in sendData; nothing is sent from any other
                // tap.
                sendData();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast, then either
     * posts the form or, once it has been accepted, shows the payment prompt.
     */
    private void sendData() {
        // Blank or whitespace-only names fail here, because the text is trimmed before its length
        // is checked.
        if (tv_name.getText().toString().trim().length() < 1) {
            XToastUtils.error("请输入姓名");
            return;
        }
        if (sexCheck == -1) {
            XToastUtils.error("请选择性别");
            return;
        }
        if (tv_idNumber.getText().toString().trim().length() <1) {
            XToastUtils.error("请输入身份证号码");
            return;
        }
        // The city text is only ever set by the picker, so it is checked for emptiness without
        // trimming.
        if (tv_city.getText().toString().length() <1) {
            XToastUtils.error("请选择所在的城市");
            return;
        }
        if (tv_address.getText().toString().trim().length() <1) {
            XToastUtils.error("请输入详细地址");
            return;
        }
        if (workCheck == -1) {
            XToastUtils.error("请选工作年长");
            return;
        }
        if (job == null) {
            XToastUtils.error("请选全职或是兼职");
            return;
        }
        // Both photo references are set only by an accepted upload, so these checks also ensure
        // the server-read card fields exist for the comparisons below.
        if (frontPhoto == null) {
            XToastUtils.error("请上传身份证正面照片");
            return;
        }
        if (backPhoto == null) {
            XToastUtils.error("请上传身份证反面照片");
            return;
        }
        // From here on, the typed entries are compared with what the server read from the card; a
        // mismatch blocks sending, e.g. a typed name differing by one character from the card name
        // shows the "incorrect" toast.
        if (name == null) {
            XToastUtils.error("姓名必须填写");
            return;
        }
        // Both sides are compared after trimming the typed text, so a trailing space typed by the
        // user does not cause a mismatch.
        if (!name.equals(tv_name.getText().toString().trim())) {
            XToastUtils.error("姓名不正确");
            return;
        }
        if (sex == null) {
            XToastUtils.error("性别必须选择");
            return;
        }
        // The gender label chosen from sexItem must match the server's gender string exactly.
        if (!sex.equals(tv_sex.getText().toString().trim())) {
            XToastUtils.error("性别不正确");
            return;
        }
        if (IdNumber == null) {
            XToastUtils.error("身份证号码必须填写");
            return;
        }
        if (!IdNumber.equals(tv_idNumber.getText().toString().trim())){
            XToastUtils.error("身份证号码不正确");
            return;
        }
        // The full form is posted until the server accepts it. After that, any further tap on send
        // skips the network and goes straight to the 30-yuan face-check payment prompt.
        if (submit) {
            // The posted form mixes typed text, picker choices, server-read card fields and image
            // references with device details.
            GetData getData = new GetData();
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("phone", getData.phone(this))
                    .add("name", name)
                    .add("sex", sex)
                    .add("IdNumber", IdNumber)
                    .add("province", province)
                    .add("city", city)
                    .add("address", tv_address.getText().toString().trim())
                    .add("jobTime", tv_work.getText().toString().trim())
                    .add("work", job)
                    .add("front", frontPhoto)
                    .add("back", backPhoto)
                    .add("office", office)
                    .add("issue", issue)
                    .add("invalid", invalid)
                    .add("cid", PushManager.getInstance().getClientid(this))
                    .add("brand", Build.BRAND)
                    .add("model", Build.MODEL)
                    .add("system", Build.VERSION.RELEASE)
                    .add("version", String.valueOf(448))
                    .build();
            // Posts the form asynchronously; the result only arrives later in the callbacks below.
            Request request = new Request.Builder()
                    .url("https://www.service.example/app/Verify/addData")
                    .post(formBody)
                    .build();
            // OkHttp callbacks run off the main thread, so every UI change below is posted with
            // runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On network failure submit stays true, so the next tap on send posts
                            // the whole form again.
                            XToastUtils.error("提交失败，请检查网络");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 is treated as success; any other status shows the support
                    // dialog.
                    if (response.code() == 200) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            Gson gson = new Gson();
                            // The body is read as a string and parsed into RepairMan; only its
                            // code field is used here.
                            RepairMan repairMan = gson.fromJson(responseBody.string(), RepairMan.class);
                            // A code below 1 counts as accepted, so 0 and negative codes both lead
                            // to the payment prompt.
                            if (repairMan.code < 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cleared first, so a later tap on send, e.g. after
                                        // cancelling this dialog, skips the post and goes straight
                                        // to the prompt.
                                        submit = false;
                                        new MaterialDialog.Builder(RepairManActivity.this)
                                                .title("温馨提示")
                                                .content("下一步进行人脸身份核验需要支付30元人脸身份核验费用，是否继续？")
                                                .cancelable(false)
                                                .positiveText("继续")
                                                .negativeText("取消")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // Payment screen intent carrying a new order id, the
                                                        // amount "30" as a string, the description and the
                                                        // phone value.
                                                        Intent intent = new Intent(RepairManActivity.this,PayActivity.class);
                                                        intent.putExtra("orderId",getOrderId.orderId());
                                                        intent.putExtra("money","30");
                                                        intent.putExtra("body","人脸身份核验费用");
                                                        intent.putExtra("phone",getData.phone(RepairManActivity.this));
                                                        startActivity(intent);
                                                        // Finishes this screen so the user does not come
                                                        // back to the form after leaving for payment.
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            } else {
                                // Any code of 1 or more is treated as a server-side error; the
                                // dialog's positive button opens the dialer with the support
                                // number.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MaterialDialog.Builder(RepairManActivity.this)
                                                .content("系统错误，请联系客服人员反馈该问题")
                                                .cancelable(false)
                                                .positiveText("确定")
                                                .negativeText("取消")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // ACTION_DIAL only fills in the dialer, so the user
                                                        // still has to place the call.
                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_DIAL);
                                                        intent.setData(Uri.parse("tel:" + "00000000000"));//电话
                                                        startActivity(intent);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }
                        }
                    } else {
                        // Closes the unread response before showing the same support dialog as a
                        // rejected submission.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new MaterialDialog.Builder(RepairManActivity.this)
                                        .content("系统错误，请联系客服人员反馈该问题")
                                        .cancelable(false)
                                        .positiveText("确定")
                                        .negativeText("取消")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_DIAL);
                                                intent.setData(Uri.parse("tel:" + "00000000000"));//电话
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }
            });
        }else {
            // Reached only after a successful submission; no request is made, and runOnUiThread
            // runs the block immediately because onClick is already on the UI thread.
            GetData getData = new GetData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(RepairManActivity.this)
                            .title("温馨提示")
                            .content("下一步进行人脸身份核验需要支付30元人脸身份核验费用，是否继续？")
                            .cancelable(false)
                            .positiveText("继续")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Builds the same payment intent as the first-submission path,
                                    // with a fresh order id each time.
                                    Intent intent = new Intent(RepairManActivity.this,PayActivity.class);
                                    intent.putExtra("orderId",getOrderId.orderId());
                                    intent.putExtra("money","30");
                                    intent.putExtra("body","人脸身份核验费用");
                                    intent.putExtra("phone",getData.phone(RepairManActivity.this));
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Receives the image picker's result; both request codes upload the chosen image while a
     * blocking progress dialog is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only runs when the result carries data.
        if (data != null) {
            // The picker returns a PictureBean whose path points to the image file on the device.
            final PictureBean pictureBean = data.getParcelableExtra("picture_result");
            File file = new File(pictureBean.getPath());
            switch (requestCode) {
                case SELECT_REQUEST_FRONT:
                    // Progress dialog that cannot be dismissed by the user; the upload starts in
                    // its show listener, so the dialog is already visible when the request begins.
                    new MaterialDialog.Builder(this)
                            .content("上传中...")
                            .progressIndeterminateStyle(true)
                            .progress(true, 0)
                            .cancelable(false)
                            .showListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    // The file is sent as a JPEG image part.
                                    final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
                                    OkHttpClient client = new OkHttpClient();
                                    final RequestBody fileBody = RequestBody.create(file,MEDIA_TYPE_JPEG);
                                    RequestBody requestBody = new MultipartBody.Builder()
                                            .setType(MultipartBody.FORM)
                                            .addFormDataPart("IdCard",pictureBean.getPath(),fileBody)
                                            .build();
                                    Request request = new Request.Builder()
                                            .url("https://www.service.example/app/Verify/front")
                                            .post(requestBody)
                                            .build();
                                    // The response code decides which card fields get stored;
                                    // failures close the dialog and toast through uploadFailed.
                                    client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            uploadFailed(dialog, "上传失败，请检查网络");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Only status 200 bodies are parsed; other statuses
                                            // are reported with the numeric code in the toast.
                                            if (response.code() == 200) {
                                                ResponseBody responseBody = response.body();
                                                if (responseBody != null) {
                                                    Gson gson = new Gson();
                                                    final RepairMan repairMan = gson.fromJson(responseBody.string(),RepairMan.class);
                                                    // The code tells the outcome of the server-side card
                                                    // check. 0 means accepted and carries the recognized
                                                    // fields. Codes 1 to 7 each map to one rejection
                                                    // message. Any other code is shown as an unknown
                                                    // state.
                                                    switch (repairMan.code) {
                                                        // Accepted front: keeps the server-read name,
                                                        // gender, ID number and image reference, which
                                                        // sendData later compares against the typed entries.
                                                        case 0:
                                                            name = repairMan.name;
                                                            sex = repairMan.sex;
                                                            IdNumber = repairMan.IdNumber;
                                                            frontPhoto = repairMan.front;
                                                            // Clears the picker's cached images after a
                                                            // response, whether accepted or rejected.
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            dialog.dismiss();
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Shows the server's stored copy of the image, not
                                                                    // the local file, so the image view reflects what
                                                                    // the server accepted.
                                                                    Glide.with(RepairManActivity.this)
                                                                            .load(repairMan.front)
                                                                            .into(front);
                                                                    XToastUtils.success("上传成功");
                                                                }
                                                            });
                                                            break;
                                                        // A rejection does not clear values from an earlier
                                                        // accepted front upload, so a previously accepted
                                                        // front stays in effect after a failed retry.
                                                        case 1:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证正反面颠倒");
                                                                }
                                                            });
                                                            break;
                                                        case 2:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("上传的图片中不包含身份证");
                                                                }
                                                            });
                                                            break;
                                                        case 3:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证模糊");
                                                                }
                                                            });
                                                            break;
                                                        case 4:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证关键字段反光或过曝");
                                                                }
                                                            });
                                                            break;
                                                        case 5:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("未知状态");
                                                                }
                                                            });
                                                            break;
                                                        case 6:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("其他类型证照");
                                                                }
                                                            });
                                                            break;
                                                        case 7:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证欠曝（亮度过低）");
                                                                }
                                                            });
                                                            break;
                                                        // Codes outside 0 to 7 go through uploadFailed and
                                                        // leave the picker cache in place.
                                                        default:
                                                            uploadFailed(dialog, "未知状态");
                                                            break;
                                                    }
                                                }
                                            } else {
                                                // Closes the response before reporting, e.g. a 500
                                                // status shows the failure toast ending in 500.
                                                response.close();
                                                uploadFailed(dialog, "上传失败，错误代码：" + response.code());
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                    break;
                // Back-side upload: the same flow as the front, but it posts to the back endpoint,
                // uses a 10-second connect timeout, and stores the back-side fields on success.
                case SELECT_REQUEST_BACK:
                    new MaterialDialog.Builder(this)
                            .content("上传中...")
                            .cancelable(false)
                            .progress(true, 0)
                            .progressIndeterminateStyle(true)
                            .showListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(final DialogInterface dialog) {
                                    final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
                                    // 10000 ms is a 10-second connect timeout; read and write keep
                                    // OkHttp's defaults.
                                    OkHttpClient client = new OkHttpClient.Builder()
                                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                                            .build();
                                    final RequestBody fileBody = RequestBody.create(file,MEDIA_TYPE_JPEG);
                                    RequestBody requestBody = new MultipartBody.Builder()
                                            .setType(MultipartBody.FORM)
                                            .addFormDataPart("IdCard",pictureBean.getPath(),fileBody)
                                            .build();
                                    Request request = new Request.Builder()
                                            .url("https://www.service.example/app/Verify/back")
                                            .post(requestBody)
                                            .build();
                                    client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            uploadFailed(dialog, "上传失败，请检查网络");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.code() == 200) {
                                                ResponseBody responseBody = response.body();
                                                if (responseBody != null) {
                                                    Gson gson = new Gson();
                                                    final RepairMan repairMan = gson.fromJson(responseBody.string(),RepairMan.class);
                                                    switch (repairMan.code) {
                                                        // Accepted back: keeps the server-read office, issue
                                                        // and invalid values and the image reference;
                                                        // sendData posts these as they are.
                                                        case 0:
                                                            dialog.dismiss();
                                                            office = repairMan.office;
                                                            issue = repairMan.issue;
                                                            invalid = repairMan.invalid;
                                                            backPhoto = repairMan.back;
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.success("上传成功");
                                                                    // Loads the server's copy of the back image into the
                                                                    // back image view.
                                                                    Glide.with(RepairManActivity.this)
                                                                            .load(repairMan.back)
                                                                            .into(back);
                                                                }
                                                            });
                                                            break;
                                                        // Rejection codes 1 to 7 mirror the front branch's
                                                        // messages and leave earlier accepted back values
                                                        // untouched.
                                                        case 1:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证正反面颠倒");
                                                                }
                                                            });
                                                            break;
                                                        case 2:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("上传的图片中不包含身份证");
                                                                }
                                                            });
                                                            break;
                                                        case 3:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证模糊");
                                                                }
                                                            });
                                                            break;
                                                        case 4:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证关键字段反光或过曝");
                                                                }
                                                            });
                                                            break;
                                                        case 5:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("未知状态");
                                                                }
                                                            });
                                                            break;
                                                        case 6:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("其他类型证照");
                                                                }
                                                            });
                                                            break;
                                                        case 7:
                                                            dialog.dismiss();
                                                            FileUtils.deleteAllCacheImage(RepairManActivity.this);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    XToastUtils.error("身份证欠曝（亮度过低）");
                                                                }
                                                            });
                                                            break;
                                                        // Unknown codes are reported without clearing the
                                                        // picker cache, the same as the front branch.
                                                        default:
                                                            uploadFailed(dialog, "未知状态");
                                                            break;
                                                    }
                                                }
                                            } else {
                                                // Non-200 statuses close the response and show the
                                                // status code.
                                                response.close();
                                                uploadFailed(dialog, "上传失败，错误代码：" + response.code());
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Indexes the parsed province data into the two picker lists, appending one city-name list per
     * province in the same order as the provinces.
     */
    private void loadData(List<ProvinceInfo> provinceInfos) {
        // options1Items and options2Items must stay index-aligned: entry i of options2Items lists
        // the cities of province i. Both the city picker and its selection handler rely on this.
        options1Items = provinceInfos;
        for (ProvinceInfo provinceInfo : provinceInfos) {
            List<String> cityList = new ArrayList<>();
            List<List<String>> areaList = new ArrayList<>();
            // Each city name is added in file order, so the picker's second-column index equals
            // the city's index in getCityList.
            for (ProvinceInfo.City city : provinceInfo.getCityList()) {
                String cityName = city.getName();
                cityList.add(cityName);
                List<String> cityAreaList = new ArrayList<>();
                // A city with no areas gets a single empty string, so its area list is never
                // empty.
                if (city.getArea() == null || city.getArea().size() ==0) {
                    cityAreaList.add("");
                }else {
                    cityAreaList.addAll(city.getArea());
                }
                areaList.add(cityAreaList);
            }
            // Appending after each province keeps options2Items.get(i) paired with
            // options1Items.get(i).
            options2Items.add(cityList);
        }
        // Set last, so the city picker's guard only passes after every province has its city list.
        mHasLoaded = true;
    }

    /**
     * 获取province.json中的省市区街县数据
     *
     * @return
     */
    public static List<ProvinceInfo> getProvinceInfos() {
        // Reads province.json from the app's assets as text and parses it with a TypeToken,
        // because the generic List<ProvinceInfo> type cannot be passed as a plain class.
        return JsonUtil.fromJson(ResourceUtils.readStringFromAssert("province.json"), new TypeToken<List<ProvinceInfo>>() {
        }.getType());
    }

    /**
     * 获取默认的选择项
     *
     * @return
     */
    private int[] getDefaultCity() {
        // Returns picker indices {province, city, area}; any level that is not found stays 0, e.g.
        // if 江苏省 is at index 9 and 南京市 is its city 0, the result starts {9, 0, …}.
        int[] res = new int[3];
        for (int i = 0; i < options1Items.size(); i++) {
            ProvinceInfo provinceInfo = options1Items.get(i);
            if ("江苏省".equals(provinceInfo.getName())) {
                res[0] = i;
                List<ProvinceInfo.City> cities = provinceInfo.getCityList();
                for (int j = 0; j < cities.size(); j++) {
                    ProvinceInfo.City city = cities.get(j);
                    if ("南京市".equals(city.getName())) {
                        res[1] = j;
                        List<String> ares = city.getArea();
                        // The area index is filled only when 雨花台区 is found; otherwise the early
                        // return leaves it 0.
                        for (int k = 0; k < ares.size(); k++) {
                            if ("雨花台区".equals(ares.get(k))) {
                                res[2] = k;
                                return res;
                            }
                        }
                        return res;
                    }
                }
                // Once the province matches, the search ends even if the city was not found,
                // leaving the city index at 0.
                return res;
            }
        }
        return res;
    }

    /**
     * Runs every time the screen becomes visible, including on return from the image picker, so
     * the state query below repeats each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Marks the analytics page start; onStop sends the matching page end.
        JAnalyticsInterface.onPageStart(this,getClass().getCanonicalName());
        final GetData getData = new GetData();
        OkHttpClient client = new OkHttpClient();
        // Asks the server for this phone's application state using the same phone value that the
        // form post sends.
        FormBody formBody = new FormBody.Builder()
                .add("phone",getData.phone(this))
                .build();
        Request request = new Request.Builder()
                .url("https://www.service.example/app/Verify/isState")
                .post(formBody)
                .build();
        // A network failure is ignored, which leaves the user on the form.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx status counts as success here, unlike the form and upload handlers,
                // which require exactly 200.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        Gson gson = new Gson();
                        RepairMan repairMan = gson.fromJson(responseBody.string(),RepairMan.class);
                        // Routes by state: 0 offers payment, 1 to 3 open the verification result
                        // screen, 4 opens the face step, and any other code leaves the form in
                        // place.
                        switch (repairMan.code) {
                            // State 0 shows the same 30-yuan prompt as after submission; here,
                            // cancelling finishes the screen instead of returning to the form.
                            case 0:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MaterialDialog.Builder(RepairManActivity.this)
                                                .title("温馨提示")
                                                .content("下一步进行人脸身份核验需要支付30元人脸身份核验费用，是否继续？")
                                                .cancelable(false)
                                                .positiveText("继续")
                                                .negativeText("取消")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // Stores the intent in the shared intent field, then
                                                        // starts payment and finishes this screen.
                                                        intent = new Intent(RepairManActivity.this,PayActivity.class);
                                                        intent.putExtra("money","30");
                                                        intent.putExtra("orderId",getOrderId.orderId());
                                                        intent.putExtra("body","人脸身份核验费用");
                                                        intent.putExtra("phone",getData.phone(RepairManActivity.this));
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }
                                });
                                break;
                            // States 1 and 2 open the verification screen with the state number as
                            // its verify extra.
                            case 1:
                                intent = new Intent(RepairManActivity.this,VerifyActivity.class);
                                intent.putExtra("verify",1);
                                startActivity(intent);
                                finish();
                                break;
                                case 2:
                                    intent = new Intent(RepairManActivity.this,VerifyActivity.class);
                                    intent.putExtra("verify",2);
                                    startActivity(intent);
                                    finish();
                                    break;
                        // State 3 also passes the server's remarks text to the verification
                        // screen.
                        case 3:
                            intent = new Intent(RepairManActivity.this,VerifyActivity.class);
                            intent.putExtra("verify",3);
                            intent.putExtra("remarks",repairMan.remarks);
                            startActivity(intent);
                            finish();
                            break;
                            case 4:
                                // State 4 goes directly to the face step, without the payment
                                // prompt.
                                startActivity(new Intent(RepairManActivity.this,FaceActivity.class));
                                finish();
                                break;
                            // Unlisted codes change nothing, so the applicant keeps filling in the
                            // form.
                            default:
                                break;
                        }
                    }
                } else {
                    // A non-2xx status shows the support dialog, whose positive button opens the
                    // dialer.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(RepairManActivity.this)
                                    .content("系统错误，请联系客服人员反馈该问题")
                                    .cancelable(false)
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:" + "00000000000"));//电话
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

    /** Closes an ID-card upload's progress dialog and shows why the card was not read. */
    private void uploadFailed(DialogInterface dialog, final String message) {
        // Called from OkHttp callbacks: the dialog is dismissed first, then the toast is posted to
        // the UI thread.
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XToastUtils.error(message);
            }
        });
    }

    /**
     * Ends the analytics page started in onStart, so each visible period is counted once.
     */
    @Override
    protected void onStop() {
        super.onStop();
        JAnalyticsInterface.onPageEnd(this,getClass().getCanonicalName());
    }

    /**
     * Back finishes the screen directly, and the key event is still passed to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
