/*
 * Drives the account screens in Robolectric as a user would, with the app's network code pointed
 * at a local AppServer. setUp passes the server's address through a system property, and setUp and
 * tearDown each call AppProcess.fresh(). Screens are chained by taking the intent one activity
 * started and building the next activity from it. Background work is awaited by running the main
 * looper with MainLooper.runUntil until the server, the toast, or the stored login shows the
 * result. The helpers at the end locate popups among the decor view's children, tap views by their
 * text, and fake wheel drags.
 */
package com.oblator.smartTws.ui.user;

import static com.oblator.smartTws.ui.home.AppWithBuds.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.oblator.smartTws.AcPrivacyDisClaimer;
import com.oblator.smartTws.AppProcess;
import com.oblator.smartTws.Exit;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.MainLooper;
import com.oblator.smartTws.R;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.ui.me.PermissionActivity;
import com.oblator.smartTws.ui.me.PrivacySettingActivity;
import com.oblator.smartTws.ui.me.ProfileActivity;
import com.oblator.smartTws.ui.me.SettingsActivity;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.PwdCrypto;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.pop.BirthPopup;
import com.oblator.smartTws.view.pop.DestroyHintPopup;
import com.oblator.smartTws.view.pop.HeightPopup;
import com.oblator.smartTws.view.pop.LoadingPop;
import com.oblator.smartTws.view.pop.WeightPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import standin.server.AppServer;

