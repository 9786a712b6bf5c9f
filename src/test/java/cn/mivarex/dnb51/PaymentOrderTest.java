/*
 * Drives the on-site form (CallActivity) and the remote form (RemoteActivity) under Robolectric.
 * Each test logs a user in through open, fills the form with the shared helpers and taps pay. It
 * then checks the order that the Backend double recorded, plus the payment sheet or toast that
 * follows. fill taps pay before each field when asked, so its toast order has to follow the form's
 * validation order. Backend.fault and Backend.paid are static switches that the tests set to steer
 * the backend's replies.
 */
package cn.mivarex.dnb51;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import cn.mivarex.dnb51.model.PayType;

import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureBean;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On-site and remote repair orders with payment. */
public class PaymentOrderTest extends AppTestBase {

    @Test
    public void callOrderChecksTheFormThenOffersWechatAndAlipay() throws IOException {
        // open puts the title into the "type" extra, and the form shows it as the second child of
        // its title bar.
        CallActivity call = open(CallActivity.class, "上门维修");
        assertEquals("上门维修", ((TextView) ((ViewGroup) call.findViewById(R.id.title)).getChildAt(1)).getText().toString());
        // With checks set to true, every refusal toast along the way is asserted as well.
        fill(call, true);
        AlertDialog sheet = pay(call);
        // Call orders are keyed by the static CallActivity.orderId as a string. The order's id is
        // the logged-in phone, not that number, and type "1" is expected here where the remote
        // order expects "0".
        JsonObject order = Backend.desktopOrders.get(String.valueOf(CallActivity.orderId));
        assertEquals(PHONE, order.get("id").getAsString());
        assertEquals("台式机", order.get("device").getAsString());
        assertEquals("硬件故障", order.get("fault").getAsString());
        assertEquals("小区东门", order.get("address").getAsString());
        assertEquals("1", order.get("type").getAsString());
        assertEquals("微信", shadowOf(sheet).getItems()[0].toString());
        assertEquals("支付宝", shadowOf(sheet).getItems()[1].toString());
        // Item 0 (微信) must end in the toast 微信未安装. pay is then called again to place the order and
        // get a fresh sheet before choosing item 1 (支付宝). That choice must fail without closing
        // the activity.
        shadowOf(sheet).clickOnItem(0);
        waitToast("微信未安装");
        shadowOf(pay(call)).clickOnItem(1);
        waitToast("支付失败");
        assertFalse(call.isFinishing());
    }

    @Test
    public void onlyAPaidOrderEndsInPaymentSuccess() throws IOException {
        CallActivity call = open(CallActivity.class, "上门维修");
        fill(call, false);
        pay(call);
        Handler handler = call.handler;
        // A what=1 message carrying resultStatus 9000 goes straight to the activity's handler.
        // Because the order is not yet in Backend.paid, it still ends in 支付失败 and the activity
        // stays open.
        handler.sendMessage(handler.obtainMessage(1, Collections.singletonMap("resultStatus", "9000")));
        waitToast("支付失败");
        assertFalse(call.isFinishing());
        // Only after the backend lists the order as paid does the same message give 支付成功 and
        // finish the activity.
        Backend.paid.add(String.valueOf(CallActivity.orderId));
        handler.sendMessage(handler.obtainMessage(1, Collections.singletonMap("resultStatus", "9000")));
        waitToast("支付成功");
        assertTrue(call.isFinishing());
    }

    @Test
    public void remoteOrderIsPricedByTheFault() throws IOException {
        RemoteActivity remote = open(RemoteActivity.class, "远程维修");
        TextView price = remote.findViewById(R.id.price);
        // Fault index 5 shows a price of 88 and index 1 shows 50, so the price follows the chosen
        // fault.
        chooseFault(remote, 5);
        assertEquals("88", price.getText().toString());
        chooseFault(remote, 1);
        assertEquals("50", price.getText().toString());
        // fill ends by choosing index 5 again, so the order must carry 88 even though 50 was shown
        // last. Remote orders are looked up under PayType.order instead of an order id.
        fill(remote, false);
        pay(remote);
        JsonObject order = Backend.desktopOrders.get(PayType.order);
        assertEquals(PHONE, order.get("id").getAsString());
        assertEquals("88", order.get("price").getAsString());
        assertEquals("0", order.get("type").getAsString());
    }

