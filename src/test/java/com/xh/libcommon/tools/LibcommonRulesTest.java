package com.xh.libcommon.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibcommonRulesTest {

    @Test
    public void throttleDropsARepeatOfTheSameKeyWithinItsInterval() {
        assertFalse(ThrottleUtil.shouldThrottle("pay"));
        assertTrue(ThrottleUtil.shouldThrottle("pay"));
        assertFalse(ThrottleUtil.shouldThrottle("login"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(ThrottleUtil.shouldThrottle("pay"));
    }

    @Test
    public void aMissingOrHiddenResourceNameIsZero() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, ResourcesUtil.getLayoutId(context, "no_such_layout"));
        assertEquals(0, ResourcesUtil.getIdId(context, ""));
        assertTrue(ResourcesUtil.getLayoutId(context, "activity_main") != 0);
        assertEquals("", ResourcesUtil.getString(context, ResourcesUtil.getStringId(context, "")));
    }

    static class Base {}

    static class Sub extends Base {}

    static class Receiver {
        final List<Object> bases = new ArrayList<>();
        final List<Object> strings = new ArrayList<>();

        @BusReceiver(mode = Bus.EventMode.Main)
        public void onBase(Base event) {
            bases.add(event);
        }

        @BusReceiver(mode = Bus.EventMode.Main)
        public void onString(String event) {
            strings.add(event);
        }
    }

    @Test
    public void theBusDeliversByEventTypeToRegisteredReceivers() {
        Receiver receiver = new Receiver();
        Bus.getDefault().register(receiver);
        Sub sub = new Sub();
        Bus.getDefault().post(sub);
        Bus.getDefault().post("hello");
        Bus.getDefault().post(42);
        Bus.getDefault().unregister(receiver);
        Bus.getDefault().post("after");
        assertEquals(List.of(sub), receiver.bases);
        assertEquals(List.of("hello"), receiver.strings);
    }
}
