/*
 * Builds and manages an order action menu by inflating have_pay_dialog into a plain Dialog that
 * this class wraps rather than extends. Each constructor does the same setup and then hides or
 * reveals rows according to its flags. The setContent and set...Content methods then change row
 * visibility and labels and show the dialog. Every tappable row goes through this class's onClick
 * to a single HavePayDialogOnClickListener, which must tell rows apart by view id. Visibility
 * changes persist on an instance, so calling several configuration methods combines their effects,
 * and most of those methods only hide rows.
 */
package com.obmerel.user.view.uilts;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.view.main.fragment.FragmentDoingOrder;
import com.obmerel.user.view.main.fragment.FragmentFinishOrder;

/**
 * 已支付订单弹出框
 *
 */
public class HavePayDialog implements View.OnClickListener {

    /**
     * Created once in each constructor; show() and dismiss() act on this dialog.
     */
    private Dialog mDialog;
    private TextView after_saledesc;//售后描述订单
    private TextView after_sale;//申请售后
    private TextView complaint;
    private TextView againOrders;
    private TextView cancel;
    private TextView contact;//联系师傅
    /**
     * Receives every row tap; may be null, in which case taps are ignored.
     */
    private HavePayDialogOnClickListener listener;
    private TextView comment;
    private View line, cancleLine;
    private View complaint_line;
    private View afterSaledescLine;
    private View againOrdersLine;
    private View priceDetLine;
    private TextView priceDet;
    private View chpriceLine;
    private TextView chprice;

    @Override
    public void onClick(View arg0) {
        // One callback serves all rows, so the caller has to switch on arg0.getId() to know which
        // row was tapped.
        if (listener != null) {
            listener.onClick(arg0);
        }
    }

    public interface HavePayDialogOnClickListener {
        void onClick(View arg0);
    }

    /**
     * 如果isshow为true 会显示售后描述 如果为false 显示申请售后
     */
    public HavePayDialog(FragmentFinishOrder context, boolean isshow, boolean price,
                         boolean isest, HavePayDialogOnClickListener listener) {
        this.listener = listener;
        // The fragment must be attached, since Fragment.getContext() returns null otherwise and
        // both the dialog and the inflation need a context.
        mDialog = new Dialog(context.getContext(), R.style.loading_dialog);
        View view = View.inflate(context.getContext(), R.layout.have_pay_dialog,
                null);
        // A FILL_PARENT width with a WRAP_CONTENT height makes the dialog span the window width
        // but only be as tall as its visible rows.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A touch outside the dialog does not close it; it closes through dismiss() or the back
        // key.
        mDialog.setCanceledOnTouchOutside(false);
        initView(view);
        // With isshow true, the description row's divider keeps its layout visibility; with false,
        // both the description row and its divider are hidden.
        if (isshow) {
            after_sale.setVisibility(View.GONE);
            after_saledesc.setVisibility(View.VISIBLE);
        } else {
            after_saledesc.setVisibility(View.GONE);
            afterSaledescLine.setVisibility(View.GONE);

        }
        // A true price flag hides the price-detail row together with its divider.
        if (price) {
            priceDet.setVisibility(View.GONE);
            priceDetLine.setVisibility(View.GONE);
        }
        // A true isest hides the comment row and complaint_line, but not the comment divider held
        // in line.
        if (isest) {
            comment.setVisibility(View.GONE);
            complaint_line.setVisibility(View.GONE);
        }
    }

