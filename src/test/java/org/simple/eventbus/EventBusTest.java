package org.simple.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private Integer got;
    private Thread on;

    @Subscriber(tag = "SDStatus_Changed")
    private void onStatus(Integer n) {
        got = n;
        on = Thread.currentThread();
    }

    @Test
    public void workerPostReachesPrivateSubscriberOnMainThreadByTagAndType() throws Exception {
        EventBus.getDefault().register(this);
        Thread worker = new Thread(() -> {
            EventBus.getDefault().post(5, "OtherTag");
            EventBus.getDefault().post("text", "SDStatus_Changed");
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got);

        worker = new Thread(() -> EventBus.getDefault().post(7, "SDStatus_Changed"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(7), got);
        assertEquals(Looper.getMainLooper().getThread(), on);
        EventBus.getDefault().unregister(this);
    }
}
