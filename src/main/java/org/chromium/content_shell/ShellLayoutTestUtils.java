/*
 * Gives native code, called through JNI in the "content" namespace, the absolute path of the
 * application's private files directory. The constructor only reports entry to RT and does nothing
 * else.
 */
package org.chromium.content_shell;

import android.content.Context;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import org.chromium.base.CalledByNative;
import org.chromium.base.JNINamespace;

@ClassMetadata(clazz=1707062507613288119L, container=1707062507613288119L, user=true)
@JNINamespace("content")
class ShellLayoutTestUtils {

    @OnEnterToggle
    private static boolean onEnterToggle;
    @OnThrowToggle
    private static boolean onThrowToggle;

    static {
        RT.onClassInit(ShellLayoutTestUtils.class);
    }

    @MethodMetadata(method=-2824257412925142460L)
    ShellLayoutTestUtils() {
        try {
            if (onEnterToggle) RT.onEnter(-309836492146466583L, null);
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -309836492146466583L, null);
            throw t;
        }
    }

    /**
     * Called from native code; returns context.getFilesDir() as an absolute path string, and any
     * Throwable is reported to RT when onThrowToggle is set and then rethrown.
     */
    @CalledByNative
    @MethodMetadata(method=-5079358687305683283L)
    private static String getApplicationFilesDirectory(Context context) {
        try {
            if (onEnterToggle) RT.onEnter(-5207897422548406167L, null, context);
            return context.getFilesDir().getAbsolutePath();
        } catch (Throwable t) {
            if (onThrowToggle) RT.onThrow(t, -5207897422548406167L, null, context);
            throw t;
        }
    }
}
