package org.chromium.content_shell;

import android.content.Context;

import org.chromium.ui.base.WindowAndroid;

/**
 * Makes, shows and hides the browser shells of a window; subclasses give the shell views.
 */
public class ShellManager {
    private final Context context;
    private Shell activeShell;

    public ShellManager(WindowAndroid window, Context context) {
        this.context = context;
    }

    protected Shell createShellView() {
        return new Shell(context);
    }

    protected void showShellView(Shell shell) {
    }

    protected void hideShell(Shell shell) {
    }

    public Shell getActiveShell() {
        return activeShell;
    }

    /** Makes a shell, shows it as the active one and loads the URL in it. */
    public void launchShell(String url) {
        Shell shell = createShellView();
        shell.manager = this;
        activeShell = shell;
        showShellView(shell);
        shell.loadUrl(url);
    }

    void onShellClosed(Shell shell) {
        if (shell == activeShell) {
            hideShell(shell);
            activeShell = null;
        }
    }
}
