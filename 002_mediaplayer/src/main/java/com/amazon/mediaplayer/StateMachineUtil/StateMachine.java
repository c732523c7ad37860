/*
 * Runs a tree of IState objects on a dedicated HandlerThread. addState builds the child-to-parent
 * map, and setInitialState with start queues the entry of the first path. Every message, including
 * two private control messages for start and quit, reaches processOnMachineThread through the
 * handler callback, and that method dispatches, logs, then carries out any requested transition
 * and re-queues deferred messages. mParents, mDestState and mDeferredMessages are used on the
 * machine's thread, so the hierarchy and initial state are set up before start. The log records
 * are shared with dump under a lock.
 */
package com.amazon.mediaplayer.StateMachineUtil;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A hierarchical state machine running on its own HandlerThread.
 *
 * Each message goes to the current state, then to its parents until one returns HANDLED. A
 * transitionTo requested while a message is processed is carried out once the message is done:
 * the states below the nearest active ancestor of the target exit from the bottom up, then the
 * states down to the target enter. A target that is already active is left and entered again.
 * Messages deferred while in a state are put back at the front of the queue, in the order they
 * were deferred, after the next transition.
 */
public class StateMachine {

    /** obj of the machine's own start and quit messages, so no message of a subclass matches */
    private static final Object START_TOKEN = new Object();
    private static final Object QUIT_TOKEN = new Object();

    /**
     * Names both the thread and the block printed by dump.
     */
    private final String mName;

    /**
     * Started in the constructor and stopped only by the quit message; the handler's looper
     * belongs to it.
     */
    private final HandlerThread mThread;

    /**
     * Every state message and control message goes through this handler, so all processing runs
     * one message at a time on mThread.
     */
    private final Handler mHandler;

    /** parent of every added state; a state added without a parent maps to null */
    private final Map<IState, IState> mParents = new HashMap<IState, IState>();

    private IState mInitialState;

    /** deepest active state. Written on the machine's thread, read from any thread. */
    private volatile IState mCurrentState;

    /** target of the transition requested while the current message or enter/exit runs */
    private IState mDestState;

    /** copies of the messages deferred since the last transition, oldest first */
    private final ArrayList<Message> mDeferredMessages = new ArrayList<Message>();

    /** the last mLogRecSize processed messages, oldest first; guarded by itself */
    private final ArrayDeque<String> mLogRecs = new ArrayDeque<String>();

    /**
     * Read and written only while holding mLogRecs.
     */
    private int mLogRecSize = 20;

    /**
     * Counts every record ever added, including trimmed ones: after 25 messages with the default
     * size of 20, dump shows total 25 and rec[0] to rec[19].
     */
    private int mLogRecTotal;

