package com.amazon.mediaplayer.StateMachineUtil;

import android.os.Message;

/**
 * Represents a single state that can exist as part of the overall state machine.
 */
public interface IState {
	public void enter();
	public void exit();
	/**
	 * Return values for processMessage. Interface fields are implicitly public static final, so
	 * these act as constants.
	 */
	public static boolean HANDLED = true;
	public static boolean NOT_HANDLED = false;
	public boolean processMessage(Message msg);
	public String getName();
}
