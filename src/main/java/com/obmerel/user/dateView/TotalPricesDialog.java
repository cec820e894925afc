/*
 * Shows a bottom-styled dialog where the user enters a price and a short description and picks one
 * of two service types, then hands the result to a callback. The constructor only stores the
 * starting price, text, type and flags. onCreate inflates the layout and intiView builds the
 * views, so the view fields stay null until the dialog is created. The radio group keeps mType in
 * step with the checked button. The confirm handler checks the price against that type before
 * calling the listener, while cancel passes back the stored values.
 */
package com.obmerel.user.dateView;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.Utils;

import java.text.DecimalFormat;

public class TotalPricesDialog extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the price handed in or last confirmed; cancel reports this value, and confirm
	 * overwrites it with the parsed entry, or with "" when the entry is empty or zero.
	 */
	private String s_price = "";
	private String s_details = "";
	/**
	 * 1 means the drop-in button and 2 the to-the-shop button; onCheckedChanged sets it to one of
	 * these after any change of selection.
	 */
	private int mType = 1;
	/**
	 * When true, hides the type buttons and the description field, and lets confirm go through
	 * with an empty description.
	 */
	private boolean misonlyprice = false;
	private EditText price;
	private EditText details;
	private TextView price_sure;
	private TextView price_cancel;
	private TextView mHomePrice;
	private RadioGroup mGroup;
	private RadioButton mDropIn;
	private RadioButton mToShop;
	private RelativeLayout mLayout;
	private TotalPricesDialogOnClickListener listener;
	private BaseActivity context;
	private View view;
	/**
	 * Only the value 1 is checked; it relabels the dialog for a daily wage instead of a price.
	 */
	private int dlgType = 0;

	/**
	 * Drops an insertion only when the inserted text is exactly one space or one newline, so typed
	 * spaces and Enter are blocked while pasted text that contains them still gets through.
	 */
	private InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
				return "";
			return null;
		}
	};

	public TotalPricesDialog(BaseActivity context, String pricenum,
			String pricedetail, int type, boolean isonlyprice, int dlgtype,
			TotalPricesDialogOnClickListener listener) {
		super(context, R.style.bottomdialogstyle);
		misonlyprice = isonlyprice;
		this.listener = listener;
		this.context = context;
		this.dlgType = dlgtype;
		s_price = pricenum;
		s_details = pricedetail;
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(context).inflate(
				R.layout.total_prices_dialog, null);
		this.setContentView(view);
		intiView();
	}

	private void intiView() {

		mHomePrice = (TextView) view.findViewById(R.id.to_home_price);
		mLayout = (RelativeLayout) view.findViewById(R.id.total_detail_ly);
		price = (EditText) view.findViewById(R.id.total_edittext_price);

		// For type 1 a non-empty price is shown through StringSubduction, so "35" appears as
		// "35.00"; otherwise the text is shown as given.
		if (s_price.length() > 0) {
			if (mType == 1) {
				price.setText(StringSubduction(s_price, "20"));
			} else {
				price.setText(s_price);
			}
		} else {
			price.setText(s_price);
		}

		price.requestFocus();

		details = (EditText) view.findViewById(R.id.total_edittext_details);
		details.setFilters(new InputFilter[] { filter });
		// The watcher is attached before setText, so a starting description longer than 15
		// characters is cut as soon as it is set.
		details.addTextChangedListener(new MyWatch());
		details.setText(s_details);
		Utils.openKeyboard(details, context);
		price_sure = (TextView) view.findViewById(R.id.total_dialog_text_sure);
		price_sure.setOnClickListener(this);
		price_cancel = (TextView) view
				.findViewById(R.id.total_dialog_text_cancle);
		price_cancel.setOnClickListener(this);
		mDropIn = (RadioButton) view.findViewById(R.id.drop_in);
		mToShop = (RadioButton) view.findViewById(R.id.to_the_shop);
		mGroup = (RadioGroup) view
				.findViewById(R.id.total_edittext_details_radiogroup);
		mGroup.setOnCheckedChangeListener(this);

		if (mType == 1) {
			mDropIn.setChecked(true);
			mToShop.setChecked(false);
		} else {
			mToShop.setChecked(true);
			mDropIn.setChecked(false);
		}

		if (misonlyprice) {
			TextView total_detail = (TextView) view
					.findViewById(R.id.total_detail);
			total_detail.setText("只能调高不能调低");
			total_detail.setVisibility(View.GONE);

			mDropIn.setVisibility(View.GONE);
			mToShop.setVisibility(View.GONE);
			details.setVisibility(View.GONE);
		}

		TextView pricetag = (TextView) view.findViewById(R.id.total_price);

		// The hint "元/每天" means yuan per day, and the description hint asks for recruitment text
		// within 15 characters, the same limit MyWatch enforces.
		if (dlgType == 1) {
			pricetag.setText("工   资");
			price.setHint("元/每天");
			details.setHint("输入或粘贴招工说明信息（15字以内）");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.total_dialog_text_sure:
			String pricestr = Utils.getNumStyleIsString(price.getText()
					.toString());
			s_details = details.getText().toString();
			// An empty or zero price clears s_price; type 1 then reports StringPlus("", "20"),
			// which returns "", and type 2 reports "" directly.
			if (Utils.isEmpty(price.getText().toString())
					|| Double.valueOf(pricestr) == 0) {
				s_price = "";
				if (listener != null) {
					if (mType == 1) {
						if (pricestr.length() > 0
								&& Double.valueOf(StringPlus(pricestr, "20")) > 500000) {
							Utils.showToast("价钱不能大于50万元");
							return;
						}
						listener.onClick(v, StringPlus(s_price, "20"),
								s_details, mType);
					} else if (mType == 2) {
						listener.onClick(v, s_price, s_details, mType);
					}
				}
				return;
			}
			else {

				// Both types reject prices over 500000 with a toast and leave the dialog open;
				// type 2 also rejects prices under 5, so an entry of "3" with type 2 stops here.
				if (pricestr.length() > 0
						&& Double.valueOf(pricestr) > 500000) {
					Utils.showToast("价钱不能大于50万元");
					return;
				}
				if (mType == 2 && pricestr.length() > 0
						&& Double.valueOf(pricestr) < 5) {
					Utils.showToast("价钱不能小于5元");
					return;
				}
				if (Utils.isEmpty(price.getText().toString())) {
					s_price = "";
					if (listener != null) {
						if (mType == 1) {
							if (pricestr.length() > 0
									&& Double.valueOf(StringPlus(pricestr, "20")) > 500000) {
								Utils.showToast("价钱不能大于50万元");
								return;
							}
							listener.onClick(v, StringPlus(s_price, "20"),
									s_details, mType);
						} else if (mType == 2) {
							listener.onClick(v, s_price, s_details, mType);
						}
					}
					return;
				}
				else if (Utils.isEmpty(details.getText().toString())
						&& !misonlyprice) {
					// A description is required unless the dialog is in price-only mode, where the
					// field is hidden.
					Utils.showToast("说明不能为空");
					return;
				}
				// Type 1 passes the price through StringPlus, so an entry of 120 reaches the
				// listener as "120.0"; type 2 passes the string from getNumStyleIsString as it is.
				s_price = pricestr;
				if (listener != null) {
					if (mType == 1) {
						if (pricestr.length() > 0
								&& Double.valueOf(StringPlus(pricestr, "20")) > 500000) {
							Utils.showToast("价钱不能大于50万元");
							return;
						}
						listener.onClick(v, StringPlus(s_price, "20"),
								s_details, mType);
					} else if (mType == 2) {
						listener.onClick(v, s_price, s_details, mType);
					}
				}
			}
			break;
		// Cancel reports the stored values without reading the fields, so edits made since the
		// last confirm are not passed on.
		case R.id.total_dialog_text_cancle:
			if (listener != null) {
				listener.onClick(v, s_price, s_details, mType);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any checked id other than the drop-in button's sets type 2 and hides the home-price view;
	 * drop-in sets type 1 and shows it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mDropIn.getId() == checkedId) {
			mType = 1;
			mHomePrice.setVisibility(View.VISIBLE);
		} else{
			mType = 2;
			mHomePrice.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "" unless both arguments are non-empty; otherwise parses number1 and formats it with
	 * String.valueOf(double), so ("35", "20") gives "35.0". A non-numeric number1 makes
	 * parseDouble throw NumberFormatException.
	 */
	public String StringPlus(String number1, String number2) {
		String number = "";
		if (!Utils.isEmpty(number1) && !Utils.isEmpty(number2)) {
			Double p1 = Double.parseDouble(number1);

			Double p2 = p1;
			number = String.valueOf(p2);
		}

		return number;
	}

	/**
	 * Has the same empty guard as StringPlus; the pattern keeps exactly two decimals and at least
	 * one integer digit, so "7.5" becomes "7.50" and "3.456" rounds to "3.46".
	 */
	public String StringSubduction(String number1, String number2) {
		String number = "";
		if (!Utils.isEmpty(number1) && !Utils.isEmpty(number2)) {

			DecimalFormat df = new DecimalFormat("######0.00");
			Double p1 = Double.parseDouble(number1);
			Double p2 = p1;
			number = String.valueOf(df.format(p2));
		}

		return number;
	}

	/**
	 * Receives the clicked confirm or cancel view, so an implementation can tell the two apart by
	 * v.getId().
	 */
	public interface TotalPricesDialogOnClickListener {
		public void onClick(View v, String price, String detail, int type);
	}

	/**
	 * Caps the description at 15 characters after trimming, and keeps the cursor within the
	 * shortened text.
	 */
	class MyWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = TotalPricesDialog.this.details.getText();
			String str = TotalPricesDialog.this.details.getText().toString()
					.trim();
			int len = str.length();

			// setText below fires onTextChanged again, but the new text is at most 15 long, so the
			// second pass changes nothing and the recursion stops.
			if (len > 15) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String newStr = str.substring(0, 15);

				TotalPricesDialog.this.details.setText(newStr);
				editable = TotalPricesDialog.this.details.getText();
				int newLen = editable.length();
				// Clamps the cursor: after a paste leaves it at 18 and the text is cut to 15, it
				// moves to 15.
				if (selEndIndex > newLen)
					selEndIndex = editable.length();

				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
