/*
 * A JavaFX Task that is submitted through RunnableCoordinator.executeOnce along with a one-shot
 * daemon Timer. When the timeout elapses, the Timer checks on the FX thread whether the task is
 * still RUNNING. If it is, the task is cancelled and the subclass's onCancelled receives the
 * timeout message.
 */
package br.org.welmeno.nhs.manager.util;

import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.common.util.StringTableUtil;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

public abstract class NHSTask extends Task<Void> {

	/**
	 * Timeouts are in milliseconds: 60000 maximum, 5000 minimum, 15000 default, 120000 for SMS and
	 * 300000 for UPS. execute uses the maximum.
	 */
	public static final int MAX_TASK_TIMEOUT = 1 * 60 * 1000;
	public static final int MIN_TASK_TIMEOUT = 5 * 1000;

	public static final int DEFAULT_TASK_TIMEOUT = 15 * 1000;

	public static final int SMS_TIMEOUT = 120 * 1000;
	public static final int UPS_TIMEOUT = 300 * 1000;

	private Timer scheduler;

	public void execute() {
		executeWithTimeout(MAX_TASK_TIMEOUT);
	}

	public void executeWithTimeout(final int timeout) {
		RunnableCoordinator.executeOnce(this);
		// The timer is armed after submission, so the timeout counts from here and not from when
		// the task actually starts.
		createScheduler(timeout);
	}

	private void createScheduler(final int timeout) {
		// One daemon timer per task, cancelled after its single run, so no timer thread is left.
		scheduler = new Timer(true);
		scheduler.schedule(new TimerTask() {

			@Override
			public void run() {
				scheduler.cancel();
				Platform.runLater(new Runnable() {
					
					@Override
					public void run() {
						//timed-out threads must be stopped
						if (NHSTask.this.getState().equals(Worker.State.RUNNING)) {
							NHSTask.this.cancelTask();
						}
					}
				});
			}
		}, timeout);
	}

	public abstract void onCancelled(String message);

	/**
	 * Calling this directly also reports the timeout message to onCancelled.
	 */
	public void cancelTask() {
		this.cancel();
		
		this.onCancelled(StringTableUtil.getMessageByID(StringTableUtil.MESSAGE_OPERATION_TIMEOUT));
	}
}
