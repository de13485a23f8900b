package com.syrator.view.actions;

/**
 * Progress event posted by actions and plugins to the waiting dialog.
 * States: 1 started, 2 step, 3 done, 4 error. The value is a percentage and may be null.
 */
public class ActionProgress {

	private final int progressState;
	private final Integer progressValue;
	private final String progressDescription;
	private final Throwable progressException;

	public ActionProgress() {
		this(1, null, null, null);
	}

	public ActionProgress(int state, Integer value) {
		this(state, value, null, null);
	}

	public ActionProgress(int state, Integer value, String description) {
		this(state, value, description, null);
	}

	public ActionProgress(int state, Integer value, String description, Throwable exception) {
		this.progressState = state;
		this.progressValue = value;
		this.progressDescription = description;
		this.progressException = exception;
	}

	public int getProgressState() {
		return progressState;
	}

	/**
	 * A missing value reads as 0.
	 */
	public int getProgressValue() {
		return progressValue == null ? 0 : progressValue;
	}

	public String getProgressDescription() {
		return progressDescription;
	}

	public Throwable getProgressException() {
		return progressException;
	}
}
