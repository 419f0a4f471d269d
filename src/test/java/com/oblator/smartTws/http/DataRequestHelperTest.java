/*
 * Calls DataRequestHelper as the screens do and checks each outcome against an AppServer. Most
 * requests answer with a local broadcast, which result() waits for. The profile commit, firmware
 * lookup and model list are checked instead by polling the server, storage or preferences with
 * MainLooper.runUntil. setUp starts the server, points DesayNetWork at it through a system
 * property, and sets SdCardUtil.filePath to the app's files directory; only then does it take the
 * helper singleton. Verification codes are read back from the server's record of mailed PINs.
 */
package com.oblator.smartTws.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblator.smartTws.AppProcess;
import com.oblator.smartTws.MainLooper;
import com.oblator.smartTws.bean.XRXDevice;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.http.response.OtaInfo;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.SdCardUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.server.AppServer;

/** The account, firmware and model-list requests as the screens make them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestHelperTest {
    private static final String ACCOUNT = "ann@mail.example";
    private AppServer server;
    private Context context;
    private DataRequestHelper helper;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
        context = RuntimeEnvironment.getApplication();
        SdCardUtil.filePath = context.getFilesDir().getPath();
        AppProcess.fresh();
        helper = DataRequestHelper.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
    }

    @Test
    public void registerWithCode() {
        assertTrue(result("ACTION_GET_CODE_RESULT", () -> helper.getCode(ACCOUNT)).getBooleanExtra("result", false));
        // Reads the code the server mailed to this account for the request just made.
        String code = server.mailedPin(ACCOUNT, 2);
        // The wrong code is any string that differs from the real one: "000000", unless that is
        // the real code, in which case "1".
        Intent wrong = result("ACTION_CHECK_CODE_RESULT", () -> helper.checkCode(ACCOUNT, code.equals("000000") ? "1" : "000000"));
        assertFalse(wrong.getBooleanExtra("result", true));
        assertEquals("wrong verification code", wrong.getStringExtra("msg"));
        assertTrue(result("ACTION_CHECK_CODE_RESULT", () -> helper.checkCode(ACCOUNT, code)).getBooleanExtra("result", false));

        assertTrue(register("secret1").getBooleanExtra("result", false));
        // Registering the same account again must fail with stateCode 4, whatever the password.
        Intent again = register("secret2");
        assertFalse(again.getBooleanExtra("result", true));
        assertEquals(4, again.getIntExtra("stateCode", 0));
    }

    @Test
    public void loginWritesTheUserOrRefuses() {
        register("secret1");
        // An existing account with a wrong password is refused with the message "wrong password".
        Intent refused = login("wrong1");
        assertFalse(refused.getBooleanExtra("result", true));
        assertEquals("wrong password", refused.getStringExtra("msg"));

        assertTrue(login("secret1").getBooleanExtra("result", false));
        // A successful login must write the user both to the database and to HyUserUtil.loginUser.
        UserInfo stored = new UserDataOperator(context).getLoginUser();
        assertEquals(ACCOUNT, stored.getUserAccount());
        assertEquals(ACCOUNT, HyUserUtil.loginUser.getUserAccount());
    }

    @Test
    public void profileCommitAndPasswordChange() {
        register("secret1");
        login("secret1");
        // The edits are made on the in-memory login user; commitUserinfo sends them, and the wait
        // polls the server's record of the account.
        HyUserUtil.loginUser.setUserNikeName("Ann");
        HyUserUtil.loginUser.setUserHeight(170);
        helper.commitUserinfo();
        MainLooper.runUntil(() -> "Ann".equals(server.account(ACCOUNT).get("nickname")));

        result("ACTION_GET_CODE_RESULT", () -> helper.getCode(ACCOUNT));
        String code = server.mailedPin(ACCOUNT, 2);
        // changPwd needs a fresh code. Afterwards the old password is refused and the new one
        // accepted.
        assertTrue(result("ACTION_CHANGE_PSW_RESULT", () -> helper.changPwd(ACCOUNT, "secret2", code)).getBooleanExtra("result", false));
        assertFalse(login("secret1").getBooleanExtra("result", true));
        assertTrue(login("secret2").getBooleanExtra("result", false));
        // After the new login, the nickname and height still come back, in memory and in the
        // database.
        assertEquals("Ann", HyUserUtil.loginUser.getUserNikeName());
        assertEquals(170, new UserDataOperator(context).getLoginUser().getUserHeight());
    }

    @Test
    public void destroyAccount() {
        register("secret1");
        // A wrong password must leave the account in place. The right one destroys it, and a later
        // login reports that the account does not exist.
        assertFalse(result("ACTION_DESTROY_RESULT", () -> helper.destroyAccount(ACCOUNT, "wrong1")).getBooleanExtra("result", true));
        assertTrue(result("ACTION_DESTROY_RESULT", () -> helper.destroyAccount(ACCOUNT, "secret1")).getBooleanExtra("result", false));
        Intent refused = login("secret1");
        assertFalse(refused.getBooleanExtra("result", true));
        assertEquals("account does not exist", refused.getStringExtra("msg"));
    }

    @Test
    public void firmwareLookupDownloadsTheFile() throws Exception {
        // 5000 bytes of i*7 as bytes (i=40 gives 280, stored as 24), so the size and MD5 checks
        // catch a short or altered download.
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        server.putFirmware(3, "1.2.0", "buds_1.2.0.bin", image, "修复", "fixes");
        // Looks up product 3 for model "Buds"; the file is expected under
        // SdCardUtil.getSdCardPath(2), named as the server published it.
        helper.getVersion("Buds", 3);
        File file = new File(SdCardUtil.getSdCardPath(2) + "buds_1.2.0.bin");
        MainLooper.runUntil(() -> file.length() == image.length);

        // The OtaInfo is stored under the product id as a string and must hold the version and an
        // MD5 equal to the downloaded file's.
        OtaInfo saved = SharePreferencesUtil.getSharedPreferences(context).getOtaInfo("3");
        assertEquals("1.2.0", saved.getVersion());
        assertEquals(saved.getMd5(), Utils.getFileMD5(file));
    }

    @Test
    public void modelListIsStored() {
        // Model "Buds" with vendor "1234" and product "42"; the first stored model must carry that
        // name and product id.
        server.addModel("Buds", "1234", "42");
        helper.getAppList(context);
        MainLooper.runUntil(() -> !SharePreferencesUtil.getSharedPreferences(context).getXRXDevices().isEmpty());
        List<XRXDevice> models = SharePreferencesUtil.getSharedPreferences(context).getXRXDevices();
        assertEquals("Buds", models.get(0).getName());
        assertEquals("42", models.get(0).getProductId());
    }

    private Intent register(String password) {
        return result("ACTION_REGISTER_RESULT", () -> helper.register(ACCOUNT, password, DataRequestHelper.LOGIN_TYPE_EMAIL));
    }

    private Intent login(String password) {
        return result("ACTION_LOGIN_RESULT", () -> helper.login(ACCOUNT, password, null));
    }

    /** Makes the request and returns the local broadcast that carries its result. */
    private Intent result(String action, Runnable request) {
        // A one-element array so the anonymous receiver can hand back the intent from inside its
        // callback.
        Intent[] received = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // Registered before the request runs, so a reply that arrives at once is not missed.
        broadcasts.registerReceiver(receiver, new IntentFilter(action));
        request.run();
        MainLooper.runUntil(() -> received[0] != null);
        // Unregistered after each request so a later call with the same action is not answered by
        // this receiver.
        broadcasts.unregisterReceiver(receiver);
        assertNotNull(received[0]);
        return received[0];
    }
}
