/*
 * Lists the orders in progress and routes a tapped order to a detail screen. The list lives in a
 * static field that is shared through getOrderList. Other code can add orders to it before this
 * fragment's view exists. The adapter is built on that same list object. A tapped order is handed
 * to the next screen through static fields rather than intent extras. A price-change request posts
 * the new price and, on an "ok" reply, updates the order in place and refreshes the adapter.
 */
package com.obmerel.user.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.DoingOrderAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.base.BaseFragment;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.dateView.TotalPricesDialog;
import com.obmerel.user.http.HttpResParams;
import com.obmerel.user.http.StringHttpResListener;
import com.obmerel.user.mainview.NotificationWorkerActivity;
import com.obmerel.user.mainview.OrderActivity;
import com.obmerel.user.util.FinalNameString;
import com.obmerel.user.util.HttpUnited;
import com.obmerel.user.util.ILog;
import com.obmerel.user.util.Utils;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentDoingOrder extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    public DoingOrderAdapter adapter;
    /**
     * This list is static and shared through getOrderList. onCreateView keeps it, so orders added
     * earlier (from Welcome) stay in it and show at once.
     */
    private static List<OrderDataBean> mDoingList;
    public static OrderDataBean orderManagerBean;
    private HavePayDialog dialog;
    protected TotalPricesDialog priceDialog;
    private OrderDataBean mKeyValue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflater drops the root view's layout_* attributes from the
        // layout file.
        View view = inflater.inflate(R.layout.activity_all_order_doing, null);

        mListView = (ListView) view.findViewById(R.id.order_doing_list);
        mDoingList = getOrderList();
        // The adapter gets the same list instance, so orders added through getOrderList appear
        // after notifyDataSetChanged. The cast requires the host activity to be a BaseActivity.
        adapter = new DoingOrderAdapter((BaseActivity) getActivity(), mDoingList);
        adapter.notifyDataSetChanged();
        ILog.d("+++++++++++++++++", mDoingList.toString());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mDoingList.get(position).getmWorkBean();
        orderManagerBean = mDoingList.get(position);
        // Order state 0 goes to NotificationWorkerActivity with its flag set to 1, and every other
        // state opens OrderActivity. Either way the order is passed through static fields, which
        // are set before startActivity.
        if (orderManagerBean.getmOrderStateInt() == 0) {
            Intent notifica = new Intent(mActivity, NotificationWorkerActivity.class);
            NotificationWorkerActivity.mOrder = orderManagerBean;
            OrderActivity.mOrder = orderManagerBean;
            NotificationWorkerActivity.NotificationFlag = 1;
            startActivity(notifica);


        } else {

            OrderActivity.mOrder = orderManagerBean;
            startActivity(new Intent(mActivity, OrderActivity.class));
        }

    }

    /**
     * Does nothing unless checkCommSrv returns true. When it does, it sends the user id, token,
     * order id, fixed priceflag "changefix", new price and worker id as POST parameters.
     */
    private void sendChangePrice(final OrderDataBean aorderBean, final double newprice) {

        if (mActivity.checkCommSrv()) {

            HttpResParams params = new HttpResParams();
            params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
            params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
            params.put("order_id", aorderBean.getmOrderId());
            params.put("priceflag", "changefix");
            // String concatenation turns the double into text, so 120 becomes "120.0".
            params.put("order_price", "" + newprice);
            params.put("wuid", "" + aorderBean.getmWorkBean().getmWorkID());

            BaseActivity.mHttpUtil.post(HttpUnited.getChangePriceUrl(), params, new StringHttpResListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // Any failure shows a network-error toast and leaves the order's price
                    // unchanged.
                    Utils.showToast("网络异常，请稍后再试");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    ILog.d("sendCancelUnRecvOrder", content);
                    // Only the first nine characters of the reply are searched. If they hold "ok",
                    // the price is changed locally and the list is redrawn. If they hold "error",
                    // the text from index 7 up to 50 is shown as the message. A reply with neither
                    // word shows nothing.
                    if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
                        aorderBean.setmOrderPrice(newprice);
                        Utils.showLongToast("修改成功");
                        adapter.notifyDataSetChanged();
                    } else if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                        Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
                    }
                }
            });

        }


    }


    /**
     * Creates the list on the first call, so it never returns null, and every later call returns
     * that same instance.
     */
    public static List<OrderDataBean> getOrderList() {
        if (mDoingList == null) {
            mDoingList = new ArrayList<OrderDataBean>();
        }
        return mDoingList;
    }

}
