package com.velrevio.velrevio.baseactivities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.velrevio.velrevio.activities.BoomActivity;
import com.velrevio.velrevio.alerts.AlertQueue;
import com.velrevio.velrevio.apimanager.ApiManager;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.ChatServiceBinder;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.ActivityResultBus;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ActivityResult;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.storage.AppPreferences;

/**
 * Base of every screen. It keeps the session told which activity is in front, hands that activity
 * to the alert queue, forwards activity results to ActivityResultBus, closes on the close_app
 * local broadcast, opens the boom screen on redirect_to_boom, and optionally binds the chat
 * service between onStart and onStop.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    private boolean eventBusRegistered;
    private boolean activityResumed;
    private boolean chatBindRequested;
    private ActivityResultCallback reenterListener;
    protected ChatService chatService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            onChatServiceConnected(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            onChatServiceDisconnected();
        }
    };

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("local_broadcast_action.close_app".equals(intent.getAction())) {
                finish();
            } else if ("local_broadcast_action.redirect_to_boom".equals(intent.getAction()) && activityResumed) {
                // Only the screen in front opens the boom screen, so it opens once.
                Intent boom = new Intent(BaseAppCompatActivity.this, BoomActivity.class);
                if (intent.getExtras() != null) {
                    boom.putExtras(intent.getExtras());
                }
                startActivity(boom);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VelrevioUtils.registerLocalReceiver(this, localReceiver,
                "local_broadcast_action.close_app", "local_broadcast_action.redirect_to_boom");
        // A screen opened from a push notification clears that push and reports it.
        Intent intent = getIntent();
        if (savedInstanceState == null && intent != null) {
            if (intent.hasExtra("gcm_notification_id")) {
                AppPreferences.clearGcmNotifications(intent.getIntExtra("gcm_notification_id", 0));
            }
            if (intent.hasExtra("gcm_notification_track_id")) {
                ApiManager.trackPush2(intent.getStringExtra("gcm_notification_track_id"));
            }
        }
    }

    /**
     * Screens read their start keys back from the saved state, so the intent's extras are kept
     * there; values a subclass saves itself win.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle state = new Bundle(getIntent().getExtras());
            state.putAll(outState);
            outState.putAll(state);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shouldBindChatService()) {
            bindService(new Intent(this, ChatService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            chatBindRequested = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        SessionManager.getInstance().onAppResume(this);
        AlertQueue.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityResumed = false;
        AlertQueue.getInstance().setActivity(null);
        SessionManager.getInstance().onAppPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The binding made in onStart is released here, whether or not the connection has arrived.
        if (chatBindRequested) {
            unbindService(serviceConnection);
            chatBindRequested = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VelrevioUtils.unregisterLocalReceiver(this, localReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments subscribe to ActivityResultBus, so results of requests started by the
        // activity reach them too.
        ActivityResultBus.getInstance().post(new ActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (reenterListener != null) {
            reenterListener.deliverResult(resultCode, data);
        }
    }

    /**
     * Receives the result of a shared-element return before the activity result arrives.
     */
    public void setReenterListener(ActivityResultCallback reenterListener) {
        this.reenterListener = reenterListener;
    }

    protected boolean shouldBindChatService() {
        return false;
    }

    /**
     * Casts the binder to ChatServiceBinder, so the bound service must return one.
     */
    protected void onChatServiceConnected(ComponentName className, IBinder service) {
        chatService = ((ChatServiceBinder) service).getService();
    }

    protected void onChatServiceDisconnected() {
        chatService = null;
    }

    /**
     * The flag keeps registration paired, so unregistering without registering does nothing.
     */
    protected void registerEventBus() {
        if (!eventBusRegistered) {
            eventBusRegistered = true;
            registerSubscriber(this);
        }
    }

    protected void unregisterEventBus() {
        if (eventBusRegistered) {
            unregisterSubscriber(this);
            eventBusRegistered = false;
        }
    }

    protected void registerSubscriber(Object subscriber) {
        BusProvider.getBus().register(subscriber);
    }

    protected void unregisterSubscriber(Object subscriber) {
        BusProvider.getBus().unregister(subscriber);
    }

    protected boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * Hides the status bar, so the layout covers the whole screen.
     */
    protected void setFullScreenLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Lays the content out under the status bar with stable insets, so a translucent screen
     * covers what is behind it entirely.
     */
    protected void setStableLayout() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Takes a colour resource id. Does nothing below Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int colorRes) {
        if (VelrevioUtils.isLollipopOrLater()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(VelrevioUtils.getColor(this, colorRes));
        }
    }
}
