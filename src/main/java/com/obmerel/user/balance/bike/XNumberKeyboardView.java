/*
 * A KeyboardView that acts as its own action listener. The constructor reads the delete-key
 * styling, loads keyboard_number and turns off key previews. onKey turns each key code into a
 * callback, and onDraw paints over the delete key after the default drawing. Nothing is sent until
 * setIOnKeyboardListener has been called, and the other listener methods do nothing.
 */
package com.obmerel.user.balance.bike;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.obmerel.user.R;

/**
 * Number keyboard for the ID card field (keys 0-9, X and delete, from xml/keyboard_number).
 * Typed keys go to the IOnKeyboardListener; the delete key is painted with the
 * xnkv_deleteDrawable icon on xnkv_deleteBackgroundColor when the icon is given.
 */
public class XNumberKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

	private Drawable mDeleteDrawable;
	private int mDeleteWidth;
	private int mDeleteHeight;
	private Paint mDeleteBackground = new Paint();
	private IOnKeyboardListener mOnKeyboardListener;

	public XNumberKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XNumberKeyboardView);
		mDeleteDrawable = a.getDrawable(R.styleable.XNumberKeyboardView_xnkv_deleteDrawable);
		// -1 marks the size as unset, so onDraw falls back to the drawable's intrinsic size.
		mDeleteWidth = a.getDimensionPixelSize(R.styleable.XNumberKeyboardView_xnkv_deleteWidth, -1);
		mDeleteHeight = a.getDimensionPixelSize(R.styleable.XNumberKeyboardView_xnkv_deleteHeight, -1);
		mDeleteBackground.setColor(a.getColor(R.styleable.XNumberKeyboardView_xnkv_deleteBackgroundColor, Color.LTGRAY));
		a.recycle();
		setKeyboard(new Keyboard(context, R.xml.keyboard_number));
		setEnabled(true);
		setPreviewEnabled(false);
		setOnKeyboardActionListener(this);
	}

	public void setIOnKeyboardListener(IOnKeyboardListener listener) {
		mOnKeyboardListener = listener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDeleteDrawable == null) {
			return;
		}
		for (Keyboard.Key key : getKeyboard().getKeys()) {
			// Only the delete key is repainted, and only when xnkv_deleteDrawable was given; the
			// filled rectangle covers the default key face before the icon is drawn over it.
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
				// Key coordinates are relative to the padded area, so the padding is added to get
				// canvas coordinates.
				int left = getPaddingLeft() + key.x;
				int top = getPaddingTop() + key.y;
				canvas.drawRect(left, top, left + key.width, top + key.height, mDeleteBackground);
				int w = mDeleteWidth > 0 ? mDeleteWidth : mDeleteDrawable.getIntrinsicWidth();
				int h = mDeleteHeight > 0 ? mDeleteHeight : mDeleteDrawable.getIntrinsicHeight();
				// Centres the icon; for example, a 120 px wide key with a 48 px icon gives x =
				// left + 36.
				int x = left + (key.width - w) / 2;
				int y = top + (key.height - h) / 2;
				mDeleteDrawable.setBounds(x, y, x + w, y + h);
				mDeleteDrawable.draw(canvas);
			}
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (mOnKeyboardListener == null) {
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			mOnKeyboardListener.onDeleteKeyEvent();
		} else {
			// Any other key code is taken as a character code, so a code of 88 is sent as "X".
			mOnKeyboardListener.onInsertKeyEvent(Character.toString((char) primaryCode));
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	/**
	 * Receives the characters and delete presses that onKey passes on.
	 */
	public interface IOnKeyboardListener {
		void onInsertKeyEvent(String text);

		void onDeleteKeyEvent();
	}
}
