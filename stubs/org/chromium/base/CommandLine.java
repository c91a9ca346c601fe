// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browser's process-wide command line. */
public class CommandLine {
    private static CommandLine instance;

    private final List<String> switches = new ArrayList<>();

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void init(String[] args) {
        instance = new CommandLine();
        instance.switches.addAll(Arrays.asList(args));
    }

    public static CommandLine getInstance() {
        return instance;
    }

    public void appendSwitch(String name) {
        switches.add("--" + name);
    }
}
