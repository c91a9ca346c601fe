package com.jalnetra.util;

import android.app.Application;
import android.content.Context;

public class ApplicationHelper {
    /** True in any process of the app other than its main one. */
    public static boolean isRunningOnSubProcess(Context context) {
        String process = Application.getProcessName();
        return process != null && !process.equals(context.getPackageName());
    }
}
