/*
 * Reads knock-on touch settings from the control driver when the screen is created, shows them on
 * a toggle button, five seek bars with text labels and five edit fields, and writes changes back
 * as numbered driver commands. Reads go through Sky_Ctrl_Touch with one code per value, and writes
 * go through Sky_Ctrl_Touch_With_Arg with a different code plus the value. A seek bar sends its
 * value only when the user lets go, after clamping, while its label follows every progress change
 * through updateTxtState. The edit fields are sent only when the button turns knock-on on while
 * the vendor spinner is on its first entry. The idle and active interval bars check each other
 * through the shared static values, so a new value is kept only if idle stays at or above active.
 */
package com.almero.app.touchMonitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.test.Sky_ctrl_drv;

/**
 * Screen for reading and writing knock-on touch parameters through the control driver; the driver
 * and the values are static, so they persist across instances of this activity.
 */
public class TouchKnockOnTest extends Activity {
    
    /**
     * Replaced by a new instance in every onCreate; all listeners and updateButtonState call
     * through it.
     */
    private static Sky_ctrl_drv mSkyCtrlDrv = null;

    private Button    mButtonSwitch;
    /**
     * Set from the driver in onCreate and flipped by the button; updateButtonState treats any
     * nonzero value as on.
     */
    private static int mKnockOnState;

    /**
     * Last values accepted for the interval and sync bars; a rejected interval drag snaps its bar
     * back to the stored value.
     */
    private static int    mIdleInterval;
    private static int     mActiveInterval;
    private static int    mActiveToIdle;

    private static int    mActiveSyncsperx;
    private static int    mIdleSyncsperx;

    private SeekBar mSeekbarIdleInterval;
    private SeekBar mSeekbarActiveInterval;
    private SeekBar mSeekbarActiveToIdle;
    private SeekBar mSeekbarActiveSyncsperx;
    private SeekBar mSeekbarIdleSyncsperx;

    private Spinner mSpVendor;

    private EditText mEditFramerate;
    private EditText mEditThreshold;
    private EditText mEdit1stLeave;
    private EditText mEdit2ndEnter;
    private EditText mEdit2ndLeave;

    /**
     * Read from the driver in onCreate, then overwritten by parsing the edit fields in
     * updateButtonState.
     */
    private static int         mnFramerate;
    private static int         mnThreshold;
    private static int         mn1stLeave;
    private static int        mn2ndEnter;
    private static int        mn2ndLeave;
    
    private TextView mTxtIdleInterval;
    private TextView mTxtActiveInterval;
    private TextView mTxtActiveToIdle;

