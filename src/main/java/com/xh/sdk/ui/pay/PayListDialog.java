/*
 * Presents a non-cancelable payment dialog that lists pay methods and walks one chosen method
 * through order creation to payment. initData shows a loading indicator and starts the pay-list
 * and user-info requests, whose results come back as Bus events handled on the main thread; the
 * dialog registers on the Bus when it becomes visible and unregisters in dismiss. Tapping a list
 * item calls doPay, which creates an order through a PayOrderViewModel callback, stores the
 * resulting OrderBean and then requests a channel order. The channel-order result arrives as a Bus
 * event, and handlePayType either starts a background thread for the ALIPAY_APP way or opens the
 * returned URL, then swaps the list pane for the paying pane.
 */
package com.xh.sdk.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.CreatePayOrder;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.PayListBean;
import com.xh.sdk.bean.XhyUserInfo;
import com.xh.sdk.constants.PayType;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.tools.HttpApi;

public class PayListDialog extends BaseDialog {
    /**
     * Tracks whether this dialog is on the default Bus, so show never registers it twice and
     * dismiss never unregisters it when it is not registered.
     */
    private boolean busRegistered;
    private PayListAdapter payListAdapter;
    private ListView payList;
    private TextView productName,productPrice,payMsg;
    /**
     * Two alternative panes: paylistview holds the method list, and payingview replaces it once
     * handlePayType has started a payment.
     */
    private View paylistview,payingview;

