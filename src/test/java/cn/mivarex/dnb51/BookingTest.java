/*
 * Drives the booking screens under Robolectric, from a home entry through the map's place list
 * into the computer, printer and CCTV forms, then checks what the forms put into Backend.orders. A
 * shadowed Geocoder answers every lookup with NearbyGeocoder.places, which nearby() resets before
 * each test together with a granted location permission and a last-known GPS fix, so the map
 * always lists the same rows. Helpers such as openForm, fill, uploadPhoto and pickTime replay user
 * steps in the order the forms check them, and refuses presses send and waits for one toast. Tests
 * set Backend.fault to -1 for failing requests and back to 0 before any step that must succeed.
 */
package cn.mivarex.dnb51;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking an address; booking a computer, printer or CCTV repair; changing a waiting order; the
 * notice; page analytics.
 */
@Config(shadows = BookingTest.NearbyGeocoder.class)
public class BookingTest extends AppTestBase {

    /** The device's geocoder: the places near any location. */
    @Implements(Geocoder.class)
    public static class NearbyGeocoder {
        /**
         * Static because Robolectric creates the shadow instance itself, so this field is the only
         * channel between a test and the geocoder; nearby() replaces it before every test and
         * placesWithoutProvinceOrCityAreRefusedOnSend overrides it.
         */
        static List<Address> places;

        /**
         * Ignores the coordinates and the maximum count, so whatever location the map asks about,
         * it gets exactly this list, null included if a test leaves it null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }
    }

    @Before
    public void nearby() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The coordinates only need to exist for a last-known fix; the shadow geocoder never reads
        // them.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0);
        here.setLongitude(118.8);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // List order is row order on the map: row 0 is the place openForm picks, and row 1 is the
        // place used by the first test and by change, whose address line and latitude the later
        // assertions expect.
        NearbyGeocoder.places = Arrays.asList(place("新街口", "南京市秦淮区中山路1号", 32.04, 118.78),
                place("南京南站", "南京市雨花台区玉兰路98号", 31.97, 118.80));
    }

    @Test
    public void computerEntryListsNearbyPlacesAndOpensTheFormWithThePickedOne() {
        loggedIn(PHONE, 0);
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.home_computer).performClick();
        MapActivity map = follow(home);
        assertEquals("computer", map.getIntent().getStringExtra("page"));
        // Tapping row 1 makes the map, opened with page "computer", start ComputerActivity with
        // province, city, latitude and longitude taken from that Address.
        RecyclerView list = tapPlace(map, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("南京南站", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        Intent intent = started(map);
        assertEquals(ComputerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("江苏省", intent.getStringExtra("province"));
        assertEquals("南京市", intent.getStringExtra("city"));
        assertEquals(31.97, intent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(118.80, intent.getDoubleExtra("longitude", 0), 1e-9);
        ComputerActivity form = start(ComputerActivity.class, intent);
        assertEquals("南京市雨花台区玉兰路98号", form.map.getText().toString());
        // Clicking the form's map field leaves a result on the form; Robolectric does not hand one
        // activity's result to another by itself, so receiveResult passes that result code and
        // intent back to the map, which then shows the returned address.
        form.map.performClick();
        shadowOf(map).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("南京市雨花台区玉兰路98号", ((TextView) map.findViewById(R.id.address)).getText().toString());
    }

    /**
     * Without a "page" extra the map opens no form: it finishes with RESULT_OK and puts the picked
     * place's name and address line into the result.
     */
    @Test
    public void mapWithoutPageAnswersThePickedPlace() {
        MapActivity map = start(MapActivity.class);
        tapPlace(map, 0);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("新街口", shadowOf(map).getResultIntent().getStringExtra("name"));
        assertEquals("南京市秦淮区中山路1号", shadowOf(map).getResultIntent().getStringExtra("address"));
    }

