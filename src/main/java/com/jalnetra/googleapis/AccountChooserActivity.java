/*
 * Shows the names of the device's accounts of GoogleApiProviderBase.ACCOUNT_TYPE in a plain list,
 * hands the tapped name to the provider stored in the static choosing field by
 * startAccountChooser, then closes.
 */
package com.jalnetra.googleapis;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's Google accounts; the one tapped signs the provider in.
 */
public class AccountChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> names = new ArrayList<>();
        // Read once in onCreate, so accounts added while the list is open don't appear.
        for (Account account : AccountManager.get(this).getAccountsByType(GoogleApiProviderBase.ACCOUNT_TYPE)) {
            names.add(account.name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // choosing is set only by startAccountChooser; without it a tap just closes the
                // activity.
                if (GoogleApiProviderBase.choosing != null) {
                    // position indexes names because the adapter shows that same list in the same
                    // order.
                    GoogleApiProviderBase.choosing.onAccountChosen(names.get(position));
                }
                finish();
            }
        });
        setContentView(list);
    }
}
