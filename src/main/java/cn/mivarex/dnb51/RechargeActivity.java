/*
 * Reads a top-up amount and hands it to PayActivity with a new order id from GetOrderId, a fixed
 * description and the phone from GetData. It then closes, so Back skips this screen.
 */
package cn.mivarex.dnb51;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.GetOrderId;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.google.android.material.button.MaterialButton;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * Tops up the wallet: the typed amount is paid through PayActivity.
 */
public class RechargeActivity extends AppCompatActivity {

    private EditText money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        TitleBar titleBar = findViewById(R.id.titlebar);
        money = findViewById(R.id.money);
        MaterialButton pay = findViewById(R.id.pay);
        titleBar.setLeftClickListener(v -> finish());
        pay.setOnClickListener(v -> {
            String amount = money.getText().toString().trim();
            // Empty input is rejected, and so is input that parses to zero, such as "0" or "0.00".
            if (amount.length() < 1 || Double.parseDouble(amount) == 0) {
                XToastUtils.error("充值金额不正确");
                return;
            }
            Intent intent = new Intent(this, PayActivity.class);
            // The amount goes on as the typed text, for example "12.50", not as the parsed number.
            intent.putExtra("orderId", new GetOrderId().orderId());
            intent.putExtra("body", "余额充值");
            intent.putExtra("money", amount);
            intent.putExtra("phone", new GetData().phone(this));
            startActivity(intent);
            // Finishes right after starting PayActivity, so returning from payment goes to the
            // screen before this one.
            finish();
        });
    }
}
