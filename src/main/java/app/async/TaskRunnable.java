package app.async;

import android.util.Pair;

import com.google.android.gms.internal.ads.PR;
import com.google.android.gms.internal.ads.bS;

/**
 * Defers one report of key and pairs against the stored task until run() executes.
 */
final class TaskRunnable implements Runnable {
    private final bS target;
    private final String key;
    private final Pair[] pairs;
    // The PR argument is accepted but not kept; run() always passes null in its place.
    TaskRunnable(bS task, PR pr, String key, Pair[] pairs) {
        this.target=task;
        this.key=key;
        this.pairs=pairs;
    }
    @Override
    public final void run() {
        // Fields are copied to locals, then handed on with null in the PR position, so the
        // constructor's PR argument never reaches the reporter.
        String key=this.key;
        Pair[] pairs=this.pairs;
        EventReporter.access$000(target, null, key, pairs);
    }
}
