/*
 * Keeps one stack of BaseDialog per host Activity so that only the top dialog is meant to be
 * visible. Pushing a new dialog hides the current top, and popping shows the one beneath it again.
 * Every public method that changes a stack first checks the thread; off the main looper it
 * re-posts itself to the main Handler and returns, so stack edits and show/dismiss calls run on
 * the main thread. Stacks and per-class show times live in weak-keyed synchronized maps, and both
 * entries for an Activity are dropped when it is found finishing or destroyed, or when all its
 * dialogs are removed. startDialog builds a dialog by reflection and hands it to addDialog, which
 * also debounces repeated shows of the same class.
 */
package com.xh.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.dialog.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Dialog 控制器
 * <p>
 * 非主线程的调用会被切换到主线程执行
 */
public final class DialogController {

    private final static boolean DEBUG = false;
    /**
     * Window in milliseconds for ignoring a repeat show of the same dialog class while one is
     * showing on top: with 350, an attempt 300 ms after the last recorded time is skipped, while
     * one at 400 ms goes through.
     */
    private final static long DIALOG_DEBOUNCE_MS = 350;
    private static final DialogController INSTANCE = new DialogController();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a dead Activity be collected without explicit cleanup. The synchronized
     * wrapper guards single get/put/remove calls, not a get-then-put sequence.
     */
    private final Map<Activity, Stack<BaseDialog>> activityStacks =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per Activity, maps a dialog class name to the last time (wall clock) it was shown or a show
     * was attempted; only the debounce check reads it.
     */
    private final Map<Activity, Map<String, Long>> lastShowTimestamps =
            Collections.synchronizedMap(new WeakHashMap<>());

    private DialogController() {
    }

