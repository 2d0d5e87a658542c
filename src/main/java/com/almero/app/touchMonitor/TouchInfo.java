/*
 * Shows touch controller version details and a live log that grows every 100 ms with whatever
 * ProcReader returns for a kernel log file. onCreate binds the views and, when DataManager reports
 * the "tma400" chipset, loads that chipset's config. onResume fills the version view from sysfs
 * entries chosen by the chipset value, then calls startTask to queue the polling runnable. onPause
 * removes the runnable, so polling runs only while the activity is in the foreground.
 */
package com.almero.app.touchMonitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class TouchInfo extends Activity {

	private Handler mHandler = new Handler();
	long mStartTime;
	TextView logTextView;
	TextView verTextView;
	ScrollView mScroll;
	ProcReader procReader = new ProcReader(); 
	ArrayList<TextView> cellList = new ArrayList<TextView>(256);
	
	static StringBuilder sbstdOut;
		
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Reposting comes first, so the 100 ms cycle continues even if the read or append
			// below throws; only removeCallbacks stops it.
			mHandler.postAtTime(this, SystemClock.uptimeMillis() + 100); //100ms
			logTextView.append(procReader.read("/proc/touchlog")); 
			// Posting the scroll lets it run after the TextView has taken the appended text, so
			// the newest lines stay in view.
			mScroll.post(new Runnable() {
				@Override
				public void run() {
					mScroll.fullScroll(ScrollView.FOCUS_DOWN);		
				}
			});
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.touch_log);

		verTextView = (TextView) findViewById(R.id.verText);
		verTextView.setTextColor(Color.CYAN);
		
		logTextView = (TextView) findViewById(R.id.statusText);
		logTextView.setText("");
		logTextView.setTextColor(Color.WHITE);
		
		mScroll = (ScrollView) findViewById(R.id.scroll);
		sbstdOut = new StringBuilder();
				
		try {//load tma400 config
			// The constant is the receiver of equals, so a missing or null "Chipset" entry gives
			// false instead of throwing.
			if("tma400".equals(DataManager.getInstance().touchInfo.get("Chipset"))) {					
				DataManager.getInstance().loadConfig_tma4xx();		
			}
		} catch(Exception e) {
			e.printStackTrace();
		}																				
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        verTextView.setText("");
        try {
        	if("tma400".equals(DataManager.getInstance().touchInfo.get("Chipset"))) {
        		verTextView.append(procReader.read("/sys/devices/i2c-3/3-0024/drv_ver"));
        		verTextView.append(procReader.read("/sys/devices/i2c-3/3-0024/ic_ver"));        		
        	} 
        	if("max11871".equals(DataManager.getInstance().touchInfo.get("Chipset"))) {
        		verTextView.append(procReader.read("/sys/devices/i2c-3/3-0048/driver_ver"));
        		verTextView.append(procReader.read("/sys/devices/i2c-3/3-0048/fw_ver"));        		
        	} 
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        try {
        	if("tma400".equals(DataManager.getInstance().touchInfo.get("Chipset"))) {
            	// Formats entry 0's name, then the data of entries 0 and 1 as two-digit hex; if
            	// the table has fewer than two entries, the exception is caught and printed.
            	verTextView.append( String.format("%s: 0x%02x 0x%02x",
            													DataManager.getInstance().configKeyTable[0].name,
            													DataManager.getInstance().configKeyTable[0].data,
            													DataManager.getInstance().configKeyTable[1].data));                    	            	
        	}				
        } catch(Exception e) {
        	e.printStackTrace();    	
        }          
        startTask();
    }
    
    void startTask() {

        mStartTime = System.currentTimeMillis();
        // Removing first keeps a single queued copy of the task when onResume runs repeatedly.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    
}
