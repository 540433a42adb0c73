package smi.android.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class RequestManager
{
    private static Context _context;
    private static RequestQueue mRequestQueue;
    private static RequestManager _instance;

    private RequestManager(Context context)
    {
        RequestManager._context = context;
        // init has already started the queue; a second one would run its threads for nothing.
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(RequestManager._context);
        }
    }

    /**
     * Ten-second initial timeout with two retries, so each request gets up to three attempts. The
     * policy counts a request's retries and grows its timeout, so each request gets its own.
     */
    private static RetryPolicy retryPolicy()
    {
        return new DefaultRetryPolicy(10000, 2, 1f);
    }

    /*
     * Create the ONLY instance
     * 
     * @param Context Application context used to created the requestQueue
     */

    public static void init(Context context)
    {
        // Only the first call has an effect; later calls keep the first context and queue.
        if (_instance == null)
        {
            mRequestQueue = Volley.newRequestQueue(context);
            _instance = new RequestManager(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static RequestManager getInstance()
    {
        return _instance;
    }

    /*
     * Add one request to the requestQueue
     * 
     * @param request The Requst to add
     * 
     * @param TAG Tag mapped to this request (to identify it and to filter it)
     */
    public static void addRequest(Request<?> request, String TAG)
    {
        // Needs init first, because the queue stays null until then.
        request.setRetryPolicy(retryPolicy());
        request.setTag(TAG);
        // Requests added here are never answered from Volley's cache.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /*
     * Add multiple requests to the requestQueue with the same TAG
     * 
     * @param requests A list contained all the requests to add
     * 
     * @param TAG Tag mapped to this requests (to identify them and to filter
     * them)
     */

    public static void addRequests(ArrayList<Request<?>> requests, String TAG)
    {
        // A null list is ignored. Unlike addRequest, each request keeps its own caching setting.
        if (requests != null)
        {
            for (Request<?> request : requests)
            {
                request.setRetryPolicy(retryPolicy());
                request.setTag(TAG);
                mRequestQueue.add(request);
            }
        }
    }

    /*
     * Cancell all request added to the requestQueue
     */
    public static void cancellAll()
    {
        // Requests are tagged with strings, so match every request instead of a tag
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter()
        {
            @Override
            public boolean apply(Request<?> request)
            {
                return true;
            }
        });
    }

}
