/*
 * Shows and edits the signed-in user's profile: avatar, background image, nickname, sex, signature
 * and province-city-district region, plus a logout action. onCreate finds the views, then initData
 * does two things: it loads the province asset into three index-aligned picker lists, and it fills
 * the views from the local user table. Only after that does initEvent attach the click handlers.
 * Each edit posts a form that carries the phone from GetData.phone, and a JSON code below 1 counts
 * as success. Picked images come back through onActivityResult, where request code 21 selects the
 * avatar upload and bgCode the background upload. Network callbacks use runOnUiThread for toasts
 * and view changes.
 */
package cn.mivarex.dnb51;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.model.ProvinceInfo;
import cn.mivarex.dnb51.model.Result;
import cn.mivarex.dnb51.model.User;
import cn.mivarex.dnb51.utils.DelData;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.UpDate;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xui.widget.picker.widget.OptionsPickerView;
import com.xuexiang.xui.widget.picker.widget.builder.OptionsPickerBuilder;
import com.xuexiang.xui.widget.picker.widget.listener.OnOptionsSelectListener;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xutil.net.JsonUtil;
import com.xuexiang.xutil.resource.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class MyInfoActivity extends AppCompatActivity {
    /**
     * Request code for the background picker, compared in onActivityResult. The avatar code 21 is
     * tested first there, so if this were also 21, background picks would take the avatar branch.
     */
    private static int bgCode=1;
    /**
     * Rows of the profile list. Each row's right-hand text shows the current value, and a click
     * opens that row's editor; out is the logout row.
     */
    private SuperTextView nick,sex,sign,region,out;
    private TitleBar titleBar;
    /**
     * First picker column, the parsed provinces. loadData replaces this list, so its index i lines
     * up with index i of options2Items and options3Items.
     */
    private List<ProvinceInfo> options1Items = new ArrayList<>();
    /**
     * Second picker column: for each province index, the city names in source order.
     */
    private List<List<String>> options2Items = new ArrayList<>();
    /**
     * Third picker column: per province, per city, the district names. A city with no districts
     * gets a single empty string, so this column never has zero entries.
     */
    private List<List<List<String>>> options3Items = new ArrayList<>();
    /**
     * Set true at the end of loadData. The region click will not open the picker while it is
     * false.
     */
    private boolean mHasLoaded;
    /**
     * The picker returns an index into this array. The string itself, not the index, is shown in
     * the view, sent as the sex form field and written to the user table.
     */
    private String[] mSexOption = {"男", "女"};
    /**
     * Index of the last sex picked in this activity, used to preselect the picker. It starts at 0,
     * and initData does not set it from the stored value.
     */
    private int sexSelectOption = 0;
    /**
     * Avatar view. Glide fills it from the stored string in initData and from the server's reply
     * after an upload.
     */
    private RadiusImageView face;
    /**
     * Background image view. It is also the click target that opens the background picker.
     */
    private ImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // Order matters. initView must fill the view fields before initData writes into them, and
        // initData builds the picker lists before initEvent attaches the region handler that reads
        // them.
        initView();
        initData();
        initEvent();
    }

    /**
     * Attaches every click handler. The server edits share one shape: a new OkHttpClient per
     * action, a form POST keyed by the phone from GetData.phone, and an async enqueue. Its
     * callbacks run off the UI thread, so toasts and view updates are wrapped in runOnUiThread.
     */
    private void initEvent() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 1 tells the calling activity this screen closed; the back key in
                // onKeyDown sends the same code.
                setResult(1, intent);
                finish();
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code bgCode sends the picked image to the background branch of
                // onActivityResult.
                PictureSelector
                        .create(MyInfoActivity.this, bgCode)
                        .selectPicture(true, 1200, 120, 1, 1);
            }
        });
        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 21 routes the picked image to the avatar branch of
                // onActivityResult.
                PictureSelector
                        .create(MyInfoActivity.this, 21)
                        .selectPicture(true, 800, 800, 1, 1);
            }
        });
        nick.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                // Non-cancellable dialog with a text input; pressing cancel sends nothing.
                new MaterialDialog.Builder(MyInfoActivity.this)
                        .cancelable(false)
                        .content("给自己取个名字吧")
                        .input("请输入昵称", "", false, new MaterialDialog.InputCallback() {
                            // This callback does nothing. The text is read from the dialog's edit
                            // field in onPositive instead.
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // A length below 1 means nothing was typed: a toast is shown and
                                // no request is made.
                                if (dialog.getInputEditText().getText().length() < 1) {
                                    Toast.makeText(MyInfoActivity.this, "请输入昵称", Toast.LENGTH_LONG).show();
                                } else {
                                    final UpDate upDate = new UpDate();
                                    final GetData getData = new GetData();
                                    // The view and UpDate.nick get the new name before the server
                                    // answers, so the screen shows it even if the request later
                                    // fails.
                                    nick.setRightString(dialog.getInputEditText().getText().toString());
                                    upDate.nick(MyInfoActivity.this, dialog.getInputEditText().getText().toString(), getData.phone(MyInfoActivity.this));
                                    dialog.dismiss();
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    FormBody requestBody = new FormBody
                                            .Builder()
                                            .add("phone", getData.phone(MyInfoActivity.this))
                                            .add("nick", dialog.getInputEditText().getText().toString())
                                            .build();
                                    final Request request = new Request.Builder()
                                            .url("https://api.example/app/User/index")
                                            .post(requestBody)
                                            .build();
                                    okHttpClient.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(MyInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Only exactly HTTP 200 with a non-null body is
                                            // parsed. Other statuses end here with no message.
                                            if (response.code() == 200) {
                                                ResponseBody body = response.body();
                                                if (body != null) {
                                                    Gson gson = new Gson();
                                                    // The reply is parsed as a User only to read its
                                                    // code; no other field is used in this handler.
                                                    User user = gson.fromJson(body.string(), User.class);
                                                    // A code below 1 is success. For example, 0 calls
                                                    // UpDate.nick again with the same text, while 1 or
                                                    // more shows the failure toast. This runs on the
                                                    // OkHttp callback thread.
                                                    if (user.code < 1) {
                                                        UpDate upDate = new UpDate();
                                                        upDate.nick(MyInfoActivity.this, dialog.getInputEditText().getText().toString(), getData.phone(MyInfoActivity.this));
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(MyInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .show();
            }
        });
        sex.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                OptionsPickerView pvOptions = new OptionsPickerBuilder(MyInfoActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public boolean onOptionsSelect(View v, int options1, int options2, int options3) {
                        // The picker has one column of two entries, so options1 is 0 or 1 and
                        // indexes mSexOption directly. The view changes before the request is
                        // sent.
                        sex.setRightString(mSexOption[options1]);
                        sexSelectOption = options1;
                        //上传到后端

                        GetData getData = new GetData();
                        OkHttpClient okHttpClient = new OkHttpClient();
                        FormBody requestBody = new FormBody
                                .Builder()
                                .add("sex", mSexOption[options1])
                                .add("phone", getData.phone(MyInfoActivity.this))
                                .build();
                        final Request request = new Request.Builder()
                                .url("https://api.example/app/user/upSex")
                                .post(requestBody)
                                .build();
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // isSuccessful accepts any 2xx status, unlike the nickname
                                // handler, which checks for exactly 200.
                                if (response.isSuccessful()) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        Gson gson = new Gson();
                                        Result result = gson.fromJson(body.string(), Result.class);
                                        // On success the sex string is written straight into the
                                        // user table, in rows whose phone matches GetData.phone.
                                        // This database work runs on the OkHttp callback thread.
                                        if (result.code < 1) {
                                            ContentValues values = new ContentValues();
                                            values.put("sex", mSexOption[options1]);
                                            Database database = new Database(MyInfoActivity.this);
                                            SQLiteDatabase Db = database.getWritableDatabase();
                                            Db.update("user", values, "phone=?", new String[]{getData.phone(MyInfoActivity.this)});
                                            database.close();
                                        }
                                    }
                                }
                            }
                        });


                        return false;
                    }
                })
                        .setTitleText("选择性别")
                        .setSelectOptions(sexSelectOption)
                        .build();
                // A single column of the two sex strings, preselected at sexSelectOption by the
                // builder above.
                pvOptions.setPicker(mSexOption);
                pvOptions.show();
            }
        });
        sign.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                // Non-cancellable dialog. Its input callback fires when the positive button
                // confirms the text.
                new MaterialDialog.Builder(MyInfoActivity.this)
                        .title("输入个性签名")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("输入个性签名", null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, final CharSequence input) {
                                // An empty string shows an info toast and sends nothing.
                                if (input.toString().equals("")) {
                                    XToastUtils.info("请输入个性签名");
                                } else {
                                    final GetData getData = new GetData();
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    FormBody requestBody = new FormBody
                                            .Builder()
                                            .add("phone", getData.phone(MyInfoActivity.this))
                                            .add("sign", input.toString())
                                            .build();
                                    final Request request = new Request.Builder()
                                            .url("https://api.example/app/User/upSign")
                                            .post(requestBody)
                                            .build();
                                    okHttpClient.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    XToastUtils.error("修改失败");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.isSuccessful()) {
                                                ResponseBody body = response.body();
                                                if (body != null) {
                                                    Gson gson = new Gson();
                                                    Result result = gson.fromJson(body.string(), Result.class);
                                                    // The test is written the other way round from the
                                                    // other handlers, but the split is the same: above 0
                                                    // is failure, 0 or below is success.
                                                    if (result.code > 0) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                XToastUtils.error("修改失败");
                                                            }
                                                        });

                                                    } else {
                                                        // Unlike nickname and region, the signature view
                                                        // changes only after the server accepts the value,
                                                        // and after UpDate.sign has been called.
                                                        UpDate upDate = new UpDate();
                                                        upDate.sign(MyInfoActivity.this, input.toString(), getData.phone(MyInfoActivity.this));
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                sign.setRightString(input.toString());
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .positiveText("确定")
                        .negativeText("取消")
                        .cancelable(false)
                        .show();
            }
        });
        region.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                // Until loadData has filled the three lists, only a loading toast is shown.
                if (!mHasLoaded) {
                    Toast.makeText(MyInfoActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Preselects the hard-coded default province, city and district found by
                // getDefaultCity.
                int[] defaultSelectOptions = getDefaultCity();
                final OptionsPickerView pvOptions = new OptionsPickerBuilder(MyInfoActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public boolean onOptionsSelect(View v, final int options1, final int options2, int options3) {
                        // Joins the three chosen names with dashes. A city without districts picks
                        // the empty placeholder, so province P and city C give "P-C-".
                        String tx = options1Items.get(options1).getPickerViewText()
                                + "-" + options2Items.get(options1).get(options2)
                                + "-" + options3Items.get(options1).get(options2).get(options3);
                        region.setRightString(tx);
                        final UpDate upDate = new UpDate();
                        final GetData getData = new GetData();
                        // The three parts go to UpDate before the request and again on success, so
                        // the local values change whatever the server answers.
                        upDate.province(MyInfoActivity.this, options1Items.get(options1).getPickerViewText(), getData.phone(MyInfoActivity.this));
                        upDate.city(MyInfoActivity.this, options2Items.get(options1).get(options2), getData.phone(MyInfoActivity.this));
                        upDate.area(MyInfoActivity.this, options3Items.get(options1).get(options2).get(options3), getData.phone(MyInfoActivity.this));
                        //上传到后端
                        OkHttpClient okHttpClient = new OkHttpClient();
                        FormBody requestBody = new FormBody
                                .Builder()
                                .add("phone", getData.phone(MyInfoActivity.this))
                                .add("province", options1Items.get(options1).getPickerViewText())
                                .add("city", options2Items.get(options1).get(options2))
                                .add("area", options3Items.get(options1).get(options2).get(options3))
                                .build();
                        final Request request = new Request.Builder()
                                .url("https://api.example/app/User/city")
                                .post(requestBody)
                                .build();
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Same rule as the nickname handler: exactly 200, a non-null body,
                                // then code below 1 means success.
                                if (response.code() == 200) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        Gson gson = new Gson();
                                        User user = gson.fromJson(body.string(), User.class);
                                        if (user.code < 1) {

                                            // Re-applies the same three values, using the picker
                                            // indices captured from the enclosing call.
                                            upDate.province(MyInfoActivity.this, options1Items.get(options1).getPickerViewText(), getData.phone(MyInfoActivity.this));
                                            upDate.city(MyInfoActivity.this, options2Items.get(options1).get(options2), getData.phone(MyInfoActivity.this));
                                            upDate.area(MyInfoActivity.this, options3Items.get(options1).get(options2).get(options3), getData.phone(MyInfoActivity.this));
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(MyInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });

                        return false;
                    }
                })
                        .setTitleText("城市选择")
                        .setDividerColor(Color.BLACK)
                        .isRestoreItem(true)
                        .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                        .setContentTextSize(20)
                        .isDialog(true)//是否显示为对话框样式
                        .setSelectOptions(defaultSelectOptions[0], defaultSelectOptions[1], defaultSelectOptions[2])
                        .build();
                // The three lists must stay index-aligned: entry i of options2Items belongs to
                // province i, and entry j of options3Items.get(i) belongs to city j of that
                // province.
                pvOptions.setPicker(options1Items, options2Items, options3Items);
                pvOptions.show();
            }
        });
        out.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick(SuperTextView superTextView) {
                new MaterialDialog.Builder(MyInfoActivity.this)
                        .title("提示")
                        .content("是否要退出？")
                        .cancelable(false)
                        .negativeText("否")
                        .positiveText("是")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Logout calls DelData.del with this activity, starts
                                // LoginActivity and finishes this screen, so it leaves the back
                                // stack.
                                DelData delData = new DelData();
                                delData.del(MyInfoActivity.this);
                                startActivity(new Intent(MyInfoActivity.this, LoginActivity.class));
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            if(data!=null){
                // The picker library returns its result object under the key picture_result. Its
                // path names the file that will be uploaded.
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                //裁剪、压缩、转化、拍照都是使用这个属性值
                final File file=new File(pictureBean.getPath());

                final GetData getData=new GetData();
                // A non-cancellable indeterminate progress dialog covers the upload. The request
                // starts in its show listener, so the dialog is on screen first, and the callbacks
                // dismiss the DialogInterface passed to onShow.
                new MaterialDialog.Builder(MyInfoActivity.this)
                        .content("上传中...")
                        .cancelable(false)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(final DialogInterface dialog) {
                                //文件上传
                                OkHttpClient okHttpClient=new OkHttpClient();
                                // Multipart form with a phone text part and the image as part
                                // face, named after the file and typed image/jpeg.
                                RequestBody fileBody=RequestBody.create(file,MediaType.parse("image/jpeg"));
                                RequestBody requestBody=new MultipartBody
                                        .Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("phone",getData.phone(MyInfoActivity.this))
                                        .addFormDataPart("face",file.getName(),fileBody)
                                        .build();
                                final Request request=new Request.Builder()
                                        .url("https://api.example/app/User/face")
                                        .post(requestBody)
                                        .build();
                                okHttpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // A transport failure such as no connection or a timeout
                                        // dismisses the dialog and shows the failure toast through
                                        // uploadFailed.
                                        uploadFailed(dialog);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Only exactly 200 is parsed; any other status closes the
                                        // response and reports failure.
                                        if(response.code()==200){
                                            ResponseBody body=response.body();
                                            if (body!=null){
                                                Gson gson=new Gson();
                                                // On success (code below 1) the reply's face field
                                                // is passed to UpDate.face. The picker's cached
                                                // images are then deleted, and Glide loads that
                                                // value into the avatar view on the UI thread.
                                                final User user=gson.fromJson(body.string(), User.class);
                                                UpDate upDate=new UpDate();
                                                if(user.code<1){
                                                    dialog.dismiss();
                                                    upDate.face(MyInfoActivity.this,user.face,getData.phone(MyInfoActivity.this));
                                                    FileUtils.deleteAllCacheImage(MyInfoActivity.this);

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Glide.with(MyInfoActivity.this).load(user.face).into(face);
                                                        }
                                                    });
                                                }else {
                                                    dialog.dismiss();
                                                    // Toasts must be shown from the UI thread
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(MyInfoActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }else{
                                            // The response is closed here because its body is
                                            // never read. In the 200 branch, body.string() reads
                                            // and releases it.
                                            response.close();
                                            uploadFailed(dialog);
                                        }
                                    }
                                });
                            }
                        })
                        .show();
            }
        } else {
            // Mirrors the avatar branch but uses part name bg, the upBg endpoint, UpDate.bg and
            // the bg view.
            if (requestCode == bgCode) {
                //通过onActivityResult的data拿到PictrueBean
                if (data != null) {
                    PictureBean pictureBean = data.getParcelableExtra("picture_result");
                    //裁剪、压缩、转化、拍照都是使用这个属性值
                    final File file=new File(pictureBean.getPath());

                    final GetData getData=new GetData();
                    new MaterialDialog.Builder(MyInfoActivity.this)
                            .content("上传中...")
                            .cancelable(false)
                            .progress(true, 0)
                            .progressIndeterminateStyle(true)
                            .showListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(final DialogInterface dialog) {
                                    //文件上传
                                    OkHttpClient okHttpClient=new OkHttpClient();
                                    // Same multipart shape as the avatar upload: a phone part plus
                                    // the image typed image/jpeg, here under part name bg.
                                    RequestBody fileBody=RequestBody.create(file,MediaType.parse("image/jpeg"));
                                    RequestBody requestBody=new MultipartBody
                                            .Builder()
                                            .setType(MultipartBody.FORM)
                                            .addFormDataPart("phone",getData.phone(MyInfoActivity.this))
                                            .addFormDataPart("bg",file.getName(),fileBody)
                                            .build();
                                    final Request request=new Request.Builder()
                                            .url("https://api.example/app/User/upBg")
                                            .post(requestBody)
                                            .build();
                                    okHttpClient.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            uploadFailed(dialog);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if(response.code()==200){
                                                ResponseBody body=response.body();
                                                if (body!=null){
                                                    Gson gson=new Gson();
                                                    final User user=gson.fromJson(body.string(), User.class);
                                                    UpDate upDate=new UpDate();
                                                    // A code below 1 means the reply's bg field holds
                                                    // the value to store and load; anything else
                                                    // dismisses the dialog and shows a toast.
                                                    if(user.code<1){
                                                        dialog.dismiss();
                                                        upDate.bg(MyInfoActivity.this,user.bg,getData.phone(MyInfoActivity.this));
                                                        FileUtils.deleteAllCacheImage(MyInfoActivity.this);

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Glide.with(MyInfoActivity.this).load(user.bg).into(bg);
                                                            }
                                                        });
                                                    }else {
                                                        dialog.dismiss();
                                                        // Toasts must be shown from the UI thread
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(MyInfoActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            }else{
                                                // Closed for the same reason as in the avatar
                                                // branch: the body is not read on a non-200 status.
                                                response.close();
                                                uploadFailed(dialog);
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                }
            }
        }
    }

    /** Closes a face or background upload's progress dialog and says that the upload failed. */
    private void uploadFailed(DialogInterface dialog) {
        dialog.dismiss();
        // Posted to the UI thread because uploadFailed is called from OkHttp callbacks. dismiss
        // runs on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyInfoActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the region picker lists, then reads the local user table. Every row is visited and
     * each non-null column overwrites its view, so with several rows the last one read wins. With
     * no rows, the views keep their layout defaults.
     */
    private void initData() {
        loadData(getProvinceInfos());
        Database database = new Database(this);
        SQLiteDatabase Db = database.getReadableDatabase();
        String[] columns = {"phone", "sex", "sign", "nick", "bg", "face", "province", "city", "area"};
        Cursor cursor = Db.query("user", columns, null, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            // Starting before the first row, moveToNext visits each row once and returns false
            // after the last.
            while (cursor.moveToNext()) {
                //设置头像
                if(cursor.getString(cursor.getColumnIndex("face"))!=null){
                    // Glide loads the stored string into the avatar view. A null column is skipped
                    // so the layout's image stays.
                    Glide.with(this)
                            .load(cursor.getString(cursor.getColumnIndex("face")))
                            .into(face);
                }
                //设置背景
                if(cursor.getString(cursor.getColumnIndex("bg"))!=null){
                    Glide.with(this)
                            .load(cursor.getString(cursor.getColumnIndex("bg")))
                            .into(bg);
                }
                if(cursor.getString(cursor.getColumnIndex("nick"))!=null){
                    nick.setRightString(cursor.getString(cursor.getColumnIndex("nick")));
                }
                if(cursor.getString(cursor.getColumnIndex("sex"))!=null){
                    sex.setRightString(cursor.getString(cursor.getColumnIndex("sex")));
                }
                if(cursor.getString(cursor.getColumnIndex("sign"))!=null){
                    sign.setRightString(cursor.getString(cursor.getColumnIndex("sign")));
                }
                // Region text is set only when province, city and district are all non-null,
                // joined with dashes the same way the picker does.
                if(cursor.getString(cursor.getColumnIndex("province"))!=null&&cursor.getString(cursor.getColumnIndex("city"))!=null&&cursor.getString(cursor.getColumnIndex("area"))!=null){
                    region.setRightString(cursor.getString(cursor.getColumnIndex("province"))+"-"+cursor.getString(cursor.getColumnIndex("city"))+"-"+cursor.getString(cursor.getColumnIndex("area")));
                }

            }
        }
        // Cursor and helper are closed whether or not any row was found, since these lines follow
        // the if.
        cursor.close();
        database.close();
    }

    /**
     * Must run before anything touches the view fields, which stay null until here.
     */
    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        nick = findViewById(R.id.nick);
        sex = findViewById(R.id.sex);
        sign = findViewById(R.id.sign);
        region = findViewById(R.id.region);
        face = findViewById(R.id.face);
        out = findViewById(R.id.out);
        bg=findViewById(R.id.bg);
    }

    /**
     * Reads province.json from the assets and parses it into provinces. The anonymous TypeToken
     * subclass keeps the List<ProvinceInfo> element type, which erasure would otherwise drop.
     * Being static, it needs no activity instance.
     */
    public static List<ProvinceInfo> getProvinceInfos(){
        String json = ResourceUtils.readStringFromAssert("province.json");
        return JsonUtil.fromJson(json,new TypeToken<List<ProvinceInfo>>() {
        }.getType());
    }

    /**
     * Flattens the province tree into the three picker columns. For each province in order it
     * appends one city list and one per-city district list, so index i in every column refers to
     * the same province. options1Items is replaced, while the other two lists are appended to,
     * starting from their empty field initializers.
     */
    private void loadData(List<ProvinceInfo> provinceInfos) {
        options1Items = provinceInfos;
        for (ProvinceInfo pro : provinceInfos) {
            // 遍历该省份的所有城市
            List<String> cityList = new ArrayList<>();
            List<List<String>> areaList = new ArrayList<>();
            for (ProvinceInfo.City city : pro.getCityList()) {
                String cityName = city.getName();
                cityList.add(cityName);
                // 该城市的所有地区列表
                List<String> cityAreaList = new ArrayList<>();
                // The placeholder keeps the third column non-empty. A city with null or zero
                // districts gets a single empty string, so index 0 is still valid when the picker
                // returns it.
                if (city.getArea() == null || city.getArea().size() == 0) {
                    cityAreaList.add("");
                } else {
                    cityAreaList.addAll(city.getArea());
                }
                areaList.add(cityAreaList);
            }
            options2Items.add(cityList);
            options3Items.add(areaList);
        }
        mHasLoaded = true;
    }
    /**
     * Finds the picker indices of a hard-coded province, city and district, stopping at the first
     * matching province. If the province is absent, all three slots stay 0; if the city or
     * district is absent, the later slots stay 0. Example: a province at index 9, city at 0 and
     * district at 3 give {9, 0, 3}; with the district missing, the result is {9, 0, 0}.
     */
    private int[] getDefaultCity() {
        int[] res = new int[3];
        for (int i = 0; i < options1Items.size(); i++) {
            final ProvinceInfo provinceInfo = options1Items.get(i);
            if (("江苏省").equals(provinceInfo.getName())) {
                res[0] = i;
                List<ProvinceInfo.City> cities = provinceInfo.getCityList();
                for (int j = 0; j < cities.size(); j++) {
                    ProvinceInfo.City city = cities.get(j);
                    if (("南京市").equals(city.getName())) {
                        res[1] = j;
                        final List<String> ares = city.getArea();
                        // Reads the model's raw area list, not options3Items, so the empty-string
                        // placeholder from loadData plays no part in this search.
                        for (int k = 0; k < ares.size(); k++) {
                            if (("雨花台区").equals(ares.get(k))) {
                                res[2] = k;
                                return res;
                            }
                        }
                        // City found but district not found, so res[2] keeps its initial 0.
                        return res;
                    }
                }
                return res;
            }
        }
        return res;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
