/*
 * Tracks the largest bottom edge seen across layout passes and treats a smaller bottom as the soft
 * keyboard being shown, and a return to that maximum as its being hidden. The result is kept as a
 * byte state that callers read or overwrite through getState and setState.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privilin.lib.Utils.AsyncTaskCallback;

public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final String TAG_NAME = KeyboardListenRelativeLayout.class
			.getSimpleName();
	public static final byte STATE_INIT = -1; // 初始化
	public static final byte STATE_KEYBOARD_SHOW = -3; // 显示软键盘
	public static final byte STATE_KEYBOARD_HIDE = -2; // 隐藏软键盘

	private byte state; // 状态
	private boolean initialized = false; // 初始化状态
	private AsyncTaskCallback keyboardListener; // 软键盘状态监听器
	private int maxHeight; // 当前布局的最大高度
	private boolean keyboardVisible = false;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!initialized) {
			initialized = true;
			maxHeight = b;
			if (keyboardListener != null) {
				// the listener is not notified of state changes
			}
			state = STATE_INIT;
		} else {
			// The maximum only grows, so a taller layout, such as after rotation, becomes the new
			// full height.
			maxHeight = maxHeight < b ? b : maxHeight;
		}
		// Example: first layout b=1200 sets the maximum; a later pass with b=700 sets
		// STATE_KEYBOARD_SHOW; a pass back at 1200 sets STATE_KEYBOARD_HIDE.
		if (initialized && maxHeight > b) {
			keyboardVisible = true;
			if (keyboardListener != null) {
				// the listener is not notified of state changes
			}
			state = STATE_KEYBOARD_SHOW;
		}

		// Requiring keyboardVisible means HIDE is set only once after a SHOW, not on every
		// full-height layout.
		if (initialized && keyboardVisible && maxHeight == b) {
			keyboardVisible = false;
			if (keyboardListener != null) {
				// the listener is not notified of state changes
			}
			state = STATE_KEYBOARD_HIDE;
		}
	}

	/**
	 * 设置键盘状态监听器
	 * 
	 * @param l
	 *            软键盘状态监听器
	 */
	public void setOnKeyboardStateChangedListener(AsyncTaskCallback l) {
		keyboardListener = l;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}
}
