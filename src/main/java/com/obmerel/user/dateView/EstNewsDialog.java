/*
 * Bottom-sheet text-entry dialog: onCreate inflates the layout, then intiView attaches an input
 * filter and a length watcher to the text field, opens the keyboard and wires the send, send-to
 * and close views. Close reports an empty string, while send and send-to both report the field's
 * current text to the listener given to the constructor, which tells them apart by the view. The
 * watcher caps the trimmed text at 100 characters.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.base.BaseActivity;
import com.obmerel.user.util.Utils;

public class EstNewsDialog extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Used as the context for inflating the layout and for opening the keyboard.
	 */
	private BaseActivity context;
	private View view;
	private EstNewsDialogOnClickListener listener;
	private TextView btn_send;
	private ImageView btn_close;
	public EditText est_content;
	public TextView btn_sendto;

	public EstNewsDialog(BaseActivity context,
			EstNewsDialogOnClickListener listener) {
		super(context, R.style.bottomdialogstyle);
		this.listener = listener;
		this.context = context;
	}

	/**
	 * 按钮回调接口
	 * 
	 */
	public interface EstNewsDialogOnClickListener {
		void onClick(View v, String order);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(context).inflate(R.layout.est_news_dialog,
				null);
		setContentView(view);
		intiView();
	}

	/**
	 * Rejects an insertion only when it is exactly one space or one newline, by returning an empty
	 * replacement; returning null keeps any other input, so pasted text with spaces inside is
	 * accepted.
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

	private void intiView() {
		est_content = (EditText) view.findViewById(R.id.est_edittext_content);
		est_content.setFilters(new InputFilter[] { filter });
		est_content.addTextChangedListener(new MyWatch());
		Utils.openKeyboard(est_content, context);
		btn_send = (TextView) view.findViewById(R.id.est_dialog_text_send);
		btn_send.setOnClickListener(this);
		btn_sendto = (TextView) view.findViewById(R.id.est_dialog_text_sendto);
		btn_sendto.setOnClickListener(this);
		btn_close = (ImageView) view.findViewById(R.id.est_dialog_text_cancle);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.est_dialog_text_cancle:
			if (listener != null) {
				listener.onClick(v, "");
			}
			break;
		case R.id.est_dialog_text_send:
			if (listener != null) {
				listener.onClick(v, est_content.getText().toString());
			}
			break;
		case R.id.est_dialog_text_sendto:
			if (listener != null) {
				listener.onClick(v, est_content.getText().toString());
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	class MyWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = est_content.getText();
			// Length is measured after trim, so whitespace at either end does not count toward the
			// 100-character limit.
			String content = est_content.getText().toString().trim();
			int len = content.length();
			if (len > 100) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String newStr = content.substring(0, 100);
				// setText re-enters this watcher, but the new text is at most 100 characters, so
				// the second pass changes nothing.
				est_content.setText(newStr);
				editable = est_content.getText();
				int newLen = editable.length();
				// The cursor is clamped to the shorter text, e.g. a cursor at 105 in a
				// 105-character text moves to 100.
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
