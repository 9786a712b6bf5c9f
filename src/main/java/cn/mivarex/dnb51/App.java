/*
 * Initializes the XUI and XUtil libraries with the application context once, when the app process
 * starts.
 */
package cn.mivarex.dnb51;

import android.app.Application;

import com.xuexiang.xui.XUI;
import com.xuexiang.xutil.XUtil;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XUI.init(this);
        XUtil.init(this);
    }
}
