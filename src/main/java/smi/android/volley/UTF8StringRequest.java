/*
 * A Volley string request that decodes every body as UTF-8 while keeping Volley's caching of the
 * response.
 */
package smi.android.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A string request whose body is always read as UTF-8, whatever charset the server's headers give.
 */
public class UTF8StringRequest extends StringRequest
{
    public UTF8StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        // parseCacheHeaders turns the response's caching headers into a cache entry, so Volley can
        // still serve and expire this response from its cache.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
