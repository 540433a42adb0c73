// Stand-in for the Gemius audience SDK's AudienceEvent: sendEvent writes the event's type and extra
// parameters to android.util.Log under the tag "Gemius" instead of sending it to the hit collector.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

public class AudienceEvent extends BaseEvent {

    public AudienceEvent(Context context) {
    }

    @Override
    public void sendEvent() {
        Log.i("Gemius", eventType + " " + extraParameters);
    }
}
