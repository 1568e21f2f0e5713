/*
 * Takes a context but keeps no state and has no behaviour.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.content.Context;

public class NetworkHandler {

    public NetworkHandler(Context context) {
    }
}
