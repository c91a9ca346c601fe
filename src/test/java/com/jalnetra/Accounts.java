package com.jalnetra;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/** Puts a Google account of the YouTube replacement server's data, with its token, on the device. */
public class Accounts {
    public static void add(Context context, String name, String token) {
        Account account = new Account(name, "com.google");
        shadowOf(AccountManager.get(context)).addAccount(account);
        AccountManager.get(context).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/youtube.readonly https://www.googleapis.com/auth/youtube", token);
    }
}
