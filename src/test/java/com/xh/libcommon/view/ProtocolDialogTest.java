package com.xh.libcommon.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.xh.libcommon.tools.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolDialogTest {

    @Test
    public void theAgreementIsUnsetUntilAcceptedAndTheDialogEndsAtItsHiddenLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProtocolDialog dialog = new ProtocolDialog(activity);
        assertFalse(ProtocolDialog.getProtocolState());
        assertThrows(Resources.NotFoundException.class, dialog::show);
        assertFalse(ProtocolDialog.getProtocolState());
        // accepting stores the state that PluginUtils reads at the next start
        SpUtils.putValue(ProtocolDialog.Protocol_state, true);
        assertTrue(ProtocolDialog.getProtocolState());
        // the key is hidden (""), as are others: a string stored under it reads as "not accepted"
        SpUtils.putValue("", "an oaid");
        assertFalse(ProtocolDialog.getProtocolState());
    }
}
