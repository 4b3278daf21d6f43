/*
 * Robolectric tests of the channel helpers: a per-activity dialog stack that shows only its top
 * dialog, the phone-number pattern check, arguments handed to a dialog the stack builds from its
 * class, and login parameters copied without their values reaching standard output. Page gives
 * BaseDialog a platform layout and empty hooks so a dialog can be built in tests, and ArgsPage
 * records what getDatas returned when initData ran.
 */
package com.xh.channel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.xh.channel.dialog.BaseDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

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

    static class ArgsPage extends Page {
        /**
         * Static because DialogStack builds the ArgsPage itself, so the test has no instance to
         * read; the value persists between tests in the same JVM.
         */
        static Object shownWith;

        public ArgsPage(Activity activity) {
            super(activity);
        }

        @Override protected void initData() { shownWith = getDatas(); }
    }

    @Test
    public void theDialogStackShowsOnlyItsTopAndGoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page first = new Page(activity);
        Page second = new Page(activity);
        DialogStack.addDialog(activity, first);
        DialogStack.addDialog(activity, second);
        // A second add of the same dialog: the checks below still reach first after one
        // showPrevious, so a repeated add leaves no extra entry to step back through.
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
        // Ten digits starting with 2 fail "1\d{10}" on both the leading digit and the length.
        assertFalse(CommonUtils.isMobileNo("2380000111", "1\\d{10}"));
        // An empty pattern, and "(" which does not compile as a regex, both let any input pass
        // instead of rejecting it.
        assertTrue(CommonUtils.isMobileNo("anything", ""));
        assertTrue(CommonUtils.isMobileNo("anything", "("));
    }

    @Test
    public void aDialogStartedWithArgumentsIsShownWithThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // assertSame below checks that this very map instance reaches getDatas.
        Map<String, Object> args = Map.of("phone", "13800001111");
        DialogStack.startDialog(activity, ArgsPage.class, args);
        assertSame(args, ArgsPage.shownWith);
    }

    @Test
    public void channelLoginParamsAreCopiedButTheirValuesAreNotPrinted() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        HashMap<String, String> param = new HashMap<>();
        // Standard output goes to a buffer to capture what iteratorMap prints; the finally block
        // restores it even if the call throws.
        System.setOut(new PrintStream(printed));
        try {
            HttpApi.iteratorMap(new HashMap<>(Map.of("token", "t-6120")), param);
        } finally {
            System.setOut(out);
        }
        assertEquals(Map.of("token", "t-6120"), param);
        assertFalse(printed.toString().contains("t-6120"));
    }
}