    /**
     * Each refuses call presses send and expects the message for the first empty field, so the
     * steps below follow the form's check order; filling one field moves the refusal on to the
     * next, and nothing reaches Backend.orders before the final send.
     */
    @Test
    public void computerFormRefusesEachEmptyFieldThenPlacesTheOrder() throws Exception {
        ComputerActivity form = openForm(R.id.home_computer);
        refuses(form, "请输入姓名");
        text(form, R.id.name, "张三");
        refuses(form, "请输入门牌号/楼层");
        text(form, R.id.address, "3栋401");
        refuses(form, "请选择电脑类型");
        form.findViewById(R.id.computer).performClick();
        refuses(form, "请选择故障类型");
        chooseFault(form);
        assertEquals("系统蓝屏", form.fault.getText().toString());
        refuses(form, "请输入故障描述");
        text(form, R.id.desc, "开机就蓝屏");
        refuses(form, "请上传故障照片");
        uploadPhoto(form);
        refuses(form, "请选择预约时间");
        pickTime(form);
        // pickTime's date and time dialogs, joined by the form into one text.
        assertEquals("2030-01-02 10:30", form.datetime.getText().toString());
        assertTrue(Backend.orders.isEmpty());
        form.findViewById(R.id.send).performClick();
        Intent notice = started(form);
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        JsonObject order = Backend.orders.get(notice.getStringExtra("orderId"));
        assertEquals(0, order.get("state").getAsInt());
        assertEquals(PHONE, order.get("phone").getAsString());
        assertEquals("台式机", order.get("device").getAsString());
        assertEquals("系统蓝屏", order.get("fault").getAsString());
        assertEquals("2030-01-02 10:30", order.get("appointment").getAsString());
        // The map field is the address line of row 0, the place openForm picked.
        assertEquals("南京市秦淮区中山路1号", order.get("map").getAsString());
        assertTrue(order.get("photo").getAsString().startsWith("https://api.example/files/"));
    }

    /**
     * waiting seeds a state-0 order for PHONE, so a second booking from the same phone must be
     * refused with a dialog, and the order count stays at 1.
     */
    @Test
    public void secondWaitingOrderOfThePhoneIsRefused() throws Exception {
        waiting("O1", "笔记本");
        ComputerActivity form = openForm(R.id.home_computer);
        fill(form, R.id.computer);
        // DatePickerDialog and TimePickerDialog extend AlertDialog, so this is pickTime's time
        // dialog; waitDialog below needs it to tell the refusal dialog apart from it.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.send).performClick();
        AlertDialog dialog = waitDialog(picker);
        assertEquals("请先修改订单或取消预约订单", shadowOf(dialog).getMessage().toString());
        assertEquals(1, Backend.orders.size());
    }

    /**
     * Both changes go through change(), which picks map row 1, so resend can check that the new
     * place was stored on the existing order rather than on a new one.
     */
    @Test
    public void waitingOrdersAreChangedThroughTheMapAndTheForm() {
        loggedIn(PHONE, 0);
        waiting("O1", "台式机");
        ComputerActivity computer = change("O1", "computer");
        computer.findViewById(R.id.book).performClick();
        resend(computer, "O1", "屏幕也碎了");
        assertEquals("笔记本", Backend.orders.get("O1").get("device").getAsString());
        // Moves O1 out of state 0 before O2 is seeded, so PHONE has only O2 waiting when the
        // printer change runs; the final count of 2 shows neither change added an order.
        Backend.orders.get("O1").addProperty("state", 3);
        waiting("O2", "黑白打印机");
        PrinterActivity printer = change("O2", "printer");
        printer.findViewById(R.id.color).performClick();
        resend(printer, "O2", "换了硒鼓还是花");
        assertEquals("彩色打印机", Backend.orders.get("O2").get("device").getAsString());
        assertEquals(2, Backend.orders.size());
    }

    @Test
    public void printerBookingPlacesTheOrder() throws Exception {
        PrinterActivity form = openForm(R.id.home_printer);
        // R.id.black picks the black-and-white printer; chooseFault's item 1 is the fault asserted
        // below.
        fill(form, R.id.black);
        form.findViewById(R.id.send).performClick();
        Intent notice = started(form);
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        JsonObject order = Backend.orders.get(notice.getStringExtra("orderId"));
        assertEquals(0, order.get("state").getAsInt());
        assertEquals("黑白打印机", order.get("device").getAsString());
        assertEquals("打印模糊", order.get("fault").getAsString());
    }

