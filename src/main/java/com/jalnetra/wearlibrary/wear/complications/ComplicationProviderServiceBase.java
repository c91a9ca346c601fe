package com.jalnetra.wearlibrary.wear.complications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import complications.ComplicationHost;

/**
 * A complication provider service: it answers the host with the data kept for its complication,
 * and first has an overdue refresher renew it.
 */
public abstract class ComplicationProviderServiceBase extends Service implements ComplicationHost.Provider {
    protected abstract String getComplication();

    @Override
    public ComplicationHost.Data onComplicationUpdate() {
        ComplicationsData.refreshIfOverdue(this, getComplication());
        return ComplicationsData.get(this, getComplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
