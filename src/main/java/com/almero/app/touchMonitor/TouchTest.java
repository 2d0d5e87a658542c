/*
 * Shows live touches on screen: a full-screen view draws a grid sized from the touch controller's
 * configuration, then a marker, a crosshair and a motion trail for each tracked pointer.
 * onTouchEvent updates per-pointer state held in a fixed table of 256 Pointer slots indexed by
 * pointer id, appends move samples to each pointer's ring buffer, and calls invalidate so that
 * onDraw repaints everything from that state. The activity and the view share one Paint, which
 * onDraw restyles before each shape. A first finger down clears all earlier trails, and onResume
 * marks every pointer as lifted while leaving its trail visible.
 */
package com.almero.app.touchMonitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchTest extends GraphicsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Kept in a field so onResume can call reset on the same view.
        view = new MyView(this);
        setContentView(view);
        mPaint = new Paint();            
    } 
    View view;
    
    protected void onResume() {
        super.onResume();
        ((MyView)view).reset();        
    }
       
    
    /**
     * Shared by every shape in onDraw, so its style, width and colour are set again before each
     * shape rather than relied on from an earlier one.
     */
    private Paint   mPaint;
    
    public class MyView extends View {        
        /**
         * One slot per pointer id, filled lazily by getPointer, so ids must lie in 0..255.
         */
        private Pointer  fingers[];
        float trailX[]; 
        float trailY[];
        int trailStart;
        int trailLen;        
        /**
         * Picked by slot index modulo 4, so pointer ids 0 and 4 share a colour.
         */
        private final int[] POINTER_COLOURS = {
        0x90ffffff,
        0x90810000,  
        0x90810080,
        0x90ffa000};

        private Bitmap  mBitmap;
        public MyView(Context c) {
            super(c);
            fingers = new Pointer[256];
            trailX = new float[1024];
            trailY = new float[1024];
            trailStart = 0;
            trailLen = 0;
            
            mBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        }
       
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);            
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);

            mPaint.setStyle(Paint.Style.STROKE);     
            mPaint.setStrokeWidth(1);
            
            // The grid colour is set again on each frame because the pointer drawing below leaves
            // mPaint in another colour.
            mPaint.setColor(0x80ff5050);
            
            DataManager dataManager = null;
        	// If the DataManager instance cannot be obtained, the frame stays plain black, with
        	// neither grid nor pointers.
        	try {
        		dataManager = DataManager.getInstance();
			}	catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			// Grid dimensions come from chipset-specific touch config entries
			int xsize, ysize;
        	// fw21 and fw30 read the same pair of entries, while plain mxt540s and every other
        	// chipset read (9,4) and (9,3) with x and y swapped between them.
        	if ("mxt540s_fw21".equals(dataManager.touchInfo.get("Chipset"))) {
        		xsize = dataManager.getTouchConfigFromDevice(100, 20);
    			ysize = dataManager.getTouchConfigFromDevice(100, 9);
        	} else if ("mxt540s_fw30".equals(dataManager.touchInfo.get("Chipset"))) {
        		xsize = dataManager.getTouchConfigFromDevice(100, 20);
    			ysize = dataManager.getTouchConfigFromDevice(100, 9);
            } else if ("mxt540s".equals(dataManager.touchInfo.get("Chipset"))) {
    			xsize = dataManager.getTouchConfigFromDevice(9, 4);
    			ysize = dataManager.getTouchConfigFromDevice(9, 3);
    		} else {
    			xsize = dataManager.getTouchConfigFromDevice(9, 3);
    			ysize = dataManager.getTouchConfigFromDevice(9, 4);
    		}
            // For example, a width of 480 and xsize 14 give 34.28, truncated to 34, so vertical
            // lines fall at 0, 34, …, 476 and the last cell is 4 px wide. An xsize of 0 gives
            // float infinity, which casts to Integer.MAX_VALUE, so only the line at 0 is drawn.
            int gwidth = (int) ((float)canvas.getWidth() / xsize);
            int gheight = (int) ((float)canvas.getHeight() / ysize);
            
            for (int i = 0; i < canvas.getWidth(); i+=gwidth) {
                canvas.drawLine(i, 0, i, canvas.getHeight(), mPaint);
            } 
            for (int i = 0; i < canvas.getHeight(); i+=gheight) {
                canvas.drawLine(0, i, canvas.getWidth(), i, mPaint);
            }            
            
            
            // Only slots marked seen are drawn, and lifted pointers stay on screen in translucent
            // white until the next new gesture clears them.
            for (int i = 0; i < 256; i++) {
                Pointer  p = fingers[i];
                if (p == null || !p.seen)
                    continue;
                
                // Only the coordinates of the pointer with id 0 are printed, at the top-left
                // corner.
                if (i == 0)
                {
                    Paint texpaint = new Paint();
                    
                    texpaint.setAntiAlias(true);
                    texpaint.setDither(true);
                    texpaint.setColor(Color.WHITE);
                    texpaint.setStyle(Paint.Style.STROKE);
                    texpaint.setStrokeJoin(Paint.Join.ROUND);
                    texpaint.setStrokeCap(Paint.Cap.ROUND);
                    texpaint.setStrokeWidth(1);  
                    String strDraw = "X:" + (int)p.x + " Y:" + (int)p.y;         
                    canvas.drawText(strDraw, 10, 20, texpaint);
                }
                
                final int col = POINTER_COLOURS[i % POINTER_COLOURS.length];
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(p.down ? col : 0x80ffffff);
                // The radius grows with the reported touch size: a size of 0.5 gives 2 × 0.5 + 24
                // = 25.
                canvas.drawCircle(p.x, p.y, p.size * 2 + 24, mPaint);                
                
                mPaint.setStyle(Paint.Style.STROKE);                  
                mPaint.setStrokeWidth(1);        
                // The crosshair reuses the colour just set for the circle, drawn as 1 px lines.
                canvas.drawLine(p.x, 0, p.x, canvas.getHeight(), mPaint);
                canvas.drawLine(0, p.y, canvas.getWidth(), p.y, mPaint);
                
                mPaint.setStyle(Paint.Style.STROKE);     
                mPaint.setColor(p.down ? col : 0x80ffffff);
                // The walk starts at the oldest sample so the trail is drawn in time order.
                int curr = p.trailStart;                

                mPaint.setStrokeWidth(4);
                
                // The first sample is drawn on its own so a trail of one point still shows.
                if(p.trailLen >0)
                	canvas.drawPoint(p.trailX[curr], p.trailY[curr], mPaint);
                for (int j=1; j <p.trailLen; ++j) {
                    int last = curr;                    
                    // Wrapping at 1024 matches the buffer length, so trailStart 1020 with trailLen
                    // 10 visits 1020 to 1023 and then 0 to 5.
                    curr = (curr+1) % 1024;
                    
                    // Width 0 draws a hairline between samples, and width 4 then marks each sample
                    // as a dot.
                    mPaint.setStrokeWidth(0);
                    canvas.drawLine(p.trailX[last], p.trailY[last], p.trailX[curr], p.trailY[curr], mPaint);
                    
                    mPaint.setStrokeWidth(4);
                    canvas.drawPoint(p.trailX[curr], p.trailY[curr], mPaint);
                }
            }
        }

        /**
         * Allocates on first use, so the result is never null for an id in 0..255.
         */
        protected Pointer getPointer(int id) {
            if (fingers[id] == null) {                
                fingers[id] = new Pointer();                
            }
            
            return fingers[id];
        }
       
        // Appends to the ring buffer, dropping the oldest point once full
        protected void addPoint(Pointer p, float x, float y) {
            // Writes just past the newest sample. When the buffer is full (start 0, length 1024)
            // the index wraps to 0, overwriting the oldest, and start moves to 1.
            int i = (p.trailStart + p.trailLen) % 1024;
            p.trailX[i] = x;
            p.trailY[i] = y;
            
            if (p.trailLen < 1024)
                ++p.trailLen;
            else
                p.trailStart = (p.trailStart + 1) % 1024;
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {            
            int action = event.getAction();
            int npointers = event.getPointerCount();     
            // The low byte holds the action type, and bits 8 to 15 hold the pointer index for
            // pointer-down and pointer-up.
            int pact=action&0xFF;
            int pid = 0;
            if(pact ==MotionEvent.ACTION_POINTER_DOWN || pact ==MotionEvent.ACTION_POINTER_UP)
            {
            	// For example, action 0x0105 gives pact 5 (ACTION_POINTER_DOWN) and index 1, which
            	// is then mapped to its stable pointer id.
            	int pind = (action & 0xFF00)>>8;
                pid = event.getPointerId(pind);
                Log.v("TouchTest", "Id (ACTION_POINTER_DOWN): " + pid + " pind:" + pind);
            } else
            {
            	// For MOVE, UP and other actions pid stays 0. MOVE reads ids per index and UP
            	// clears every slot, so neither uses pid.
            	if(pact == MotionEvent.ACTION_DOWN)
            	{
	            	pid = event.getPointerId(0);
	                Log.v("TouchTest", "Id (ACTION_DOWN): " + pid);
            	} else
                	Log.v("TouchTest", "Id (UNKNOWN): " + pid);
            }                       
            
            switch (pact) {     
            case MotionEvent.ACTION_DOWN:            
            case MotionEvent.ACTION_POINTER_DOWN:
                // Scans all 256 slots, creating any that are still missing.
                boolean atLeastOneDown = false;
                for(int i=0;i<256;i++)   
                {
                    if(getPointer(i).down) atLeastOneDown = true;
                }
                
                // No finger is down, so this starts a new gesture: every seen flag and trail is
                // cleared and the previous drawing disappears.
                if(!atLeastOneDown)
                {
	                for(int i=0;i<256;i++)   
	                {
	                    Pointer p = getPointer(i);
	                    p.seen = false;
	                    p.trailStart = 0;
	                    p.trailLen = 0;                        
	                }   
                }

                {
                    Pointer p = getPointer(pid);  

                    p.seen = true;                            
                    p.down = true;  
                    // The MotionEvent getters take the index of the pointer with this id.
                    int index = event.findPointerIndex(pid);
                    p.x = event.getX(index);
                    p.y = event.getY(index);  
                    p.size = event.getSize(index); 
                                        
                	// The trail restarts empty. The down position itself is not stored, and the
                	// first MOVE adds samples.
                	p.trailStart = 0;
                    p.trailLen = 0;                        
                	                                            
                    Log.v("TouchTest", "DOWN :" + p.x + ", " + p.y + "(" + pid + ")");
                }                
                break;
                    
                    
            // The last finger is lifted, so every down flag is cleared. Seen flags and trails are
            // kept, so the final drawing stays in translucent white.
            case MotionEvent.ACTION_UP:  
            	for(int i=0;i<256;i++)   
                {
                    Pointer p2 = getPointer(i);
                    p2.down = false;
                }
                break;
                
            case MotionEvent.ACTION_POINTER_UP:   
                {
                    Pointer p = getPointer(pid);
                    
                    p.down = false;
                }
                break;
                            
            case MotionEvent.ACTION_MOVE:                 
                
                // Goes through the indexes in this event. Ids are looked up per index because they
                // need not match indexes once some fingers have lifted.
                for(int i=0;i<npointers;i++)
                {
                    int id = event.getPointerId(i);
                    Pointer p2 = getPointer(id);

                    p2.x = event.getX(i);
                    p2.y = event.getY(i);
                    p2.size = event.getSize(i);                     
                    
                    
                    // Historical samples are older than the current position, so they are appended
                    // oldest first, with the current position added last, and the trail keeps time
                    // order.
                    int nh = event.getHistorySize();
                    for (int j=0; j<nh; ++j) {
                        float hx = event.getHistoricalX(i, j);
                        float hy = event.getHistoricalY(i, j);                        
                        addPoint(p2, hx, hy);
                    }
                    addPoint(p2, p2.x, p2.y);                    
                }
                                    
                break;                            
            }

            // Schedules onDraw so the display reflects the updated pointer state.
            invalidate();
            // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
            // coming to this view.
            return true;
        }  
        
        /**
         * Clears only the down flags, so earlier markers and trails remain, and because no pointer
         * is down the next touch wipes them. It also allocates any empty slots.
         */
        public void reset()
        {
            for (int i = 0; i < 256; i++) {
                Pointer  p = getPointer(i);
                p.down = false;
            }        	
        }
                
        /**
         * Per-pointer state. The trail is its own 1024-entry ring buffer, where trailStart is the
         * oldest sample and trailLen runs from 0 to 1024.
         */
        protected class Pointer {                       
                boolean seen = false;
                boolean down = false;
                float x = 0;
                float y = 0;
                float size = 0;
                float trailX[];
                float trailY[];
                int trailStart;
                int trailLen;                
                { 
                    trailX = new float[1024];
                    trailY = new float[1024];
                    trailStart = 0;
                    trailLen = 0;                    
                }              
        }        
    }
}
