/*
 * Shows a progress animation while asking the server to notify repair staff about the order whose
 * id arrived in the Intent, then lets the user move on to OrderActivity. The POST and the
 * animation run independently, and the failed flag links them. Only a network failure sets that
 * flag, on the UI thread, and the text shown when the animation ends depends on it. A response
 * that does arrive, whatever its status, leaves the flag false.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.progress.CircleProgressView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NoticeActivity extends AppCompatActivity implements CircleProgressView.CircleProgressUpdateListener {

    private TitleBar titleBar;
    private CircleProgressView circleProgressView;
    private TextView progressText, update;
    private MaterialButton next;
    /**
     * Written only through runOnUiThread in onFailure, so it changes on the UI thread.
     */
    private boolean failed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        // With the title bar's back view disabled, the next button is the way forward.
        titleBar.disableLeftView();
        // 实现监听
        circleProgressView.setProgressViewUpdateListener(this);
        circleProgressView.startProgressAnimation();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NoticeActivity.this, OrderActivity.class));
                finish();
            }
        });
    }

    private void initData() {
        String orderId = getIntent().getStringExtra("orderId");
        if (orderId != null) {
            OkHttpClient client = new OkHttpClient();
            FormBody form = new FormBody.Builder()
                    .add("orderId", orderId)
                    .build();
            Request request = new Request.Builder()
                    .url("https://www.service-shop.example/push/Repairman/push")
                    .post(form)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failed = true;
                            // If the animation is still running, its next update overwrites this
                            // text, and the finish callback then shows the failure again.
                            update.setText("通知失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // The reply is only logged under the tag "tag"; its content does not
                            // affect the screen.
                            Log.i("tag", body.string());
                        }
                    }
                    response.close();
                }
            });
        } else {
            Toast.makeText(NoticeActivity.this, "没有获取到数据", Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        circleProgressView = findViewById(R.id.progressView);
        progressText = findViewById(R.id.progressText);
        update = findViewById(R.id.update);
        next = findViewById(R.id.next);
    }

    @Override
    public void onCircleProgressStart(View view) {

    }

    @Override
    public void onCircleProgressUpdate(View view, float progress) {
        // The cast truncates, e.g. 42.7 shows as 42.
        int pro = (int) progress;
        progressText.setText(pro + "");
        update.setText("系统正在通知维修师接单，请稍等...");
    }

    @Override
    public void onCircleProgressFinished(View view) {
        // A failure reported after this point sets the text directly in onFailure instead.
        update.setText(failed ? "通知失败" : "通知完成");
    }
}
