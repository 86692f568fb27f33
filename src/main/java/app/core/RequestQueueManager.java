package app.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue. Requests are added under a tag, so callers can cancel them with
 * getRequestQueue(context).cancelAll(tag).
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    private RequestQueue requestQueue;

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            instance = new RequestQueueManager();
        }
        return instance;
    }

    /**
     * Made and started on first use: HTTP through HttpURLConnection, cached in the app's cache
     * folder (what Volley.newRequestQueue makes, without its pre-Gingerbread Apache HTTP branch).
     */
    public synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack())) {
                @Override
                public void cancelAll(Object tag) {
                    // The app's tags are built strings ("_foreca_" + id, "lat,lng"): matched by
                    // value, where Volley compares them by identity.
                    cancelAll(request -> tag.equals(request.getTag()));
                }
            };
            requestQueue.start();
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request<?> request, String tag, Context context) {
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }
}
