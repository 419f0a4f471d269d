/*
 * Starts the app from its launcher intent against an AppServer started before each test, then
 * checks the web views of the main screen's shop and social tabs and the screens their pages open.
 * startServer resets process state, starts the server and points DesayNetWork at it through a
 * system property, which stopServer clears again. Every expected URL is server.address() plus a
 * path, so the property has to be set before any screen is built. Pages are read and tapped
 * through ShadowPageWebView, installed by @Config. Robolectric only records started screens, so
 * each next screen is built by hand from the recorded intent.
 */
package com.oblator.smartTws.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oblator.smartTws.AppProcess;
import com.oblator.smartTws.H5.H5CommentNoPraiseActivity;
import com.oblator.smartTws.H5.H5CommentSocialDetailActivity;
import com.oblator.smartTws.H5.H5ProfileSocialDetailActivity;
import com.oblator.smartTws.H5.H5UserMessageActivity;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.ui.user.HyStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;


import standin.server.AppServer;
import standin.web.ShadowPageWebView;

/** The web screens, from the main screen's shop and social tabs, with their pages on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class WebScreensTest {
    /**
     * The Robolectric application, used to find the launcher intent and to build an intent
     * directly.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started anew before each test, so each test uses its own address.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        AppProcess.fresh();
        server = AppServer.start();
        // Set after the server has started, because its address is only known then.
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        // System properties are global to the JVM, so clearing this keeps it from reaching other
        // test classes.
        System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
    }

    /**
     * Tab index 1 shows the shop web view at the server's /th page; once loading ends, the
     * progress bar reads 100 and is gone.
     */
    @Test
    public void theShopTabShowsTheServersShopPage() {
        MainActivity main = mainScreen(1);
        View shop = main.findViewById(R.id.wb);
        ProgressBar progress = main.findViewById(R.id.pb_blogger_web);

        assertTrue(shop.isShown());
        assertEquals(server.address() + "/th", page(shop).getLastLoadedUrl());
        assertTrue(page(shop).page().contains("<h1>Shop</h1>"));
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * On tab index 2, each tap on the discovery page must start the screen class and url its link
     * asks for. The second social tab then shows the product list page.
     */
    @Test
    public void theSocialPagesOpenTheScreensTheyAskFor() {
        MainActivity main = mainScreen(2);
        TabLayout tabs = main.findViewById(R.id.main_social_tab);
        View discovery = main.findViewById(R.id.main_social_discover_web);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Hot", tabs.getTabAt(0).getText());
        assertTrue(discovery.isShown());
        assertEquals(server.address() + "/umidigi-life/#/discovery", page(discovery).getLastLoadedUrl());

        // getNextStartedActivity removes the intent it returns, so each tap's intent must be taken
        // by assertOpened before the next tap.
        page(discovery).tap("Guide");
        assertOpened(main, SocialDetailActivity.class, "/umidigi-life/article?title=Guide");
        page(discovery).tap("Topic");
        // Topic links open the comment screen with a title extra, while the Notice topic opens the
        // no-praise screen.
        assertEquals("Topic", assertOpened(main, H5CommentSocialDetailActivity.class, "/umidigi-life/topic?title=Topic").getStringExtra("title"));
        page(discovery).tap("Ann");
        // The profile intent's user_id is lower case although the link's title is capitalised.
        assertEquals("ann", assertOpened(main, H5ProfileSocialDetailActivity.class, "/umidigi-life/profile?title=Ann").getStringExtra("user_id"));
        page(discovery).tap("Notice");
        assertOpened(main, H5CommentNoPraiseActivity.class, "/umidigi-life/topic?title=Notice");
        page(discovery).tap("News");
        assertOpened(main, SocialDetailActivity.class, "/umidigi-life/article?title=News");

        // The looper is idled so the tab switch, posted to the main thread, has run before the
        // products view is checked.
        tabs.getTabAt(1).view.performClick();
        ShadowLooper.idleMainLooper();
        View products = main.findViewById(R.id.main_social_product_web);
        assertTrue(products.isShown());
        assertEquals(server.address() + "/umidigi-life/#/discovery/productList", page(products).getLastLoadedUrl());
        page(products).tap("Earbuds");
        assertEquals("Earbuds", assertOpened(main, SocialDetailActivity.class, "/umidigi-life/article?title=Earbuds").getStringExtra("title"));
    }

    /**
     * Reply taps must set the comment hint, focus the field and show the keyboard. The title
     * follows the page shown, back steps through the page history before finishing, an encoded
     * title is decoded once, and the profile's message icon opens the message page.
     */
    @Test
    public void theTopicAndProfilePagesSetTheReplyTheTitleTheHistoryAndOpenTheMessages() {
        MainActivity main = mainScreen(2);
        ShadowPageWebView discovery = page(main.findViewById(R.id.main_social_discover_web));
        discovery.tap("Topic");
        Activity topic = Robolectric.buildActivity(H5CommentSocialDetailActivity.class, opened(main)).setup().get();
        TextView title = topic.findViewById(R.id.tv_title);
        EditText comment = topic.findViewById(R.id.et_comment);
        ShadowPageWebView page = page(topic.findViewById(R.id.main_social_web));
        // Idled after setup so the page's title call has been delivered before the title is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Topic", title.getText().toString());

        page.tap("Reply to Bob");
        ShadowLooper.idleMainLooper();
        assertEquals("回复:Bob", comment.getHint().toString());
        page.tap("Reply to Cy");
        ShadowLooper.idleMainLooper();
        assertEquals("回复:Cy", comment.getHint().toString());
        assertTrue(comment.hasFocus());
        assertTrue(shadowOf((InputMethodManager) topic.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // The title follows the page shown; the first back press returns to the topic and only the
        // second finishes the screen.
        page.tap("Replies");
        ShadowLooper.idleMainLooper();
        assertEquals("Replies", title.getText().toString());
        topic.findViewById(R.id.social_detail_back).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Topic", title.getText().toString());
        topic.findViewById(R.id.social_detail_back).performClick();
        assertTrue(topic.isFinishing());
        // a title with a percent sign and an ampersand, each encoded once in the address
        Activity quoted = Robolectric.buildActivity(H5CommentSocialDetailActivity.class, new Intent(context, H5CommentSocialDetailActivity.class)
                .putExtra("url", server.address() + "/umidigi-life/topic?title=100%25%20Q%26A")).setup().get();
        ShadowLooper.idleMainLooper();
        // %25 becomes %, %20 a space and %26 &, so decoding once gives 100% Q&A.
        assertEquals("100% Q&A", ((TextView) quoted.findViewById(R.id.tv_title)).getText().toString());

        discovery.tap("Ann");
        Activity profile = Robolectric.buildActivity(H5ProfileSocialDetailActivity.class, opened(main)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        // The message icon's intent is then taken from the profile screen and built into the
        // message screen.
        profile.findViewById(R.id.rl_profile_message).performClick();
        Activity messages = Robolectric.buildActivity(H5UserMessageActivity.class, opened(profile)).setup().get();
        ShadowPageWebView messagePage = page(messages.findViewById(R.id.main_social_web));
        assertEquals(server.address() + "/umidigi-life/#/message", messagePage.getLastLoadedUrl());
        assertTrue(messagePage.page().contains("No messages"));
    }

    /**
     * Once the main screen has started, the cookie manager holds a cookie for the server address
     * whose first name is the one checked.
     */
    @Test
    public void theMainScreenSetsTheSessionCookieForTheServer() {
        mainScreen(0);

        assertTrue(CookieManager.getInstance().getCookie(server.address()).startsWith("hengYunUIfoUid="));
    }

    /** The app as the launcher starts it, on the main screen, the tab at index tapped. */
    private MainActivity mainScreen(int tab) {
        // HyStartActivity is built from the launcher intent, and MainActivity from the intent it
        // started. The tab is clicked and the looper idled so the tab's content shows before
        // returning.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HyStartActivity start = Robolectric.buildActivity(HyStartActivity.class, launcher).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab_ly)).getTabAt(tab).view.performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static ShadowPageWebView page(View web) {
        return Shadow.extract(web);
    }

    /** The screen that the page's call or the tap opened (the intent the app built). */
    private static Intent opened(Activity from) {
        // Idles first so a start posted to the main thread is recorded. Each call removes and
        // returns the next recorded intent, or null when none is left.
        ShadowLooper.idleMainLooper();
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen that the page's call opened, on the page's address on the server. */
    private Intent assertOpened(Activity from, Class<? extends Activity> screen, String path) {
        // Checks the component class and the url extra, then returns the intent so the caller can
        // check further extras.
        Intent intent = opened(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(server.address() + path, intent.getStringExtra("url"));
        return intent;
    }
}
