/*
 * Checks that the bus from BusProvider hands events posted off the main thread to the main thread.
 * The test itself is the subscriber and records the thread of each delivery, while a worker thread
 * posts a String. Nothing may arrive until the paused main looper is idled. After that, exactly
 * one delivery is expected, on the looper's own thread.
 */
package com.velrevio.velrevio.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainThreadBusTest {
    private final List<Thread> deliveredOn = new ArrayList<>();

    @Subscribe
    public void onText(String text) {
        deliveredOn.add(Thread.currentThread());
    }

    @Test
    public void postFromBackgroundThreadIsDeliveredOnMainThread() throws Exception {
        BusProvider.getBus().register(this);
        try {
            Thread worker = new Thread(() -> BusProvider.getBus().post("hello"));
            worker.start();
            // join makes sure the post has returned before checking that nothing was delivered
            // yet.
            worker.join();
            assertTrue(deliveredOn.isEmpty());
            ShadowLooper.idleMainLooper();
            assertEquals(1, deliveredOn.size());
            assertEquals(Looper.getMainLooper().getThread(), deliveredOn.get(0));
        } finally {
            BusProvider.getBus().unregister(this);
        }
    }
}
