/*
 * Keeps a local database of failed orders and, once started, polls the server on one daemon thread
 * to see whether each order was eventually paid. Each run loads the stored orders and fires a
 * CheckOrderViewModel request per order through queryOrderStatusFromApi, whose OrderStatusCallback
 * decides the row's fate: success deletes it, failure bumps retryCount and either updates or
 * deletes it. The started flag ties startCheckingFailedOrders and stopCheckingFailedOrders
 * together so the task is scheduled once per start. addOrder feeds new orders in, and a paid order
 * whose data.send is nonzero also triggers a behaviour report.
 */
package com.xh.sdk.ui.pay;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.HttpApi;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 支付失败订单状态检查器
 * 每30秒轮询一次，失败订单最多重试3次
 */
public class OrderStatusChecker {
    /**
     * 30000 ms serves as both the delay before the first run and the gap between the end of one
     * run and the start of the next.
     */
    private static final int QUERY_INTERVAL = 30 * 1000; // 30秒检查一次
    /**
     * An order starting at 0 gets three failed checks: 0→1 and 1→2 are saved, and 2→3 deletes the
     * row.
     */
    private static final int MAX_RETRY_COUNT = 3; // 支付失败处理最多轮询3次
    private final DatabaseHelper databaseHelper;
    /**
     * True only between a successful start and the matching stop.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    // 使用线程池管理定时任务
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, StringFog.decrypt(new byte[]{}, new byte[]{}));
            // Daemon, so the polling thread never keeps the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Set by start, cleared by stop; used only to cancel the schedule.
     */
    private ScheduledFuture<?> scheduledFuture;
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread. Requests for all orders are fired without waiting, so
            // their callbacks may arrive after this run ends.
            List<Order> orders = databaseHelper.getFailedOrders();
            if (orders == null || orders.isEmpty()) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
                return;
            }
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orders.size());
            for (Order order : orders) {
                // The lambda captures the Order object, so the row is deleted or updated through
                // it. The orderId it receives may be the server's order number, not order.orderId.
                queryOrderStatusFromApi(order.orderId, (orderId, isSuccess) -> {
                    if (isSuccess) {
                        databaseHelper.deleteOrder(order);
                        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderId);
                    } else {
                        // The count is raised in memory first, then persisted by updateOrder or
                        // dropped by deleteOrder.
                        order.retryCount++;
                        if (order.retryCount >= MAX_RETRY_COUNT) {
                            databaseHelper.deleteOrder(order);
                            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderId);
                        } else {
                            databaseHelper.updateOrder(order);
                            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderId + StringFog.decrypt(new byte[]{}, new byte[]{}) + order.retryCount);
                        }
                    }
                });
            }
        }
    };

    public OrderStatusChecker(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * 开始检查失败订单
     */
    public void startCheckingFailedOrders() {
        if (databaseHelper == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        // compareAndSet lets only the first of repeated or concurrent calls schedule the task.
        if (!started.compareAndSet(false, true)) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) );
            return; // 已启动，无需重复启动
        }
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // Nothing is checked until 30 s after starting.
        scheduledFuture = executor.scheduleWithFixedDelay(
                checkTask,
                QUERY_INTERVAL,
                QUERY_INTERVAL,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * 停止检查失败订单
     */
    public void stopCheckingFailedOrders() {
        // Only a started checker can stop. Afterward start can schedule again on the same
        // executor.
        if (!started.compareAndSet(true, false)) {
            return; // 未启动或已停止，无需重复停止
        }
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) );
        if (scheduledFuture != null) {
            // cancel(false) lets a run already in progress finish. The executor is not shut down,
            // so a later start reuses its thread.
            scheduledFuture.cancel(false); // 取消定时任务
            scheduledFuture = null;
        }
    }

    /**
     * 添加失败订单到数据库
     * @param orderId 订单ID
     */
    public void addOrder(String orderId) {
        // A null order number is ignored and nothing is stored.
        if (databaseHelper == null || orderId == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        databaseHelper.insertOrder(orderId);
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderId);
    }

    /**
     * 从接口查询订单状态
     * @param orderId 订单ID
     * @param callback 查询结果回调
     */
    private void queryOrderStatusFromApi(String orderId, OrderStatusCallback callback) {
        // Here the callback never fires, so the order's row stays as it was for the next poll.
        if (orderId == null || callback == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderId);
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderId);
        CheckOrderViewModel model = new CheckOrderViewModel();
        // Prefers the game activity and falls back to the application context when none is set.
        Context context = SDKManager.getInstance().getGameActivity();
        if (context == null) {
            context = AppGlobals.getApplication();
        }
        model.setContext(context);
        model.setMyorderNo(orderId);
        model.setCallBack(new CallBack<CheckOrderBean>() {
            @Override
            public void onSuccess(CheckOrderBean response) {
                // A missing body counts as a failed check and raises retryCount.
                if (response == null || response.data == null) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    callback.onOrderStatusChecked(orderId, false);
                    return;
                }
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.toString());
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.code
                                + StringFog.decrypt(new byte[]{}, new byte[]{}) + response.data.play
                                + StringFog.decrypt(new byte[]{}, new byte[]{})
                                + response.data.send
                );
                // A non-success code is a failure, reported with the server's order number.
                if (response.code != SDKConstants.Codes.success) {
                    callback.onOrderStatusChecked(response.data.my_order_no, false);
                    return;
                }
                // play of 0 means unpaid. The callback fires before any reporting, so reporting
                // problems never change how the row is handled.
                if (response.data.play == 0) {
                    callback.onOrderStatusChecked(response.data.my_order_no, false);
                } else {
                    callback.onOrderStatusChecked(response.data.my_order_no, true);
                }
                // Only orders with a nonzero send value are reported.
                if (response.data.send == 0) {
                    return;
                }
                // Without a statistics plugin, no report is sent.
                IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
                if (iStatistics != null) {
                    try {
                        OrderBean orderBean = new OrderBean();
                        orderBean.data = new OrderBean.DataBean();
                        orderBean.data.my_order_no = response.data.my_order_no;
                        orderBean.data.price = response.data.amt;

                        RoleInfo roleInfo = SDKManager.getInstance().getRoleInfo();
                        Uinfo uinfo = SDKManager.getInstance().getUinfo();
                        // The report needs both role and user, otherwise it is skipped.
                        if (roleInfo == null || uinfo == null) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), orderBean.data);
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), roleInfo);
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), uinfo);
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), StringFog.decrypt(new byte[]{}, new byte[]{}));
                        // Sends a JSON body holding the order number and price, role, user and one
                        // fixed field.
                        HttpApi.behaviorReporting(null,
                                StringFog.decrypt(new byte[]{}, new byte[]{}),
                                jsonObject.toJSONString());
                        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + jsonObject.toJSONString());
                    } catch (Exception e) {
                        // Any exception while building or sending the report is logged and
                        // swallowed.
                        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                    }
                }
            }

            @Override
            public void onError(String error) {
                LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + error);
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + error);
                // A request error is a failure for the order number that was asked about.
                callback.onOrderStatusChecked(orderId, false);
            }
        });
        // Starts the request. The results arrive only through the callback set above.
        model.loadDatas();
    }
}
