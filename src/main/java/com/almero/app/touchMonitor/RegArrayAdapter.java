/*
 * Lists DataManager.configKeyTable, which must already be loaded, as one row per ConfigKey. Each
 * row shows a key label, the entry name and the value read from the device at draw time. That
 * value is also stored in the entry's data field, which TouchControl's apply-all writes back.
 * Atmel keys show as "T7-3 : ", tma400 keys as "(0x0007) : ", and other chips keep the label as
 * inflated.
 */
package com.almero.app.touchMonitor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class RegArrayAdapter extends ArrayAdapter<ConfigKey> {
	Activity context;
	DataManager dataManager;
	
	RegArrayAdapter(Activity context, DataManager dm) {
		super(context, R.layout.reg_list_row, DataManager.configKeyTable);
		this.context = context;
		this.dataManager = dm;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View row = inflater.inflate(R.layout.reg_list_row, null);
		
		TextView regIntKey = (TextView)row.findViewById(R.id.regIntKey);
		TextView regStrKey = (TextView)row.findViewById(R.id.regStrKey);
		TextView regVal    = (TextView)row.findViewById(R.id.regVal);				

		ConfigKey reg      = DataManager.configKeyTable[position];
		String vendor = dataManager.touchInfo.get("Vendor");
		String chipset = dataManager.touchInfo.get("Chipset");
		if(vendor.equals("atmel")) {
			String str = String.format("T%d-%d : ", reg.key1, reg.key2);
			regIntKey.setText(str);
		}
		else if(vendor.equals("cypress") && chipset.equals("tma400")) {
			String str = String.format("(0x%04x", reg.key1) + ") : ";
			regIntKey.setText(str);
		}
		regStrKey.setText(reg.name);
		
		
		int val = dataManager.getTouchConfigFromDevice(reg.key1, reg.key2);
		reg.data = val;
		regVal.setText(String.format("%d ", val));
		
		return row;
	}
}
