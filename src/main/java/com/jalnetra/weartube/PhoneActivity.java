/*
 * Builds the phone screen in code and picks its content from the launching intent. It shows the
 * what's-new text when EXTRA_SHOW is whats_new. Otherwise it shows a free or full version label
 * and a buy button that asks PhoneInAppShop to buy, then re-reads the state. The static methods
 * build the pending intents that open either screen.
 */
package com.jalnetra.weartube;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetra.wearlibrary.phone.marketing.PhoneInAppShop;

/**
 * The phone's screen: the shop, with the purchase state and a buy button, or what's new.
 */
public class PhoneActivity extends Activity {
    private static final String EXTRA_SHOW = "EXTRA_SHOW";
    private static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    private static final String WHATS_NEW = "whats_new";

    private TextView state;

    public static PendingIntent getShowShopPendingIntent(Context context, String source) {
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        // Each pending intent has its own request code, 1 for the shop and 2 for what's new, so
        // one doesn't replace the other. FLAG_UPDATE_CURRENT puts the newest extras into an
        // existing intent with the same code.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPackageUpgradedNotificationClickedPendingIntent(Context context) {
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra(EXTRA_SHOW, WHATS_NEW);
        return PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // This is 16 dp in pixels, for example 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (WHATS_NEW.equals(getIntent().getStringExtra(EXTRA_SHOW))) {
            layout.addView(text(getString(R.string.whats_new)));
            layout.addView(text(getString(R.string.whats_new_text)));
        } else {
            // state is created only in this branch, which is also the only one that calls
            // showState.
            state = text("");
            layout.addView(state);
            Button buy = new Button(this);
            buy.setText(R.string.buy_full_version);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failed buy shows a toast, and the state is re-read either way.
                    if (!PhoneInAppShop.buy(PhoneActivity.this)) {
                        Toast.makeText(PhoneActivity.this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                    }
                    showState();
                }
            });
            layout.addView(buy);
            showState();
        }
        setContentView(layout);
    }

    private void showState() {
        state.setText(PhoneInAppShop.isFullVersion() ? R.string.full_version : R.string.free_version);
    }

    private TextView text(String text) {
        TextView view = new TextView(this);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        return view;
    }
}
