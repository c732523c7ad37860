/*
 * Gives the machine's states a do-nothing enter and exit and a processMessage that declines
 * everything, so each subclass overrides only the hooks it needs.
 */
package com.amazon.mediaplayer.StateMachineUtil;

import android.os.Message;

/**
 * Base class for the states of a {@link StateMachine}. Every method does nothing by default, and
 * processMessage hands the message on to the parent state.
 *
 * Holds no other members: the states are inner classes of the machine, and any further member
 * here would hide the machine's method or field of the same name inside them.
 */
public class State implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        // A false result makes the machine try the parent next; if no state up to the top handles
        // it, the message is logged with no handling state.
        return NOT_HANDLED;
    }

    /**
     * The simple name of the state's class, as used in the machine's log records.
     */
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