    public PayListDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        goneBack();
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // close, ok and cancel handlers, which all go through dismiss and its Bus unregistering.
        setCancelable(false);
        setCloseVisibility(true);
        TextView tvTitle = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (tvTitle != null) {
            tvTitle.setTextColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})));
        }
        productName = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (productName != null) {
            // Without current order info the name and price views keep whatever text the layout
            // gives them.
            if (SDKManager.getInstance().getOrderInfo() != null) {
                productName.setText(SDKManager.getInstance().getOrderInfo().goodsName);
            }
        }
        productPrice = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (productPrice != null) {
            if (SDKManager.getInstance().getOrderInfo() != null) {
                // Concatenating with "" hands setText a string, so if price is an int it is shown
                // as text and not looked up as a string resource id.
                productPrice.setText("" + SDKManager.getInstance().getOrderInfo().price);
            }
        }
        // The adapter is created before the list lookup so onGetPayList can still fill it when the
        // list view is missing from the layout.
        payListAdapter = new PayListAdapter(getContext());
        payList = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (payList != null) {
            payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast relies on the adapter holding only PayListBean.DataBean items,
                    // which onGetPayList supplies from the pay-list response.
                    PayListBean.DataBean item = (PayListBean.DataBean) payListAdapter.getItem(position);
                    doPay(item);
                }
            });
            payList.setAdapter(payListAdapter);
        }
        paylistview = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        payingview = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        payMsg = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        View okBtn = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View cancelBtn = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Works in two requests: the order is created first, and only when its response carries the
     * success code is the channel order requested with its my_order_no and the chosen item's id as
     * the way. The channel result does not come back here but arrives through the Bus in
     * onCreateChannelPayOrder. A null item is ignored.
     */
    private void doPay(PayListBean.DataBean item) {
        if (item == null) {
            return;
        }
        PayOrderViewModel payOrderViewModel = new PayOrderViewModel();
        payOrderViewModel.setCallBack(new CallBack<OrderBean>() {
            @Override
            public void onSuccess(OrderBean response) {
                dismisLoading();
                if (response != null && response.code == SDKConstants.Codes.success) {
                    setOrderBean(response);
                    CreateChannelPayOrder createChannelPayOrder = new CreateChannelPayOrder();
                    createChannelPayOrder.setMyOrderNo(response.data.my_order_no);
                    createChannelPayOrder.setWay(item.id);
                    createChannelPayOrder.loadDatas();
                } else {
                    if (response != null) {
                        showShort(response.msg);
                    }
                    dismisLoading();
                }
            }

            @Override
            public void onError(String response) {
                dismisLoading();
            }
        });
        // Both callback paths hide the loading indicator, and a failed response also shows its msg
        // when the response is not null.
        payOrderViewModel.loadDatas();
        showLoading();
    }

    @Override
    protected void initData() {
        // The loading indicator shown here is hidden by onGetPayList when the pay-list response
        // arrives, whether or not it succeeded.
        setTitle(StringFog.decrypt(new byte[]{}, new byte[]{}));
        showLoading();
        PayListViewModel payListViewModel = new PayListViewModel();
        payListViewModel.loadDatas();
        GetUserInfoViewModel getUserInfoViewModel = new GetUserInfoViewModel();
        getUserInfoViewModel.loadDatas();
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void getUserInfo(XhyUserInfo response) {
    }

    /**
     * Failed or empty responses leave the adapter as it was, so the list stays empty;
     * PayListViewModel turns request errors into a PayListBean with its errorCode, which lands
     * here too.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onGetPayList(PayListBean response) {
        dismisLoading();
        if (response != null && response.code == SDKConstants.Codes.success) {
            if (response.data != null && !response.data.isEmpty()) {
                payListAdapter.setData(response.data);
            }
        }
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onCreateChannelPayOrder(CreatePayOrder response) {
        dismisLoading();
        // Only successful responses are passed on; any other response only hides the loading
        // indicator.
        if (response != null && response.code == SDKConstants.Codes.success) {
           handlePayType(response);
        }
    }

    private void handlePayType(CreatePayOrder response) {
        // A response without data is handled like a failure, and its msg is shown when the
        // response exists.
        if (response == null || response.data == null || response.code != SDKConstants.Codes.success) {
            if (response != null) {
                showShort(response.msg);
            }

        } else {
            // The way returned by the server decides the branch: ALIPAY_APP runs its Runnable on a
            // new thread, while every other way is handled by opening the order URL.
            if (response.data.way == PayType.ALIPAY_APP.getType()) {
                try {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception exception) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + exception);
                }

                if (paylistview != null) {
                    paylistview.setVisibility(View.GONE);
                }
                if (payingview != null) {
                    payingview.setVisibility(View.VISIBLE);
                }
                dismisLoading();
            } else {
                // Other pay types open the returned pay URL externally
                try {
                    // The intent takes its action from StringFog.decrypt and its data from the
                    // server-returned url; FLAG_ACTIVITY_NEW_TASK lets it start from the plain
                    // dialog context when no host Activity is available.
                    Intent intent = new Intent(StringFog.decrypt(new byte[]{}, new byte[]{}), Uri.parse(response.data.url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The host Activity is tried first, and the dialog context is used only when
                    // it is null.
                    Activity hostActivity = getHostActivity();
                    if (hostActivity != null) {
                        hostActivity.startActivity(intent);
                    } else {
                        getContext().startActivity(intent);
                    }
                    if (paylistview != null) {
                        paylistview.setVisibility(View.GONE);
                    }
                    if (payingview != null) {
                        payingview.setVisibility(View.VISIBLE);
                    }
                    dismisLoading();
                } catch (Exception e) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                    ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // viewId and xh_close_id come from BaseDialog; a click on the close view dismisses the
        // dialog.
        if (viewId == xh_close_id) {
            dismiss();
        }
    }

    @Override
    public void dismiss(){
        // Unregistering before super.dismiss keeps Bus events from reaching the dialog once it is
        // closing.
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

    @Override
    public void show(){
        // Visibility is read before super.show, so registration happens only when this call
        // actually moves the dialog from hidden to shown; repeated show calls, or a show that
        // fails to display, do not register.
        boolean showing=isShowing();
        super.show();
        if(!showing&&isShowing()){
            if (!busRegistered) {
                Bus.getDefault().register(this);
                busRegistered = true;
            }
        }
    }

    /**
     * Holds the order created in doPay after a successful response; it stays null until then.
     */
    private OrderBean orderBean;

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    /**
     * Does nothing if the order or its data is null. Otherwise it sets payMsg at once and, after
     * 2000 ms on the SDK main handler, queries the order status by my_order_no and passes the
     * result together with the order to SDKManager.handlePayCallBack; errors from the query are
     * ignored.
     */
    private void checkOrder(OrderBean orderBean) {
        if (orderBean == null){
            return;
        }
        if (orderBean.data == null){
            return;
        }
        if (payMsg != null){
            payMsg.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }

        SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpApi.checkOrder(new CallBack<CheckOrderBean>() {
                    @Override
                    public void onSuccess(CheckOrderBean response) {
                        SDKManager.getInstance().handlePayCallBack(response,orderBean);
                    }

                    @Override
                    public void onError(String response) {

                    }
                },orderBean.data.my_order_no);
            }
        },2000);

    }
}
