package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A request for a web page, answered with its text.
 */
public class ScrapeRequest extends StringRequest {

    public ScrapeRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
