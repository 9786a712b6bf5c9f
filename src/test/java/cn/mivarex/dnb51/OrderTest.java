/*
 * Checks the order screens against orders seeded straight into Backend.orders, where state 0, 1
 * and 2 mean waiting, received and in hand. OrderActivity holds one fragment per state, and each
 * row opens the matching See screen with the order id as extra; those screens load the order by id
 * and show its money, used here as the sign that loading finished. Other tests leave screens
 * before the backend answers, cancel, confirm and pay orders, and make requests fail with
 * Backend.fault set to -1.
 */
package cn.mivarex.dnb51;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.xuexiang.xui.widget.imageview.preview.PreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order lists, waiting, received and in-hand orders, and paying. */
public class OrderTest extends AppTestBase {
    private static final String MAN = "13900000000";

    /**
     * Returns the same object Backend.orders holds, and tests later assert on it, so they expect
     * the backend to change this object in place.
     */
    private static JsonObject order(String id, String phone, int state, String money) {
        JsonObject o = new JsonObject();
        String[][] fields = {{"orderId", id}, {"name", "张三"}, {"phone", phone}, {"map", "南京市雨花台区软件大道1号"},
                {"province", "江苏省"}, {"city", "南京市"}, {"address", "1号楼"}, {"latitude", "31.9"}, {"longitude", "118.7"},
                {"device", "笔记本"}, {"fault", "无法开机"}, {"faultDesc", "按电源没反应"}, {"appointment", "2030-01-01 10:00"},
                {"photo", "https://api.repairshop.example/files/none.jpg"}, {"money", money}};
        for (String[] f : fields) {
            o.addProperty(f[0], f[1]);
        }
        o.addProperty("state", state);
        Backend.orders.put(id, o);
        return o;
    }

    /**
     * The money view is filled only after the order loads, so waiting for its text means the
     * screen has its data; an unquoted "0" order shows a pending label instead.
     */
    private static <T extends android.app.Activity> T see(Class<T> type, String id, int moneyId, String money) {
        T see = start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderId", id));
        TextView shown = see.findViewById(moneyId);
        waitFor(() -> money.contentEquals(shown.getText()));
        return see;
    }

    /**
     * Throws with the fragment class name when no such tab is attached.
     */
    private static View tab(OrderActivity orders, Class<? extends Fragment> type) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Each tab is expected to hold exactly one row, the seeded order of its state.
     */
    private static View row(OrderActivity orders, Class<? extends Fragment> type) {
        RecyclerView list = tab(orders, type).findViewById(R.id.RecyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabListsTheOrdersOfItsStateAndOpensThem() {
        loggedIn(PHONE, 0);
        order("A0", PHONE, 0, "0");
        order("A1", PHONE, 1, "120");
        order("A2", PHONE, 2, "120");
        // This order belongs to another phone, so no tab lists it and the complete tab stays
        // empty, which shows the kong view.
        order("B3", "13700000000", 3, "120");
        OrderActivity orders = start(OrderActivity.class);
        View stay = row(orders, OrderFragmentStay.class);
        assertEquals("A0 笔记本 无法开机 南京市雨花台区软件大道1号 2030-01-01 10:00", text(stay, R.id.orderId) + " " + text(stay, R.id.device)
                + " " + text(stay, R.id.fault) + " " + text(stay, R.id.address) + " " + text(stay, R.id.appointment));
        // Each entry is a tab fragment, the screen its row should open, and the order id that
        // screen should receive.
        Object[][] taps = {{OrderFragmentStay.class, SeeStayActivity.class, "A0"},
                {OrderFragmentReceived.class, SeeReceivedActivity.class, "A1"}, {OrderFragmentHand.class, SeeHandActivity.class, "A2"}};
        for (Object[] t : taps) {
            @SuppressWarnings("unchecked") View r = row(orders, (Class<? extends Fragment>) t[0]);
            r.performClick();
            Intent opened = started(orders);
            assertEquals(((Class<?>) t[1]).getName(), opened.getComponent().getClassName());
            assertEquals(t[2], opened.getStringExtra("orderId"));
        }
        View kong = tab(orders, OrderFragmentComplete.class).findViewById(R.id.kong);
        waitFor(() -> kong.getVisibility() == View.VISIBLE);
    }

    /** Opens the screen with its answers held, leaves it, then lets the answers in. */
    private static void leaveBeforeTheAnswer(Class<? extends android.app.Activity> type, Intent intent) throws InterruptedException {
        // The latch holds Backend's answers until countDown, so the screen is destroyed before its
        // data arrives; the sleep lets OkHttp's threads deliver them, and idle() runs any
        // main-thread callbacks they post.
        Backend.hold = new CountDownLatch(1);
        ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screen.pause().stop().destroy();
        Backend.hold.countDown();
        Thread.sleep(1500);
        idle();
    }

    @Test
    public void orderListsLeftBeforeTheirOrdersArriveDoNotCrash() throws InterruptedException {
        loggedIn(PHONE, 0);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Failures on OkHttp's threads never reach the test thread, so the default handler
        // collects them and the list must stay empty; the finally block restores the previous
        // handler even if the screen throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            leaveBeforeTheAnswer(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void orderScreensLeftBeforeTheirOrderArrivesDoNotCrash() throws InterruptedException {
        order("A0", PHONE, 0, "0");
        order("A1", PHONE, 1, "120");
        order("A2", PHONE, 2, "120");
        Object[][] screens = {{SeeStayActivity.class, "A0"}, {SeeReceivedActivity.class, "A1"}, {SeeHandActivity.class, "A2"}};
        // Here a failure would surface through idle(), which rethrows an exception from a
        // main-thread callback.
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) s[0];
            leaveBeforeTheAnswer(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("orderId", (String) s[1]));
        }
    }