    /**
     * 如果price为true 隐藏价格明细 如果isest为true 显示改价
     */
    public HavePayDialog(FragmentDoingOrder context, boolean price,
                         boolean isest, HavePayDialogOnClickListener listener) {

        this.listener = listener;
        mDialog = new Dialog(context.getContext(), R.style.loading_dialog);
        View view = View.inflate(context.getContext(), R.layout.have_pay_dialog,
                null);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCanceledOnTouchOutside(false);
        initView(view);
        // Same price-detail rule as the finished-order constructor.
        if (price) {
            priceDet.setVisibility(View.GONE);
            priceDetLine.setVisibility(View.GONE);
        }

        // In this constructor isest reveals rows, while in the finished-order constructor the same
        // flag hides the comment row.
        if (isest) {
            chpriceLine.setVisibility(View.VISIBLE);
            chprice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The annotation silences the FILL_PARENT deprecation warning; this constructor applies no
     * flags, so rows start as the layout defines them.
     */
    @SuppressWarnings("deprecation")
    public HavePayDialog(BaseActivity context,
                         HavePayDialogOnClickListener listener) {
        this.listener = listener;
        mDialog = new Dialog(context, R.style.loading_dialog);
        View view = View.inflate(context, R.layout.have_pay_dialog, null);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCanceledOnTouchOutside(false);
        initView(view);

    }

    /**
     * Looks up each row and divider in the inflated view and makes this class the click handler of
     * every tappable row; the layout must contain each id, or the setOnClickListener and later
     * setVisibility calls throw NullPointerException.
     */
    private void initView(View view) {
        //评论
        comment = (TextView) view.findViewById(R.id.activity_pric_rev);
        cancleLine = (View) view
                .findViewById(R.id.activity_order_cancel_line);
        line = view.findViewById(R.id.activity_pric_rev_line);
        complaint_line = (View) view
                .findViewById(R.id.activity_order_complaint_line);
        comment.setOnClickListener(this);
        //联系技师
        contact = (TextView) view.findViewById(R.id.activity_contact_worker);
        contact.setOnClickListener(this);
        //投诉
        complaint = (TextView) view.findViewById(R.id.activity_order_complaint);
        complaint.setOnClickListener(this);
        //申请售后
        after_sale = (TextView) view.findViewById(R.id.activity_order_after_sale);
        after_sale.setOnClickListener(this);
        after_saledesc = (TextView) view.findViewById(R.id.activity_order_after_saledesc);
        after_saledesc.setOnClickListener(this);
        cancel = (TextView) view.findViewById(R.id.activity_order_cancel);
        cancel.setOnClickListener(this);
        againOrders = (TextView) view.findViewById(R.id.activity_order_again);
        againOrders.setOnClickListener(this);
        againOrdersLine = (View) view.findViewById(R.id.activity_order_again_line);
        afterSaledescLine = (View) view
                .findViewById(R.id.activity_order_after_saledesc_line);
        priceDetLine = view.findViewById(R.id.activity_pric_det_line);
        priceDet = (TextView) view.findViewById(R.id.activity_pric_det);
        priceDet.setOnClickListener(this);

        // The change-price row and its divider are set visible only by the FragmentDoingOrder
        // constructor when isest is true.
        chpriceLine = view.findViewById(R.id.activity_order_chprice_line);
        chprice = (TextView) view.findViewById(R.id.activity_order_chprice);

        chprice.setOnClickListener(this);
    }

    public void show() {
        // The isShowing guard makes repeated show() calls harmless, which matters because every
        // setContent variant calls show() itself.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // Calling dismiss() on a dialog that is not showing does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 未完成订单 的 点击
     */
    public void hitComment() {
        // Hides the comment row and its divider; showComment reverses exactly these two views.
        comment.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    /**
     * 已完成订单 为技师进行评论
     */
    public void showComment() {
        comment.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the comment, contact, after-sale description and price-detail rows and their dividers,
     * then relabels three rows and shows the dialog. For example, setContent("A","B","C") puts A
     * on after_sale, B on againOrders and C on complaint. againOrders keeps whatever visibility it
     * already had.
     */
    public void setContent(String onestr, String twostr, String threestr) {
        comment.setVisibility(View.GONE);
        contact.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        afterSaledescLine.setVisibility(View.GONE);
        complaint_line.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        priceDetLine.setVisibility(View.GONE);
        priceDet.setVisibility(View.GONE);

        after_sale.setText(onestr);
        againOrders.setText(twostr);
        complaint.setText(threestr);
        show();
    }

    /**
     * Also hides againOrders and its divider, so only two labels are applied: onestr to after_sale
     * and twostr to complaint.
     */
    public void setContent(String onestr, String twostr) {
        comment.setVisibility(View.GONE);
        contact.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        againOrders.setVisibility(View.GONE);
        againOrdersLine.setVisibility(View.GONE);

        afterSaledescLine.setVisibility(View.GONE);
        complaint_line.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        priceDetLine.setVisibility(View.GONE);
        priceDet.setVisibility(View.GONE);

        after_sale.setText(onestr);
        complaint.setText(twostr);
        show();
    }

    /**
     * Applies fixed labels (reorder, cancel order, complain about the worker) to againOrders,
     * after_sale and complaint, and recolors the cancel row. Unlike the setContent variants, it
     * leaves the price-detail row as it was.
     */
    public void setDiongOrderContent() {
        comment.setVisibility(View.GONE);
        contact.setVisibility(View.GONE);
        complaint_line.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        afterSaledescLine.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        againOrders.setText("再次下单");
        after_sale.setText("取消订单");
        complaint.setText("投诉师傅");
        cancel.setTextColor(Color.parseColor("#24b6ee"));

        show();
    }

    /**
     * Hides every row except after_sale, complaint, cancel and the change-price pair, and labels
     * after_sale as the cancel-order action.
     */
    public void setDiongOrderUserContent() {
        comment.setVisibility(View.GONE);
        contact.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        againOrders.setVisibility(View.GONE);
        againOrdersLine.setVisibility(View.GONE);
        afterSaledescLine.setVisibility(View.GONE);
        complaint_line.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        priceDetLine.setVisibility(View.GONE);
        priceDet.setVisibility(View.GONE);
        // after_sale is forced visible because the finished-order constructor with isshow true, or
        // an earlier setFinsh call, may have hidden it.
        after_sale.setVisibility(View.VISIBLE);

        after_sale.setText("取消订单");

        after_saledesc.setVisibility(View.GONE);
        show();
    }

    /**
     * Hides the contact, after-sale, reorder, description and price-detail rows and relabels
     * complaint. The comment row keeps its current visibility, so hitComment or showComment
     * decides whether it appears.
     */
    public void setFinshOrderUserContent() {
        contact.setVisibility(View.GONE);
        after_sale.setVisibility(View.GONE);
        againOrders.setVisibility(View.GONE);
        againOrdersLine.setVisibility(View.GONE);
        afterSaledescLine.setVisibility(View.GONE);
        complaint_line.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        priceDetLine.setVisibility(View.GONE);
        priceDet.setVisibility(View.GONE);
        complaint.setText("投诉");
        after_saledesc.setVisibility(View.GONE);

        show();
    }

    /**
     * Same as setFinshOrderUserContent, but also hides the comment row and its divider, so no
     * comment option remains.
     */
    public void setFinshOrderUserComplaintContent() {
        contact.setVisibility(View.GONE);
        after_sale.setVisibility(View.GONE);
        againOrders.setVisibility(View.GONE);
        againOrdersLine.setVisibility(View.GONE);
        afterSaledescLine.setVisibility(View.GONE);
        complaint_line.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        priceDetLine.setVisibility(View.GONE);
        priceDet.setVisibility(View.GONE);
        complaint.setText("投诉");

        comment.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        after_saledesc.setVisibility(View.GONE);
        show();
    }
}
