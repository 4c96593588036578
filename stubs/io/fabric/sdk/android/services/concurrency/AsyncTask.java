// Stand-in for Fabric's AsyncTask (io.fabric concurrency), used by core/LaunchInfo: runs
// doInBackground off the main thread and then onPostExecute on the main thread, by handing the
// work to android.os.AsyncTask.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        // A repeated execute runs again here; the library's task throws IllegalStateException
        // instead.
        new Runner().execute(params);
    }

    @SuppressWarnings("deprecation")
    private final class Runner extends android.os.AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    }
}
