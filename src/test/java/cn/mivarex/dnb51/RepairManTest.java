/*
 * Covers repairman sign-up in RepairManActivity, the review page VerifyActivity and the face step
 * FaceActivity. The ID card "photos" are text files made by picture. FRONT and BACK hold key=value
 * lines, and the uploads are expected to read them as card fields: they tell the front from the
 * back and match name, sex and number against the form. The Backend double stores each
 * registration in Backend.repairmen under PHONE. Its state decides where RepairManActivity
 * forwards: states 1 to 3 go to VerifyActivity and state 4 to FaceActivity. Backend.fault makes
 * calls fail, and the latch Backend.hold holds a reply until it is counted down.
 */
package cn.mivarex.dnb51;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Repairman registration, review state and face check. */
public class RepairManTest extends AppTestBase {
    /**
     * The number on FRONT. The refusal test types a different number to reach 身份证号码不正确.
     */
    private static final String ID = "320101199001011234";
    /**
     * The name and sex here are the ones filled() enters, so a card read from this text matches
     * the form.
     */
    private static final String FRONT = "name=张三\nsex=男\nIdNumber=" + ID;
    /**
     * The office here is what the stored registration must report after sign-up.
     */
    private static final String BACK = "office=南京市公安局\nissue=2015.01.01\ninvalid=2035.01.01";

    @Test
    public void registrationIsStoredAndTheFeeLeadsToPay() throws Exception {
        RepairManActivity form = filled();
        // The dialog showing before send is kept so that waitDialog can wait for the one after it,
        // the fee prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.send).performClick();
        AlertDialog fee = waitDialog(before);
        // The record starts at state 0. The row tapped as R.id.work with item 1 is stored as
        // jobTime 2年, the full-time button is stored as work 全职, and office comes from the back of
        // the card.
        JsonObject man = Backend.repairmen.get(PHONE);
        assertEquals(0, man.get("state").getAsInt());
        assertEquals("张三 男 江苏省 南京市 2年 全职 南京市公安局", String.join(" ", field(man, "name"), field(man, "sex"),
                field(man, "province"), field(man, "city"), field(man, "jobTime"), field(man, "work"), field(man, "office")));
        // Confirming the fee opens PayActivity with money "30".
        press(fee, AlertDialog.BUTTON_POSITIVE);
        Intent pay = started(form);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("30", pay.getStringExtra("money"));
        // Opening the form again while the record is still at state 0 must show a prompt with the
        // same message.
        start(RepairManActivity.class);
        assertEquals(shadowOf(fee).getMessage().toString(), shadowOf(waitDialog(fee)).getMessage().toString());
    }

    @Test
    public void theFeeIsAskedOnlyOnceTheServerHasTheForm() throws Exception {
        RepairManActivity form = filled();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With fault at -1, send only gives the network toast and stores nothing that would prompt
        // for the fee.
        Backend.fault = -1;
        form.findViewById(R.id.send).performClick();
        waitToast("提交失败，请检查网络");
        Backend.fault = 0;
        // While the latch is held, send must not show the fee prompt. After idle, the latest
        // dialog is still the one from before.
        Backend.hold = new CountDownLatch(1);
        form.findViewById(R.id.send).performClick();
        idle();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Releasing the latch lets the reply arrive. Only then does the fee prompt appear, with
        // the record at state 0.
        Backend.hold.countDown();
        waitDialog(before);
        assertEquals(0, Backend.repairmen.get(PHONE).get("state").getAsInt());
    }

    @Test
    public void failedCardUploadsCloseTheProgressAndSaySo() throws Exception {
        loggedIn(PHONE, 0);
        RepairManActivity form = start(RepairManActivity.class);
        Backend.fault = -1;
        // Fault -1 gives the network message, while 500 puts the code itself into the toast.
        failed(form, R.id.front, "上传失败，请检查网络");
        failed(form, R.id.back, "上传失败，请检查网络");
        Backend.fault = 500;
        failed(form, R.id.front, "上传失败，错误代码：500");
        failed(form, R.id.back, "上传失败，错误代码：500");
    }

    @Test
    public void formRefusesMissingFieldsBadCardsAndMismatches() throws Exception {
        loggedIn(PHONE, 0);
        RepairManActivity form = start(RepairManActivity.class);
        // Each refused call requires the latest toast to name the first field that is missing or
        // wrong, so these steps follow the form's check order.
        refused(form, "请输入姓名");
        type(form, R.id.name, "李四");
        refused(form, "请选择性别");
        choose(form, R.id.sex, 1);
        refused(form, "请输入身份证号码");
        // This number differs from the one on FRONT and is kept to the end to trigger the number
        // mismatch.
        type(form, R.id.idNumber, "320101199001010000");
        refused(form, "请选择所在的城市");
        form.findViewById(R.id.city).performClick();
        // Confirming the city picker without changes is enough to fill the city.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        refused(form, "请输入详细地址");
        type(form, R.id.address, "软件大道1号");
        refused(form, "请选工作年长");
        choose(form, R.id.work, 0);
        refused(form, "请选全职或是兼职");
        form.findViewById(R.id.part).performClick();
        refused(form, "请上传身份证正面照片");
        // Text without card fields gets 上传的图片中不包含身份证. BACK in the front slot gets 身份证正反面颠倒, and
        // the front still counts as missing afterwards.
        card(form, R.id.front, "a photo", "上传的图片中不包含身份证");
        card(form, R.id.front, BACK, "身份证正反面颠倒");
        refused(form, "请上传身份证正面照片");
        card(form, R.id.front, FRONT, "上传成功");
        refused(form, "请上传身份证反面照片");
        card(form, R.id.back, BACK, "上传成功");
        // Once both sides are read, the typed values are checked against the card in this order:
        // name, then sex (item 1 differs and item 0 matches), then number.
        refused(form, "姓名不正确");
        type(form, R.id.name, "张三");
        refused(form, "性别不正确");
        choose(form, R.id.sex, 0);
        refused(form, "身份证号码不正确");
        // None of the refusals stores a registration.
        assertTrue(Backend.repairmen.isEmpty());
    }

