/*
 * Writes a fixed marker line to touch_monitor/touch_monitor_log.<yyyy-MM-dd_HH-mm>.txt under
 * external storage, creating the folder if needed. When storage is not mounted, the path starts
 * with the relative folder "unmounted". Two calls in the same minute write the same file, and any
 * write error is ignored.
 */
package com.almero.app.touchMonitor;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	
	void write() {
		String sdcard;		
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else {
			sdcard = "unmounted";
		}
		
		File dir = new File(sdcard + "/touch_monitor");
		dir.mkdir();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
		String datetime = sdf.format(new Date());
		String filename = "touch_monitor_log." + datetime + ".txt";
		
		File	file = new File(sdcard + "/touch_monitor/" + filename);			
		FileOutputStream fos;
		
		try {
			fos = new FileOutputStream(file);
			
			String data = "This file exists in SDcard";
			try {
				fos.write(data.getBytes());
			} finally {
				fos.close();
			}
			
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
	}

}
