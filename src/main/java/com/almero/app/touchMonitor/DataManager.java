/*
 * Talks to the touch controller through the native TouchMonitor library. A single shared instance
 * reads chip details from /proc/touchinfo, picks the register key table for the reported chipset,
 * and packs register keys into ioctl arguments whose layout depends on the chipset. Screens call
 * getInstance first, and TouchControl must fill the three slots in p before any method that saves
 * to a slot runs. Values read from the device are also cached in each ConfigKey's data field for
 * later bulk writes.
 */
package com.almero.app.touchMonitor;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataManager {
	private static DataManager _instance = null;
	/**
	 * Filled only by loadTouchInfo. Keys are the text before the first colon of each /proc line,
	 * plus the four touch ID entries.
	 */
	public Map<String, String> touchInfo;
	
	/**
	 * Three preset slots, created empty here and filled by TouchControl. Index 0 to 2 matches
	 * currentUserIndex.
	 */
	public static SharedPreferences[] p;
	/**
	 * Null when no table matches the chipset.
	 */
	public static ConfigKey[] configKeyTable;
	public int 		currentUserIndex    = 0;
	
	/**
	 * The first call reads the chip info and picks the key table. If loadTouchInfo throws,
	 * _instance stays null, so the next call tries again.
	 */
	public static DataManager getInstance() throws Exception {
		if (_instance == null) {
			DataManager dataManager = new DataManager();
			dataManager.loadTouchInfo();
			_instance = dataManager;
			p = new SharedPreferences[3];
			configKeyTable	= _instance.loadConfigKeyTable();			
		}

		return _instance;
	}
	
	private void loadTouchInfo() throws Exception {
		touchInfo = new HashMap<String, String>();
		
		ProcReader procReader = new ProcReader();
		String str = procReader.read("/proc/touchinfo");
		
		// An empty read gives one element, so it takes the unknown branch. Every line must hold a
		// tab, or the missing second field throws out of getInstance.
		String[] strArray = str.split("\n");
		
		if(strArray.length < 2) {
			touchInfo.put("Vendor", "unknown");
			touchInfo.put("Chipset", "unknown");
		}
		else {
				for(int i=0; i<strArray.length; i++) {
					String line[] = strArray[i].split("\t");					
					String key = line[0];
					String value = line[1];					
					touchInfo.put(key.split(":")[0], value);					
				}
				
				
				// The touch ID packs bits 16-19 as vendor, bits 4-15 as model and bits 0-3 as
				// type, so 0x12345 is stored as " 1 564 5".
				Integer tid = java_TouchMonitor_ioctl(IOCTL_GET_TOUCHID, 0);
				Integer tid_vendor = (tid & 0xf0000) >> 16;
				Integer tid_model = (tid & 0xfff0) >> 4;
				Integer tid_type = (tid & 0xf);				
				String tid_string = " " + tid_vendor + " " + tid_model + " " + tid_type;
								
				touchInfo.put("Touch ID", tid_string);
				touchInfo.put("Vendor ID", "" + tid_vendor);
				touchInfo.put("Model ID", "" + tid_model);
				touchInfo.put("Type ID", "" + tid_type);
		}
	}
	
	public void setUserConfigToDevice(int i) {
		if (i < 3) {
			java_TouchMonitor_ioctl(IOCTL_LOAD_USERCFG, i);
		}
	}
	
	
	public void putTouchConfigValueToUser(int i, int k1, int k2, int data) {
		SharedPreferences preference = p[i];
		SharedPreferences.Editor editor = preference.edit();
 		// Uses the same "k1-k2" key format as savePreference, so this replaces that entry in the
 		// slot.
 		String key = k1 + "-"+ k2;
 		editor.putInt(key, data);
 		editor.commit();
	}
	
	/**
	 * Reads every table key from the device, caches it in the entry, and writes all values to slot
	 * i in one commit. p[i] must already be set.
	 */
	void savePreference(int i) {
		SharedPreferences.Editor editor = p[i].edit();
		for(int k = 0; k < configKeyTable.length; k++) {
			ConfigKey entry = configKeyTable[k];
			String key = entry.key1 + "-" + entry.key2;
			int value = getTouchConfigFromDevice(entry.key1, entry.key2);
			entry.data = value;
			editor.putInt(key, value);
		}
		editor.commit();
	}
	

	/**
	 * Packs the keys by chipset: tma400 sends only key1 in the high half, max11871 key1 high and
	 * key2 low, and others key1 in bits 8-15, so key1 7 and key2 3 give 0x0703.
	 */
	public int getTouchConfigFromDevice(int key1, int key2) {		
		int output;
		int ret;
		
		if("tma400".equals(touchInfo.get("Chipset"))) {
			int arg = (key1<<16);
			output = java_TouchMonitor_ioctl(IOCTL_GET_REGCFG, arg);
			Log.d("DataManager", "output="+output+", arg="+arg);
		} else if("max11871".equals(touchInfo.get("Chipset"))) {
			int arg = (key1<<16) + (key2<<0);
			output = java_TouchMonitor_ioctl(IOCTL_GET_REGCFG, arg);
		} else {
			int arg = (key1<<8) + (key2<<0);
			output = java_TouchMonitor_ioctl(IOCTL_GET_REGCFG, arg);
		}
		
		
		// Only bit 17 is tested, so type is 0 or 2. With that bit set, the low byte is read as
		// signed, so 0x200FF returns -1.
		ret = output & 0x0000ffff;
		int type = (output & 0x20000)>>16;
		if(type==2 || type==3) {
			ret = (byte)ret;
		}
		return ret;			
	}	

	
	/**
	 * tma400 puts key1 at bit 16, key2 at bit 8 and the data's low byte at bit 0. Others put the
	 * data's low 16 bits high, then key1 and key2 as bytes, so data 300 with keys 7 and 3 gives
	 * 0x012C0703.
	 */
	public void setTouchConfigToDevice(int key1, int key2, int data) {		
		
		Log.d("DataManager","SET data=" + data);
		if("tma400".equals(touchInfo.get("Chipset"))) {
			int arg = ((key1 & 0xffff)<<16) + ((key2 & 0xffff)<<8) + ((data & 0xff)<<0);
			java_TouchMonitor_ioctl(IOCTL_SET_REGCFG, arg);			
		} else {
			int arg = ((((data & 0xffff)<<16) & 0xffff0000) | (((key1 & 0xff)<<8) & 0x0000ff00) | (((key2 & 0xff)<<0) & 0x000000ff));
			java_TouchMonitor_ioctl(IOCTL_SET_REGCFG, arg);			
		}	
		
	}

	public void loadConfig_tma4xx() {
		if("tma400".equals(touchInfo.get("Chipset"))) {
			executeCommand(IOCTL_TMA_LOADCFG, 0);
		}	 
	}
	
	public void freeConfig_tma4xx() {
		if("tma400".equals(touchInfo.get("Chipset"))) {
			executeCommand(IOCTL_TMA_FREECFG, 0);
		}	 
	}

	
	public void applyTouchConfig() {
		java_TouchMonitor_ioctl(IOCTL_TOUCH_REGSUP_QUIK, 0);
	}

	public void resetConfig() {
		java_TouchMonitor_ioctl(IOCTL_TOUCH_RESET, 0);
	}
	
	public int executeCommand(int cmd, int arg) {
		return java_TouchMonitor_ioctl(cmd, arg);
	}
	
	public int executeCommand(int cmd, int[] arg) {
		return java_TouchMonitor_ioctl_p(cmd, arg);		
	}
	
	public int debug(int cmd_cnt) {
		return java_TouchMonitor_ioctl(IOCTL_DEBUG, cmd_cnt);	
	}

	/**
	 * Matches exact strings, so an unknown chipset, including the "unknown" fallback, yields null.
	 */
	private ConfigKey[] loadConfigKeyTable() {
		
		String chipset = touchInfo.get("Chipset");
		
		return 
		(chipset.equals("mxt224e")) ? DataSource.atmel_mxt224e_TouchConfigTable :				
		(chipset.equals("mxt1188s")) ? DataSource.atmel_mxt1188s_TouchConfigTable :
		(chipset.equals("mxt540s")) ? DataSource.atmel_mxt540s_TouchConfigTable : 
		(chipset.equals("mxt540s_fw21")) ? DataSource.atmel_mxt540s_21_TouchConfigTable : 
		(chipset.equals("mxt540s_fw30")) ? DataSource.atmel_mxt540s_30_TouchConfigTable : 
		(chipset.equals("tma400")) ? DataSource.cypress_tma4xx_TouchConfigTable : 
		(chipset.equals("max11871")) ? DataSource.maxim_max11871_TouchConfigTable : 	
		null;		
	}
	
	
	private static final int IOCTL_DEBUG              			=  1005;
	private static final int IOCTL_GET_TOUCHID              	=  101;
	private static final int IOCTL_GET_REGCFG 					=  504;
	private static final int IOCTL_SET_REGCFG 					=  505;
	private static final int IOCTL_TOUCH_REGSUP_QUIK 			=  501;
	private static final int IOCTL_LOAD_USERCFG 				=  6001;
	private static final int IOCTL_TOUCH_RESET 					=  503;
	/*
	 * Cypress TMA4xx
	 */
	private static final int IOCTL_TMA_LOADCFG 					=  508;
	private static final int IOCTL_TMA_FREECFG 					=  509;	
	
	
	static native int java_TouchMonitor_ioctl(int cmd, int arg);

	static native int java_TouchMonitor_ioctl_p(int cmd, int []arg);
	
	static {
		// Runs when the class is first initialized, so every native call finds the library loaded.
		System.loadLibrary("TouchMonitor");
	}
}