    @Test
    public void failedUploadsAndOrdersCloseTheirProgressAndSaySo() throws IOException {
        // A failing photo upload is checked on both forms. fault is set to -1 only around the
        // photo and is reset to 0 before the next form opens.
        for (Class<? extends Activity> type : Arrays.asList(CallActivity.class, RemoteActivity.class)) {
            Activity form = open(type, "维修");
            Backend.fault = -1;
            // Clearing earlier toasts makes sure closedWithError only sees a toast raised by this
            // failure.
            ShadowToast.reset();
            photo(form);
            closedWithError(ShadowAlertDialog.getLatestAlertDialog());
            Backend.fault = 0;
        }
        // Here the order request itself fails: the form is filled with fault at 0, and only the
        // pay tap runs with fault at -1.
        CallActivity call = open(CallActivity.class, "上门维修");
        fill(call, false);
        Backend.fault = -1;
        ShadowToast.reset();
        call.findViewById(R.id.pay).performClick();
        closedWithError(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void closedWithError(AlertDialog progress) {
        // Waits until the progress dialog is gone and some toast exists. Only the 系统错误，错误代码：
        // prefix is required; the code that follows it is not checked.
        waitFor(() -> !progress.isShowing() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("系统错误，错误代码："));
    }

    private static <T extends Activity> T open(Class<T> type, String title) {
        // The device extra 台式机 is what the call-order test later finds in the order's device
        // field.
        loggedIn(PHONE, 0);
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("type", title).putExtra("device", "台式机"));
    }

    /** Fills the form field by field; with checks, pays before each field and expects its refusal. */
    private static void fill(Activity form, boolean checks) throws IOException {
        // With checks set to false, every refused call does nothing and fill only enters values.
        refused(form, checks, "请上传故障照片");
        // The photo has to be confirmed with 上传成功 before the next refusal can move on to the name.
        photo(form);
        waitToast("上传成功");
        refused(form, checks, "请输入姓名");
        ((SuperTextView) form.findViewById(R.id.name)).getCenterEditText().setText("张三");
        refused(form, checks, "请输入联系电话");
        ((SuperTextView) form.findViewById(R.id.phone)).getCenterEditText().setText("13911112222");
        refused(form, checks, "请输入门牌号");
        ((SuperTextView) form.findViewById(R.id.doorplate)).getCenterEditText().setText("3-101");
        refused(form, checks, "请选择地址");
        form.findViewById(R.id.address).performClick();
        // The address row must start MapActivity without a page extra. The place name returned in
        // the "name" extra becomes the order's address.
        Intent map = started(form);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertFalse(map.hasExtra("page"));
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("name", "小区东门"));
        refused(form, checks, "请选择故障");
        // Index 5 is the fault that the remote test expects to be priced at 88.
        chooseFault(form, 5);
    }

    private static void photo(Activity form) throws IOException {
        // A temp .jpg holding the bytes "jpg" is handed back as the picture result, as a
        // PictureBean under picture_result.
        File file = File.createTempFile("fault", ".jpg");
        new FileWriter(file).append("jpg").close();
        form.findViewById(R.id.photo).performClick();
        // started(form) gives the intent that the click launched, so the result answers that
        // request.
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK, new Intent().putExtra("picture_result",
                new PictureBean(file.getPath(), Uri.fromFile(file), false)));
    }

    private static void refused(Activity form, boolean checks, String toast) {
        if (checks) {
            form.findViewById(R.id.pay).performClick();
            waitToast(toast);
        }
    }

    private static void chooseFault(Activity form, int index) {
        form.findViewById(R.id.fault).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the item at the given position, then confirms with the positive button.
        shadowOf(dialog).clickOnItem(index);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Places the order and returns the payment sheet. */
    private static AlertDialog pay(Activity form) {
        // Clearing toasts first keeps the waitToast calls made after pay from matching a toast
        // from before the order.
        ShadowToast.reset();
        form.findViewById(R.id.pay).performClick();
        // The dialog that is latest right after the tap is passed to waitDialog, and the returned
        // sheet is the dialog that comes after it.
        return waitDialog(ShadowAlertDialog.getLatestAlertDialog());
    }
}
