package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the wildma picture selector: opens {@link PictureSelectActivity}, which answers the
 * caller's request code with a {@link PictureBean} under "picture_result". It does not crop.
 */
public class PictureSelector {
    public static final String PICTURE_RESULT = "picture_result";

    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    public void selectPicture(boolean cut) {
        activity.startActivityForResult(new Intent(activity, PictureSelectActivity.class), requestCode);
    }

    public void selectPicture(boolean cut, int cropWidth, int cropHeight, int aspectX, int aspectY) {
        selectPicture(cut);
    }
}
