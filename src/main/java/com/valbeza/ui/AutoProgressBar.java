package com.valbeza.ui;

import javax.swing.JProgressBar;

/**
* A component that automatically spins through the range 0
* to the progress bar maximum, restarting at zero when it
* reaches the maximum.  The speed is at 1 update per second.
*/
public class AutoProgressBar implements Runnable {

	/**
	 * Movement runs on its own thread; done is the loop flag, and start and stop set it from the
	 * caller's thread. The loop also ends once thread no longer names it, and start and stop
	 * interrupt its sleep, so only one thread moves the bar.
	 */
	JProgressBar bar;
	volatile Thread thread;
	volatile boolean done;
	int barMax;

	/**
	* Used by the run thread.
	*/
	public void run() {
		int barStep = 1;

		barMax = bar.getMaximum();

		while (!done && thread == Thread.currentThread()) {

			if (barStep >= 100) barStep = 0;

			// barStep runs 1 to 100 as a percent of barMax; multiplying before dividing keeps
			// precision, e.g. step 25 of max 200 gives 50.
			UiUtilities.update(bar, ++barStep * barMax / 100);

			sleep(1);
		}
	}

	/**
	* Starts component: Start progress bar movement.
	*/
	public void start() {
		done = false;

		if (thread != null) thread.interrupt();
		thread = new Thread(this);
		thread.start();
	}

	/**
	* Stops the progress bar movement.
	*/
	public void stop() {
		done = true;

		// Leaves the bar shown full once movement stops.
		UiUtilities.update(bar, barMax);

		if (thread != null) thread.interrupt();
	}

	/**
	* Causes the run thread to temporarly sleep.
	*/
	void sleep(int seconds) {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	* Creates the component for the given bar and starts its movement.
	*/
	public AutoProgressBar(JProgressBar bar) {
		this.bar = bar;
		start();
	}
}
