package standin.web;

import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test host: the part of a web engine that Robolectric's WebView leaves out, as far as the tests need
 * it. Loading an address fetches its page (from this machine only: there is no other network here),
 * puts it into the history and runs the load's callbacks (progress, page finished). No script runs:
 * {@link #tap} does what the page's script does when the user taps one of its elements.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    @RealObject
    private WebView web;
    private final Map<String, String> pages = new HashMap<>();

    public ShadowPageWebView() {
        // Without this, Robolectric's WebView runs no client callbacks when an address loads.
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // Only pages on this machine are fetched. Any other address loads with no page, and page()
        // is null for it.
        if (url.startsWith("http://127.0.0.1:")) {
            try {
                // The page is fetched before super.loadUrl runs the callbacks, so a page-finished
                // handler already sees it. Pages are keyed by the full address, fragment included.
                pages.put(url, new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        pushEntryToHistory(url);
        super.loadUrl(url, headers);
    }

    /** The page shown (its HTML). */
    public String page() {
        return pages.get(getUrl());
    }

    /**
     * The user taps the element that shows text (in the part of the page that the address's "#/route"
     * names): a link opens its address unless the app's client takes it; a button makes its call to the
     * app through the bridge.
     */
    public void tap(String text) {
        String part = page();
        int route = getUrl().indexOf("#/");
        if (route >= 0) {
            // Without DOTALL, ".*?" stops at a line break, so a section's content must fit on one
            // line, and the first "</section>" ends it. A missing section leaves nothing to tap.
            Matcher section = Pattern.compile("<section id=\"" + Pattern.quote(getUrl().substring(route + 2)) + "\">(.*?)</section>").matcher(part);
            part = section.find() ? section.group(1) : "";
        }
        // The text must be the element's whole content, and the tag needs at least one attribute,
        // so a bare "<button>" is not found.
        Matcher element = Pattern.compile("<(?:a|button) ([^>]*)>" + Pattern.quote(text) + "</").matcher(part);
        if (!element.find()) {
            throw new AssertionError("no \"" + text + "\" on " + getUrl());
        }
        // An element with an href is treated as a link. Any other is a button whose data-handler
        // and data-data name the bridge call. data-data is single-quoted so it may hold double
        // quotes, and an absent attribute gives null.
        String href = attribute(element.group(1), "href=\"([^\"]*)\"");
        if (href != null) {
            // Resolved against the current address, so relative links work.
            String target = URI.create(getUrl()).resolve(href).toString();
            // The client gets the first say, as in a real WebView, and the target is loaded here
            // only if the client declines it.
            if (!getWebViewClient().shouldOverrideUrlLoading(web, target)) {
                web.loadUrl(target);
            }
        } else {
            ((BridgeWebView.Bridge) getJavascriptInterface("JsBridgeAndroid")).callHandler(
                    attribute(element.group(1), "data-handler=\"([^\"]*)\""), attribute(element.group(1), "data-data='([^']*)'"), "cb1");
        }
    }

    private static String attribute(String attributes, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(attributes);
        return matcher.find() ? matcher.group(1) : null;
    }
}
