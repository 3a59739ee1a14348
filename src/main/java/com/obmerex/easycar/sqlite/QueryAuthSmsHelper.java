/*
 * Reads the newest SMS in the inbox and returns the first standalone run of 4 to 6 digits in its
 * body as a verification code.
 */
package com.obmerex.easycar.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取收件箱中最新一条短信里的验证码
 */
public class QueryAuthSmsHelper {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	/** 4到6位的数字串，前后不连着数字 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	/**
	 * Returns the code in the newest inbox message, or "" when there is none.
	 */
	public static String getSmsFromPhone(Context context) {
		String code = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SMS_INBOX,
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// Example: in "code 123456, valid 5 min" the match is 123456; a 7-digit run
				// matches nothing, because the pattern forbids a digit on either side of the
				// match.
				Matcher matcher = CODE.matcher(body == null ? "" : body);
				if (matcher.find()) {
					code = matcher.group();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return code;
	}
}
