/*
 * Shows an alert dialog with one DatePicker preset from a yyyy-MM-dd string. On confirm, it passes
 * the picked date back in the same format through the DatePickerConfirmClick callback.
 */
package com.ky.android.library.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.ky.android.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog {

	public interface DatePickerConfirmClick {
		public void onClick(String date);
	}

	private Activity activity;
	private DatePickerConfirmClick confirmClick;

	public DatePickerDialog(Activity activity, DatePickerConfirmClick confirmClick) {
		this.activity = activity;
		this.confirmClick = confirmClick;
	}

	/***
	 * 选择单个日期对话框
	 * 
	 * @param date
	 */
	public void showPicker(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// A null or unparseable string is ignored, leaving the picker on the current date.
		try {
			Date sDate = sdf.parse(date);
			calendar.setTime(sDate);
		} catch (Exception e) {

		}

		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.date_picker, null);

		final DatePicker dpStartDate = (DatePicker) customView
				.findViewById(R.id.dpStartDate);

		dpStartDate.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(customView);
		builder.setTitle("查询时间");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based, hence the +1. Month and day below 10 get a
				// leading zero, so month index 2 and day 5 become "03" and "05".
				int nBeginMonth = dpStartDate.getMonth() + 1;
				String startDate = dpStartDate.getYear() + "-"
						+ (nBeginMonth >= 10 ? nBeginMonth : ("0" + nBeginMonth))
						+ "-"
						+ (dpStartDate.getDayOfMonth() >= 10 ? dpStartDate
								.getDayOfMonth()
								: ("0" + dpStartDate.getDayOfMonth()));
				
				dialog.dismiss();

				// The dialog is dismissed first; with a null callback the chosen date goes
				// nowhere.
				if (confirmClick != null)
					confirmClick.onClick(startDate);
			}
		});
		builder.create().show();
	}
}
