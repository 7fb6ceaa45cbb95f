// Stand-in for utilcode's Utils: holds the Application handed to init for the other utilcode stand-ins.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        if (app == null) throw new IllegalStateException("Utils.init(Application) has not been called");
        return app;
    }
}
