/*
 * Sends Gemius audience page-view events for app screens, using a screen-to-content-id map
 * downloaded from the given URL. init builds one shared instance, which starts the download and
 * configures the Gemius hit collector. trackSreen looks up the screen's content id and sends an
 * event. While the map is empty, the screen is queued in messages and a fetch is started if none
 * is running. After GfkParser finishes, the map is replaced and queued screens are flushed. The
 * first event after creation or reset is a full page view; later ones are partial.
 */
package smi.android.gfk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

import java.util.ArrayList;
import java.util.HashMap;

import smi.android.logger.Loger;
import smi.android.se.R;
import smi.android.volley.RequestManager;
import smi.android.volley.UTF8StringRequest;

public class Gfk {
    public enum ESCREEN {
        START,
        RECOMMENDED,
        ARTICLE,
        ARTICLE_COMMENT,
        PDF_PAGE,
        TOP_10,
        HELP,
        SAVED,
        SECTIONS,
        COMMENTED,
        PROGRAM_TV,
        ABOUT_APP,
        REGISTER
    }

    private static Gfk _instance;

    private final String serverHost = "idm.hit.gemius.pl";
    private final String identifier;
    /**
     * Filled only by parseContentIds; an empty map means the ids are not loaded yet, the last
     * fetch failed, or it returned none.
     */
    private final HashMap<ESCREEN, String> contentIds;
    /**
     * Screens tracked before the ids arrived; they are replayed and cleared when parsing
     * completes.
     */
    private final ArrayList<ESCREEN> messages;
    private final Context context;

    private String url;
    private boolean sendedFullPage = false;
    private boolean isParsing = false;
    /**
     * True while the HTTP request is in flight, so a second request is not queued.
     */
    private boolean isLodaing = false;

    private Gfk(Context context, String url) {
        this.identifier = context.getString(R.string.gemius_identifier);
        this.context = context;
        this.url = url;
        this.contentIds = new HashMap<ESCREEN, String>();
        this.messages = new ArrayList<ESCREEN>();

        fetchContentIdsFromServer();

        AudienceConfig.getSingleton().setHitCollectorHost(serverHost);
        AudienceConfig.getSingleton().setScriptIdentifier(identifier);
        Config.setLoggingEnabled(false);
    }

    @SuppressWarnings("deprecation")
    public void trackSreen(ESCREEN screen) {
        Loger.d("Gfk", "trackScreen = " + screen.name());
        // A non-empty map counts as loaded, so a screen missing from it is dropped rather than
        // queued.
        if (this.contentIds.size() > 0) {
            String contentID = contentIds.get(screen);
            if (contentID != null) {
                Loger.d("Gfk", "contentID = " + contentID);
                trackPageImpression(contentID);
            } else {
                Loger.d("Gfk", "contentID for SCREEN is null");
            }
        } else {
            // On a failed fetch, queued screens stay here and are retried when a later trackSreen
            // call starts a new fetch.
            this.messages.add(screen);
            if (!isLodaing && !isParsing) {
                fetchContentIdsFromServer();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void trackPageImpression(String screen) {

        AudienceEvent event = new AudienceEvent(this.context);
        // Example: after init, START sends FULL_PAGEVIEW and ARTICLE then sends PARTIAL_PAGEVIEW,
        // until reset() is called.
        if (!sendedFullPage) {
            event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
            sendedFullPage = true;
        } else {
            event.setEventType(BaseEvent.EventType.PARTIAL_PAGEVIEW);
        }

        event.addExtraParameter("screen", screen);

        event.sendEvent();
    }

    public static void init(Context context, String url) {
        if (_instance == null) {
            _instance = new Gfk(context, url);
        }
    }

    public static Gfk getInstance() {
        return _instance;
    }

    public void fetchContentIdsFromServer() {
        if (!isLodaing) {
            isLodaing = true;

            UTF8StringRequest request = new UTF8StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseContentIds(response);
                            // parseContentIds sets isParsing before this flag clears, so
                            // trackSreen does not start another fetch while the response is being
                            // parsed.
                            isLodaing = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Loger.e("Gfk", "fetchContentIdsFromServer error: " + error);
                    isLodaing = false;
                }
            });
            RequestManager.addRequest(request, "get_gfk_contents_ids");
        }
    }

    private void parseContentIds(String data) {
        // A null response leaves isParsing false, so the next trackSreen with an empty map fetches
        // again.
        if (data != null && !isParsing) {
            isParsing = true;

            GfkParser parser = new GfkParser() {
                @Override
                protected void onPostExecute(GfkParser.Result result) {
                    super.onPostExecute(result);
                    isParsing = false;
                    // The map is replaced wholesale, so screens absent from the new response lose
                    // their old ids.
                    contentIds.clear();
                    contentIds.putAll(result.data);

                    // Queued screens with no id in the new map are dropped by the clear below.
                    for (ESCREEN s : messages) {
                        String contentID = contentIds.get(s);
                        if (contentID != null) {
                            trackPageImpression(contentID);
                        }
                    }
                    messages.clear();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // On cancel, the map and the queue stay unchanged, so queued screens wait for
                    // a later fetch.
                    isParsing = false;
                }
            };
            parser.execute(data);
        }
    }

    /**
     * Makes the next tracked screen send a full page view again.
     */
    public void reset() {
        this.sendedFullPage = false;
    }
}
