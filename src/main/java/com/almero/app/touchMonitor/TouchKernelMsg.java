/*
 * Runs dmesg through a shell and shows its output in a scrolling text view, optionally mirroring
 * each line to a TCP socket, and lets a two-finger pinch resize the text. readKmsg starts two
 * StreamGobbler threads, one per process stream; each collects lines into chunks in a shared
 * Vector and reports to its own Handler on the main thread. That Handler shows a progress dialog,
 * appends the chunks, clears the vector and scrolls to the end. The connect button messages
 * mSocketHandler, which toggles the connection; once a connection is open, the gobblers write
 * through mNetworkOut.
 */
package com.almero.app.touchMonitor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

public class TouchKernelMsg extends Activity {
	class StreamGobbler extends Thread {
		private InputStream is;
		private String type;
		private int count;
		private int errcount;

		StreamGobbler(InputStream is, String type) {
			this.is = is;
			this.type = type;
			errcount = 0;
			count = 0;
		}

		Object mLock = new Object();

		/**
		 * The lock belongs to this gobbler, so it covers only this thread's own run.
		 */
		public void run() {
			String tmpLogMsg = "";
			String tmpErrLogMsg = "";

			synchronized (mLock) {
				Message msg = mHandler.obtainMessage(LOG_PREPARE_LOADING);
				mHandler.sendMessage(msg);
				try {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line = null;

					while ((line = br.readLine()) != null) {
						if (type.equals("ERROR")) {
							tmpErrLogMsg += "\r\n" + line;

							// The post-increment compares the old count, so a chunk is stored when
							// the old value reaches 41: 42 lines per chunk, after which counting
							// restarts from 0.
							if (errcount++ > 40) {
								errcount = 0;
								mErrLogMsg.add(tmpErrLogMsg);
								tmpErrLogMsg = "";
							}

							if (mNetworkOut != null) {
								// The PrintWriter has no auto-flush, so each line is flushed to
								// reach the socket at once.
								mNetworkOut.println(line + "\r\n");
								mNetworkOut.flush();
							}
						} else {
							tmpLogMsg += "\r\n" + line;

							if (count++ > 40) {
								count = 0;
								mLogMsg.add(tmpLogMsg);
								tmpLogMsg = "";
							}

							if (mNetworkOut != null) {
								mNetworkOut.println(line + "\r\n");
								mNetworkOut.flush();
							}
						}
					}
					br.close();

				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// Stores the leftover partial chunk once the stream ends or fails, even when it is
				// empty.
				if (type.equals("ERROR"))
					mErrLogMsg.add(tmpErrLogMsg);
				else
					mLogMsg.add(tmpLogMsg);

				// arg1 tells the main thread which vector to print: 0 for the error stream, 1 for
				// standard output.
				msg = mHandler.obtainMessage(LOG_DONE, (type.equals("ERROR")) ? 0 : 1, 0);
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * This Handler is created when the gobbler is constructed; readKmsg runs from a click, so
		 * it is bound to the main thread and may touch views.
		 */
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOG_PREPARE_LOADING: {
					mText.setVisibility(View.GONE);
					showDialog(DIALOG_KMSG_PROGRESS);
				}
					break;

				case LOG_DONE: {
					boolean isErrLogPrint;

					if (msg.arg1 == 0)
						isErrLogPrint = true;
					else
						isErrLogPrint = false;

					int len;
					if (isErrLogPrint)
						len = mErrLogMsg.size();
					else
						len = mLogMsg.size();

					for (int i = 0; i < len; i++) {
						String str;
						if (isErrLogPrint)
							str = mErrLogMsg.get(i);
						else
							str = mLogMsg.get(i);
						// Each chunk already starts with "\r\n", so every chunk is preceded by a
						// blank line.
						mText.setText(mText.getText() + "\r\n" + str);
					}
					// Only the printed vector is cleared, so the other gobbler's chunks wait for
					// its own LOG_DONE.
					(isErrLogPrint ? mErrLogMsg : mLogMsg).removeAllElements();

					msg = mHandler.obtainMessage(LOG_WRITE_SCREEN);
					mHandler.sendMessage(msg);
				}
					break;

				case LOG_WRITE_SCREEN: {
					mText.setVisibility(View.VISIBLE);

					// With two gobblers, the first LOG_WRITE_SCREEN dismisses the dialog; the
					// guard skips the second.
					if (mKmsgProgressDialog.isShowing())
						dismissDialog(DIALOG_KMSG_PROGRESS);

					mScroll.post(new Runnable() {
						@Override
						public void run() {
							mScroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
					break;
				}
			}
		};
	}

	private Vector<String> mLogMsg = new Vector<String>();
	private Vector<String> mErrLogMsg = new Vector<String>();
	private static final int LOG_PREPARE_LOADING = 1000;
	private static final int LOG_DONE = 1001;
	private static final int LOG_WRITE_SCREEN = 1002;

	ProgressDialog mKmsgProgressDialog;
	EditText mTextIP = null;
	EditText mTextPort = null;
	Button mConnectButton = null;
	private InputMethodManager mInputManager;
	private static final int DIALOG_KMSG_PROGRESS = 1;

	private String ip = "172.20.23.52";
	private int port = 22004;
	protected PrintWriter mNetworkOut;
	private Socket mSocket;
	private BufferedWriter mNetworkWriter;
	private BufferedReader mNetworkReader;

	ScrollView mScroll;
	TextView mText;

	/**
	 * The message content is ignored: an open socket is closed, otherwise one is opened from the
	 * IP and port fields, so the button toggles. A non-numeric port fails in parseInt and lands in
	 * the generic catch.
	 */
	final Handler mSocketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (mSocket != null)
					closeSocket();
				else
					setSocket(mTextIP.getText().toString(), Integer
							.parseInt(mTextPort.getText().toString()));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void readKmsg() {
		try {
			// Each process stream is drained on its own thread so that neither pipe fills and
			// stalls dmesg. If exec fails, the text view simply stays empty.
			final String[] cmd = { "/system/bin/sh", "-c", "dmesg" };

			final Process p = Runtime.getRuntime().exec(cmd);
			StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(),
					"ERROR");
			errorGobbler.start();
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(),
					"OUTPUT");
			outputGobbler.start();
		} catch (Exception iox) {
		}
	}

	private void closeSocket() {
		// Nulling the fields after close is what makes the next button press open a new connection
		// instead of closing again.
		if (mSocket != null && mSocket.isConnected()) {
			try {
				mSocket.close();
				mSocket = null;
				mNetworkWriter = null;
				mNetworkReader = null;
				mConnectButton.setText("conntect");
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	/**
	 * Connect failures are shown as a toast rather than thrown, so setSocket's callers see no
	 * IOException from here.
	 */
	private void openSocket(String ip, int port) throws IOException, Exception {
		try {
			mSocket = new Socket(ip, port);
			mNetworkWriter = new BufferedWriter(new OutputStreamWriter(
					mSocket.getOutputStream()));
			mNetworkReader = new BufferedReader(new InputStreamReader(
					mSocket.getInputStream()));
			mNetworkOut = new PrintWriter(mNetworkWriter, false);

			mConnectButton.setText("conntected");
			Toast.makeText(
					TouchKernelMsg.this,
					"ip=" + ip + "\nport=" + port + "\nisConnected="
							+ mSocket.isConnected(), 1000).show();

		} catch (IOException ioException) {
			ioException.printStackTrace();
			Toast.makeText(
					TouchKernelMsg.this,
					"Please check the your network connection status.\n("
							+ ioException.getMessage() + ")",
					1000).show();
		}
	}

	public void setSocket(String ip, int port) throws IOException, Exception {
		// Any existing connection is released before a new one is opened.
		closeSocket();
		openSocket(ip, port);
	}

	private void hideIME() {
		mInputManager.hideSoftInputFromWindow(mTextPort.getWindowToken(), 0);
		mInputManager.hideSoftInputFromWindow(mTextIP.getWindowToken(), 0);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.touch_kmsg);

		mText = (TextView) findViewById(R.id.txt_kmsg_state);
		// The 6 here matches current_size's starting value, which the pinch logic uses as its
		// base.
		mText.setTextSize(6);
		mText.setTextColor(Color.GREEN);

		mScroll = (ScrollView) findViewById(R.id.scroll);

		mTextIP = (EditText) findViewById(R.id.ip);
		mTextPort = (EditText) findViewById(R.id.port);
		mConnectButton = (Button) findViewById(R.id.connect);
		mConnectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideIME();
			}
		});

		mConnectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSocketHandler.post(new Runnable() {
					public void run() {
						mSocketHandler.sendEmptyMessage(2000);
					}
				});
			}
		});

		Button refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideIME();
				mText.setText("");
				readKmsg();
			}
		});
		refreshButton.setText("refresh");
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		closeSocket();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The framework calls this when DIALOG_KMSG_PROGRESS is first shown; it builds a cancelable,
	 * indeterminate dialog and returns null for any other id.
	 */
	protected Dialog onCreateDialog(int loadingType) {
		ProgressDialog progressDialog = null;
		switch (loadingType) {
		case DIALOG_KMSG_PROGRESS:
			if (mKmsgProgressDialog != null) {
				mKmsgProgressDialog = null;
				System.gc();
			}

			mKmsgProgressDialog = new ProgressDialog(this);
			mKmsgProgressDialog.setMessage("Please wait while loading...");
			mKmsgProgressDialog.setIndeterminate(true);
			mKmsgProgressDialog.setCancelable(true);
			progressDialog = mKmsgProgressDialog;
			break;
		}

		return progressDialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	int mode = 0;
	static int current_size = 6;
	static int pre_size = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = 1;
			// getTextSize returns pixels, while setTextSize takes sp; the code halves the pixel
			// size to get its base value.
			current_size = (int) mText.getTextSize() / 2;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			mode = 1;
			break;

		case MotionEvent.ACTION_POINTER_2_DOWN:
			mode = 2;
			current_size = (int) mText.getTextSize() / 2;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == 2) {
				// Finger distance is measured in 100-pixel steps: for example, 350 px gives 3, so
				// the size changes only when the step changes.
				int dist = (int) (spacing(event) / 100);

				// Pinch zoom only when the finger distance step changed
				if (pre_size != dist) {
					mText.setTextSize(current_size);
					// Moving the fingers from step 3 to step 4 gives 3 - 4 = -1, which grows the
					// text by one; moving them closer gives a positive value, which shrinks it,
					// within the range 2 to 29.
					dist = pre_size - dist;

					if ((mText.getTextSize() / 2f) > 1
							&& (mText.getTextSize() / 2f) < 30) {
						if (dist > 0) {
							if (current_size > 2)
								current_size--;
							mText.setTextSize(current_size);
						} else if (dist < 0) {
							if (current_size < 29)
								current_size++;
							mText.setTextSize(current_size);
						}
					}
					// This recomputes the step from the same event, because dist was overwritten
					// by the difference above.
					pre_size = (int) (spacing(event) / 100);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns the straight-line distance between pointers 0 and 1, so it needs two pointers; it is
	 * only called in mode 2.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
}