    public static DialogController getInstance() {
        return INSTANCE;
    }


    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Null, finishing and destroyed activities are treated alike, so no stack is created and no
     * dialog is shown for them.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity == null) return false;
        if (activity.isFinishing()) return false;
        return !activity.isDestroyed();
    }

    private void handleException(String action, Throwable throwable) {
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + action + StringFog.decrypt(new byte[]{}, new byte[]{}) + throwable);
    }

    /**
     * With create false this can return null for an Activity that has no map yet; the callers in
     * this class all pass true.
     */
    private Map<String, Long> getShowMap(Activity activity, boolean create) {
        Map<String, Long> showMap = lastShowTimestamps.get(activity);
        if (showMap == null && create) {
            showMap = new HashMap<>();
            lastShowTimestamps.put(activity, showMap);
        }
        return showMap;
    }

    /**
     * A skip needs the current top to be showing and to have exactly the same runtime class; a
     * subclass does not match. Any attempt that gets past these checks overwrites the stored time.
     * So with a show recorded at 0 ms and attempts at 200 and 500 ms, both attempts are skipped,
     * because 500 − 200 = 300 is still inside the window.
     */
    private boolean shouldSkipDuplicateShow(Activity activity, Stack<BaseDialog> dialogList, BaseDialog dialog) {
        if (dialog == null || dialogList == null || dialogList.empty()) return false;
        BaseDialog currentTop = dialogList.peek();
        if (currentTop == null || currentTop.getClass() != dialog.getClass() || !currentTop.isShowing()) {
            return false;
        }

        Map<String, Long> showMap = getShowMap(activity, true);
        if (showMap == null) return false;

        String key = dialog.getClass().getName();
        long now = System.currentTimeMillis();
        Long lastTs = showMap.get(key);
        // The time is stored before the comparison. Each blocked attempt therefore restarts the
        // window.
        showMap.put(key, now);
        return lastTs != null && (now - lastTs) <= DIALOG_DEBOUNCE_MS;
    }

    private void markDialogShown(Activity activity, BaseDialog dialog) {
        if (dialog == null) return;
        Map<String, Long> showMap = getShowMap(activity, true);
        if (showMap != null) {
            showMap.put(dialog.getClass().getName(), System.currentTimeMillis());
        }
    }

    /**
     * 获取当前堆栈中 顶部弹框
     *
     * @param activity 当前activity
     * @return 顶部弹框
     */
    public BaseDialog getCurDialog(Activity activity) {
        try {
            // The public lookup never creates a stack, so an Activity that never had a dialog
            // yields null here.
            Stack<BaseDialog> dialogList = this.getDialogList(activity);
            if (dialogList == null || dialogList.empty()) return null;
            return dialogList.peek();
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            return null;
        }
    }

    /**
     * 获取某个 activity 对应的弹窗堆栈
     * <p>
     * !!! 不要修改弹窗堆栈 !!!
     *
     * @param activity 宿主 activity
     * @return 弹窗堆栈
     */
    public Stack<BaseDialog> getDialogList(Activity activity) {
        // Hands back the live stack, shared with this controller, rather than a copy. A dead
        // Activity yields null and has its entries cleared.
        return getDialogList(activity, false);
    }

    private Stack<BaseDialog> getDialogList(Activity activity, boolean isNewStack) {
        try {
            // Looking up a dead Activity also purges its stack and timestamps, so stale entries
            // disappear even before garbage collection.
            if (!isActivityAlive(activity)) {
                activityStacks.remove(activity);
                lastShowTimestamps.remove(activity);
                return null;
            }
            Stack<BaseDialog> stack = activityStacks.get(activity);
            if (stack == null && isNewStack) {
                stack = new Stack<>();
                activityStacks.put(activity, stack);
            }
            return stack;
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            return null;
        }
    }

    /**
     * 新增 dialog
     * 注意：当调用该方法的时候，Dialog 将会被显示
     *
     * @param activity 当前 activity
     * @param dialog   dialog 实例
     */
    public synchronized void addDialog(final Activity activity, final BaseDialog dialog) {
        if (!isMainThread()) {
            // The lambda re-enters this same method on the main thread, where the thread check
            // passes and the real work runs.
            mainHandler.post(() -> addDialog(activity, dialog));
            return;
        }
        try {
            Stack<BaseDialog> dialogList = this.getDialogList(activity, true);
            if (dialogList == null) return;

            // This runs before the null check, which is fine because shouldSkipDuplicateShow
            // returns false for a null dialog.
            if (shouldSkipDuplicateShow(activity, dialogList, dialog)) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + dialog.getClass().getSimpleName());
                return;
            }

            // Pushing the same instance a second time is ignored, so no dialog appears twice in
            // one stack.
            if (dialog == null || dialogList.contains(dialog)) return;
            // The previous top is only dismissed, not popped, so showPrevious can show it again
            // later.
            if (!dialogList.empty()) {
                BaseDialog currentTop = dialogList.peek();
                if (currentTop != null && currentTop.isShowing()) {
                    currentTop.dismiss();
                }
            }
            dialogList.push(dialog);
            BaseDialog topDialog = dialogList.peek();
            // Data is refreshed before show so the dialog opens with current content.
            topDialog.refreshData(); // 加载数据
            topDialog.show(); // 显示 dialog
            // Records the show time so an immediate second add of the same class is debounced.
            markDialogShown(activity, topDialog);
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 移除弹框
     */
    public synchronized void removeDialog(final Activity activity, final BaseDialog dialog) {
        if (!isMainThread()) {
            mainHandler.post(() -> removeDialog(activity, dialog));
            return;
        }
        try {
            Stack<BaseDialog> dialogList = this.getDialogList(activity);
            if (dialogList == null) return;
            // Nothing beneath is re-shown here; removing the top leaves the new top hidden until
            // something shows it.
            if (dialog != null && dialogList.contains(dialog)) {
                dialogList.remove(dialog);
                dialog.dismiss();
            }
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 关闭所有弹窗
     *
     * @param activity 宿主 activity
     */
    public void closeAll(final Activity activity) {
        // Not synchronized itself. It only adds a thread hop and an extra catch around
        // removeAllDialog.
        if (!isMainThread()) {
            mainHandler.post(() -> closeAll(activity));
            return;
        }
        try {
            removeAllDialog(activity);
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 销毁所有 Dialog
     *
     * @param activity 宿主 activity
     */
    public synchronized void removeAllDialog(final Activity activity) {
        if (!isMainThread()) {
            mainHandler.post(() -> removeAllDialog(activity));
            return;
        }
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);
            if (null == dialogList) return;
            // 使用快照遍历，防止并发修改异常
            List<BaseDialog> snapshot = new ArrayList<>(dialogList);
            for (BaseDialog dialog : snapshot) {
                if (null != dialog) dialog.dismiss();
            }
            // Clearing and dropping both map entries also resets the debounce history for this
            // Activity.
            dialogList.clear();
            activityStacks.remove(activity);
            lastShowTimestamps.remove(activity);
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 退出当前 activity 中，所有 Dialog
     *
     * @param activity 宿主 activity
     */
    public synchronized void exitAllDialog(final Activity activity) {
        if (!isMainThread()) {
            mainHandler.post(() -> exitAllDialog(activity));
            return;
        }
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);
            if (null == dialogList) return;
            // Stack iteration runs from bottom to top. Each dialog is dismissed and then removed
            // through the iterator, which avoids concurrent modification of the stack.
            Iterator<BaseDialog> iterator = dialogList.iterator();
            while (iterator.hasNext()) {
                BaseDialog dialog = iterator.next();
                dialog.dismiss();
                iterator.remove();
            }
            activityStacks.remove(activity);
            lastShowTimestamps.remove(activity);
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 显示上一个弹窗，退出当前弹窗
     *
     * @param activity 当前 Activity
     */
    public void showPrevious(Activity activity) {
        if (!isMainThread()) {
            mainHandler.post(() -> showPrevious(activity));
            return;
        }
        try {
            final Stack<BaseDialog> dialogList = this.getDialogList(activity);
            if (dialogList == null || dialogList.empty()) return;
            final BaseDialog currentDialog = dialogList.peek();
            if (null == currentDialog) return;
            // If the current top was already hidden, the dialog beneath is shown again without
            // refreshData, keeping its old content.
            boolean wasShowing = currentDialog.isShowing();
            currentDialog.dismiss();
            // Removed by equality after the dismiss, so the dialog beneath becomes the top.
            dialogList.remove(currentDialog);
            if (!dialogList.empty()) {
                BaseDialog topDialog = dialogList.peek();
                if (wasShowing) {
                    topDialog.refreshData();
                }
                topDialog.show();
                markDialogShown(activity, topDialog);
            }
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 展示指定 class 的弹框
     *
     * @param activity    Activity
     * @param dialogClass 弹框类
     */
    public void startDialog(Activity activity, Class<? extends BaseDialog> dialogClass) {
        startDialog(activity, dialogClass, false);
    }

    /**
     * 展示指定 class 的弹框
     *
     * @param activity    Activity
     * @param dialogClass 弹框类
     */
    public void startDialog(Activity activity, Class<? extends BaseDialog> dialogClass, Map<String, Object> params) {
        startDialog(activity, dialogClass, params, false);
    }

    /**
     * 展示指定 class 的弹框
     *
     * @param activity          Activity
     * @param dialogClass       弹框类
     * @param isFinishCurDialog 是否关闭当前弹窗
     */
    public void startDialog(Activity activity, Class<? extends BaseDialog> dialogClass, boolean isFinishCurDialog) {
        startDialog(activity, dialogClass, null, isFinishCurDialog);
    }

    /**
     * 展示指定 class 的弹框
     *
     * @param activity          Activity
     * @param dialogClass       弹框类
     * @param isFinishCurDialog 是否关闭当前弹窗
     */
    public void startDialog(Activity activity, Class<? extends BaseDialog> dialogClass,
                            Map<String, Object> params, boolean isFinishCurDialog) {
        if (!isMainThread()) {
            mainHandler.post(() -> startDialog(activity, dialogClass, params, isFinishCurDialog));
            return;
        }
        try {
            // Checked before reflection so no dialog object is built for a dead Activity.
            if (!isActivityAlive(activity)) return;
            BaseDialog baseDialog = newDialogInstance(activity, dialogClass);
            if (null == baseDialog) return;
            // params is null when one of the shorter overloads was used.
            baseDialog.setDatas(params);
            // The current top is popped for good before addDialog runs. The debounce and dismiss
            // checks then see the dialog beneath as the top.
            if (isFinishCurDialog) {
                final Stack<BaseDialog> dialogList = getDialogList(activity);
                if (dialogList != null && !dialogList.empty()) {
                    BaseDialog curDialog = dialogList.pop();
                    if (null != curDialog) curDialog.dismiss();
                }
            }

            this.addDialog(activity, baseDialog);
        } catch (Exception e) {
            handleException(StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    /**
     * 通过反射创建弹框实例，优先使用 Activity 参数的构造函数，否则使用 Context 参数的构造函数
     *
     * @param dialogClass 要创建的弹框类
     */
    private BaseDialog newDialogInstance(Activity activity, Class<? extends BaseDialog> dialogClass)
            throws Exception {
        // getConstructor only finds public constructors. A public (Activity) constructor is tried
        // first, then a public (Context) one. If neither exists, the second NoSuchMethodException
        // propagates to the catch in startDialog.
        try {
            Constructor<? extends BaseDialog> constructor =
                    dialogClass.getConstructor(Activity.class);
            return constructor.newInstance(activity);
        } catch (NoSuchMethodException e) {
            Constructor<? extends BaseDialog> constructor =
                    dialogClass.getConstructor(Context.class);
            return constructor.newInstance(activity);
        }
    }
}
