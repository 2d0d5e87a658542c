/*
 * Main preference screen: it gets the shared DataManager, shows the vendor and chipset, relabels
 * or disables entries by chipset, and passes device actions to DataManager commands. Calibration
 * and Wi-Fi debug clicks go through onPreferenceTreeClick, the touch control entry opens
 * TouchControl, and the keep-screen-on box toggles a window flag. If the chip info cannot be read,
 * the screen shows an error and closes.
 */
package com.almero.app.touchMonitor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Map;

public class MainActivity extends PreferenceActivity {
	private DataManager dataManager;
	private CheckBoxPreference mPreferenceWifiDebugMode;
	private PreferenceScreen mPreferenceCalibration;
	private CheckBoxPreference mPreferenceKeepScreenOn;
	private PreferenceScreen mPreferenceModel;
	private PreferenceScreen mPreferenceDelta;
	private PreferenceScreen mPreferenceReference;
	private PreferenceScreen mPreferenceBaseline;
	private PreferenceScreen mPreferencetouchMode;
	private PreferenceScreen mTouchControl;
	private String mTargetDevice;
	private Dialog mOkDialog;
    private String mModelVendor;
    private String mModelChip;
	
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);       
		
		// Show this screen over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		this.mTargetDevice = Build.DEVICE;
		  
		addPreferencesFromResource(R.xml.development_prefs);
        mPreferenceKeepScreenOn = (CheckBoxPreference)findPreference("keep_screen_on");
        mPreferenceWifiDebugMode = (CheckBoxPreference)findPreference("wifi_debug_mode");
        mPreferenceCalibration = (PreferenceScreen)findPreference("touch_calibration");
        
        this.mPreferenceModel = (PreferenceScreen)findPreference("touch_model_type");
        this.mPreferenceDelta = (PreferenceScreen)findPreference("touch_delta");
        this.mPreferenceReference = (PreferenceScreen)findPreference("touch_reference");
        this.mPreferenceBaseline = (PreferenceScreen)findPreference("touch_baseline");
        this.mPreferencetouchMode = (PreferenceScreen)findPreference("touch_mode");
        
        
        // finish does not stop this method. dataManager stays null, so the chipset block below is
        // skipped and no click listener is set.
        try {
			dataManager = DataManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_touchinfo, 1000).show();
			finish();
		}
        
        if (dataManager != null) {
        	Map<String, String> touchInfo = dataManager.touchInfo;
        	
        	mModelVendor = touchInfo.get("Vendor");
        	mModelChip   = touchInfo.get("Chipset");
        	
        	String str = "Vendor: \t" + touchInfo.get("Vendor") + "\n" + "Chipset: \t" + touchInfo.get("Chipset"); 
        	Toast.makeText(this, str, 1000).show();
        	
        
        	this.mPreferenceModel.setSummary(mModelVendor + "/" + mModelChip);
            
            // Only tma400 gets its own labels for the delta, reference and baseline entries. Every
            // other chipset has baseline disabled.
            if("tma400".equals(touchInfo.get("Chipset"))) {
            	//diff
            	this.mPreferenceDelta.setSummary(R.string.touch_tma4xx_diff_summary);
            	this.mPreferenceDelta.setTitle(R.string.touch_tma4xx_diff);
            	//raw
            	this.mPreferenceReference.setSummary(R.string.touch_tma4xx_raw_summary);
            	this.mPreferenceReference.setTitle(R.string.touch_tma4xx_raw);
            	// baseline
            	this.mPreferenceBaseline.setSummary(R.string.touch_tma4xx_baseline_summary);
            	this.mPreferenceBaseline.setTitle(R.string.touch_tma4xx_baseline);
            }
            else {
            	//baseline
            	this.mPreferenceBaseline.setEnabled(false);
            }
            
            
            
            // Each check matches one exact chipset name, so at most one applies. Chipsets not
            // named keep the enabled state the screen was inflated with.
            if("max11871".equals(touchInfo.get("Chipset"))) {
				this.mPreferenceWifiDebugMode.setEnabled(false);
			}
            
            if("mxt540s".equals(touchInfo.get("Chipset"))) {
				this.mPreferenceWifiDebugMode.setEnabled(false);
			}
            
            if("mxt540s_fw21".equals(touchInfo.get("Chipset"))) {
							this.mPreferenceWifiDebugMode.setEnabled(true);
						}
            
            
            
            if("mxt540s_fw30".equals(touchInfo.get("Chipset"))) {
							this.mPreferenceWifiDebugMode.setEnabled(true);
						}
            if("pan_touch_ef63".equals(touchInfo.get("Chipset"))) {
							this.mPreferenceWifiDebugMode.setEnabled(false);
						}
            
            mTouchControl = (PreferenceScreen)findPreference("touch_control");
            // The intent is attached at click time and false is returned, so the default
            // preference handling runs with that intent.
            mTouchControl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    			@Override
    			public boolean onPreferenceClick(Preference arg0) {
    				Intent intent = new Intent();
    				
    				try {
    					intent.setClass(MainActivity.this, TouchControl.class);
    					mTouchControl.setIntent(intent);
    				} catch(Exception e) {
    					
    				}
    				return false;
    			}
            });
            
        }
        
        // One-element buffer passed to the native array call for the Wi-Fi debug commands.
        resultDatas  = new int []{0};
        
	}
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		this.dismissDialog();
		
		super.onDestroy();
	}
	
	/**
	 * Returns false in every case, so default handling still runs, including the touch control
	 * entry's intent.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if(preference == mPreferenceCalibration){
			// Sends command 502 with argument 5014 unchanged through the single-int command call.
			dataManager.executeCommand(502, 5014);
			Toast.makeText(this, "Calibrated!!",1000).show();
		}
		else if(preference == mPreferenceWifiDebugMode){
			updateWifiDebugMode();
		}
		else if(preference == mPreferenceKeepScreenOn){
			// The mask limits the change to the keep-screen-on flag: checked sets it, unchecked
			// clears it.
			getWindow().setFlags(mPreferenceKeepScreenOn.isChecked() ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		return false;
	}
	
	
	    int [] resultDatas;	

	/**
	 * Picks command 7004 or 7005 from the checkbox state and sends the shared buffer.
	 */
	private void updateWifiDebugMode() {			
		if(this.mPreferenceWifiDebugMode.isChecked()){
						
			dataManager.executeCommand(7004, resultDatas);
			Toast.makeText(this, "Enable WifiDebug Mode",1000).show();
		}
		else{
			dataManager.executeCommand(7005, resultDatas);
			Toast.makeText(this, "Disable WifiDebug Mode",1000).show();
		}
	}
	/**
	 * Null-checked, so onDestroy can call it when no dialog was ever created.
	 */
	private void dismissDialog(){
		if (mOkDialog != null) {
			mOkDialog.dismiss();
			mOkDialog = null;
		}
	}
}
