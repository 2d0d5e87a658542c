/*
 * Lists the chip's configuration registers, lets the user edit them, and keeps three preset slots.
 * A tapped row opens a dialog whose value is written to the device, saved in the current slot and
 * applied. The preset buttons load a slot on the device and redraw the list, and each redraw
 * re-reads values through RegArrayAdapter. For tma400 an apply-all button replaces refresh and
 * writes every cached row value through the handler while a wait dialog shows. State is shared
 * through DataManager's singleton: its slots, current slot index and key table.
 */
package com.almero.app.touchMonitor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Map;

public class TouchControl extends ListActivity implements View.OnClickListener {
	private RegArrayAdapter mRegArrayAdapter;
	private Button buttonRefresh;
	private Button buttonApplyAll;
	private Button buttonReset;
	private Button[] userButton = new Button[3];
	
	DataManager dataManager;
	private ProgressDialog mWaitDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			dataManager = DataManager.getInstance();
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_touchinfo, 1000).show();
		}
		// If there is no key table the activity stays blank, and the later lifecycle methods skip
		// their work since no adapter is set.
		if(DataManager.configKeyTable==null) {
			Log.e("TouchControl", "Error loading configKeyTable!");
			return;
		}		
		
		setContentView(R.layout.touch_screen_config);
		
		// Show this screen over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		buttonRefresh = (Button)findViewById(R.id.button_refresh);
		buttonReset = (Button)findViewById(R.id.button_reset);
		buttonRefresh.setOnClickListener(this);
		buttonReset.setOnClickListener(this);
		
		userButton[0] = (Button)findViewById(R.id.button_user1);
		userButton[1] = (Button)findViewById(R.id.button_user2);
		userButton[2] = (Button)findViewById(R.id.button_user3);		
		
		userButton[0].setOnClickListener(this);
		userButton[1].setOnClickListener(this);
		userButton[2].setOnClickListener(this);	
		
		// Slot 0 is marked and loaded on the device at start.
		setButtonColor(0);
		dataManager.executeCommand(IOCTL_LOAD_USERCFG, 0);
		
		// preferences
		for(int i=0; i<3; i++) {
			// Only a slot with nothing stored yet is filled with the current device values, so
			// saved presets survive reopening this screen.
			DataManager.p[i] = this.getSharedPreferences("user"+i, MODE_PRIVATE);
			if(DataManager.p[i].getAll().isEmpty())
				dataManager.savePreference(i);			
		}		
		
		Map<String, String> touchInfo = dataManager.touchInfo;
		
		// Set only after the slots exist, because any edit made from the list saves into p.
		mRegArrayAdapter = new RegArrayAdapter(this, dataManager);		
		setListAdapter(mRegArrayAdapter);
		// For tma400 the apply button is shown in place of refresh.
		if("tma400".equals(dataManager.touchInfo.get("Chipset"))) {
			buttonApplyAll = (Button)findViewById(R.id.button_apply);
			buttonApplyAll.setOnClickListener(this);
			buttonApplyAll.setVisibility(View.VISIBLE);
			buttonRefresh.setVisibility(View.GONE);			
						
		}
		      
        
        String str = "Vendor: \t" + touchInfo.get("Vendor") + "\n" + "Chipset: \t" + touchInfo.get("Chipset") + "\n" + "Touch ID: \t" + touchInfo.get("Touch ID");
       
        Toast.makeText(this, str, 1000).show();  
        
       
        
        FileLogger fl=new FileLogger();
        fl.write();
        
      
        
        
        this.initDialog();        
		
		// tma400 refreshes the list only here, while other chips refresh on each onResume.
		if("tma400".equals(dataManager.touchInfo.get("Chipset"))) {
			updateListView();
		}
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final ConfigKey configKey = DataManager.configKeyTable[position];
		final EditText input = new EditText(this);
		
		// Read fresh from the device rather than taken from the cached row value.
		int currentValue = dataManager.getTouchConfigFromDevice(configKey.key1, configKey.key2);
				
		// create dialog.		
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(configKey.key1+"-"+configKey.key2+" : "+configKey.name)
		.setMessage("Current value: "+currentValue+"\n"+" Set new value:")
		.setView(input)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String string = input.getText().toString();
					
					if(!string.equalsIgnoreCase("")) {						
						// The signed-number input still allows "-" alone or out-of-range text; those
						// change nothing, like an empty field.
						Integer dec_data;
						try {
							dec_data = Integer.parseInt(string);
						} catch(NumberFormatException e) {
							return;
						}
						// The order matters: write the register, record it in the current slot,
						// apply, then redraw, which reads it back.
						dataManager.setTouchConfigToDevice(configKey.key1, configKey.key2, dec_data);
						dataManager.putTouchConfigValueToUser(dataManager.currentUserIndex, configKey.key1, configKey.key2, dec_data);
						dataManager.applyTouchConfig();
												
						updateListView();
					}
				}
			})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			})
		.show();
		
		input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Forces the soft keyboard open once the field takes focus.
				if(hasFocus)
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		
		// The adapter is set only when onCreate got past the key table check, so dataManager is
		// usable here.
		if(mRegArrayAdapter != null && "tma400".equals(dataManager.touchInfo.get("Chipset"))) {
			dataManager.freeConfig_tma4xx();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mRegArrayAdapter != null && !("tma400".equals(dataManager.touchInfo.get("Chipset")))) {
			updateListView();
		}
	}
	
	
	
	/**
	 * Created on the UI thread, so the apply loop in 1010 runs there. The 200 ms delay before it
	 * lets the wait dialog from 1000 show, and 1001 hides the dialog afterwards.
	 */
	private Handler process_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1000:
				if(!mWaitDialog.isShowing() ) {
					mWaitDialog.show();
					
				}
				break;
			case 1001:
				if(mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				break;
			
			case 1010:
				//set = value of list.
				for(int k = 0; k < DataManager.configKeyTable.length; k++) {
					// This writes ConfigKey.data, the value last read for that row from the device.
					dataManager.setTouchConfigToDevice(DataManager.configKeyTable[k].key1, DataManager.configKeyTable[k].key2, mRegArrayAdapter.getItem(k).data);
				}
				dataManager.applyTouchConfig();
				process_handler.sendEmptyMessage(1001);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Replaces any previous dialog with a new indeterminate, cancelable one.
	 */
	private void initDialog() {	
		if(mWaitDialog != null) {
			mWaitDialog = null;
			System.gc();
		}
		mWaitDialog = new ProgressDialog(this);
		mWaitDialog.setMessage("Please wait while apply...");
		mWaitDialog.setIndeterminate(true);
		mWaitDialog.setCancelable(true);
	}

	//  COMM commands	
	private static final int IOCTL_LOAD_USERCFG 				=  6001;

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_refresh:
			updateListView();
			break;
		case R.id.button_reset:
			dataManager.resetConfig();
			// After the device resets, the current slot is overwritten with the reset values so it
			// matches the device.
			dataManager.savePreference(dataManager.currentUserIndex);
			updateListView();
			break;
		case R.id.button_apply:
			process_handler.sendEmptyMessage(1000);
			process_handler.sendEmptyMessageDelayed(1010, 200);
			break;
		case R.id.button_user1:
			setUser(0);
			break;
		case R.id.button_user2:
			setUser(1);
			break;
		case R.id.button_user3:
			setUser(2);
			break;
		}
	}
	
	/**
	 * The order is: remember the slot, mark its button, load it on the device, apply, then redraw
	 * to read the new values.
	 */
	private void setUser(int i) {
		
		dataManager.currentUserIndex = i;
		setButtonColor(i);
		
		dataManager.setUserConfigToDevice(i);
		dataManager.applyTouchConfig();			
		
		updateListView();		
	}
	
	/**
	 * i must be 0 to 2. All buttons turn gray and the chosen one turns blue.
	 */
	public void setButtonColor(int i) {
		userButton[0].setBackgroundColor(Color.GRAY);
		userButton[1].setBackgroundColor(Color.GRAY);
		userButton[2].setBackgroundColor(Color.GRAY);
		userButton[i].setBackgroundColor(Color.BLUE);
	}
	
	/**
	 * notifyDataSetChanged makes visible rows redraw, and each redraw reads its value from the
	 * device again.
	 */
	public void updateListView() {
		((RegArrayAdapter)(this.getListAdapter())).notifyDataSetChanged();
	}
	
}
