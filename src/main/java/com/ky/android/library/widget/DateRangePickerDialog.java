/*
 * Shows an alert dialog with two DatePickers preset from yyyy-MM-dd start and end strings. On
 * confirm, it returns both picked dates in that same format through DateRangePickerConfirmClick.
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

public class DateRangePickerDialog {

	public interface DateRangePickerConfirmClick {
		public void onClick(String startDate, String endDate);
	}

	private Activity activity;
	private DateRangePickerConfirmClick confirmClick;

	public DateRangePickerDialog(Activity activity, DateRangePickerConfirmClick confirmClick) {
		this.activity = activity;
		this.confirmClick = confirmClick;
	}

	/***
	 * 选择日期范围对话框
	 * 
	 * @param startDate
	 * @param endDate
	 */
	public void showPicker(String startDate, String endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		// Both strings are parsed before either calendar is set. If either one fails to parse,
		// both pickers open on the current date.
		try {
			Date sDate = sdf.parse(startDate);
			Date eDate = sdf.parse(endDate);

			calendar.setTime(sDate);
			calendar2.setTime(eDate);
		} catch (Exception e) {

		}

		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.date_range_picker, null);

		final DatePicker dpStartDate = (DatePicker) customView
				.findViewById(R.id.dpStartDate);

		final DatePicker dpEndDate = (DatePicker) customView
				.findViewById(R.id.dpEndDate);

		// Calendar.MONTH is zero-based, as DatePicker expects, so it is passed unchanged.
		dpStartDate.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);

		dpEndDate.init(calendar2.get(Calendar.YEAR),
				calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE),
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(customView);
		builder.setTitle("查询范围");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Converts the zero-based picker months to 1 to 12. Each part below 10 is
				// zero-padded, so month index 0 and day 9 give "01" and "09".
				int nBeginMonth = dpStartDate.getMonth() + 1;
				int nEndMonth = dpEndDate.getMonth() + 1;
				String startDate = dpStartDate.getYear() + "-"
						+ (nBeginMonth >= 10 ? nBeginMonth : ("0" + nBeginMonth))
						+ "-"
						+ (dpStartDate.getDayOfMonth() >= 10 ? dpStartDate
								.getDayOfMonth()
								: ("0" + dpStartDate.getDayOfMonth()));
				String endDate = dpEndDate.getYear() + "-" + (nEndMonth >= 10 ? nEndMonth : ("0" + nEndMonth)) + "-"
						+ (dpEndDate.getDayOfMonth() >= 10 ? dpEndDate.getDayOfMonth() : ("0" + dpEndDate.getDayOfMonth()));
				// Dismisses before calling back; without a callback the chosen range is discarded.
				dialog.dismiss();

				if (confirmClick != null)
					confirmClick.onClick(startDate, endDate);
			}
		});
		builder.create().show();
	}
}
