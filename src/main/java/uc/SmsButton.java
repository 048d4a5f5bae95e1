/*
 * Shows a send button while enabled and a countdown label while disabled. Disabling resets the
 * count to 60 and schedules a timer task that posts an empty message each second; the handler
 * updates the label and decrements, then re-enables the view at zero and cancels the task.
 */
package uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callera.esate.R;

import java.util.Timer;
import java.util.TimerTask;

public class SmsButton extends FrameLayout {

	public SmsButton(Context context) {
		super(context);
		init(context);
	}
	
	public SmsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	TextView button;
	TextView textView;
	
	void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.uc_smsbutton, this, true);
		button = (TextView)findViewById(R.id.button);
		textView = (TextView)findViewById(R.id.textView);
	}
	
	private TimerTask task;
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Exactly one child is visible at a time, with the label standing in for the button.
		button.setVisibility(enabled ? VISIBLE : GONE);
		textView.setVisibility(!enabled ? VISIBLE : GONE);
		if(!enabled) {
			_seconds = 60;
			// A countdown still running is stopped, so only one task ticks.
			if (task != null) {
				task.cancel();
			}
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					handler.sendMessage(message);
				}
			};
			// Delay 0 shows 60s at once; the label counts down to 1s, and the 61st tick, about 60
			// seconds later, re-enables the view.
			timer.schedule(task, 0, 1000); 
		}
	}
	
	int _seconds;
	
	// Ticks once per second on the UI thread; re-enables the button when the countdown ends.
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(_seconds <= 0) {
				// Passing true skips the scheduling branch, so only the visibility swaps back.
				setEnabled(true);
				task.cancel();
			} else {
				textView.setText(String.format("重新发送(%ds)", _seconds));
				_seconds--;
			}
		}
	};
	
	Timer timer=new Timer();

}
