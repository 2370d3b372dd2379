package facebook;

import com.facebook.Request;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Facebook stand-in (stubs/facebook), tests and start only. Robolectric shadow of
 * The SDK's private Request.createConnection(URL) minus setChunkedStreamingMode(0): on the JVM
 * (java.net's HttpURLConnection, not Android's) a chunked-mode GET fails with
 * "cannot write to a URLConnection if doOutput=false".
 */
@Implements(className = "com.facebook.Request", isInAndroidSdk = false)
public class ShadowFbRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("User-Agent",
                ReflectionHelpers.<String>callStaticMethod(Request.class, "getUserAgent"));
        c.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        // Without chunked mode, java.net buffers any POST body and sends a Content-Length header
        // instead of chunks.
        return c;
    }
}
