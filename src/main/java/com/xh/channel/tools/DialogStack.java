/*
 * Keeps a stack of BaseDialog per Activity in a static map, where the top entry is the dialog
 * meant to be visible. addDialog hides the current top, pushes and shows the new one; showPrevious
 * pops the top and re-shows the one beneath; closeAll, removeAllDialog and exitAllDialog empty a
 * stack, and only exitAllDialog also drops the Activity's map entry. startDialog instead builds a
 * dialog reflectively from its class and shows it without pushing it. Every method wraps any
 * exception in a RuntimeException, and only addDialog, removeDialog, removeAllDialog and
 * exitAllDialog hold the class lock.
 */
package com.xh.channel.tools;

import android.app.Activity;

import com.xh.channel.dialog.BaseDialog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public final class DialogStack {

    /**
     * A stack is created only by addDialog; an Activity remains a key here until exitAllDialog
     * removes it.
     */
    private static final Map<Activity, Stack<BaseDialog>> ACTIVITY_STACKS = new HashMap<Activity, Stack<BaseDialog>>();

    /**
     * 获取当前正在显示的Dialog
     *
     * @param activity Activity
     * @return 当前显示的Dialog。如果不存在则返回null
     */
    public static BaseDialog getCurDialog(Activity activity) {
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);
            if (dialogList == null) {
                return null;
            }

            if (dialogList.empty()) {
                return null;
            }

            // peek reads the top without removing it, so repeated calls return the same dialog.
            return dialogList.peek();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取Dialog栈中的所有Dialog
     *
     * @param activity Activity
     * @return Dialog栈，如果不存在则返回null
     */
    public static Stack<BaseDialog> getDialogList(Activity activity) {
        return getDialogList(activity, false);
    }

    /**
     * 获取Dialog栈中的所有Dialog
     *
     * @param activity    Activity
     * @param isNewStack 如果不存在， 是否新创建一个
     * @return Dialog栈，如果不存在则返回null
     */
    private static Stack<BaseDialog> getDialogList(Activity activity, boolean isNewStack) {
        try {
            Stack<BaseDialog> dialogList = ACTIVITY_STACKS.get(activity);
            // Read-only callers pass false and get null for an unknown Activity instead of
            // creating an empty stack.
            if (dialogList == null && isNewStack) {
                dialogList = new Stack<BaseDialog>();
                ACTIVITY_STACKS.put(activity, dialogList);
            }
            return dialogList;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 增加一个Dialog到Activity中
     */
    public static synchronized void addDialog(Activity activity, BaseDialog dialog) {
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity, true);

            if (dialogList == null) {
                return;
            }

            if (dialog == null) {
                return;
            }
            // A dialog already in the stack anywhere is ignored: it is neither moved to the top
            // nor shown again.
            if (dialogList.contains(dialog)) {
                return;
            }
            // The previous top is only dismissed and stays in the stack, so showPrevious can bring
            // it back later.
            if (!dialogList.empty()) {
                BaseDialog currentTop = dialogList.peek();
                if (currentTop != null && currentTop.isShowing()) {
                    currentTop.dismiss();
                }
            }
            dialogList.push(dialog);

            // Fresh data is loaded before showing, for the dialog that was just pushed.
            BaseDialog topDialog = dialogList.peek();
            topDialog.refreshData();
            topDialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void removeDialog(Activity activity, BaseDialog dialog) {
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);
            if (dialogList == null) {
                return;
            }

            if (dialog == null) {
                return;
            }

            if (!dialogList.contains(dialog)) {
                return;
            }

            // Removal may take a dialog from the middle of the stack; unlike showPrevious, nothing
            // beneath is shown afterwards.
            dialogList.remove(dialog);
            dialog.dismiss();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 关闭Activity中所有的Dialog
     */
    public static void closeAll(Activity activity) {
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);
            //空队列
            if (dialogList == null || dialogList.empty()) {
                return;
            }
            //获取前面正在显示的弹出栈,隐藏掉
            BaseDialog topDialog = dialogList.peek();
            topDialog.dismiss();
            removeAllDialog(activity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 移除activity 的所有dialog
     *
     * @param activity
     */
    public static synchronized void removeAllDialog(Activity activity) {
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);

            if (dialogList == null) {
                return;
            }

            // Clears without dismissing any dialog and leaves an empty stack mapped to the
            // Activity.
            dialogList.clear();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 退出移除activity 所有dialog
     *
     * @param activity
     */
    public static synchronized void exitAllDialog(Activity activity) {
        try {
            Stack<BaseDialog> dialogList = getDialogList(activity);

            if (dialogList == null) {
                return;
            }

            // The iterator walks from the bottom of the stack upward, dismissing and removing each
            // dialog; removing the map key afterwards makes the next addDialog create a new stack.
            Iterator<BaseDialog> it = dialogList.iterator();
            while (it.hasNext()) {
                BaseDialog dialog = it.next();
                dialog.dismiss();
                it.remove();
            }

            ACTIVITY_STACKS.remove(activity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示上一个Dialog
     *
     * @param activity Activity
     */
    public static void showPrevious(Activity activity) {
        try {
            Stack<BaseDialog> dialogList = DialogStack.getDialogList(activity);
            if (dialogList == null || dialogList.empty()) {
                return;
            }

            BaseDialog iDialog = dialogList.peek();
            if (iDialog == null) {
                return;
            }
            // Captured before dismiss: with stack [A, B] and B showing, B is dismissed and
            // removed, then A is refreshed and shown; if B was hidden, A is shown without a
            // refresh.
            boolean wasShowing = iDialog.isShowing();
            iDialog.dismiss();
            dialogList.remove(iDialog);
            if (!dialogList.empty()) {
                BaseDialog topDialog = dialogList.peek();
                if (wasShowing) {
                    topDialog.refreshData();
                }
                topDialog.show();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 启动一个Dialog
     *
     * @param activity         Activity
     * @param iDialogClass 被启动Dialog的Class
     */
    public static void startDialog(Activity activity,
                                   Class<? extends BaseDialog> iDialogClass) {
        // Defaults to no arguments and keeps the current dialog open.
        startDialog(activity, iDialogClass, false);
    }

    /**
     * 启动一个Dialog
     *
     * @param activity         Activity
     * @param iDialogClass 被启动Dialog的Class
     * @param typedArgsMap  参数
     */
    public static void startDialog(Activity activity,
                                   Class<? extends BaseDialog> iDialogClass,
                                   Map<String, Object> typedArgsMap) {
        startDialog(activity, iDialogClass, typedArgsMap, false);
    }

    /**
     * 启动一个Dialog
     *
     * @param activity         Activity
     * @param iDialogClass 被启动Dialog的Class
     * @param isFinishCurDialog   是否finish当前的dialog
     */
    public static void startDialog(Activity activity,
                                   Class<? extends BaseDialog> iDialogClass,
                                   boolean isFinishCurDialog) {
        startDialog(activity, iDialogClass, null, isFinishCurDialog);
    }

    /**
     * 启动一个Dialog
     *
     * @param activity                   Activity
     * @param iDialogClass           被启动Dialog的Class
     * @param typedArgsMap  参数
     * @param isFinishCurDialog            是否finish当前的Dialog
     */
    public static void startDialog(Activity activity,
                                   Class<? extends BaseDialog> iDialogClass,
                                   Map<String, Object> typedArgsMap,
                                   boolean isFinishCurDialog) {

        try {
            // The dialog class needs a public constructor taking an Activity; otherwise the
            // reflection exception is wrapped and rethrown.
            Constructor<? extends BaseDialog> constructor = iDialogClass.getConstructor(Activity.class);
            BaseDialog baseViewDialog = constructor.newInstance(activity);
            BaseDialog iDialog = DialogStack.getCurDialog(activity);
            // The current dialog is only dismissed and stays on the stack, and the new dialog is
            // not pushed here.
            if (iDialog != null && isFinishCurDialog) {
                //关闭当前Dialog
                iDialog.dismiss();
            }
            // Receives null when called through the overloads that take no argument map.
            baseViewDialog.setDatas(typedArgsMap);
            baseViewDialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

}
