/*
 * Shows the current touch input mode by polling the data manager every three seconds through a
 * Handler. Each poll issues command 7201 with a one-element array, reads the first element, shows
 * a label for 0, 1 or 2, and then reposts itself. onResume starts the loop, and onPause and the
 * back key stop it.
 */
package com.almero.app.touchMonitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

public class TouchMode extends Activity {
    private DataManager dataManager;
    
    TextView    TouchMode_Result;
    /**
     * One-element array passed with command 7201 and read back as the mode value.
     */
    int[]       touch_mode;
    long        mStartTime;

    /**
     * Delay in milliseconds before the first poll and between polls, so nothing is shown for the
     * first three seconds.
     */
    private int mDelayed = 3000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_mode);        
        
        // On failure the activity finishes without starting the poll task.
        try {
            dataManager = DataManager.getInstance();            
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        
        // Init Touchscreen value
        touch_mode = new int[1];

        TouchMode_Result = (TextView)findViewById(R.id.touch_mode_result);
        startTask();
    }
    
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            stopTask();
        	finish();
        }
        // Returns true for every key, so no key-up goes to the default handling.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while paused; onResume restarts it.
        stopTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTask();
    }
    
    void startTask() {
        mStartTime = System.currentTimeMillis();
        // Removing first keeps only one pending poll when onCreate and then onResume both call
        // this.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, mDelayed);
    }

    private void stopTask() {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
    
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateState();
        }

        private void updateState(){
            dataManager.executeCommand(7201, touch_mode);            
            
            // Values other than 0, 1 and 2 leave the previous text unchanged.
            if(touch_mode[0] == 0){
                TouchMode_Result.setText("Normal(Finger) Mode");
                TouchMode_Result.setTextColor(Color.BLUE);
            }else if(touch_mode[0] == 1){
                TouchMode_Result.setText("Glove Mode");
                TouchMode_Result.setTextColor(Color.BLUE);
            }else if(touch_mode[0] == 2){
                TouchMode_Result.setText("Pen Mode");
                TouchMode_Result.setTextColor(Color.BLUE);
            }
            
            // Reposting keeps the loop running until stopTask removes it.
            mHandler.postDelayed(mUpdateTimeTask, mDelayed);
            Log.d("TouchMode", "Touch mode : " + touch_mode[0]);
        }
    }; 
}