    /**
     * Creates the machine's thread and handler at once, so getHandler works before start.
     */
    protected StateMachine(final String name) {
        mName = name;
        mThread = new HandlerThread(name);
        // The thread must be running before getLooper, which waits until its looper exists.
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                processOnMachineThread(msg);
                // Returning true tells the Handler the message is consumed, so no further
                // handleMessage is tried.
                return true;
            }
        });
    }

    /**
     * Adds a state at the top of the hierarchy.
     */
    public void addState(final State state) {
        // A null parent makes the state a root; enterDownTo and the exit loops stop when they
        // reach it.
        addState(state, null);
    }

    public void addState(final State state, final State parent) {
        // State does not override equals, so each instance is its own key; adding the same
        // instance again only replaces its parent.
        mParents.put(state, parent);
    }

    public void setInitialState(final State initialState) {
        // Read by start and by the start message, so it must be set before start is called.
        mInitialState = initialState;
    }

    /**
     * The initial state is current from here on. Its path is entered from the top on the
     * machine's thread, ahead of any message already sent.
     */
    public void start() {
        // Set on the caller's thread before the start message runs, so getCurrentState already
        // reports the initial state while its enter calls are still queued.
        mCurrentState = mInitialState;
        mHandler.sendMessageAtFrontOfQueue(Message.obtain(mHandler, 0, START_TOKEN));
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * @return the deepest active state, the very object that was added
     */
    public IState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Safe from any thread.
     */
    public void sendMessage(final Message msg) {
        mHandler.sendMessage(msg);
    }

    public Message obtainMessage(final int what) {
        // The message's target is mHandler, so msg.sendToTarget() delivers it to this machine as
        // sendMessage would.
        return Message.obtain(mHandler, what);
    }

    public Message obtainMessage(final int what, final Object obj) {
        return Message.obtain(mHandler, what, obj);
    }

    public Message obtainMessage(final int what, final int arg1, final int arg2) {
        return Message.obtain(mHandler, what, arg1, arg2);
    }

    public Message obtainMessage(final int what, final int arg1, final int arg2, final Object obj) {
        return Message.obtain(mHandler, what, arg1, arg2, obj);
    }

    /**
     * Only from the states, on the machine's thread. Carried out after the current message.
     */
    public void transitionTo(final IState destState) {
        // Each call overwrites the pending target, so only the last call made while a message is
        // handled takes effect; calls from enter or exit are carried out by the same loop.
        mDestState = destState;
    }

    /**
     * Keeps a copy of the message, so the caller may recycle it, until the next transition.
     */
    public void deferMessage(final Message msg) {
        // Copies are re-sent only after a transition; without one they keep waiting, and quitting
        // drops them.
        mDeferredMessages.add(Message.obtain(msg));
    }

    /**
     * Ahead of any queued message: the active states exit, onQuitting runs and the thread ends.
     */
    public void quitNow() {
        // Because it goes to the front, messages already queued are never processed; quitting the
        // looper discards them.
        mHandler.sendMessageAtFrontOfQueue(Message.obtain(mHandler, 0, QUIT_TOKEN));
    }

    /**
     * Called on the machine's thread once it has stopped processing messages.
     */
    protected void onQuitting() {
    }

    /**
     * @return how the message id is shown in the log records
     */
    protected String getWhatToString(final int what) {
        return Integer.toString(what);
    }

    /**
     * Number of processed messages kept for dump; older records are dropped.
     */
    public void setLogRecSize(final int maxSize) {
        synchronized (mLogRecs) {
            // A negative size counts as zero: no records are kept, though mLogRecTotal still
            // grows.
            mLogRecSize = Math.max(maxSize, 0);
            trimLogRecs();
        }
    }

    /**
     * Prints the kept records (time, the state that handled the message, the current state, the
     * requested target and the message id) and the current state. fd and args are not used.
     */
    public void dump(final FileDescriptor fd, final PrintWriter pw, final String[] args) {
        pw.println(mName + ":");
        // Records and total are printed under the lock so a message being logged meanwhile cannot
        // split them; the current state is read afterwards through the volatile field.
        synchronized (mLogRecs) {
            pw.println(" total records=" + mLogRecTotal);
            int i = 0;
            for (final String rec : mLogRecs) {
                pw.println(" rec[" + i++ + "]: " + rec);
            }
        }
        pw.println("curState=" + nameOf(mCurrentState));
        pw.flush();
    }

    private void processOnMachineThread(final Message msg) {
        // Quit exits every active state from the deepest up to the root and ignores any pending
        // transition.
        if (msg.obj == QUIT_TOKEN) {
            for (IState state = mCurrentState; state != null; state = mParents.get(state)) {
                state.exit();
            }
            mDeferredMessages.clear();
            onQuitting();
            // Once the looper has quit, the rest of the queue is dropped and messages sent to this
            // handler are no longer delivered.
            mThread.quit();
            return;
        }
        if (msg.obj == START_TOKEN) {
            // With top null, every state from the root down to the initial state is entered,
            // parents first.
            enterDownTo(null, mInitialState);
        } else {
            final IState orgState = mCurrentState;
            IState handler = orgState;
            // Offers the message to the current state, then to each parent in turn; handler ends
            // as the state that returned true, or null if none did.
            while (handler != null && !handler.processMessage(msg)) {
                handler = mParents.get(handler);
            }
            // Logged before the transition runs, so the dest column shows the target requested
            // while handling this message.
            addLogRec(msg, handler, orgState);
        }
        boolean transitioned = false;
        // A loop rather than an if, because an exit or enter called below may request a further
        // transition, which is carried out at once in the same pass.
        while (mDestState != null) {
            final IState dest = mDestState;
            mDestState = null;
            // the nearest ancestor of the target that is active stays; all below it are left
            IState common = mParents.get(dest);
            while (common != null && !isActive(common)) {
                common = mParents.get(common);
            }
            // With common null, every active state exits up to the root. Going from C to D, where
            // D's parent is A, exits C and then B.
            for (IState state = mCurrentState; state != common; state = mParents.get(state)) {
                state.exit();
            }
            // Updated before enter runs, so a nested transition's isActive check and
            // getCurrentState both see the new path.
            mCurrentState = dest;
            enterDownTo(common, dest);
            transitioned = true;
        }
        if (transitioned) {
            // back to front, so they keep their order at the head of the queue
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
            }
            mDeferredMessages.clear();
        }
    }

    private boolean isActive(final IState state) {
        // Walks from the deepest active state up to the root, so the cost grows with the depth of
        // the tree.
        for (IState active = mCurrentState; active != null; active = mParents.get(active)) {
            if (active == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enters the states from just below top down to dest.
     */
    private void enterDownTo(final IState top, final IState dest) {
        // top must be null or an ancestor of dest, since the walk only stops on reaching top. From
        // A down to C with top A, path holds C and B and enters B, then C.
        final ArrayList<IState> path = new ArrayList<IState>();
        for (IState state = dest; state != top; state = mParents.get(state)) {
            path.add(state);
        }
        for (int i = path.size() - 1; i >= 0; i--) {
            path.get(i).enter();
        }
    }

    private void addLogRec(final Message msg, final IState handler, final IState orgState) {
        // The format prints the time as hour:minute:second, then the milliseconds of the same
        // timestamp through the %< back-reference; names come from nameOf.
        final String rec = String.format("%tT.%<tL processed=%s org=%s dest=%s what=%s",
            System.currentTimeMillis(), nameOf(handler), nameOf(orgState), nameOf(mDestState),
            getWhatToString(msg.what));
        synchronized (mLogRecs) {
            mLogRecTotal++;
            mLogRecs.addLast(rec);
            trimLogRecs();
        }
    }

    private void trimLogRecs() {
        // Drops the oldest records until the deque is no larger than mLogRecSize.
        while (mLogRecs.size() > mLogRecSize) {
            mLogRecs.removeFirst();
        }
    }

    private static String nameOf(final IState state) {
        return state == null ? "<none>" : state.getName();
    }
}
