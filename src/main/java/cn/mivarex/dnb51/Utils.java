/*
 * Static helpers the app shares for its theme, web pages, screenshot display and image picking.
 * initTheme applies the custom style when SettingSPUtils reports that the custom theme is on, and
 * otherwise falls back to XUI's theme. getPictureSelector reads the same setting to pick a
 * matching picker style. goWeb hands a URL to AgentWebActivity under KEY_URL. showCaptureBitmap
 * shows a bitmap in a dialog.
 */
package cn.mivarex.dnb51;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

/**
 * 整个应用相关的通用工具类
 */
public final class Utils {

    /**
     * Throwing here blocks instantiation, including through reflection, since the class only holds
     * static members.
     */
    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Intent extra key for the URL in goWeb; the receiving activity has to read the extra with
     * this same key.
     */
    public static final String KEY_URL = "com.xuexiang.xuidemo.base.webview.key_url";

    /**
     * 初始化主题
     */
    public static void initTheme(Activity activity) {
        // As with any setTheme call, this has to run before the activity inflates its content
        // view, or the theme is not applied to it.
        if (SettingSPUtils.getInstance().isUseCustomTheme()) {
            activity.setTheme(R.style.CustomAppTheme);
        } else {
            XUI.initTheme(activity);
        }
    }

    /**
     * 显示网页
     */
    public static void goWeb(Context context, String url) {
        Intent intent = new Intent(context, AgentWebActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * 显示截屏生成的bitmap
     */
    public static void showCaptureBitmap(Context context, Bitmap bitmap) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_drawable_utils_createfromview, true)
                .title("截图结果")
                .build();
        // The builder inflates the custom layout during build(), so the view can be looked up
        // before show().
        ImageView imageView = (ImageView) dialog.findViewById(R.id.createFromViewDisplay);
        imageView.setImageBitmap(bitmap);
        // Tapping the image is a way to close the dialog, besides the dialog's own dismissal.
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 获取启动图片选择的Selector
     */
    public static PictureSelectionModel getPictureSelector(Activity activity) {
        // Only configures the picker and opens nothing; the caller launches it from the returned
        // model. Users choose 1 to 8 images, with a camera entry, no cropping and compression on.
        return PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(SettingSPUtils.getInstance().isUseCustomTheme() ? R.style.XUIPictureStyle_Custom : R.style.XUIPictureStyle)
                .maxSelectNum(8)
                .minSelectNum(1)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(false)
                .compress(true)
                .previewEggs(true);
    }
}