/**
 * The account jobs as a user does them: from the app's start (the launcher, the main screen, its About
 * tab) through the account screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The account key that server.account, mailedPin and the stored login are checked against.
     */
    private static final String ACCOUNT = "ann@mail.example";
    private final Application context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Set before AppProcess.fresh(), and tearDown clears it so no later test picks up this
        // server's address.
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
        AppProcess.fresh();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
        AppProcess.fresh();
    }

    @Test
    public void signInChoiceAsksForThePrivacyConsentAndSkipOpensTheProfileSetup() {
        MainActivity main = aboutTab();
        main.findViewById(R.id.tv_login).performClick();
        // The consent dialog shows when the sign-in choice opens.
        LoginSelectActivity refused = open(main, LoginSelectActivity.class);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Declining consent finishes the screen and sets Exit's application state to 1.
        consent.findViewById(R.id.rl_cancel).performClick();
        assertTrue(refused.isFinishing());
        assertEquals(1, Exit.getInstance().getApplicationState()); // the app quits

        main.findViewById(R.id.tv_login).performClick();
        LoginSelectActivity select = open(main, LoginSelectActivity.class);
        consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(R.id.tv_content);
        Spanned spanned = (Spanned) text.getText();
        // The span search stops at the first '》', so the span found lies within the first
        // bracketed title of the consent text.
        ClickableSpan disclaimer = spanned.getSpans(0, spanned.toString().indexOf('》'), ClickableSpan.class)[0];
        disclaimer.onClick(text);
        assertEquals(AcPrivacyDisClaimer.class.getName(), next(select).getComponent().getClassName());
        consent.findViewById(R.id.rl_done).performClick(); // agree: the SDKs start
        assertFalse(consent.isShowing());
        // After agreeing, the stored privacy flag reads false, the same state signInChoice sets
        // when consent is already given.
        assertFalse(SharePreferencesUtil.getSharedPreferences(context).getPrivacyPolicy());

        select.findViewById(R.id.tv_jump_over).performClick();
        Intent setup = next(select);
        assertEquals(ProfileActivity.class.getName(), setup.getComponent().getClassName());
        // Skipping sign-in opens the profile setup with isFirstSet true.
        assertTrue(setup.getBooleanExtra("isFirstSet", false));

        main.findViewById(R.id.tv_login).performClick(); // later: no consent asked, no skip
        LoginSelectActivity again = open(main, LoginSelectActivity.class);
        // The latest dialog is still the one from before, so no new consent dialog appeared.
        assertEquals(consent, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tv_jump_over).getVisibility());
    }

    @Test
    public void registerRefusesEmptyOrShortFieldsThenSetsUpTheNewAccountsProfile() throws Exception {
        LoginSelectActivity select = signInChoice();
        select.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = open(select, RegisterActivity.class);
        // The checks run in order: empty email first, then the 5-character password abc12, then
        // the unchecked agreement; each tap stops at the first one that fails.
        register.findViewById(R.id.tv_register).performClick();
        assertEquals(register.getString(R.string.toast_email_null), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_email, ACCOUNT);
        type(register, R.id.et_pwd, "abc12");
        register.findViewById(R.id.tv_register).performClick();
        assertEquals(register.getString(R.string.toast_reg_word_invalid), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pwd, "secret1");
        register.findViewById(R.id.tv_register).performClick();
        assertEquals(register.getString(R.string.please_confirm_the_agreement), ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.checkbox).performClick();
        register.findViewById(R.id.tv_register).performClick();

        Intent setup = awaitNext(register);
        assertEquals(ProfileActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(ACCOUNT, setup.getStringExtra("userAccount"));
        // The server stores the password as PwdCrypto.encrypt output, not as typed.
        assertEquals(PwdCrypto.encrypt("secret1"), server.account(ACCOUNT).get("passwd"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, setup).setup().get();
        type(profile, R.id.et_name, "Ann");
        profile.findViewById(R.id.tv_sure).performClick();
        assertEquals(MainActivity.class.getName(), next(profile).getComponent().getClassName());
        assertEquals("Ann", new UserDataOperator(context).getLoginUser().getUserNikeName());

        select.findViewById(R.id.tv_register).performClick(); // the same account again: refused
        RegisterActivity again = open(select, RegisterActivity.class);
        type(again, R.id.et_email, ACCOUNT);
        type(again, R.id.et_pwd, "secret2");
        again.findViewById(R.id.checkbox).performClick();
        again.findViewById(R.id.tv_register).performClick();
        // A duplicate registration fails with the server's own message, and the loading popup is
        // gone afterwards.
        MainLooper.runUntil(() -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(popup(again, LoadingPop.class));
    }

    @Test
    public void logInByEmailStoresTheUserOrShowsTheServersMessage() throws Exception {
        signUp("secret1");
        LoginActivity login = loginScreen();
        type(login, R.id.et_email, "ann");
        login.findViewById(R.id.tv_login).performClick();
        // ann has no domain part, so it fails the email check before any request is sent.
        assertEquals(login.getString(R.string.toast_email_invalid), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_email, ACCOUNT);
        type(login, R.id.et_pwd, "secret2");
        login.findViewById(R.id.tv_login).performClick();
        MainLooper.runUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(popup(login, LoadingPop.class));
        // the server cannot be reached: the screen stops waiting and says why
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:1");
        login.findViewById(R.id.tv_login).performClick();
        MainLooper.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertNull(popup(login, LoadingPop.class));
        // The real server address is restored before the successful log-in.
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());

        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
        // A successful log-in sets both the in-memory user in HyUserUtil and the stored one in
        // UserDataOperator.
        assertEquals(ACCOUNT, HyUserUtil.loginUser.getUserAccount());
        assertEquals(ACCOUNT, new UserDataOperator(context).getLoginUser().getUserAccount());
    }

    @Test
    public void logInWithFacebookOrGoogleRegistersTheProvidersIdAndLogsIn() throws Exception {
        // Platform.setAccount gives the Facebook platform a signed-in account; the finally block
        // clears it even if the log-in fails.
        Platform.setAccount(Facebook.NAME, "fb-1001", "Ann Fb", null);
        try {
            LoginActivity login = loginScreen();
            login.findViewById(R.id.iv_facebook).performClick();
            assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
        } finally {
            Platform.setAccount(Facebook.NAME, null, null, null);
        }
        // The provider's id becomes both the account name and the password the server stores.
        assertEquals(PwdCrypto.encrypt("fb-1001"), server.account("fb-1001").get("passwd"));
        assertEquals("fb-1001", new UserDataOperator(context).getLoginUser().getUserAccount());
        assertEquals("Ann Fb", HyUserUtil.loginUser.getUserNikeName());

        LoginActivity login = loginScreen();
        login.findViewById(R.id.iv_google).performClick();
        Intent signIn = next(login); // Google's sign-in screen
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", "token", "ann@gmail.example", "Ann Lee",
                "Ann", "Lee", null, Long.MAX_VALUE / 2000, "g-42-obfuscated", Collections.emptySet());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
        assertEquals(PwdCrypto.encrypt("g-42"), server.account("g-42").get("passwd"));
        assertEquals("g-42", new UserDataOperator(context).getLoginUser().getUserAccount());
        // The nickname stored is the given name, not the full display name.
        assertEquals("Ann", HyUserUtil.loginUser.getUserNikeName());
    }

    @Test
    public void resetPasswordWithTheMailedCodeThenLogInWithTheNewOne() throws Exception {
        signUp("secret1");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_forgot).performClick();
        FindPasswordActivity reset = open(login, FindPasswordActivity.class);
        type(reset, R.id.et_email, ACCOUNT);
        TextView getCode = reset.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // Waits until the server has mailed a code to the account.
        MainLooper.runUntil(() -> server.mailedPin(ACCOUNT, 2) != null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds after the request, the button shows 90 and cannot be tapped.
        assertEquals("90", getCode.getText().toString()); // the countdown, while the code cannot be asked again
        assertFalse(getCode.isClickable());

        // Picks a six-digit code that differs from the mailed one: if the mailed code is 000000 it
        // types 000001, otherwise 000000.
        type(reset, R.id.et_code, server.mailedPin(ACCOUNT, 2).equals("000000") ? "000001" : "000000");
        type(reset, R.id.et_pwd, "secret2");
        reset.findViewById(R.id.tv_sure).performClick();
        MainLooper.runUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_code, server.mailedPin(ACCOUNT, 2));
        reset.findViewById(R.id.tv_sure).performClick();
        // Entering the mailed code finishes the reset screen, and the server then holds the new
        // password.
        MainLooper.runUntil(reset::isFinishing);
        assertEquals(PwdCrypto.encrypt("secret2"), server.account(ACCOUNT).get("passwd"));
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        // After 100 s more the countdown has ended and the button can be tapped again.
        assertTrue(getCode.isClickable());

        type(login, R.id.et_email, ACCOUNT);
        type(login, R.id.et_pwd, "secret2");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
    }

    @Test
    public void profileEditsAreStoredAndCommittedToTheServer() throws Exception {
        signUp("secret1");
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = aboutTab();
        main.findViewById(R.id.tv_profile).performClick();
        ProfileActivity profile = open(main, ProfileActivity.class);

        profile.findViewById(R.id.iv_person).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        // The avatar tap opens the picture picker with request code 188.
        assertEquals(188, gallery.requestCode);
        File picture = new File(context.getCacheDir(), "crop.png"); // the picked picture, cropped
        // An 8x8 PNG written to the cache stands in for the cropped picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        LocalMedia cropped = new LocalMedia();
        cropped.setPath(picture.getPath());
        // Marking the media as cut with a cutPath makes the profile use the cropped file.
        cropped.setCut(true);
        cropped.setCutPath(picture.getPath());
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(cropped))));

        type(profile, R.id.et_name, "Annie");
        profile.findViewById(R.id.iv_female).performClick();
        profile.findViewById(R.id.tv_birth_value).performClick();
        BirthPopup birth = popup(profile, BirthPopup.class);
        // Child 0 of dayPicker is the year wheel; a 5-item drag lands on 2005, with day and month
        // left at 01.
        turn(((ViewGroup) birth.findViewById(R.id.dayPicker)).getChildAt(0), 5); // the year wheel
        confirm(birth);
        assertEquals("2005-01-01", ((TextView) profile.findViewById(R.id.tv_birth_value)).getText().toString());
        profile.findViewById(R.id.tv_height_value).performClick();
        HeightPopup height = popup(profile, HeightPopup.class);
        turn(height.findViewById(R.id.numberPicker1), 5);
        confirm(height);
        profile.findViewById(R.id.tv_weight_value).performClick();
        WeightPopup weight = popup(profile, WeightPopup.class);
        // A negative count drags the weight wheel the other way, down to 55.
        turn(weight.findViewById(R.id.numberPicker), -5);
        confirm(weight);
        assertEquals("175cm", ((TextView) profile.findViewById(R.id.tv_height_value)).getText().toString());
        assertEquals("55kg", ((TextView) profile.findViewById(R.id.tv_weight_value)).getText().toString());
        profile.findViewById(R.id.iv_back).performClick();

        UserInfo stored = new UserDataOperator(context).getLoginUser();
        assertEquals("Annie", stored.getUserNikeName());
        // Choosing female stores a sex code of 0.
        assertEquals(0, stored.getUserSex());
        assertEquals("2005-01-01", stored.getUserBirthday());
        assertEquals(175, stored.getUserHeight());
        assertEquals(55, stored.getUserWeight());
        assertEquals(picture.getPath(), stored.getUserPortraitUrl());
        Map<String, Object> onServer = server.account(ACCOUNT);
        // The server receives the edits after the local save; its fields hold strings, so the
        // numbers are compared as text.
        MainLooper.runUntil(() -> "Annie".equals(onServer.get("nickname")));
        assertEquals("0", onServer.get("sexCode"));
        assertEquals("2005-01-01", onServer.get("birthday"));
        assertEquals("175", onServer.get("height"));
        assertEquals("55", onServer.get("weight"));
        DataRequestHelper.getInstance(context).login(ACCOUNT, "secret1", null); // a new sign-in
        // Only a new sign-in returns the portrait URL the server gave the uploaded picture.
        MainLooper.runUntil(() -> HyUserUtil.loginUser.getUserPortraitUrl().startsWith(server.address() + "/"));
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream(); // the JPEG that the app sends
        // The expected upload is the picked file re-encoded as a JPEG at quality 100.
        BitmapFactory.decodeFile(picture.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, uploaded);
        URLConnection avatar = new URL(HyUserUtil.loginUser.getUserPortraitUrl()).openConnection();
        assertEquals("image/jpeg", avatar.getContentType());
        // The server serves back exactly those bytes as image/jpeg.
        assertArrayEquals(uploaded.toByteArray(), avatar.getInputStream().readAllBytes());
    }

    @Test
    public void settingsShowAndClearTheCacheOpenPermissionsAndSignOut() throws Exception {
        signUp("secret1");
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "page.cache"))) {
            // A 2048-byte file in the cache shows as 2.0KB.
            out.write(new byte[2048]);
        }
        SettingsActivity settings = settings();
        TextView cache = settings.findViewById(R.id.tv_cache);
        assertEquals("2.0KB", cache.getText().toString());
        settings.findViewById(R.id.ctl_clear).performClick();
        assertEquals("0B", cache.getText().toString());
        // Clearing empties the cache directory itself, not only the label.
        assertEquals(0, context.getCacheDir().listFiles().length);

        settings.findViewById(R.id.ctl_permission).performClick();
        PermissionActivity permissions = open(settings, PermissionActivity.class);
        LinearLayout rows = permissions.findViewById(R.id.ll_permission);
        assertTrue(rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        // Tapping a permission row opens the system app-details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permissions).getNextStartedActivity().getAction());

        settings.findViewById(R.id.tv_logout).performClick();
        // Sign-out needs confirmation in a popup whose button reads the sure string.
        clickText(settings, settings.getString(R.string.sure));
        assertNull(HyUserUtil.loginUser);
        assertNull(new UserDataOperator(context).getLoginUser());
        assertTrue(settings.isFinishing());
        // Signing out finishes settings and sets Exit's application state to 1.
        assertEquals(1, Exit.getInstance().getApplicationState()); // the app starts afresh
    }

    @Test
    public void accountDeletionAsksForThePasswordAndRemovesTheAccountOnTheServer() throws Exception {
        signUp("secret1");
        SettingsActivity settings = settings();
        settings.findViewById(R.id.ctl_privacy).performClick();
        PrivacySettingActivity privacy = open(settings, PrivacySettingActivity.class);
        privacy.findViewById(R.id.tv_delete_account).performClick();
        DestroyHintPopup hint = popup(privacy, DestroyHintPopup.class);
        ((EditText) hint.findViewById(R.id.et_pwd)).setText("secret2");
        hint.findViewById(R.id.tv_sure).performClick();
        MainLooper.runUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the account on the server.
        assertNotNull(server.account(ACCOUNT));

        privacy.findViewById(R.id.tv_delete_account).performClick();
        hint = popup(privacy, DestroyHintPopup.class);
        ((EditText) hint.findViewById(R.id.et_pwd)).setText("secret1");
        hint.findViewById(R.id.tv_sure).performClick();
        MainLooper.runUntil(privacy::isFinishing);
        assertNull(server.account(ACCOUNT));
        assertNull(HyUserUtil.loginUser);
        assertNull(new UserDataOperator(context).getLoginUser());
        // Deleting the account also finishes the settings screen below the privacy screen.
        assertTrue(settings.isFinishing());
    }

    /** An account on the server, signed in on this phone (as a log-in leaves it) before the app starts. */
    private void signUp(String password) {
        DataRequestHelper helper = DataRequestHelper.getInstance(context);
        // Registers and logs in through DataRequestHelper, with no screens involved.
        helper.register(ACCOUNT, password, DataRequestHelper.LOGIN_TYPE_EMAIL);
        // Each call is awaited before the next, so the log-in never runs before the account
        // exists.
        MainLooper.runUntil(() -> server.account(ACCOUNT) != null);
        helper.login(ACCOUNT, password, null);
        MainLooper.runUntil(() -> new UserDataOperator(context).getLoginUser() != null);
    }

    /** The launcher intent, then the main screen that it opens, on its About tab. */
    private MainActivity aboutTab() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent must open HyStartActivity, which must start MainActivity.
        MainActivity main = open(Robolectric.buildActivity(HyStartActivity.class, launcher).setup().get(), MainActivity.class);
        ((TabLayout) main.findViewById(R.id.main_tab_ly)).getTabAt(2).select();
        return main;
    }

    /** The sign-in choice from the About tab, once the privacy consent was given. */
    private LoginSelectActivity signInChoice() {
        // With this flag false the consent dialog is treated as already answered, so it does not
        // appear.
        SharePreferencesUtil.getSharedPreferences(context).setPrivacyPolicy(false);
        MainActivity main = aboutTab();
        main.findViewById(R.id.tv_login).performClick();
        return open(main, LoginSelectActivity.class);
    }

    private LoginActivity loginScreen() {
        LoginSelectActivity select = signInChoice();
        select.findViewById(R.id.tv_login).performClick();
        return open(select, LoginActivity.class);
    }

    private SettingsActivity settings() {
        MainActivity main = aboutTab();
        main.findViewById(R.id.tv_settings).performClick();
        return open(main, SettingsActivity.class);
    }

    /** Shows the next screen that the activity started, which must be of the given class. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Fails unless the activity started a screen of the expected class; the new screen is then
        // built from that same intent.
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent awaitNext(Activity activity) {
        // A one-element array holds the intent, because the lambda can only assign through an
        // effectively final reference.
        Intent[] started = new Intent[1];
        // Keeps running the looper until the activity has started a screen.
        MainLooper.runUntil(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The popup of the given class shown over the activity, or null. */
    private static <T extends BasePopupView> T popup(Activity activity, Class<T> type) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are checked, and the first match is returned.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) {
                return type.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    /** Taps the shown text view that reads text, in the activity or its popups. */
    private static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        found.performClick();
    }

    private static View find(View view, String text) {
        // isShown skips views that are hidden or whose parents are; the text must match exactly.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first and returns the first match found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the popup's confirm button, 600 ms after the last tap (the popups take one tap in 600 ms, by the clock). */
    private static void confirm(BasePopupView popup) throws InterruptedException {
        // The sleep uses real time, because the popups measure the 600 ms on the wall clock.
        Thread.sleep(600);
        popup.findViewById(R.id.tv_sure).performClick();
    }

    /** Turns a wheel by a number of items, as a finger drags it (an item is twice its 18sp text high). */
    private static void turn(View wheel, int items) {
        // One item is 36 sp in pixels; for example, with a scaledDensity of 2 an item is 72 px,
        // and turning 5 items lifts the finger at 300 - 360 = -60.
        float item = 36 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Only a down and an up event are sent, at the same time and x; a positive count drags
        // upward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300 - items * item, 0));
    }
}
