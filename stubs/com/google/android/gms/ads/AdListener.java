// Stand-in for the ads library's AdListener (no ad service is reached here): only what the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
