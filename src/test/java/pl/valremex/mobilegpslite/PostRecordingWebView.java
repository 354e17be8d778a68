package pl.valremex.mobilegpslite;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** ShadowWebView that also records what MainActivity posts to the portal page. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

    public volatile String postedUrl;
    public volatile String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedData = new String(postData);
        postedUrl = url;
    }
}