    /**
     * Unlike the computer form, the CCTV form asks for an install-or-repair choice and a place
     * instead of a fault and a photo, so no uploadPhoto step appears.
     */
    @Test
    public void cctvFormRefusesEachEmptyFieldThenPlacesTheOrder() {
        MonitorActivity form = openForm(R.id.home_monitor);
        refuses(form, "请输入姓名");
        text(form, R.id.name, "张三");
        refuses(form, "请输入门牌号");
        text(form, R.id.address, "厂房2号");
        refuses(form, "请选择安装监控或是维修监控");
        form.findViewById(R.id.install).performClick();
        refuses(form, "请选择安装位置");
        form.findViewById(R.id.factory).performClick();
        refuses(form, "请输入故障描述");
        text(form, R.id.desc, "装四个摄像头");
        refuses(form, "请选择预约时间");
        pickTime(form);
        form.findViewById(R.id.send).performClick();
        Intent notice = started(form);
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        JsonObject order = Backend.orders.get(notice.getStringExtra("orderId"));
        assertEquals(0, order.get("state").getAsInt());
        assertEquals("安装监控", order.get("device").getAsString());
        assertEquals("工厂", order.get("place").getAsString());
    }

    @Test
    public void noticePushesTheOrderAndGoesOnToTheOrders() {
        waiting("O1", "台式机");
        NoticeActivity notice = start(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("orderId", "O1"));
        // The push happens on a background request, so the test polls Backend.pushes until one
        // entry arrives.
        waitFor(() -> Backend.pushes.size() == 1);
        assertTrue(Backend.pushes.get(0).contains("O1"));
        // idleFor advances the paused main looper's clock by three seconds, running the notice's
        // delayed steps until its progress reads 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("通知完成", ((TextView) notice.findViewById(R.id.update)).getText().toString());
        assertEquals("100", ((TextView) notice.findViewById(R.id.progressText)).getText().toString());
        notice.findViewById(R.id.next).performClick();
        assertEquals(OrderActivity.class.getName(), started(notice).getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void bookingFormsReportNetworkFailuresAndSendAgain() throws Exception {
        MonitorActivity cctv = openForm(R.id.home_monitor);
        fillCctv(cctv);
        // With fault at -1 a send must end in the network-failure toast; fault goes back to 0
        // before the next form is opened.
        Backend.fault = -1;
        refuses(cctv, "下单失败，请检查网络后重试");
        Backend.fault = 0;
        ComputerActivity form = openForm(R.id.home_computer);
        text(form, R.id.name, "张三");
        text(form, R.id.address, "3栋401");
        form.findViewById(R.id.computer).performClick();
        chooseFault(form);
        text(form, R.id.desc, "开机就蓝屏");
        // Unlike uploadPhoto, the file stays empty, and the upload runs while fault is -1, so the
        // form must show an error dialog and close its uploading dialog.
        File file = File.createTempFile("fault", ".jpg");
        Backend.fault = -1;
        form.findViewById(R.id.photo).performClick();
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(file.getPath(), Uri.fromFile(file), false)));
        // The upload progress dialog is the latest one right after the picture result, and
        // waitDialog must return a different dialog, the error.
        AlertDialog uploading = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog error = waitDialog(uploading);
        assertEquals("系统出现错误", shadowOf(error).getMessage().toString());
        assertFalse(uploading.isShowing());
        press(error, AlertDialog.BUTTON_POSITIVE);
        Backend.fault = 0;
        uploadPhoto(form);
        pickTime(form);
        Backend.fault = -1;
        // waitToast only compares the latest toast's text, and the same failure message was
        // already shown by the CCTV form, so without the reset the check would pass before this
        // form's send even fails.
        ShadowToast.reset();
        refuses(form, "下单失败，请检查网络后重试");
        Backend.fault = 0;
        form.findViewById(R.id.send).performClick();
        Intent notice = started(form);
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(0, Backend.orders.get(notice.getStringExtra("orderId")).get("state").getAsInt());
    }

