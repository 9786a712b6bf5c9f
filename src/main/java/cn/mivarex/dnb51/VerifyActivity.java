/*
 * Shows the identity-review status passed in through the "verify" int extra and the "remarks"
 * string extra, and sets the icon, status text and comment to match. Only an approved status shows
 * the button that opens the repair-worker app download link in whatever app handles an https view
 * intent.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.xuexiang.xui.widget.actionbar.TitleBar;

public class VerifyActivity extends AppCompatActivity {

    private ImageView image;
    private TextView state,opinion;
    private MaterialButton down;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit ACTION_VIEW intent with an https URI lets the system choose the
                // handling app.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://downloads.repairshop.example/repairman.apk");
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // A missing extra reads as 0, and so does any value outside 1 to 3; those values match no
        // case and leave the layout unchanged.
        int verify = getIntent().getIntExtra("verify", 0);
        String remarks = getIntent().getStringExtra("remarks");
        switch (verify){
            // Status 3 means rejected, and the reviewer's remarks are shown as the comment.
            case 3:
                image.setImageResource(R.drawable.fail);
                state.setText("审核不通过");
                opinion.setText(remarks);
                break;
            // Status 2 means approved, and this is the only case that makes the download button
            // visible.
            case 2:
                image.setImageResource(R.drawable.success);
                state.setText("审核通过");
                opinion.setText("恭喜您，您的身份信息审核通过。点击下载安装师傅端APP接单吧。");
                down.setVisibility(View.VISIBLE);
                break;
            // Status 1 means the review is still in progress; only the status text changes.
            case 1:
                state.setText("正在审核");
                break;
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        image = findViewById(R.id.image);
        state = findViewById(R.id.state);
        opinion = findViewById(R.id.opinion);
        down = findViewById(R.id.down);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing first and then passing the key on to the superclass gives the same result as
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