    @Test
    public void orderScreensTellWhenTheNetworkFails() {
        order("A0", PHONE, 0, "0");
        SeeStayActivity stay = see(SeeStayActivity.class, "A0", R.id.money, "待检测");
        // The fault stays -1, so both the cancel and the later load of A2 fail with the network
        // message.
        Backend.fault = -1;
        stay.findViewById(R.id.close).performClick();
        // Confirms the cancel dialog without choosing a reason; the network failure decides the
        // outcome.
        press(waitDialog(null), AlertDialog.BUTTON_POSITIVE);
        waitToast("网络错误，订单取消失败");
        start(SeeHandActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeeHandActivity.class).putExtra("orderId", "A2"));
        waitToast("网络错误，订单加载失败");
    }

    @Test
    public void waitingOrderIsShownPreviewedAndCancelled() {
        JsonObject stored = order("A0", PHONE, 0, "0");
        SeeStayActivity see = see(SeeStayActivity.class, "A0", R.id.money, "待检测");
        see.findViewById(R.id.photo).performClick();
        assertEquals(PreviewActivity.class.getName(), started(see).getComponent().getClassName());
        see.findViewById(R.id.close).performClick();
        AlertDialog dialog = waitDialog(null);
        // Item 2 is the third cancel reason, the one asserted as the stored reason.
        shadowOf(dialog).clickOnItem(2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitToast("订单取消成功");
        assertEquals(-1, stored.get("state").getAsInt());
        assertEquals("不想修了", stored.get("reason").getAsString());
        // With the order gone from Backend, a second cancel must fail with a message other than
        // the network one.
        Backend.orders.clear();
        see.findViewById(R.id.close).performClick();
        press(waitDialog(dialog), AlertDialog.BUTTON_POSITIVE);
        waitToast("订单取消失败");
    }

    @Test
    public void quotedReceivedOrderIsConfirmedAndShowsItsRepairman() {
        JsonObject stored = order("A1", PHONE, 1, "120");
        // Links the order to the Backend.repairmen entry that SeeRepairManActivity loads by that
        // phone.
        stored.addProperty("repairMan", MAN);
        JsonObject man = new JsonObject();
        String[][] fields = {{"phone", MAN}, {"name", "李师傅"}, {"jobTime", "5年"}, {"work", "电脑维修"}, {"city", "南京市"}, {"face", ""}};
        for (String[] f : fields) {
            man.addProperty(f[0], f[1]);
        }
        Backend.repairmen.put(MAN, man);
        SeeReceivedActivity see = see(SeeReceivedActivity.class, "A1", R.id.money, "120");
        View confirm = see.findViewById(R.id.confirm);
        confirm.performClick();
        // The button turning disabled marks the confirm request as finished, after which the order
        // must be in state 2.
        waitFor(() -> !confirm.isEnabled());
        assertEquals(2, stored.get("state").getAsInt());
        see.findViewById(R.id.seeMan).performClick();
        SeeRepairManActivity shown = follow(see);
        assertEquals(MAN, shown.getIntent().getStringExtra("repairMan"));
        TextView name = shown.findViewById(R.id.name);
        waitFor(() -> "李师傅".contentEquals(name.getText()));
        View root = name.getRootView();
        assertEquals(MAN + " 5年 电脑维修 南京市", text(root, R.id.phone) + " " + text(root, R.id.jobTime) + " "
                + text(root, R.id.work) + " " + text(root, R.id.city));
    }

    @Test
    public void unquotedReceivedOrderIsNotConfirmedAndHasNoRepairman() {
        // Money "0" means no quote yet, so confirming is refused and the state stays 1; the order
        // has no repairMan field, so the repairman screen finishes with a toast.
        JsonObject stored = order("A1", PHONE, 1, "0");
        SeeReceivedActivity see = see(SeeReceivedActivity.class, "A1", R.id.money, "待检测");
        see.findViewById(R.id.confirm).performClick();
        waitToast("请等待维修师报价后再确认维修");
        assertEquals(1, stored.get("state").getAsInt());
        see.findViewById(R.id.seeMan).performClick();
        SeeRepairManActivity shown = follow(see);
        waitToast("暂无维修师信息");
        assertTrue(shown.isFinishing());
    }

    @Test
    public void orderInHandIsPaidWithTheQuotedMoney() {
        order("A2", PHONE, 2, "120");
        SeeHandActivity see = see(SeeHandActivity.class, "A2", R.id.money, "120");
        see.findViewById(R.id.pay).performClick();
        PayActivity pay = follow(see);
        assertEquals("A2", pay.getIntent().getStringExtra("orderId"));
        // The body text is fixed and the amount is the order's quoted money.
        assertEquals("维修电脑费用", ((TextView) pay.findViewById(R.id.body)).getText().toString());
        assertEquals("120", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        // The payment step ends at this toast on the test device.
        waitToast("微信未安装");
    }
}
