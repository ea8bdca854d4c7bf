package com.welledor.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.EditText;

import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.login.Register_step1Activity;
import com.welledor.doctor.main.MainActivity;

import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.threadManage.ReqThread;
import com.welledor.doctor.update.UpdateManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in server in process, the app pointed at it, and helpers to wait for ReqThread's answers.
 */
public abstract class AppTestBase {

    /** The seeded doctor whose audit passed. */
    protected static final String DOCTOR = "13800000001";

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("doctor.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        LoginStatusRespEntity.setAccountInfo("");
    }

    @After
    public void stopThreads() {
        ReqThread.getInstance(RuntimeEnvironment.getApplication()).exitReqThread();
        UpdateManager.clearInstance();
    }

    /** Runs the main looper until the condition holds (answers arrive on ReqThread and are broadcast to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone check of Register_step1Activity, with the SMS code that the stand-in sent. */
    protected static Register_step1Activity phoneCheck(String mobile) {
        Register_step1Activity step1 = start(Register_step1Activity.class, new Intent());
        ((EditText) step1.findViewById(R.id.register_et_mobile)).setText(mobile);
        step1.findViewById(R.id.register_tv_sendValidateCode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ECAlertDialog);
        ((EditText) step1.findViewById(R.id.register_et_validateCode)).setText(server.state().smsCode(mobile));
        step1.findViewById(R.id.tv_register1_agree).performClick();
        step1.findViewById(R.id.register_btn_confirm).performClick();
        return step1;
    }

    /** Signs in the seeded, approved doctor and starts the app: the main screen. */
    protected static MainActivity startAsDoctor() {
        phoneCheck(DOCTOR);
        waitFor(() -> LoginStatusRespEntity.getInstance().getAuditStatus() == 3);
        Activity privacy = startApp();
        privacy.findViewById(R.id.tv_privacypolicy_agree).performClick();
        return (MainActivity) next(next(privacy));
    }

    /** Starts the launcher activity as Android does. */
    protected static Activity startApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return start(intent.setClassName(info.packageName, info.name));
    }

    /**
     * Creates and shows the screen. The stand-in holds its answers until the screen has registered its receiver
     * in onResume, as a real network's delay does; over loopback an answer to a request sent in onCreate could
     * otherwise be broadcast before anyone listens.
     */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        synchronized (server.state()) {
            return Robolectric.buildActivity(cls, intent).setup().get();
        }
    }

    /** The activity that the given one started last, created and shown. */
    protected static Activity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    protected static Activity start(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
