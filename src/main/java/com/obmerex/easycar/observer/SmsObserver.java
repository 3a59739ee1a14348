package com.obmerex.easycar.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.obmerex.easycar.sqlite.QueryAuthSmsHelper;

public class SmsObserver extends ContentObserver {
	private Handler smsHandler;
	private Context context;
    /** 
     * Creates a content observer. 
     * @param handler The handler to run {@link #onChange} on; it also receives the read code.
     */ 
	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.smsHandler = handler;
		this.context = context;
	}

    @Override 
    public void onChange(boolean selfChange) { 
        super.onChange(selfChange); 
        // This runs on every change notification, so the same code may be read and sent more than
        // once.
        String code =QueryAuthSmsHelper.getSmsFromPhone(context);
        // The handler gets what 1, with obj set to whatever the helper returned.
        smsHandler.obtainMessage(1, code).sendToTarget();
    } 
}