    @Test
    public void ordersThatCannotBeLoadedForChangingCloseTheForm() {
        loggedIn(PHONE, 0);
        waiting("O1", "台式机");
        Backend.fault = -1;
        // fault stays -1 for both pages, so each form's order load fails; the form finishes itself
        // and leaves the load-failure toast.
        for (Class<? extends Activity> page : Arrays.asList(ComputerActivity.class, PrinterActivity.class)) {
            Activity form = start(page, new Intent(RuntimeEnvironment.getApplication(), page).putExtra("orderId", "O1")
                    .putExtra("province", "江苏省").putExtra("city", "南京市").putExtra("address", "南京市秦淮区中山路1号"));
            waitFor(form::isFinishing);
            assertEquals("订单加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A place without admin area and locality gives forms no province or city, so each form,
     * though otherwise filled, refuses to send and Backend.orders stays empty.
     */
    @Test
    public void placesWithoutProvinceOrCityAreRefusedOnSend() throws Exception {
        Address far = place("新街口", "南京市秦淮区中山路1号", 32.04, 118.78);
        far.setAdminArea(null);
        far.setLocality(null);
        NearbyGeocoder.places = Arrays.asList(far);
        PrinterActivity printer = openForm(R.id.home_printer);
        fill(printer, R.id.black);
        refuses(printer, "请重新选择地址");
        ComputerActivity computer = openForm(R.id.home_computer);
        fill(computer, R.id.computer);
        // Each earlier form left the same toast text, which would satisfy refuses at once without
        // this reset.
        ShadowToast.reset();
        refuses(computer, "请重新选择地址");
        MonitorActivity cctv = openForm(R.id.home_monitor);
        fillCctv(cctv);
        ShadowToast.reset();
        refuses(cctv, "请重新选择地址");
        assertTrue(Backend.orders.isEmpty());
    }

    /**
     * The forms log "page start" or "page end" plus their canonical class name under the
     * JAnalytics tag; pausing, stopping and destroying the screen is what produces the end entry.
     */
    @Test
    public void bookingAndRepairmanFormsReportPageStartAndEnd() {
        loggedIn(PHONE, 0);
        for (Class<? extends Activity> page : Arrays.asList(ComputerActivity.class, RepairManActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(page).setup();
            assertEquals("page start " + page.getCanonicalName(), lastAnalytics());
            screen.pause().stop().destroy();
            assertEquals("page end " + page.getCanonicalName(), lastAnalytics());
        }
    }

    /**
     * Province and city are the same for every place, so forms opened from any row carry the same
     * region extras.
     */
    private static Address place(String name, String line, double latitude, double longitude) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        address.setAdminArea("江苏省");
        address.setLocality("南京市");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * RecyclerView creates its row views only during layout, so the list is measured and laid out
     * at a fixed 1080 by 1920 on every poll until the requested row exists, which also covers rows
     * arriving after the geocoder answer.
     */
    private static RecyclerView tapPlace(MapActivity map, int row) {
        RecyclerView list = map.findViewById(R.id.RecyclerView);
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > row;
        });
        list.getChildAt(row).performClick();
        idle();
        return list;
    }

    /**
     * Each call stores a fresh logged-in account, goes home, opens the entry, takes map row 0 and
     * returns whatever form the map starts, typed by the caller's variable.
     */
    private static <T extends Activity> T openForm(int entry) {
        loggedIn(PHONE, 0);
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(entry).performClick();
        MapActivity map = follow(home);
        tapPlace(map, 0);
        return follow(map);
    }

    private static SeeStayActivity openStay(String orderId) {
        SeeStayActivity stay = start(SeeStayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeeStayActivity.class).putExtra("orderId", orderId));
        // The order id view is filled only once the order has loaded, so the update button is
        // pressed on a loaded screen.
        waitFor(() -> orderId.contentEquals(stay.orderId.getText()));
        return stay;
    }

    /** From the waiting order's details through the map (second place) to its form, loaded. */
    private static <T extends Activity> T change(String orderId, String page) {
        SeeStayActivity stay = openStay(orderId);
        stay.findViewById(R.id.update).performClick();
        MapActivity map = follow(stay);
        assertEquals(page, map.getIntent().getStringExtra("page"));
        // Row 1 differs from the seeded place, which is what lets resend tell that the changed
        // place was stored.
        tapPlace(map, 1);
        T form = follow(map);
        assertEquals(orderId, form.getIntent().getStringExtra("orderId"));
        EditText name = form.findViewById(R.id.name);
        // The form is returned only after the loaded order has filled the name field, so later
        // edits are not overwritten by a late load.
        waitFor(() -> "张三".contentEquals(name.getText()));
        return form;
    }

    /** Picks a fault, description and time again, sends, and checks the stored order's new place. */
    private static void resend(Activity form, String orderId, String desc) {
        chooseFault(form);
        text(form, R.id.desc, desc);
        pickTime(form);
        form.findViewById(R.id.send).performClick();
        assertEquals(NoticeActivity.class.getName(), started(form).getComponent().getClassName());
        JsonObject order = Backend.orders.get(orderId);
        assertEquals(desc, order.get("faultDesc").getAsString());
        assertEquals("南京市雨花台区玉兰路98号", order.get("map").getAsString());
        // Latitude is compared as a string: row 1's 31.97 as the backend stored it.
        assertEquals("31.97", order.get("latitude").getAsString());
        assertEquals(0, order.get("state").getAsInt());
    }

    /**
     * All fields are strings except state, whose 0 marks the order as waiting; money is the string
     * "0".
     */
    private static void waiting(String orderId, String device) {
        JsonObject order = new JsonObject();
        String[][] fields = {{"orderId", orderId}, {"name", "张三"}, {"phone", PHONE}, {"map", "南京市秦淮区中山路1号"},
                {"province", "江苏省"}, {"city", "南京市"}, {"address", "3栋401"}, {"latitude", "32.04"},
                {"longitude", "118.78"}, {"device", device}, {"fault", "系统蓝屏"}, {"faultDesc", "开机就蓝屏"},
                {"photo", "https://api.example/files/old.jpg"}, {"appointment", "2030-01-01 09:00"}, {"money", "0"}};
        for (String[] field : fields) {
            order.addProperty(field[0], field[1]);
        }
        order.addProperty("state", 0);
        Backend.orders.put(orderId, order);
    }

    private static void text(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /**
     * waitToast matches only the latest toast, so a message already on screen satisfies this at
     * once; callers reset ShadowToast where that could happen.
     */
    private static void refuses(Activity form, String message) {
        form.findViewById(R.id.send).performClick();
        waitToast(message);
    }

    /**
     * The device argument is the button id picking the device type; steps follow the computer and
     * printer forms' check order.
     */
    private static void fill(Activity form, int device) throws Exception {
        text(form, R.id.name, "张三");
        text(form, R.id.address, "3栋401");
        form.findViewById(device).performClick();
        chooseFault(form);
        text(form, R.id.desc, "开机就蓝屏");
        uploadPhoto(form);
        pickTime(form);
    }

    private static void fillCctv(MonitorActivity form) {
        text(form, R.id.name, "张三");
        text(form, R.id.address, "厂房2号");
        form.findViewById(R.id.install).performClick();
        form.findViewById(R.id.factory).performClick();
        text(form, R.id.desc, "装四个摄像头");
        pickTime(form);
    }

    /**
     * Picks item 1 of the fault list and confirms, so every filled form gets the same second fault
     * entry.
     */
    private static void chooseFault(Activity form) {
        form.findViewById(R.id.fault).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The three bytes make a non-empty file; clicking photo starts a picker whose result is
     * replayed under "picture_result", and the helper returns only once the uploading dialog has
     * closed.
     */
    private static void uploadPhoto(Activity form) throws Exception {
        File file = File.createTempFile("fault", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        form.findViewById(R.id.photo).performClick();
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(file.getPath(), Uri.fromFile(file), false)));
        AlertDialog uploading = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !uploading.isShowing());
    }

    /**
     * updateDate takes a zero-based month, so 0 shows up as 01 in the form's text; the time dialog
     * opens only after the date is confirmed.
     */
    private static void pickTime(Activity form) {
        form.findViewById(R.id.datetime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 0, 2);
        press(date, AlertDialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        press(time, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Returns the newest entry under the tag; with no entries the index is -1 and get throws.
     */
    private static String lastAnalytics() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JAnalytics");
        return logs.get(logs.size() - 1).msg;
    }
}
