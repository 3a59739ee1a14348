/*
 * Shows a Toast in one of four styles, and the three styled ones wrap an icon and white text in a
 * horizontal layout. Every public method funnels into show, which builds the Toast inside a
 * Runnable and runs it on the main looper.
 */
package com.ky.android.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ky.android.library.R;

/**
 * 提示信息：普通、提示（notice_pic）、错误（err_pic）、成功（right_pic）四种 Toast，后三种文字前带图标。
 * 可在任何线程调用（HttpUtil 在后台线程里提示连接失败），提示总在主线程显示。
 */
public class MessagePrompt {

	public static void makeText(Context context, CharSequence text, int duration) {
		// An icon id of 0 selects the plain Toast with its default view.
		show(context, text, duration, 0);
	}

	public static void makeTextNotice(Context context, CharSequence text, int duration) {
		show(context, text, duration, R.drawable.notice_pic);
	}

	public static void makeTextError(Context context, CharSequence text, int duration) {
		show(context, text, duration, R.drawable.err_pic);
	}

	public static void makeTextRight(Context context, CharSequence text, int duration) {
		show(context, text, duration, R.drawable.right_pic);
	}

	private static void show(final Context context, final CharSequence text,
			final int duration, final int iconId) {
		Runnable prompt = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, duration);
				if (iconId != 0) {
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_VERTICAL);
					// The platform toast frame makes the custom view look like a normal Toast.
					layout.setBackgroundResource(android.R.drawable.toast_frame);
					ImageView icon = new ImageView(context);
					icon.setImageResource(iconId);
					layout.addView(icon);
					TextView textView = new TextView(context);
					textView.setTextColor(Color.WHITE);
					textView.setPadding(10, 0, 0, 0);
					textView.setText(text);
					layout.addView(textView);
					toast.setView(layout);
				}
				toast.show();
			}
		};
		// On the main thread the prompt runs at once; from any other thread it is posted to the
		// main looper, where the Toast is created and shown.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			prompt.run();
		} else {
			new Handler(Looper.getMainLooper()).post(prompt);
		}
	}
}
