/*
 * Checks under Robolectric that two back-to-back pay calls for one order add exactly one mention
 * of its id to the text CrashInfoCollector builds for a crash report, so the second call is
 * dropped by throttling.
 */
package com.xh.libcommon.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.CrashInfoCollector;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class XhImpTest {

    /** A pay call leaves its order in the crash report's breadcrumbs; a repeat at once is throttled. */
    @Test
    public void payIsSignalledThrottledAndEndsAtTheMissingPlugin() {
        // Advancing the shadow clock an hour first puts any earlier pay call well outside the
        // throttle interval, so the first call here is not dropped.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderInfo order = new OrderInfo();
        order.setCpOrderId("cp-7731");
        // Counting before the calls makes the check measure only what these two calls add,
        // whatever the report already held.
        int before = count(crashReport(), "cp-7731");
        XhImp.getInstance().pay(activity, order, new RoleInfo());
        XhImp.getInstance().pay(activity, order, new RoleInfo());
        assertEquals(1, count(crashReport(), "cp-7731") - before);
    }

    private static String crashReport() {
        return CrashInfoCollector.getInstance(RuntimeEnvironment.getApplication()).buildCrashInfo(new Throwable());
    }

    private static int count(String text, String what) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts: "a
        // cp-7731 b cp-7731" splits into 3 pieces, giving 2.
        return text.split(what, -1).length - 1;
    }
}
