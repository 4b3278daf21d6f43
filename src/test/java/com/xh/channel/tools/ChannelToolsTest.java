package com.xh.channel.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.xh.channel.dialog.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelToolsTest {

    static class Page extends BaseDialog {
        Page(Context context) {
            super(context);
        }

        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override protected void initView() {}
        @Override protected void initData() {}
    }

    @Test
    public void theDialogStackShowsOnlyItsTopAndGoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page first = new Page(activity);
        Page second = new Page(activity);
        DialogStack.addDialog(activity, first);
        DialogStack.addDialog(activity, second);
        DialogStack.addDialog(activity, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertSame(second, DialogStack.getCurDialog(activity));
        DialogStack.showPrevious(activity);
        assertFalse(second.isShowing());
        assertTrue(first.isShowing());
        DialogStack.closeAll(activity);
        assertFalse(first.isShowing());
        assertNull(DialogStack.getCurDialog(activity));
    }

    @Test
    public void aPhoneNumberIsCheckedAgainstThePatternWhenThereIsOne() {
        assertFalse(CommonUtils.isMobileNo("", "\\d{11}"));
        assertTrue(CommonUtils.isMobileNo("13800001111", "1\\d{10}"));
        assertFalse(CommonUtils.isMobileNo("2380000111", "1\\d{10}"));
        assertTrue(CommonUtils.isMobileNo("anything", ""));
        assertTrue(CommonUtils.isMobileNo("anything", "("));
    }
}
