/*
 * Shows finished orders and opens a context-dependent action dialog for a tapped one. A cancelled
 * order shows only its cancel reason in a shared CustomDialog. Otherwise the order's worker icon
 * list picks between two cases. A non-empty list gives a full HavePayDialog offering review, price
 * detail, reorder, after-sales, complaint and calling the worker. An empty list gives a reduced
 * dialog whose buttons depend on whether the user has already commented. The tapped order is
 * stored in a static field, which the dialog listeners and target activities read later.
 */
package com.obmerel.user.view.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmerel.user.R;
import com.obmerel.user.adapter.FinishOrderAdapter;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.base.BaseFragment;
import com.obmerel.user.bean.OrderDataBean;
import com.obmerel.user.left.AfterDescribingActivity;
import com.obmerel.user.mainview.ComplaintActivity;
import com.obmerel.user.mainview.EstimateActivity;
import com.obmerel.user.mainview.PriceDetailActivity;
import com.obmerel.user.mainview.WorkMessageActivity;
import com.obmerel.user.util.ILog;
import com.obmerel.user.view.uilts.CustomDialog;
import com.obmerel.user.view.uilts.HavePayDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentFinishOrder extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView mListView;
    public FinishOrderAdapter adapter;
    /**
     * A new empty list is made on each onCreateView, so the list is filled only through this
     * public field.
     */
    public List<OrderDataBean> mFinishList;
    /**
     * Holds the most recently tapped order. The dialog listeners run after the tap and read this
     * field, not the position.
     */
    public static OrderDataBean orderManagerBean;
    public HavePayDialog dialog;
    private CustomDialog mCustomDialog;
    /**
     * Never assigned in this class, so the log line prints false.
     */
    private boolean isComment;
    private final int AFTER_CODE = 0X01;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_all_order_finish, null);
        mListView = (ListView) view.findViewById(R.id.activity_all_order_finish_listview);
        mFinishList = new ArrayList<OrderDataBean>();
        adapter = new FinishOrderAdapter((BaseActivity) getActivity(), mFinishList);
        adapter.notifyDataSetChanged();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

        orderManagerBean = mFinishList.get(position);
        boolean doingaftersales = mFinishList.get(position).isDoingAftersales();
        int orderCancel = orderManagerBean.getmCancelStateInt();
        // A cancel state of 1 means a user cancel and 2 means a worker cancel, each shown with its
        // own reason. Any other positive value shows nothing.
        if (orderCancel > 0) {  //此时订单已经取消，则给出提示
            if (orderCancel == 1) {
                showCancelReason("用户取消\n" + orderManagerBean.getmUserCancel());
            } else if (orderCancel == 2) {
                showCancelReason("师傅取消\n" + orderManagerBean.getmWorkCancel());
            }
        } else {
            // A non-empty worker icon list opens the full dialog. Its flags are after-sales in
            // progress, fixed price (getmIsFixedPrice equal to 1) and whether the user has
            // commented.
            if (mFinishList.get(position).getmWorkBean().getmWorkIcon().size() > 0) {
                // This constructor receives the fragment itself, while the two reduced dialogs
                // below receive mActivity.
                dialog = new HavePayDialog(this, doingaftersales, orderManagerBean.getmIsFixedPrice() == 1, orderManagerBean.ismUserComment(),
                        new HavePayDialog.HavePayDialogOnClickListener() {

                            @Override
                            public void onClick(View view) {

                                switch (view.getId()) {
                                    case R.id.activity_pric_rev:
                                        dialog.dismiss();
                                        ILog.e("isComment", isComment + "");
                                        EstimateActivity.mOrder = orderManagerBean;
                                        // Review and after-sales both start with request code 58,
                                        // and the order reaches the target through its static
                                        // mOrder field.
                                        startActivityForResult(new Intent(mActivity, EstimateActivity.class), 58);
                                        break;
                                    case R.id.activity_pric_det:
                                        dialog.dismiss();
                                        Intent priceDatail = new Intent(mActivity, PriceDetailActivity.class);
                                        // The price detail is passed as a string extra under the
                                        // key "pricedetailstr".
                                        priceDatail.putExtra("pricedetailstr",
                                                mFinishList.get(position).getmPriceDetail());
                                        mActivity.startActivity(priceDatail);
                                        break;
                                    case R.id.activity_order_again:
                                        dialog.dismiss();

                                        Intent againIntent = new Intent(mActivity, WorkMessageActivity.class);
                                        // Reordering passes flag "1", the address under the key
                                        // "adress" as spelled, and the whole order serialized in a
                                        // bundle under "mOrder". The receiving screen must read
                                        // these exact keys.
                                        againIntent.putExtra("flag", "1");
                                        againIntent.putExtra("adress", mFinishList.get(position).getmOrderAddress());
                                        ILog.e("adress", mFinishList.get(position).getmOrderAddress());
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("mOrder", orderManagerBean);
                                        againIntent.putExtras(bundle);
                                        mActivity.startActivity(againIntent);
                                        break;
                                    case R.id.activity_order_after_sale:
                                        dialog.dismiss();
                                        AfterDescribingActivity.mOrder = orderManagerBean;
                                        startActivityForResult(new Intent(mActivity, AfterDescribingActivity.class), 58);

                                        break;
                                    case R.id.activity_order_after_saledesc:
                                        dialog.dismiss();
                                        if (mCustomDialog == null) {
                                            mCustomDialog = new CustomDialog(mActivity);
                                        }
                                        // The cancel-reason dialog is reused to show the
                                        // after-sales problem description.
                                        showCancelReason("问题描述:" + orderManagerBean.getAftersalesdesc());

                                        break;
                                    case R.id.activity_order_complaint:
                                        dialog.dismiss();
                                        ComplaintActivity.mOrder = orderManagerBean;
                                        startActivity(new Intent(mActivity, ComplaintActivity.class));
                                        break;
                                    case R.id.activity_contact_worker:
                                        dialog.dismiss();
                                        // Permission check 103 is run twice. The first call's
                                        // result is ignored, and the second decides whether to
                                        // call. ACTION_CALL dials the worker's number straight
                                        // away, which needs the call-phone permission.
                                        mActivity.checkNeedPermission(103, true);
                                        if (mActivity.checkNeedPermission(103, false)) {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderManagerBean.getmWorkBean().getmPhoneNum()));
                                            startActivity(intent);
                                        }
                                        break;

                                    // Cancel only closes the dialog and logs; the order is not
                                    // changed.
                                    case R.id.activity_order_cancel:
                                        dialog.dismiss();
                                        ILog.e("取消", "取消");

                                        break;
                                }

                            }
                        });
                dialog.show();
            } else {
                // Without a comment, the reduced dialog offers review and complaint. After
                // commenting, only complaint and cancel remain.
                if (!orderManagerBean.ismUserComment()) {
                    dialog = new HavePayDialog(mActivity, new HavePayDialog.HavePayDialogOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {

                                // In this branch the review screen starts before the dialog is
                                // dismissed, the reverse of the full dialog's order.
                                case R.id.activity_pric_rev:
                                    EstimateActivity.mOrder = orderManagerBean;
                                    startActivityForResult(new Intent(mActivity, EstimateActivity.class), 58);
                                    dialog.dismiss();
                                    break;

                                case R.id.activity_order_complaint:
                                    dialog.dismiss();
                                    ComplaintActivity.mOrder = orderManagerBean;
                                    startActivity(new Intent(mActivity, ComplaintActivity.class));
                                    break;
                                case R.id.activity_order_cancel:
                                    dialog.dismiss();

                                    break;

                            }
                        }


                    });
                    dialog.setFinshOrderUserContent();
                } else {

                    dialog = new HavePayDialog(mActivity, new HavePayDialog.HavePayDialogOnClickListener() {
                        @Override
                        public void onClick(View view) {


                            switch (view.getId()) {

                                case R.id.activity_order_complaint:
                                    dialog.dismiss();
                                    ComplaintActivity.mOrder = orderManagerBean;
                                    startActivity(new Intent(mActivity, ComplaintActivity.class));
                                    break;
                                case R.id.activity_order_cancel:
                                    dialog.dismiss();

                                    break;

                            }
                        }
                    });
                    dialog.setFinshOrderUserComplaintContent();
                }
            }

        }
    }


    /**
     * Creates one CustomDialog on first use and reuses it. It passes this fragment as both button
     * listeners, so onClick below handles ensure and cancel.
     */
    private void showCancelReason(String cancelReason) {


        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(mActivity);
        }
        mCustomDialog.setContentOk(cancelReason, this, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ensure and cancel both dismiss the dialog, but only while it is showing. The missing
            // break only falls into default, which does nothing.
            case R.id.custom_dialog_ensure:
            case R.id.custom_dialog_cancel:
                if (mCustomDialog.mBuilder.isShowing()) {
                    mCustomDialog.mBuilder.dismiss();
                }
            default:
                break;
        }
    }

    /**
     * Walks up the parent chain and returns the topmost fragment. If this fragment has no parent,
     * root is null and the loop's first call throws NullPointerException.
     */
    private Fragment getRootFragment() {
        Fragment root = this.getParentFragment();
        while (root.getParentFragment() != null) {
            root = root.getParentFragment();
        }
        return root;
    }
}
