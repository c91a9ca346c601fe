// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.content.browser;

import android.content.Context;

import org.chromium.base.CommandLine;

public class DeviceUtils {
    public static void addDeviceSpecificUserAgentSwitch(Context context) {
        CommandLine.getInstance().appendSwitch("use-mobile-user-agent");
    }
}
