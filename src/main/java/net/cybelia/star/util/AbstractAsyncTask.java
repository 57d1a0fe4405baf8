package net.cybelia.star.util;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks. Progress is never published, so it is fixed to Void.
 * execute() uses AsyncTask's default serial executor: tasks run one after another, which keeps
 * tasks that work on the same record (e.g. in ReadNewsActivity) in order.
 * doInBackground runs on a worker thread; onPreExecute and onPostExecute on the main thread.
 */
public abstract class AbstractAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
