package com.jalnetra.googleapis;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.List;

/**
 * A Google API signed in with an Android account of type "com.google": requests carry the
 * account's OAuth bearer token for the provider's scopes.
 */
public abstract class GoogleApiProviderBase {
    public static final String ACCOUNT_TYPE = "com.google";

    /** The provider whose account chooser is open. */
    static GoogleApiProviderBase choosing;

    protected Context context;

    public GoogleApiProviderBase(Context context) {
        this.context = context;
    }

    public abstract String getAccount();

    protected abstract void setAccount(String accountName);

    protected abstract List<String> getScopes();

    protected abstract void onAuthorizedAccountChanged();

    protected abstract void createApi(HttpRequestInitializer credential);

    /** Builds the API for the stored account, or without sign-in when there is none. */
    protected void init() {
        final String accountName = getAccount();
        createApi(new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                if (accountName != null) {
                    try {
                        String token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, ACCOUNT_TYPE), "oauth2:" + TextUtils.join(" ", getScopes()), true);
                        request.getHeaders().setAuthorization("Bearer " + token);
                    } catch (Exception e) {
                        throw new IOException("No token for " + accountName, e);
                    }
                }
            }
        });
    }

    /** Signs out: forgets the account and builds the API again. */
    public void shutdown(boolean notify) {
        setAccount(null);
        init();
        if (notify) {
            onAuthorizedAccountChanged();
        }
    }

    /** True when the stored account is no longer on the device. */
    public boolean checkReSignInRequired() {
        String accountName = getAccount();
        if (accountName == null) {
            return false;
        }
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return false;
            }
        }
        return true;
    }

    /** Opens the account chooser from the activity, or with newTask from the application as a task of its own. */
    public void startAccountChooser(Activity activity, boolean newTask) {
        choosing = this;
        Context from = newTask ? context.getApplicationContext() : activity;
        Intent intent = new Intent(from, AccountChooserActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /** The chooser's pick: stores the account, builds the API with it and reports the change. */
    void onAccountChosen(String accountName) {
        setAccount(accountName);
        init();
        onAuthorizedAccountChanged();
    }
}
