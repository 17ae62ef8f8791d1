// Stands in for the WebView's browser engine: a page loaded or posted is fetched from its URL (the replacement server) and kept as text.
package standin.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Listed in robolectric.properties (shadows=). Robolectric's WebView loads nothing and ignores
 * postUrl; here loadUrl (GET) and postUrl (POST, form body) fetch the page, and its text, tags
 * dropped, is what the screen shows (Phone.show prints it). A page that can't be fetched shows "".
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private String page = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        page = fetch(url, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url);
        page = fetch(url, postData);
    }

    /** The text of the page the WebView shows, "" for none. */
    public static String text(WebView view) {
        Object shadow = Shadow.extract(view);
        return shadow instanceof HostWebView ? ((HostWebView) shadow).page : "";
    }

    private static String fetch(String url, byte[] body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            String html = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return html.replaceAll("(?s)<title>.*?</title>", "").replaceAll("<[^>]*>", " ")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
                    .replaceAll("\\s+", " ").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
