/*
 * Base for the app's fragments, tying optional services to the start/stop lifecycle. Between
 * onStart and onStop it holds a ChatService binding when a subclass returns true from
 * shouldBindChatService, and keeps a subscriber on ActivityResultBus that replays each
 * ActivityResult as an onActivityResult call. registerBus and unregisterBus attach the fragment
 * itself to the shared Otto bus at most once, and helpers set the status bar colour and finish the
 * host activity without a transition.
 */
package com.velrevio.velrevio.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velrevio.velrevio.baseactivities.BaseAppCompatActivity;
import com.velrevio.velrevio.chatengine.ChatService;
import com.velrevio.velrevio.chatengine.ChatServiceBinder;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.ActivityResultBus;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.ActivityResult;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public abstract class BaseFragment extends Fragment {
    private boolean registered;
    private boolean chatBindRequested;
    private final String name;
    /**
     * Set only once the binding connects, so it is null right after onStart and after the service
     * connection is lost; setChatService lets a caller supply it directly.
     */
    public ChatService chatService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder _service) {
            onChatServiceConnected(className, _service);
        }

        public void onServiceDisconnected(ComponentName className) {
            onChatServiceDisconnected();
        }
    };

    /**
     * Returning true makes onStart bind the service with BIND_AUTO_CREATE, which creates it if it
     * is not running.
     */
    protected boolean shouldBindChatService() {
        return false;
    }

    protected void onChatServiceConnected(ComponentName className, IBinder _service) {
        chatService = ((ChatServiceBinder) _service).getService();
    }

    protected void onChatServiceDisconnected() {
        chatService = null;
    }

    public void setChatService(ChatService chatService) {
        this.chatService = chatService;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor(int statusBarColor) {
        // Runs only on Lollipop or later and only when the host is a BaseAppCompatActivity;
        // otherwise nothing changes.
        if (VelrevioUtils.isLollipopOrLater()) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) activity).setStatusBarColor(statusBarColor);
            }
        }
    }

    protected BaseFragment(String name) {
        this.name = name;
    }

    protected Bus bus;
    /**
     * Cached after first use, so the fragment keeps using the same bus instance.
     */
    protected Bus getBus() {
        if (bus == null) {
            bus = BusProvider.getBus();
        }

        return bus;
    }

    public String getName() {
        return name;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldBindChatService()) {
            VelrevioUtils.log("CHAT_SERVICE", "Going to bind chat service from fragment: " + getName());
            Intent intent = new Intent(getContext(), ChatService.class);
            getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            chatBindRequested = true;
        }
        // Registration is paired with the unregister in onStop, so results are only replayed while
        // the fragment is started.
        ActivityResultBus.getInstance().register(resultSubscriber);
    }

    /**
     * Forwards the three fields of the event unchanged, so subclasses handle bus-delivered results
     * in their usual onActivityResult override.
     */
    private Object resultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResult event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();

            onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // chatBindRequested is set whenever onStart bound the service, so the binding is released
        // whether or not a connection has arrived.
        if(chatBindRequested) {
            VelrevioUtils.log("CHAT_SERVICE", "Unbind chat service from fragment: " + getName());
            getContext().unbindService(serviceConnection);
            chatBindRequested = false;
        }
        ActivityResultBus.getInstance().unregister(resultSubscriber);
    }

    protected void registerBus() {
        // The flag makes repeat calls no-ops and ensures unregister is only sent after a register.
        if(!registered) {
            registered = true;
            BusProvider.getBus().register(this);
        }
    }

    protected void unregisterBus() {
        if(registered) {
            BusProvider.getBus().unregister(this);
            registered = false;
        }
    }

    protected void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            // Passing 0 for both animations removes the exit transition.
            activity.overridePendingTransition(0, 0);
        }
    }
}
