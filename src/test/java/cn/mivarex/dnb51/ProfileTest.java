/*
 * Exercises MyInfoActivity and HelpActivity. Profile rows are edited through their dialogs, and
 * each edit is checked in two places: the JsonObject that loggedIn returns, which the tests wait
 * to see gain each field, and the first row of the local SQLite user table, read by local. Face
 * and background pictures go back to the activity as a PictureBean result, the same way the order
 * tests do it, and Backend.fault makes those uploads fail. The help test works only on views,
 * toggling seven questions and their arrow icons.
 */
package cn.mivarex.dnb51;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.Backend;
import cn.mivarex.dnb51.database.Database;
import cn.mivarex.dnb51.utils.GetData;
import cn.mivarex.dnb51.utils.UMExpandLayout;

import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureBean;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and help. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileEditsAreSavedOnBackendAndDevice() {
        JsonObject user = loggedIn(PHONE, 0);
        MyInfoActivity info = start(MyInfoActivity.class);
        // An empty nickname must be refused with the toast 请输入昵称.
        type(info, R.id.nick, "");
        waitToast("请输入昵称");
        type(info, R.id.nick, "小明");
        type(info, R.id.sign, "修电脑");
        SuperTextView sex = info.findViewById(R.id.sex);
        sex.performClick();
        // The first picker's value 1 is what the end of the test expects to read as 女.
        pickers().get(0).setValue(1);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        SuperTextView region = info.findViewById(R.id.region);
        region.performClick();
        List<NumberPicker> columns = pickers();
        // The region dialog opens on 江苏省 南京市 雨花台区, read from the labels of its three columns.
        assertEquals("江苏省 南京市 雨花台区", shown(columns.get(0)) + " " + shown(columns.get(1)) + " " + shown(columns.get(2)));
        columns.get(0).setValue(1);
        // setValue alone does not notify the listener, so the change from 0 to 1 is delivered by
        // hand. This lets the other columns follow the new province. Column 1 is left as it is and
        // must then show 杭州市.
        shadowOf(columns.get(0)).getOnValueChangeListener().onValueChange(columns.get(0), 0, 1);
        columns.get(2).setValue(2);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("浙江省-杭州市-滨江区", region.getRightString());
        assertEquals("女", sex.getRightString());
        String[][] saved = {{"nick", "小明"}, {"sign", "修电脑"}, {"sex", "女"}, {"province", "浙江省"}, {"city", "杭州市"}, {"area", "滨江区"}};
        // Saving finishes later on both sides. Each field therefore waits until the user object
        // has it and the local table holds the expected text, and only then compares the backend
        // value.
        for (String[] field : saved) {
            waitFor(() -> user.has(field[0]) && field[1].equals(local(field[0])));
            assertEquals(field[1], user.get(field[0]).getAsString());
        }
        // The region edit must not fill the value that GetData.address reads.
        assertNull(new GetData().address(info));
    }

    @Test
    public void faceAndBackgroundAreUploaded() throws Exception {
        JsonObject user = loggedIn(PHONE, 0);
        MyInfoActivity info = start(MyInfoActivity.class);
        // The column name picks the row to click (face or bg), the file name and the field to
        // check.
        for (String column : new String[]{"face", "bg"}) {
            info.findViewById(column.equals("face") ? R.id.face : R.id.bg).performClick();
            shadowOf(info).receiveResult(started(info), Activity.RESULT_OK, picture(column + ".jpg"));
            // The backend must hold an https URL, and the device must store that same URL.
            waitFor(() -> user.has(column) && user.get(column).getAsString().equals(local(column)));
            assertTrue(user.get(column).getAsString().startsWith("https://"));
        }
        assertEquals(user.get("face").getAsString(), new GetData().face(info));
    }

    @Test
    public void failedFaceAndBackgroundUploadsCloseTheDialogAndSaySo() throws Exception {
        loggedIn(PHONE, 0);
        MyInfoActivity info = start(MyInfoActivity.class);
        // Both fault values, -1 and 500, must end the same way for each picture row.
        for (int fault : new int[]{-1, 500}) {
            Backend.fault = fault;
            for (String column : new String[]{"face", "bg"}) {
                ShadowToast.reset();
                info.findViewById(column.equals("face") ? R.id.face : R.id.bg).performClick();
                shadowOf(info).receiveResult(started(info), Activity.RESULT_OK, picture(column + ".jpg"));
                // The latest dialog right after the result is the upload dialog. It must close
                // after the 上传失败 toast, and the local column must stay null.
                AlertDialog uploading = ShadowAlertDialog.getLatestAlertDialog();
                waitToast("上传失败");
                waitFor(() -> !uploading.isShowing());
                assertNull(local(column));
            }
        }
    }

    @Test
    public void logOutEmptiesTheDeviceAndOpensLogin() {
        loggedIn(PHONE, 0);
        MyInfoActivity info = start(MyInfoActivity.class);
        info.findViewById(R.id.out).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Logging out must open LoginActivity and clear the phone that GetData reads.
        assertEquals(LoginActivity.class.getName(), started(info).getComponent().getClassName());
        assertNull(new GetData().phone(info));
    }

    @Test
    public void helpQuestionsOpenAndClose() {
        HelpActivity help = start(HelpActivity.class);
        for (int i = 1; i <= 7; i++) {
            // The first question's ids have no suffix, while questions 2 to 7 end in their number.
            // All of them are looked up by name through getIdentifier.
            String n = i == 1 ? "" : String.valueOf(i);
            TextView question = help.findViewById(help.getResources().getIdentifier("tv_more" + n, "id", help.getPackageName()));
            UMExpandLayout answer = help.findViewById(help.getResources().getIdentifier("setting_about_content" + n, "id", help.getPackageName()));
            assertFalse(answer.isExpand());
            // Index 2 is the right-hand drawable. It shows ic_top_32 while collapsed and
            // ic_lower_32 while expanded.
            assertEquals(R.drawable.ic_top_32, shadowOf(question.getCompoundDrawables()[2]).getCreatedFromResId());
            question.performClick();
            assertTrue(answer.isExpand());
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertEquals(R.drawable.ic_lower_32, shadowOf(question.getCompoundDrawables()[2]).getCreatedFromResId());
            question.performClick();
            assertFalse(answer.isExpand());
            assertEquals(View.GONE, answer.getVisibility());
            assertEquals(R.drawable.ic_top_32, shadowOf(question.getCompoundDrawables()[2]).getCreatedFromResId());
        }
    }

    private static void type(Activity activity, int row, String text) {
        // Clicks the row, types into the dialog's EditText view and confirms. Text that the
        // activity refuses shows up as a toast instead.
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static List<NumberPicker> pickers() {
        // Collects the latest dialog's NumberPickers in column order. Every child of its root
        // layout must be a NumberPicker, or the cast fails.
        LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        List<NumberPicker> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add((NumberPicker) layout.getChildAt(i));
        }
        return list;
    }

    private static String shown(NumberPicker picker) {
        // Indexes the display labels by the current value, which holds only while the picker's
        // minimum is 0.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private static String local(String column) {
        // Opens a fresh Database helper on each call and closes both the cursor and the database
        // afterwards. The result is null when the user table has no rows.
        SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor cursor = db.query("user", new String[]{column}, null, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static Intent picture(String name) throws Exception {
        // The file is named after the column, so face and bg write separate files in the app's
        // files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        return new Intent().putExtra("picture_result", new PictureBean(file.getPath(), Uri.fromFile(file), false));
    }
}