    private TextView mTxtActiveSyncsperx;
    private TextView mTxtIdleSyncsperx;

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_Idle_Interval = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar,
                        int progress, boolean fromUser) {
            // Runs on every change, including programmatic setProgress, so the label also follows
            // snap-backs and the initial value set in onCreate.
            updateTxtState (0, progress);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Acts only on release, so one drag sends one command instead of one per step.
        public void onStopTrackingTouch(SeekBar seekBar) {
            int tempInterval = seekBar.getProgress();

             // Values 1 to 3 are raised to 4, while 0 stays allowed; releasing at 2, for example,
             // moves the bar to 4.
             if (( tempInterval > 0) && (tempInterval < 4)) {
                 tempInterval = 4;
                 mSeekbarIdleInterval.setProgress(tempInterval);
                 updateTxtState (0, tempInterval);
             }

            // Idle must be at least the stored active interval: with active at 20, a release at 15
            // restores the previous idle value and sends nothing, while a release at 30 is stored
            // and sent.
            if (tempInterval >= mActiveInterval) {
                mIdleInterval = tempInterval;
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7410, mIdleInterval);
            }
            else {
                updateTxtState (0, mIdleInterval);
                seekBar.setProgress (mIdleInterval);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_Active_Interval = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar,
                        int progress, boolean fromUser) {
            updateTxtState (1, progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int tempInterval;

            tempInterval = seekBar.getProgress();

             // Same floor as the idle bar: 1 to 3 become 4.
             if (( tempInterval > 0) && (tempInterval < 4)) {
                 tempInterval = 4;
                 mSeekbarActiveInterval.setProgress(tempInterval);
                 updateTxtState (1, tempInterval);
             }

            // Active must not exceed the stored idle interval; with idle at 50, a release at 60
            // snaps back to the previous active value without sending.
            if (mIdleInterval >= tempInterval) {
                mActiveInterval = tempInterval;
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7411, mActiveInterval);
            }
            else {
                updateTxtState (1, mActiveInterval);
                seekBar.setProgress (mActiveInterval);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_Active_To_Idle_Interval = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, 
                int progress, boolean fromUser) {
            updateTxtState (2, progress);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        // No clamp or cross-check here; any release from 0 to 255 is stored and sent.
        public void onStopTrackingTouch(SeekBar seekBar) {
            mActiveToIdle = seekBar.getProgress();
            mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7412, mActiveToIdle);
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_Idle_Syncsperx = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, 
                int progress, boolean fromUser) {
            updateTxtState (3, progress);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            int tempProgress;

            tempProgress = seekBar.getProgress();

            // Only 1 is changed, to 2; 0 and 2 to 64 pass through, and no comparison with the
            // active sync bar is made.
            if (tempProgress == 1) {
                tempProgress = 2;
                mSeekbarIdleSyncsperx.setProgress(tempProgress);
                updateTxtState (3, tempProgress);
            }

            mIdleSyncsperx = tempProgress;
            mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7413, mIdleSyncsperx);
        }
    };

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_Active_Syncsperx = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, 
                int progress, boolean fromUser) {
            updateTxtState (4, progress);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            int tempProgress;

            tempProgress = seekBar.getProgress();

            // Same rule as the idle sync bar: a release at 1 becomes 2.
            if (tempProgress == 1) {
                tempProgress = 2;
                mSeekbarActiveSyncsperx.setProgress(tempProgress);
                updateTxtState (4, tempProgress);
            }

            mActiveSyncsperx = tempProgress;
            mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7414, mActiveSyncsperx);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSkyCtrlDrv = new Sky_ctrl_drv();

        setContentView(R.layout.touch_knock_on);

        // show this screen over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        mButtonSwitch = (Button) findViewById(R.id.id_button_knockon_switch);
        // Passing the read state to updateButtonState also writes it straight back with code 7400;
        // the vendor spinner is still null here, so the edit values are not sent on this call.
        mKnockOnState = mSkyCtrlDrv.Sky_Ctrl_Touch(7401);
        updateButtonState (mKnockOnState);
        mButtonSwitch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Any state other than 1 becomes 1, so a driver value such as 2 turns into 1 on
                // the first click; each click then sends the new state through updateButtonState.
                if (mKnockOnState == 1)
                    mKnockOnState = 0;
                else
                    mKnockOnState = 1;

                updateButtonState (mKnockOnState);
            }
        });

        mSpVendor = (Spinner) findViewById(R.id.id_spinner_vendor_id);
        ArrayAdapter<CharSequence> adapter_pattern = ArrayAdapter.createFromResource(
                    this, R.array.vendor_id, android.R.layout.simple_spinner_item);
        adapter_pattern.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVendor.setAdapter(adapter_pattern);
        // Entry 0 is the only position for which updateButtonState sends the edit-field values.
        mSpVendor.setSelection(0);

        mEditFramerate = (EditText) findViewById(R.id.id_edit_scan_frame_rate);
        mEditThreshold = (EditText) findViewById(R.id.id_edit_threshold);
        mEdit1stLeave = (EditText) findViewById(R.id.id_edit_1st_leave);
        mEdit2ndEnter = (EditText) findViewById(R.id.id_edit_2nd_enter);
        mEdit2ndLeave = (EditText) findViewById(R.id.id_edit_2nd_leave);
        mnFramerate = mSkyCtrlDrv.Sky_Ctrl_Touch(7425);
        mnThreshold = mSkyCtrlDrv.Sky_Ctrl_Touch(7426);
        mn1stLeave = mSkyCtrlDrv.Sky_Ctrl_Touch(7427);
        mn2ndEnter = mSkyCtrlDrv.Sky_Ctrl_Touch(7428);
        mn2ndLeave = mSkyCtrlDrv.Sky_Ctrl_Touch(7429);

        // Written as decimal text so that updateButtonState can parse them back with
        // Integer.valueOf.
        mEditFramerate.setText(Integer.toString(mnFramerate));
        mEditThreshold.setText(Integer.toString(mnThreshold));
        mEdit1stLeave.setText(Integer.toString(mn1stLeave));
        mEdit2ndEnter.setText(Integer.toString(mn2ndEnter));
        mEdit2ndLeave.setText(Integer.toString(mn2ndLeave));

        // Each bar below uses the same order: read the value, find the label before updateTxtState
        // needs it, attach the listener, set the max, then set the progress.
        mIdleInterval = mSkyCtrlDrv.Sky_Ctrl_Touch(7420);
        mTxtIdleInterval = (TextView) findViewById(R.id.id_txt_idle_interval);
        updateTxtState (0, mIdleInterval);
        mSeekbarIdleInterval = (SeekBar) findViewById(R.id.id_seekbar_idle_interval);
        mSeekbarIdleInterval.setOnSeekBarChangeListener(SeekBar_Listener_Idle_Interval);
        // The max is set before the progress because a SeekBar starts with a max of 100, which
        // would clamp a driver value such as 200 down to 100.
        mSeekbarIdleInterval.setMax(255); //0 ~ 255
        // setProgress fires onProgressChanged but not onStopTrackingTouch, so this only shows the
        // driver value and sends nothing back.
        mSeekbarIdleInterval.setProgress(mIdleInterval);
        
        mActiveInterval = mSkyCtrlDrv.Sky_Ctrl_Touch(7421);
        mTxtActiveInterval = (TextView) findViewById(R.id.id_txt_active_interval);
        updateTxtState (1, mActiveInterval);
        mSeekbarActiveInterval = (SeekBar) findViewById(R.id.id_seekbar_active_interval);
        mSeekbarActiveInterval.setOnSeekBarChangeListener(SeekBar_Listener_Active_Interval);
        mSeekbarActiveInterval.setMax(255); //0 ~ 255
        mSeekbarActiveInterval.setProgress(mActiveInterval);

        mActiveToIdle = mSkyCtrlDrv.Sky_Ctrl_Touch(7422);
        mTxtActiveToIdle = (TextView) findViewById(R.id.id_txt_active_to_idle);
        updateTxtState (2, mActiveToIdle);
        mSeekbarActiveToIdle = (SeekBar) findViewById(R.id.id_seekbar_active_to_idle);
        mSeekbarActiveToIdle.setOnSeekBarChangeListener(SeekBar_Listener_Active_To_Idle_Interval);
        mSeekbarActiveToIdle.setMax(255); //0 ~ 255
        mSeekbarActiveToIdle.setProgress(mActiveToIdle);

        mIdleSyncsperx = mSkyCtrlDrv.Sky_Ctrl_Touch(7423);
        mTxtIdleSyncsperx = (TextView) findViewById(R.id.id_txt_idle_syncsperx);
        updateTxtState (3, mIdleSyncsperx);
        mSeekbarIdleSyncsperx = (SeekBar) findViewById(R.id.id_seekbar_idle_syncsperx);
        mSeekbarIdleSyncsperx.setOnSeekBarChangeListener(SeekBar_Listener_Idle_Syncsperx);
        // The sync bars use the smaller 0 to 64 range, and their release handlers turn 1 into 2.
        mSeekbarIdleSyncsperx.setMax(64); //0 ~ 64
        mSeekbarIdleSyncsperx.setProgress(mIdleSyncsperx);

        mActiveSyncsperx = mSkyCtrlDrv.Sky_Ctrl_Touch(7424);
        mTxtActiveSyncsperx = (TextView) findViewById(R.id.id_txt_active_syncsperx);
        updateTxtState (4, mActiveSyncsperx);
        mSeekbarActiveSyncsperx = (SeekBar) findViewById(R.id.id_seekbar_active_syncsperx);
        mSeekbarActiveSyncsperx.setOnSeekBarChangeListener(SeekBar_Listener_Active_Syncsperx);
        mSeekbarActiveSyncsperx.setMax(64); //0 ~ 64
        mSeekbarActiveSyncsperx.setProgress(mActiveSyncsperx);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the switch state with code 7400; turning it on with the first vendor entry selected
     * also sends the five edit values.
     */
    public void updateButtonState (int state) {
        if (state == 0) {
            mButtonSwitch.setText ("KnockOn is Off");
            mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7400, 0);
        }
        else {
            mButtonSwitch.setText ("KnockOn is On");
            mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7400, 1);

            // the vendor spinner and edit fields are not set up yet on the first call from onCreate
            if (mSpVendor != null && mSpVendor.getSelectedItemPosition() == 0) {
                // A field that is empty or not a whole number leaves all five unsent.
                try {
                    // Fields are parsed one at a time into the statics, so a failure on the third
                    // still leaves the first two statics updated, although none of the five is
                    // sent.
                    mnFramerate = Integer.valueOf(mEditFramerate.getText().toString());
                    mnThreshold = Integer.valueOf(mEditThreshold.getText().toString());
                    mn1stLeave = Integer.valueOf(mEdit1stLeave.getText().toString());
                    mn2ndEnter = Integer.valueOf(mEdit2ndEnter.getText().toString());
                    mn2ndLeave = Integer.valueOf(mEdit2ndLeave.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Reached only after all five parse, and they are sent in a fixed order.
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7415, mnFramerate);
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7416, mnThreshold);
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7417, mn1stLeave);
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7418, mn2ndEnter);
                mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(7419, mn2ndLeave);
            }            
        }
    }

    /**
     * Item 0 to 4 matches the listener that calls it; any other item changes nothing.
     */
    public void updateTxtState (int item, int value) {
        switch (item) {
        case 0: {
            // 0 and 255 get fixed labels instead of a computed time.
            if (value == 0) {
                mTxtIdleInterval.setText("[Atmel] Idle Interval: " + value
                        +" [Deep Sleep]");
            } else if (value == 255) {
                mTxtIdleInterval.setText("[Atmel] Idle Interval: " + value
                        +" [FreeRun 8~10msec]");
            } else {
                // Integer division, so 25 shows 2msec and 5 shows 0msec.
                mTxtIdleInterval.setText("[Atmel] Idle Interval: " + value
                        +" [" + (value/10) + "msec]");
            }
        }
        break;

        case 1: {
            if (value == 0) {
                mTxtActiveInterval.setText("[Atmel] Active Interval: " + value
                        +" [Deep Sleep]");
            } else if (value == 255) {
                mTxtActiveInterval.setText("[Atmel] Active Interval: " + value
                        +" [FreeRun 8~10msec]");
            } else {
                mTxtActiveInterval.setText("[Atmel] Active Interval: " + value
                        +" [" + (value/10) + "msec]");
            }
        }
        break;

        case 2: {
            if (value == 0) {
                mTxtActiveToIdle.setText("[Atmel] Active To Idle: " + value
                        +" [1Cycle]");
            } else {
                // Integer division by 5, so 12 shows 2sec and 4 shows 0sec.
                mTxtActiveToIdle.setText("[Atmel] Active To Idle: " + value
                        +" [" + (value/5) + "sec]");
            }
        }
        break;

        case 3: {
            mTxtIdleSyncsperx.setText("[Atmel] Idle SyncPerX: " + value);
        }
        break;

        case 4: {
            mTxtActiveSyncsperx.setText("[Atmel] Active SyncPerX: " + value);
        }
        break;

        default: {
        }
        break;

        }
    }
}
