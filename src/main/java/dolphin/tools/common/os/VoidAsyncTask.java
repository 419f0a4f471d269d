/*
 * No-argument AsyncTask base whose background step is empty until a subclass overrides it.
 */
package dolphin.tools.common.os;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class VoidAsyncTask extends AsyncTask<Void, Void, Void> {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void parallelExecute() {
        // From Honeycomb on, execute() runs tasks serially, so the thread pool is named to let
        // them overlap.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
