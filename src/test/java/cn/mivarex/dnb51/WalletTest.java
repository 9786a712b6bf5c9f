package cn.mivarex.dnb51;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.mivarex.dnb51.utils.GetData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, recharge and withdrawal. */
public class WalletTest extends AppTestBase {

    private static WalletActivity wallet(String shown) {
        WalletActivity wallet = start(WalletActivity.class);
        TextView money = wallet.findViewById(R.id.money);
        waitFor(() -> shown.contentEquals(money.getText()));
        return wallet;
    }

    private static void refused(android.app.Activity screen, EditText field, String value, int button, String toast) {
        ShadowToast.reset();
        field.setText(value);
        screen.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void walletShowsTheBalanceAndRecharges() {
        loggedIn(PHONE, 0);
        Backend.users.get(PHONE).addProperty("money", 50.5);
        WalletActivity wallet = wallet("50.5");
        waitFor(() -> "50.5".equals(new GetData().money(wallet)));
        wallet.findViewById(R.id.recharge).performClick();
        RechargeActivity recharge = follow(wallet);
        EditText amount = recharge.findViewById(R.id.money);
        refused(recharge, amount, "", R.id.pay, "充值金额不正确");
        refused(recharge, amount, "0", R.id.pay, "充值金额不正确");
        amount.setText("30");
        recharge.findViewById(R.id.pay).performClick();
        PayActivity pay = follow(recharge);
        assertEquals("余额充值", ((TextView) pay.findViewById(R.id.body)).getText().toString());
        assertEquals("30", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        assertEquals(PHONE, pay.getIntent().getStringExtra("phone"));
        assertNotNull(pay.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void withdrawalPaysOutAndRefreshesTheWallet() {
        loggedIn(PHONE, 100);
        WalletActivity wallet = wallet("100.0");
        wallet.findViewById(R.id.withdrawal).performClick();
        Intent opened = started(wallet);
        WithdrawalActivity withdrawal = start(WithdrawalActivity.class, opened);
        TextView available = withdrawal.findViewById(R.id.available);
        assertEquals("100.0", available.getText().toString());
        ((EditText) withdrawal.findViewById(R.id.account)).setText("wx_zhang");
        ((EditText) withdrawal.findViewById(R.id.money)).setText("30");
        withdrawal.findViewById(R.id.pay).performClick();
        waitToast("提现成功");
        assertEquals("70.0", available.getText().toString());
        assertEquals(70, Backend.users.get(PHONE).get("money").getAsDouble(), 0);
        withdrawal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(wallet).receiveResult(opened, shadowOf(withdrawal).getResultCode(), shadowOf(withdrawal).getResultIntent());
        TextView shown = wallet.findViewById(R.id.money);
        waitFor(() -> "70.0".contentEquals(shown.getText()));
    }

    @Test
    public void withdrawalRefusesBadFormsAndAmountsOverTheBalance() {
        loggedIn(PHONE, 100);
        WithdrawalActivity withdrawal = start(WithdrawalActivity.class);
        EditText money = withdrawal.findViewById(R.id.money);
        refused(withdrawal, money, "30", R.id.pay, "微信收款账号不正确");
        ((EditText) withdrawal.findViewById(R.id.account)).setText("wx_zhang");
        refused(withdrawal, money, "", R.id.pay, "提现金额不正确");
        refused(withdrawal, money, "0", R.id.pay, "提现金额不正确");
        refused(withdrawal, money, "150", R.id.pay, "提现金额超限");
        Backend.users.get(PHONE).addProperty("money", 10);
        ShadowToast.reset();
        money.setText("50");
        withdrawal.findViewById(R.id.pay).performClick();
        waitToast("提现金额超限");
        assertEquals("100.0", ((TextView) withdrawal.findViewById(R.id.available)).getText().toString());
        assertEquals(10, Backend.users.get(PHONE).get("money").getAsDouble(), 0);
    }

    @Test
    public void withdrawalRefusesAPointAndReportsANetworkFailure() {
        loggedIn(PHONE, 100);
        WithdrawalActivity withdrawal = start(WithdrawalActivity.class);
        EditText money = withdrawal.findViewById(R.id.money);
        ((EditText) withdrawal.findViewById(R.id.account)).setText("wx_zhang");
        refused(withdrawal, money, ".", R.id.pay, "提现金额不正确");
        Backend.fault = -1;
        ShadowToast.reset();
        money.setText("30");
        withdrawal.findViewById(R.id.pay).performClick();
        waitToast("网络连接失败");
        assertEquals("100.0", ((TextView) withdrawal.findViewById(R.id.available)).getText().toString());
        assertEquals(100, Backend.users.get(PHONE).get("money").getAsDouble(), 0);
    }
}
