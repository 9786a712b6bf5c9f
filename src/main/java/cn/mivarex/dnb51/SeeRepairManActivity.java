/*
 * Looks up a repairman by the phone number passed as "repairMan" and fills the profile views. With
 * no extra it shows a toast and closes at once. Otherwise it posts the phone to the backend and
 * parses the reply as a RepairMan on the OkHttp thread. On the UI thread it then either closes on
 * a non-zero code or shows the fields and loads the face image with Glide.
 */
package cn.mivarex.dnb51;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.model.RepairMan;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the repairman of an order, found by the phone in the "repairMan" extra.
 */
public class SeeRepairManActivity extends AppCompatActivity {

    private ImageView face;
    private TextView name, phone, jobTime, work, city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_repair_man);
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftClickListener(v -> finish());
        face = findViewById(R.id.face);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        jobTime = findViewById(R.id.jobTime);
        work = findViewById(R.id.work);
        city = findViewById(R.id.city);
        // The extra is a phone number, used as the lookup key.
        String repairMan = getIntent().getStringExtra("repairMan");
        if (repairMan == null) {
            Toast.makeText(this, "暂无维修师信息", Toast.LENGTH_LONG).show();
            finish();
            // Returning here after finish stops onCreate, so no request is sent.
            return;
        }
        FormBody formBody = new FormBody.Builder().add("phone", repairMan).build();
        Request request = new Request.Builder().url("https://www.service.example/app/Verify/see").post(formBody).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            // A network failure does nothing: the views stay empty and the screen stays open.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A failed status or an empty body also returns without touching the UI.
                if (!response.isSuccessful() || body == null) {
                    return;
                }
                RepairMan man = new Gson().fromJson(body.string(), RepairMan.class);
                runOnUiThread(() -> {
                    // Any non-zero code is treated as no repairman found, which shows a toast and
                    // closes the screen.
                    if (man.code != 0) {
                        Toast.makeText(SeeRepairManActivity.this, "暂无维修师信息", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    name.setText(man.name);
                    phone.setText(man.phone);
                    jobTime.setText(man.jobTime);
                    work.setText(man.work);
                    city.setText(man.city);
                    // Glide loads man.face as its model into the face view.
                    Glide.with(SeeRepairManActivity.this).load(man.face).into(face);
                });
            }
        });
    }
}
