/*
 * Draws an on-screen digit keypad whose ten digits are shuffled each time it is built, and docks
 * it at the bottom of a given window view. Digit keys add to a buffer, and Delete drops the last
 * one. Confirm detaches the keypad and hands the digit order and the typed text to the callback.
 */
package com.talvatia.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * @Description:SDK自己的数字键盘，数字键每次随机排列
 */
public class KeyBoardView extends LinearLayout {

	public enum KEYBOARD_TYPE {
		/** 明文 **/
		PLAINTEXT
	}

	public interface onResultCallback {
		/** random为数字键的排列，result为输入的数字 **/
		void onResult(String random, String result);
	}

	private static final String KEY_DELETE = "删除";
	private static final String KEY_CONFIRM = "确定";

	private onResultCallback mCallback;
	private final StringBuilder mInput = new StringBuilder();
	private String mRandom;

	public KeyBoardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setOnResultCallback(onResultCallback callback) {
		mCallback = callback;
	}

	/** 显示在parent(页面窗口)的底部 **/
	public void initKeyboard(View parent, KEYBOARD_TYPE type) {
		List<String> digits = new ArrayList<String>(
				Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
		// mRandom records the shuffled order, such as 3807162954, and is passed to the callback
		// along with the result.
		Collections.shuffle(digits, new SecureRandom());
		mRandom = TextUtils.join("", digits);
		// Rows 1 to 3 hold the first nine shuffled digits, and row 4 is Delete, the tenth digit
		// and Confirm, so subList(9, 12) forms the last row.
		List<String> keys = new ArrayList<String>(digits.subList(0, 9));
		keys.addAll(Arrays.asList(KEY_DELETE, digits.get(9), KEY_CONFIRM));
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(getContext());
			for (final String key : keys.subList(row * 3, row * 3 + 3)) {
				Button button = new Button(getContext());
				button.setText(key);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onKey(key);
					}
				});
				// Zero width with weight 1 splits each row into three equal buttons.
				line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line);
		}
		((ViewGroup) parent).addView(this, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private void onKey(String key) {
		if (KEY_DELETE.equals(key)) {
			// Delete on empty input does nothing.
			if (mInput.length() > 0) {
				mInput.deleteCharAt(mInput.length() - 1);
			}
		} else if (KEY_CONFIRM.equals(key)) {
			((ViewGroup) getParent()).removeView(this);
			// The callback is optional; without one, Confirm only removes the keypad.
			if (mCallback != null) {
				mCallback.onResult(mRandom, mInput.toString());
			}
		} else {
			mInput.append(key);
		}
	}
}