    @Test
    public void reviewStateIsShown() {
        loggedIn(PHONE, 0);
        // State 1 reads 正在审核 and hides the download button. State 2 reads 审核通过, and the button
        // opens an ACTION_VIEW intent. State 3 reads 审核不通过 and shows the remarks as the opinion.
        VerifyActivity review = review(1, null);
        assertEquals("正在审核", text(review, R.id.state));
        assertEquals(View.GONE, review.findViewById(R.id.down).getVisibility());
        VerifyActivity passed = review(2, null);
        assertEquals("审核通过", text(passed, R.id.state));
        passed.findViewById(R.id.down).performClick();
        assertEquals(Intent.ACTION_VIEW, started(passed).getAction());
        VerifyActivity refusedReview = review(3, "身份证照片不清晰");
        assertEquals("审核不通过", text(refusedReview, R.id.state));
        assertEquals("身份证照片不清晰", text(refusedReview, R.id.opinion));
    }

    @Test
    public void facePhotoStartsTheReview() throws Exception {
        loggedIn(PHONE, 0);
        JsonObject man = new JsonObject();
        // State 4 sends the form straight on to FaceActivity.
        man.addProperty("state", 4);
        Backend.repairmen.put(PHONE, man);
        FaceActivity face = follow(start(RepairManActivity.class));
        face.findViewById(R.id.take).performClick();
        // Any file content will do as the face photo. Afterwards the review opens with verify set
        // to 1, and the record moves to state 1 with an https face URL.
        shadowOf(face).receiveResult(started(face), Activity.RESULT_OK, picture("face"));
        Intent next = started(face);
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("verify", 0));
        assertEquals(1, man.get("state").getAsInt());
        assertTrue(man.get("face").getAsString().startsWith("https://"));
    }

    /** The form filled in and both sides of the card read. */
    private static RepairManActivity filled() throws Exception {
        loggedIn(PHONE, 0);
        RepairManActivity form = start(RepairManActivity.class);
        type(form, R.id.name, "张三");
        choose(form, R.id.sex, 0);
        type(form, R.id.idNumber, ID);
        form.findViewById(R.id.city).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        type(form, R.id.address, "雨花台区软件大道1号");
        // Item 1 becomes jobTime 2年, and the full-time button becomes work 全职.
        choose(form, R.id.work, 1);
        form.findViewById(R.id.full).performClick();
        card(form, R.id.front, FRONT, "上传成功");
        card(form, R.id.back, BACK, "上传成功");
        return form;
    }

    private static void failed(Activity form, int side, String toast) throws Exception {
        form.findViewById(side).performClick();
        // The matching card text is returned so that only the upload can fail. The progress dialog
        // must close before the toast.
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK, picture(side == R.id.front ? FRONT : BACK));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !progress.isShowing());
        waitToast(toast);
    }

    private static VerifyActivity review(int state, String remarks) {
        // remarks may be null, in which case Gson stores a JSON null. The test follows
        // RepairManActivity's forward and checks that the verify extra carries the state.
        JsonObject man = new JsonObject();
        man.addProperty("state", state);
        man.addProperty("remarks", remarks);
        Backend.repairmen.put(PHONE, man);
        VerifyActivity verify = follow(start(RepairManActivity.class));
        assertEquals(state, verify.getIntent().getIntExtra("verify", 0));
        return verify;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String field(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static void refused(Activity form, String toast) {
        form.findViewById(R.id.send).performClick();
        // The toast is checked right after the click, with no wait, so the refusals have to toast
        // during the click.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int row, String text) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void choose(Activity activity, int row, int item) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void card(Activity form, int side, String content, String toast) throws Exception {
        form.findViewById(side).performClick();
        // Counting toasts first keeps an equal earlier text, such as the front's 上传成功, from
        // satisfying the wait for the back.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK, picture(content));
        waitFor(() -> ShadowToast.shownToastCount() > toasts && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent picture(String content) throws Exception {
        // createTempFile gives every picture its own name in the files directory, so the two card
        // sides never share a file.
        File file = File.createTempFile("card", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return new Intent().putExtra("picture_result", new PictureBean(file.getPath(), Uri.fromFile(file), false));
    }
}
