/*
 * Starts an AsyncTask on the shared thread-pool executor where the platform supports it, so tasks
 * can run in parallel, and through plain execute otherwise.
 */
package es.zenravia.ciclogreen.helpers;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskExecutor {

    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
        executeParallel(task, null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeParallel(T task, P... params) {
        // executeOnExecutor only exists from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
