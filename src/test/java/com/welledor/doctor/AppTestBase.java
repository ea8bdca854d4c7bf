package com.welledor.doctor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.login.Register_step1Activity;
import com.welledor.doctor.main.MainActivity;

import com.welledor.doctor.bean.response.LoginStatusRespEntity;
import com.welledor.doctor.threadManage.ReqThread;
import com.welledor.doctor.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * A fresh stand-in server in process for each test, the app pointed at it, screens started and paused as Android
 * does, and helpers to wait for ReqThread's answers and read the screens.
 */
public abstract class AppTestBase {

    /** The seeded doctor whose audit passed. */
    protected static final String DOCTOR = "13800000001";

    protected static StandInServer server;

    /** The screens started here, and those of them that another screen covers (paused). */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    private static final Set<Activity> covered = new HashSet<>();

    /** Each test starts from the seed: tests add, change and delete the stand-in's records. */
    @Before
    public void startServer() {
        server = StandInServer.start(0);
        System.setProperty("doctor.server", "http://127.0.0.1:" + server.port());
        LoginStatusRespEntity.setAccountInfo("");
    }

    @After
    public void stopServer() {
        ReqThread.getInstance(RuntimeEnvironment.getApplication()).exitReqThread();
        UpdateManager.clearInstance();
        screens.clear();
        covered.clear();
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (answers arrive on ReqThread and are broadcast to it), then
     * until the requests already sent are answered too: a condition on the stand-in's state can hold before the
     * screen has its answer.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                answerSentRequests();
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

    /** Lets ReqThread finish the requests queued so far (they queue in order) and delivers their answers. */
    private static void answerSentRequests() {
        Thread reqThread = ReqThread.getInstance(RuntimeEnvironment.getApplication());
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == reqThread) {
                CountDownLatch done = new CountDownLatch(1);
                new Handler(looper).post(done::countDown);
                try {
                    if (!done.await(10, TimeUnit.SECONDS)) {
                        throw new AssertionError("requests not answered");
                    }
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.put(controller.get(), controller);
            return controller.get();
        }
    }

    /** The activity that the given one started last, created and shown; the given one pauses behind it. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        pause(from);
        return start(intent);
    }

    protected static Activity start(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses a screen that another covers, as Android does (its receivers go); Robolectric leaves that to the test. */
    protected static void pause(Activity screen) {
        if (screens.containsKey(screen) && covered.add(screen)) {
            screens.get(screen).pause();
        }
    }

    /** The user leaves the screen (the home key) and comes back to it. */
    protected static void leaveAndReturn(Activity screen) {
        screens.get(screen).pause().stop().restart().start().resume();
    }

    /** Sends what the action sends while the stand-in is out of reach, as on a lost connection: those requests fail. */
    protected static void offline(Runnable action) {
        System.setProperty("doctor.server", "http://127.0.0.1:1");
        try {
            action.run();
            answerSentRequests();
        } finally {
            System.setProperty("doctor.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    protected static void handBack(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        pause(finished);
        deliverResult(caller, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Delivers a result to the screen that asked for it, which then resumes if it was covered. */
    protected static void deliverResult(Activity caller, Intent request, int resultCode, Intent data) {
        // onActivityResult may send a request; its answer comes once the caller listens again
        synchronized (server.state()) {
            shadowOf(caller).receiveResult(request, resultCode, data);
            if (covered.remove(caller)) {
                screens.get(caller).resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** The EditText of a show_edit_line row (with or without its button). */
    protected static EditText field(Activity activity, int rowId) {
        View row = activity.findViewById(rowId);
        View edit = row.findViewById(R.id.et_showeditlinenobutton_value);
        return (EditText) (edit != null ? edit : row.findViewById(R.id.et_showeditlinebutton_value));
    }

    /** The shown view of a data row (after the list's headers), scrolled into view. */
    protected static View row(ListView list, int position) {
        int index = position + list.getHeaderViewsCount();
        list.setSelection(index);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(index - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    /** XListView's "load more" text, scrolled to the end of the list. */
    protected static TextView footer(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View wrap = list.getAdapter().getView(list.getCount() - 1, null, list);
        return (TextView) ((ViewGroup) wrap).getChildAt(0);
    }

    /** Types the text in the screen's search box and presses the keyboard's search key. */
    protected static void search(Activity screen, String text) {
        EditText box = screen.findViewById(R.id.search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog if it is one of the app's alerts (ECAlertDialog), else "" (none, loading, choices). */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ECAlertDialog ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    /** Taps 确定 on the latest alert; the dialog hands the click on through the main looper. */
    protected static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture of the full-screen image popup (the latest), once its download has replaced the placeholder. */
    protected static Bitmap popupPicture() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView image = popup.getContentView().findViewById(R.id.iv_hospitalinfoimg_img);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
