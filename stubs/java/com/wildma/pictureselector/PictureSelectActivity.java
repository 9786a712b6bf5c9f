/*
 * Picks an image through ACTION_GET_CONTENT, copies it into the selector cache and returns an
 * uncut PictureBean; a cancel or a failed copy ends with RESULT_CANCELED. The wildma screen also
 * offers the camera and cropping.
 */
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the picture selector's screen: asks the system for an image (ACTION_GET_CONTENT),
 * copies it into the app's cache and answers with a PictureBean.
 */
public class PictureSelectActivity extends Activity {
    private static final int GET_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GET_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File dir = FileUtils.cacheDir(this);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                Intent result = new Intent();
                result.putExtra(PictureSelector.PICTURE_RESULT, new PictureBean(file.getPath(), Uri.fromFile(file), false));
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
