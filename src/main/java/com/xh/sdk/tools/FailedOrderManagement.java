/*
 * Persists orders in shared preferences and re-checks them with the server on a timer. Each order
 * is stored under a key made of the orderTarget prefix plus the order number, with the Gson JSON
 * of the OrderBean as its value. start runs checkOrder immediately and then every interval.
 * checkOrder drops entries whose count has reached 3 and passes the rest to doCheck. doCheck asks
 * HttpApi.checkOrder about the order: a paid answer removes the entry, and an unpaid answer or an
 * error rewrites it with count increased by one.
 */
package com.xh.sdk.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.analytics.Events;
import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.Uinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FailedOrderManagement {
    public static FailedOrderManagement failedOrderManagement;
    /**
     * Static, and created alongside the singleton, so every caller of start and stop shares one
     * Timer.
     */
    private static Timer timer;

    public static String orderTarget = StringFog.decrypt(new byte[]{}, new byte[]{});

    public static FailedOrderManagement getInstance() {
        if (failedOrderManagement == null) {
            synchronized (FailedOrderManagement.class) {
                if (failedOrderManagement == null) {
                    failedOrderManagement = new FailedOrderManagement();
                    timer = new Timer();
                }
            }
        }
        return failedOrderManagement;
    }

    /**
     * Adds only when no stored key equals prefix plus order number. An existing entry, along with
     * its retry count, is left untouched; addOrder, by contrast, overwrites.
     */
    public void addErroOrder(OrderBean orderBean) {
        if (orderBean == null || orderBean.data == null) return;

        boolean isContain = false;
        Map<String, String> map = (Map<String, String>) SpUtils.getAll();
        if (map == null) return;
        Set<String> keys = map.keySet();
        for (String key : keys) {
            System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + key);
            // An exact key match here, whereas checkOrder selects keys with contains.
            if (key.equals(orderTarget + orderBean.data.my_order_no)) {
                //有的话就说明已经添加过了
                isContain = true;
            }
        }
        if (isContain) return;
        addOrder(orderBean);
    }

    /**
     * Writing under the same key replaces the previous JSON; doCheck relies on this to persist an
     * increased count.
     */
    public void addOrder(OrderBean orderBean) {
        if (orderBean == null || orderBean.data == null) return;
        Gson gson = new Gson();
        String data = gson.toJson(orderBean);
        SpUtils.putValue(orderTarget + orderBean.data.my_order_no, data);
    }

    public void removeOrder(OrderBean orderBean) {
        if (orderBean == null || orderBean.data == null) return;

        SpUtils.remove(orderTarget + orderBean.data.my_order_no);
    }

    /**
     * Works in two passes. The first collects candidate keys and prunes exhausted ones, and the
     * second re-reads each value from preferences before checking it.
     */
    public void checkOrder() {
        List<String> orderKeys = new ArrayList<>();
        Map<String, String> map = (Map<String, String>) SpUtils.getAll();
        if (map == null) return;
        Set<String> set = map.keySet();
        try {
            for (String s : set) {
                System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + s);
                // Any key containing the prefix matches, not only keys that start with it.
                if (s.contains(orderTarget)) {
                    //进行相关订单判断
                    String value = (String) SpUtils.getValue(s, "");
                    if (TextUtils.isEmpty(value)) continue;

                    Gson gson = new Gson();
                    OrderBean orderBean = gson.fromJson(value, OrderBean.class);
                    if (orderBean == null || orderBean.data == null) continue;
                    // An entry with count 3 or more is removed without asking the server. An order
                    // is checked while its count is 0, 1 and 2; after its third failure it reaches
                    // 3 and is deleted on the next run.
                    if (orderBean.data.count >= 3) {
                        removeOrder(orderBean);
                    } else {
                        orderKeys.add(s);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        if (orderKeys.size() == 0) return;

        //如果需要循环排查的订单大于0，那么开始进行排查订单处理
        try {
            for (int i = 0; i < orderKeys.size(); i++) {
                String value = (String) SpUtils.getValue(orderKeys.get(i), "");
                if (TextUtils.isEmpty(value)) continue;
                Gson gson = new Gson();
                OrderBean orderBean = gson.fromJson(value, OrderBean.class);
                if (orderBean == null || orderBean.data == null) continue;

                LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderBean.toString());
                // The check is asynchronous, so the loop ends before any results arrive through
                // the callback.
                doCheck(orderBean);
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }

    public void doCheck(OrderBean orderBean) {
        HttpApi.checkOrder(new CallBack<CheckOrderBean>() {
            @Override
            public void onSuccess(CheckOrderBean response) {
                // The order counts as paid only when play is 1. When send is also 1, the purchase
                // is tracked and reported as well.
                if (response != null && response.data.play == 1) {
                    if (response.data.send == 1) {
                        // The server amount replaces the price before the events are built, so the
                        // reports carry it. The entry is removed right after, so the new price is
                        // not stored.
                        orderBean.data.price = response.data.amt;

                        // Failures while tracking or reporting are logged here, so removeOrder
                        // still runs for a paid order.
                        try {
                            RoleInfo roleInfo = SDKManager.getInstance().getRoleInfo();
                            Uinfo uinfo = SDKManager.getInstance().getUinfo();

                            Map<String, Object> evens = new HashMap<>();
                            evens.put(StringFog.decrypt(new byte[]{}, new byte[]{}), orderBean.data.toString());
                            evens.put(StringFog.decrypt(new byte[]{}, new byte[]{}), roleInfo.toString());
                            evens.put(StringFog.decrypt(new byte[]{}, new byte[]{}), uinfo.toJson());
                            XhImp.getInstance().track(Events.Pay.PURCHASE_SUCCESS, evens);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), orderBean.data);
                            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), roleInfo);
                            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), uinfo);
                            HttpApi.behaviorReporting(null, StringFog.decrypt(new byte[]{}, new byte[]{}), jsonObject.toJSONString());

                            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + jsonObject.toJSONString());
                        } catch (Exception e) {
                            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                        }
                    }
                    //已支付
                    //移除缓存
                    removeOrder(orderBean);
                } else {
                    //未支付
                    orderBean.data.count = orderBean.data.count + 1;
                    // Overwrites the stored entry with the increased count, moving the order one
                    // step closer to the limit of 3.
                    addOrder(orderBean);
                }
            }

            @Override
            public void onError(String response) {
                //错误
                orderBean.data.count = orderBean.data.count + 1;
                addOrder(orderBean);
            }
        }, orderBean.data.my_order_no);
    }

    /**
     * 3 × 60 × 1000 = 180000 ms, so checks run every three minutes.
     */
    long interval = 3 * 60 * 1000;

    public void start() {
        if (timer == null) timer = new Timer();
        // The first run comes at delay 0. Each call to start schedules one more task on the shared
        // timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkOrder();
            }
        }, 0, interval);
    }

    public void stop() {
        if (timer == null) return;
        // A cancelled Timer rejects new tasks, so it is set to null, which lets start create a
        // fresh one.
        timer.cancel();
        timer = null;
    }
}
