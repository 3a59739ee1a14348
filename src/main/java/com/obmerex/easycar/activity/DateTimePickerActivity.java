/*
 * Shows a bottom-anchored pair of pickers for choosing a pickup date and an hourly slot, and
 * returns the choice to the caller as result extras. onCreate builds the date rows from the
 * isSubscribe extra and the 19:00 cutoff. getTimeList then supplies the slot rows for whichever
 * date row is selected. The date listener rebuilds the slot picker on every date change, while the
 * slot listener only updates the current slot. onClick packs the four current* fields into the OK
 * result.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obmerex.easycar.R;
import com.jingchen.timerpicker.PickerView;
import com.ky.android.library.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateTimePickerActivity extends AbstractFragmentActivity implements View.OnClickListener{
	
	protected final String TAG = DateTimePickerActivity.class.getSimpleName();
	
	private PickerView dateView, timeView;
	/**
	 * Each row holds "text" (the label shown in the picker) and "date" (yyyy-MM-dd). The listeners
	 * match a selection back to its row by label, so labels must stay unique within the list.
	 */
	private List<Map<String, String>> dateList = new ArrayList<Map<String, String>>();
	/**
	 * Rows for the selected date, replaced on each date change. Each row has "text" and "time";
	 * they are equal strings except in the 全天 row, whose time is the 08:00-20:00 range.
	 */
	private List<Map<String, String>> timeList = new ArrayList<Map<String, String>>();
	
	/**
	 * Values returned on OK. The listeners keep them in step with the pickers, and the end of
	 * onCreate seeds them.
	 */
	private String currDate, currTime, currDateTxt, currTimeTxt;
	
	private Button cancelBtn, okBtn;
	/**
	 * Read from the caller's intent: false offers only today, true offers a week of dates.
	 */
	private boolean isSubscribe = false;
	/**
	 * Cleared in onCreate once the current time is past today's 19:00. It decides whether today is
	 * listed and whether today's slots start at the current hour.
	 */
	private boolean isBeginToday = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.datetime_pickerview);
        if(getIntent() != null) {
        	isSubscribe = getIntent().getBooleanExtra("isSubscribe", false);
        }
        
        WindowManager.LayoutParams p = getWindow().getAttributes();
		// Stretches the window to screenWidth, a field from the base class, and pins it to the
		// bottom edge.
		p.width = screenWidth;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.BOTTOM);
		
		
		cancelBtn = (Button)findViewById(R.id.btn_back);
		cancelBtn.setOnClickListener(this);
		okBtn = (Button)findViewById(R.id.btn_right);
		okBtn.setOnClickListener(this);
		
        
        long nowDate = DateUtil.getMillTime(DateUtil.getNowTime());
        //19点以前允许预约今天
        long thatDate = DateUtil.getMillTime(DateUtil.getNowDate() + " 19:00:00");
        if(thatDate < nowDate) {
        	isBeginToday = false;
        }
        
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(new Date());  
        SimpleDateFormat format =   new SimpleDateFormat( "yyyy-MM-dd"); 
        Date date;
        
        // Immediate pickup always gets the single 今天 row, even after 19:00; in that case
        // getTimeList gives it the full 08:00-20:00 slots because isBeginToday is false.
        if(!isSubscribe) {
        	//立即取
        	Map<String, String> map = new HashMap<String, String>();  
        	date = calendar.getTime();
        	map.put("text", "今天");
        	map.put("date", format.format(date));
        	dateList.add(map);
        	
        } else {
        	//预约取
        	for(int i = isBeginToday ? 0 : 1; i <7; i++) {
            	Map<String, String> map = new HashMap<String, String>();  
            	if(i == 0) {
            		date = calendar.getTime();
            		map.put("text", "今天");
            	} else {
            		calendar.add(Calendar.DAY_OF_MONTH, 1);
                	date = calendar.getTime();
                	// Calendar.MONTH is zero-based, hence the +1; for example, March 5 becomes
                	// 3月5日.
                	map.put("text", calendar.get(Calendar.MONTH) + 1+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日");
            	}
            	map.put("date", format.format(date));
            	dateList.add(map);    		
        	}
        }
        
        dateView = (PickerView) findViewById(R.id.date);  
        timeView = (PickerView) findViewById(R.id.time);

        dateView.setTextSize(50.0f, 40.0f);
        timeView.setTextSize(50.0f, 40.0f);
        
        List<String> dateData = new ArrayList<String>(); 
        for(int i = 0; i < dateList.size(); i++) {
        	dateData.add(dateList.get(i).get("text"));
        }
        dateView.setData(dateData);  
        dateView.setOnSelectListener(new PickerView.onSelectListener() {  
            @Override  
            public void onSelect(String text) {  
            	// Falls back to the first row if the label matches none; otherwise the first
            	// matching row wins.
            	int index = 0;
    	        for(int i = 0; i < dateList.size(); i++) {
    	        	if(text.equals(dateList.get(i).get("text"))) {
    	        		index = i;
    	        		break;
    	        	}
    	        }
    	        currDate = dateList.get(index).get("date");
    	        currDateTxt = dateList.get(index).get("text");
            	// A date change replaces the slot list and resets both the slot picker and the
            	// current slot to the first row, 全天.
            	timeList = getTimeList(index);
    	        List<String> timeData = new ArrayList<String>();  
    	        for(int i = 0; i < timeList.size(); i++) {
    	        	timeData.add(timeList.get(i).get("text"));
    	        }
    	        timeView.setData(timeData);
    	        //必须使用
    	        timeView.setSelected(0);
    	        
    	        currTime = timeList.get(0).get("time");
    	        currTimeTxt = timeList.get(0).get("text");
                
            }  
        });  
        timeView.setOnSelectListener(new PickerView.onSelectListener() {  
            @Override  
            public void onSelect(String text) {  
    	        // Only updates the current slot; a label that matches no row leaves the previous
    	        // values in place.
    	        for(int i = 0; i < timeList.size(); i++) {
    	        	if(text.equals(timeList.get(i).get("text"))) {
    	        		currTime = timeList.get(i).get("time");
    	        		currTimeTxt = timeList.get(i).get("text");
    	        		break;
    	        	}
    	        }
                
            }  
        });  
        
      //必须使用 
        dateView.setSelected(0);
        // Seeds the current values and the slot picker for the first date directly, the same way
        // the date listener would.
        currDate = dateList.get(0).get("date");
        currDateTxt = dateList.get(0).get("text");
        timeList = getTimeList(0);
	    List<String> timeData = new ArrayList<String>();  
	    for(int i = 0; i < timeList.size(); i++) {
	    	timeData.add(timeList.get(i).get("text"));
	    }
	    timeView.setData(timeData); 
	    //必须使用 
        timeView.setSelected(0);
        
        currTime = timeList.get(0).get("time");
        currTimeTxt = timeList.get(0).get("text");
        
    }
	/**
	 * Builds the slots for one date index. The first entry is always "全天", so the list is never
	 * empty and callers rely on get(0). Only today (index 0 while isBeginToday) starts at the
	 * current hour, e.g. at 14:30 it yields 14:00-15:00 through 19:00-20:00; before 08:00 it
	 * starts at 08:00-09:00 like the other days.
	 */
	private List<Map<String, String>> getTimeList(int index) {
		List<Map<String, String>> timeList = new ArrayList<Map<String, String>>();
    	if(index == 0 && isBeginToday) {
        	Date date = new java.util.Date();
        	SimpleDateFormat format =   new SimpleDateFormat( "HH"); 
        	
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("text", "全天");
        	map.put("time", "08:00-20:00");
        	timeList.add(map);
        	
        	for(int i = Math.max(8, Integer.parseInt(format.format(date))); i < 20; i++) {
            	map = new HashMap<String, String>();
            	// "%2d" pads single digits with a space, which is then replaced by 0; for example,
            	// 8 gives "08:00-09:00".
            	map.put("text", String.format("%2d",i).replace(" ","0")+":00-"+String.format("%2d",i+1).replace(" ","0")+":00");
            	map.put("time", String.format("%2d",i).replace(" ","0")+":00-"+String.format("%2d",i+1).replace(" ","0")+":00");
            	timeList.add(map);
        	}
        	
        } else {
    	   	Map<String, String> map = new HashMap<String, String>();
        	map.put("text", "全天");
        	map.put("time", "08:00-20:00");
        	timeList.add(map);
        	
    	   	for(int i = 8; i < 20; i++) {
    	   		map = new HashMap<String, String>();
        		map.put("text", String.format("%2d",i).replace(" ","0")+":00-"+String.format("%2d",i+1).replace(" ","0")+":00");
        		map.put("time", String.format("%2d",i).replace(" ","0")+":00-"+String.format("%2d",i+1).replace(" ","0")+":00");
        		timeList.add(map);
        	}
        }
		
		return timeList;
	}
	/**
	 * Back returns RESULT_CANCELED with no data. OK returns date, time, date_txt and time_txt
	 * taken from the current fields.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent();
			intent.putExtra("date", currDate);
			intent.putExtra("time", currTime);
			intent.putExtra("date_txt", currDateTxt);
			intent.putExtra("time_txt", currTimeTxt);
			setResult(RESULT_OK, intent);
			finish();
			break;
	    default:
	    	break;
		}
	}
	/**
	 * No-op, since this picker starts no background work that would need a progress dialog.
	 */
	@Override
	public void startProgressDialog(int taskCode) {

	}
	@Override
	public void stopProgressDialog(int taskCode) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
         // The back key cancels exactly like the back button; any other key goes to the base
         // class.
         if(keyCode == KeyEvent.KEYCODE_BACK){
        	 setResult(RESULT_CANCELED);
  	         finish();
  	     }else{
  	    	result = super.onKeyDown(keyCode, event);
  	     }
        return result;
	}
}
