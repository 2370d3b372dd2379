package facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.shadows.ShadowDialog;

/** Facebook stand-in (stubs/facebook): completes the SDK's WebDialog login as Facebook's login page would, through FacebookServer. */
public final class FbLoginHelper {
    private FbLoginHelper() {}

    /** Returns the redirect URL handed to the dialog's WebViewClient. */
    public static String completeWebDialogLogin(FacebookServer server) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no login dialog showing");
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        if (webView == null) throw new AssertionError("no WebView in " + dialog);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl()); // https://m.facebook.com/v2.2/dialog/oauth?...
        // "The user approves": the stand-in answers the same path+query with a 302 to redirect_uri#access_token=...
        HttpURLConnection c = (HttpURLConnection) new URL(
                server.base() + page.getEncodedPath() + "?" + page.getEncodedQuery()).openConnection();
        c.setInstanceFollowRedirects(false);
        int status = c.getResponseCode();
        String redirect = c.getHeaderField("Location");
        c.disconnect();
        if (status != 302 || redirect == null) throw new AssertionError("stand-in refused login: " + status);
        // The redirect is passed to the dialog's WebViewClient by hand because Robolectric's
        // WebView only records the URL it was given and loads nothing. A real WebView would call
        // shouldOverrideUrlLoading itself when the page navigated.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect)) {
            throw new AssertionError("WebViewClient did not take " + redirect);
        }
        return redirect;
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
