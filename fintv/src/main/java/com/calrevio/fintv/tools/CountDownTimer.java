package com.calrevio.fintv.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, with ticks on the main thread every countDownInterval ms,
 * as android.os.CountDownTimer does. pause() freezes the time left and resume() continues from it.
 */
public abstract class CountDownTimer {

	private static final int MSG = 1;

	private final long millisInFuture;
	private final long countDownInterval;

	/**
	 * Elapsed-realtime moment the count reaches 0 while running.
	 */
	private long stopTimeInFuture;
	/**
	 * Time left, kept while paused.
	 */
	private long millisLeftWhenPaused;
	private boolean running = false;
	private boolean paused = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		handler.removeMessages(MSG);
		paused = false;
		if(millisInFuture <= 0) {
			running = false;
			onFinish();
			return this;
		}
		running = true;
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(MSG));
		return this;
	}

	public synchronized final void cancel() {
		running = false;
		paused = false;
		handler.removeMessages(MSG);
	}

	/**
	 * Stops the ticks and keeps the time left. Does nothing unless the timer is running.
	 */
	public synchronized final void pause() {
		if(!running || paused)
			return;
		paused = true;
		millisLeftWhenPaused = stopTimeInFuture - SystemClock.elapsedRealtime();
		handler.removeMessages(MSG);
	}

	/**
	 * Continues a paused timer with the time it had left.
	 */
	public synchronized final void resume() {
		if(!running || !paused)
			return;
		paused = false;
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeftWhenPaused;
		handler.sendMessage(handler.obtainMessage(MSG));
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				if(!running || paused)
					return;

				long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
				if(millisLeft <= 0) {
					running = false;
					onFinish();
				} else if(millisLeft < countDownInterval) {
					// No tick for the last part: wait until the end.
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long tickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// The time onTick took is taken off the wait; a tick that took longer than
					// an interval skips to the next interval.
					long delay = tickStart + countDownInterval - SystemClock.elapsedRealtime();
					while(delay < 0)
						delay += countDownInterval;
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
