package network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose answer is a JSON object (method, url, optional body).
 */
public class JsonObjectApiRequest extends JsonObjectRequest {

    public JsonObjectApiRequest(int method, String url, JSONObject body,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
