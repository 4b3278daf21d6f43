package com.xh.libcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.tools.CrashInfoCollector;
import com.xh.libcommon.tools.PluginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application: XhApplication starts the SDK through XhImp. */
@RunWith(RobolectricTestRunner.class)
public class XhApplicationTest {

    @Test
    public void theApplicationStartsTheSdkAndEndsAtTheHiddenConfigAndPluginNames() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XhApplication);
        assertTrue(AppGlobals.getApplication() instanceof XhApplication);
        // crash collection is installed as the default handler
        String handler = Thread.getDefaultUncaughtExceptionHandler().getClass().getName();
        assertTrue(handler, handler.startsWith(CrashInfoCollector.class.getName()));
        // the config file and the plugin's class name are hidden: no plugin is loaded
        assertNull(PluginUtils.getInstance().getSDKPlugin());
        // with no OAID, the Android id (read under its hidden setting name) stands in
        Settings.Secure.putString(app.getContentResolver(), "", "5f2c9a01d7e3b468");
        assertEquals("5f2c9a01d7e3b468", XhImp.getInstance().getOAID());
    }
}
