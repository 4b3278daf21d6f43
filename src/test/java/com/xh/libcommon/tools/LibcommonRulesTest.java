/*
 * Checks two utility rules. ThrottleUtil.shouldThrottle reports a repeat of the same key inside
 * its interval and keeps different keys apart. A key passes again once 600 ms of shadow time have
 * gone by. ResourcesUtil lookups give 0 for a name with no resource and a non-zero id for an
 * existing layout.
 */
package com.xh.libcommon.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LibcommonRulesTest {

    @Test
    public void throttleDropsARepeatOfTheSameKeyWithinItsInterval() {
        assertFalse(ThrottleUtil.shouldThrottle("pay"));
        assertTrue(ThrottleUtil.shouldThrottle("pay"));
        assertFalse(ThrottleUtil.shouldThrottle("login"));
        // Only the shadow clock moves, so the interval passes without sleeping; an immediate
        // repeat is throttled, while one 600 ms later is not.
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
}
