/*
 * Serialises alerts posted on the Otto bus so only the head of the list is on screen at a time.
 * Each received alert gets an OK listener that removes it and shows the next one, and setActivity
 * supplies the activity that show needs.
 */
package com.velrevio.velrevio.alerts;

import android.app.Activity;
import android.view.View;

import com.velrevio.velrevio.events.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AlertQueue{
    private static AlertQueue instance;
    List<AlertMessage> alerts = new ArrayList<>();
    private Activity activity;
    private final Object busSubscriber = new Object() {
        @Subscribe
        public void onAlertMessage(final AlertMessage alert) {
            // The listener is added before the alert is queued and shown, so it is in place when
            // the dialog is first built and wires its OK button.
            alert.addListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerts.remove(alert);
                    showNext();
                }
            });
            alerts.add(alert);
            showNext();
        }
    };

    public static AlertQueue getInstance() {
        if(instance == null) {
            instance = new AlertQueue();
        }
        return instance;
    }

    public AlertQueue() {
        BusProvider.getBus().register(busSubscriber);
    }

    /**
     * An alert that arrived while no activity was set is shown here, since show ignores a null
     * activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        showNext();
    }

    final void showNext() {
        if(alerts.size() > 0 && !alerts.get(0).isShowing()) {
            alerts.get(0).show(activity);
        }
    }

    public void dismissAll() {
        if(alerts.size() != 0) {
            for(int i=0; i<alerts.size(); i++) {
                alerts.get(i).dismiss();
            }
        }
    }

    public void clear() {
        alerts.clear();
    }
}
