/*
 * Sends Graph and Graph video calls to one base once it is set, where the SDK uses two hosts.
 */
package facebook;

import com.facebook.Settings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Facebook stand-in (stubs/facebook): points the Facebook SDK's Graph calls at FacebookServer, for the tests and the start only. */
@Implements(className = "com.facebook.internal.ServerProtocol", isInAndroidSdk = false)
public class ShadowServerProtocol {
    /** Set by the test to the stand-in's base, e.g. http://localhost:PORT; null = real behaviour. */
    public static volatile String graphUrlBase;

    @Implementation
    protected static String getGraphUrlBase() {
        return graphUrlBase != null ? graphUrlBase : "https://graph." + Settings.getFacebookDomain();
    }

    @Implementation
    protected static String getGraphVideoUrlBase() {
        return graphUrlBase != null ? graphUrlBase : "https://graph-video." + Settings.getFacebookDomain();
    }
}
