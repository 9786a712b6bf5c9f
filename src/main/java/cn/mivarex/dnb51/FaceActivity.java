/*
 * Takes a face photo with the picture selector and uploads it as a multipart form together with
 * the user's phone. A tap on the button opens the selector under request code 21. onActivityResult
 * reads the picked file and shows a blocking progress dialog, and the upload is sent only once
 * that dialog is showing. The response arrives on an OkHttp thread, so it is parsed there; the
 * code then moves to the UI thread to dismiss the dialog and either open VerifyActivity with
 * verify=1 or show an error.
 */
package cn.mivarex.dnb51;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.RepairMan;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The face check after the fee: a face photo is uploaded with the phone, then the review starts.
 */
public class FaceActivity extends AppCompatActivity {

    /**
     * Request code that links the selector's result back to this screen in onActivityResult.
     */
    private static final int FACE_CODE = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        TitleBar titleBar = findViewById(R.id.titlebar);
        MaterialButton take = findViewById(R.id.take);
        titleBar.setLeftClickListener(v -> finish());
        take.setOnClickListener(v -> PictureSelector.create(this, FACE_CODE).selectPicture(false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and so is a cancelled pick that brings no
        // data.
        if (requestCode != FACE_CODE || data == null) {
            return;
        }
        // The selector returns its pick as a PictureBean under the "picture_result" extra; a
        // missing bean also stops here.
        PictureBean pictureBean = data.getParcelableExtra("picture_result");
        if (pictureBean == null) {
            return;
        }
        File file = new File(pictureBean.getPath());
        // The dialog cannot be cancelled, so the user waits until one of the network callbacks
        // dismisses it through the dialog handle that onShow receives.
        new MaterialDialog.Builder(this)
                .content("上传中...")
                .cancelable(false)
                .progress(true, 0)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The phone comes from GetData; the face part sends the file under its own
                        // file name, typed as JPEG.
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("phone", new GetData().phone(FaceActivity.this))
                                .addFormDataPart("face", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                                .build();
                        Request request = new Request.Builder().url("https://www.service.example/app/Verify/face").post(requestBody).build();
                        // Each upload uses a new client, and enqueue runs the call off the main
                        // thread, so both outcomes come back through this callback.
                        new OkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    XToastUtils.error("上传失败");
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ResponseBody body = response.body();
                                // A failed status or an empty body leaves repairMan null, and the
                                // UI step treats null as a failed upload.
                                RepairMan repairMan = response.isSuccessful() && body != null ? new Gson().fromJson(body.string(), RepairMan.class) : null;
                                // Cached selector images are deleted whether or not the upload
                                // worked, before the UI reacts.
                                FileUtils.deleteAllCacheImage(FaceActivity.this);
                                // Dialog and navigation changes must run on the main thread, not
                                // on the OkHttp callback thread.
                                runOnUiThread(() -> {
                                    dialog.dismiss();
                                    // Only a parsed reply with code 0 counts as success; this
                                    // screen then finishes, so Back does not return to it.
                                    if (repairMan != null && repairMan.code == 0) {
                                        Intent intent = new Intent(FaceActivity.this, VerifyActivity.class);
                                        intent.putExtra("verify", 1);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        XToastUtils.error("上传失败");
                                    }
                                });
                            }
                        });
                    }
                })
                .show();
    }
}
