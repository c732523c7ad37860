/*
 * Runs a small hierarchical StateMachine through one fixed series of messages. It checks the exact
 * order of enter, exit and processMessage calls, and that dump keeps only the newest log records.
 * Machine records every call as a string in mEvents. Each Rec state reacts to the pair of its tag
 * and msg.what: A passes 1 up, defers 2, and defers 3 before moving to C; C moves to B on 4, B
 * moves to A on 5, and A quits on 9. runToQuit queues all six messages in order and waits until
 * onQuitting signals the end.
 */
package com.amazon.mediaplayer.StateMachineUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the player's states rest on, through a small machine: root P with children A and B, C
 * under B; A is the initial state.
 */
@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    private static final class Machine extends StateMachine {
        /**
         * Written on the machine's thread and read by the test after mQuit, so the list is
         * synchronized.
         */
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counted down only in onQuitting, which is how runToQuit knows every message has been
         * handled.
         */
        final CountDownLatch mQuit = new CountDownLatch(1);
        final Rec mP = new Rec("P");
        final Rec mA = new Rec("A");
        final Rec mB = new Rec("B");
        final Rec mC = new Rec("C");

        Machine() {
            super("TestMachine");
            addState(mP);
            addState(mA, mP);
            addState(mB, mP);
            addState(mC, mB);
            // On start, P is entered first and then A, as the event list shows.
            setInitialState(mA);
        }

        @Override
        protected void onQuitting() {
            mEvents.add("quitting");
            mQuit.countDown();
        }

        class Rec extends State {
            private final String mTag;

            Rec(final String tag) {
                mTag = tag;
            }

            @Override
            public void enter() {
                mEvents.add("enter " + mTag);
            }

            @Override
            public void exit() {
                mEvents.add("exit " + mTag);
            }

            @Override
            public String getName() {
                return mTag;
            }

            @Override
            public boolean processMessage(final Message msg) {
                // Logs the tag and what, plus /obj when the message carries one, for example "A
                // 2/two".
                mEvents.add(mTag + " " + msg.what + (msg.obj == null ? "" : "/" + msg.obj));
                // The switch is keyed on tag and what together, so "A3" means message 3 in state
                // A; any other pair is handled with no effect.
                switch (mTag + msg.what) {
                    case "A1":
                        // NOT_HANDLED passes the message up to the parent P, which logs it and
                        // handles it.
                        return NOT_HANDLED;
                    case "A2":
                        deferMessage(msg);
                        break;
                    case "A3":
                        // Deferring before the transition means both deferred copies, 2 and then
                        // 3, are replayed in C ahead of 4, which was still queued.
                        deferMessage(msg);
                        transitionTo(mC);
                        break;
                    case "C4":
                        // B is already active as C's parent, yet the transition exits C and B and
                        // then enters B again.
                        transitionTo(mB);
                        break;
                    case "B5":
                        transitionTo(mA);
                        break;
                    case "A9":
                        // Exits the active states, A and then P, and then calls onQuitting.
                        quitNow();
                        break;
                }
                return HANDLED;
            }
        }
    }

    /** Sends 1, 2 ("two"), 3, 4, 5 and 9 at once and waits for the machine to quit. */
    private static Machine runToQuit(final int logRecSize) throws InterruptedException {
        final Machine sm = new Machine();
        // The number of log records dump keeps; 2 leaves only the last two processed messages.
        sm.setLogRecSize(logRecSize);
        sm.start();
        sm.sendMessage(sm.obtainMessage(1));
        sm.sendMessage(sm.obtainMessage(2, "two"));
        for (final int what : new int[] {3, 4, 5, 9}) {
            sm.sendMessage(sm.obtainMessage(what));
        }
        // The 10 s limit makes a machine that never reaches message 9 fail the test instead of
        // hanging it.
        assertTrue("machine did not quit", sm.mQuit.await(10, TimeUnit.SECONDS));
        return sm;
    }

    @Test
    public void dispatchesToParentsDefersAndTransitionsInOrder() throws InterruptedException {
        final Machine sm = runToQuit(20);
        assertEquals(Arrays.asList(
            "enter P", "enter A",
            // not handled by A, so P gets it
            "A 1", "P 1",
            // deferred copies come back after the transition, in order and ahead of 4
            "A 2/two", "A 3", "exit A", "enter B", "enter C", "C 2/two", "C 3", "C 4",
            // an active target is left and entered again; the common parent P stays
            "exit C", "exit B", "enter B", "B 5", "exit B", "enter A",
            "A 9", "exit A", "exit P", "quitting"), sm.mEvents);
        // Message 5 in B led back to A, where 9 ended the machine; A remains the current state.
        assertTrue(sm.getCurrentState() == sm.mA);
    }

    @Test
    public void dumpPrintsOnlyTheLastRecords() throws InterruptedException {
        final Machine sm = runToQuit(2);
        final StringWriter out = new StringWriter();
        sm.dump(null, new PrintWriter(out), null);
        final String dump = out.toString();
        // With two records kept, only 5 in B and 9 in A remain, and the earlier 4 in C is gone.
        assertTrue(dump, dump.contains("processed=B org=B dest=A what=5"));
        assertTrue(dump, dump.contains("what=9"));
        assertFalse(dump, dump.contains("what=4"));
    }
}
