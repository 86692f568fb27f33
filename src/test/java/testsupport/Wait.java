package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The tests' one wait: for a state that other threads (servers, loaders, timers) bring about. */
public final class Wait {

    /** Only a state ends a wait; the limit is far above what a loaded machine takes, and fails. */
    private static final long LIMIT_MS = 120_000;

    private Wait() {
    }

    /**
     * Runs the main looper until the state holds, and still holds once what that posted has run;
     * fails naming the state when it does not within the limit.
     */
    public static void until(String state, BooleanSupplier holds) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (holds.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (holds.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Waited " + LIMIT_MS / 1000 + " s for: " + state);
            }
            Thread.sleep(10);
        }
    }

    /** The threads of the java.util.Timers alive now (HomeActivity's onResume may look for its page on one). */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** The Timer threads that this start began, e.g. a controller's setup(). */
    public static Set<Thread> timersStartedBy(Runnable start) {
        Set<Thread> before = timerThreads();
        start.run();
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        return started;
    }

    /** Sets the activity up, as Robolectric does, and waits until the timers its start began are done. */
    public static <T extends Activity> ActivityController<T> setUp(ActivityController<T> activity) throws InterruptedException {
        untilDone("the start's timers", timersStartedBy(activity::setup));
        return activity;
    }

    /**
     * Until these timers have nothing left to run: a cancelled Timer's thread ends, and one whose
     * tasks have all run waits with no time limit (a task still to come is waited for with one).
     */
    public static void untilDone(String what, Collection<Thread> timers) throws InterruptedException {
        until(what, () -> timers.stream().allMatch(timer -> !timer.isAlive() || timer.getState() == Thread.State.WAITING));
    }
}
