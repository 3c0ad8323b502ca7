/*
 * Brings the SDK up the same way before each subclass test: starts the switch stub, inits the SDK,
 * validates the terminal and loads tables, and blocks until the load reports success. Subclasses
 * then start sale flows from a plain Activity and follow the intent it recorded into a
 * RalvelioActivity. They drive it with click, which runs the main looper after each press, and
 * with waitFor, which polls until a condition holds. The transaction callback writes its outcome
 * into the protected fields, which each new test instance starts empty.
 */
package br.com.ralvelio.a900.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.callbacks.TerminalValidationCallback;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.providers.TerminalValidationProvider;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.sw.SwitchStub;

/** The SDK started as the app's MainActivity does (init, terminal validation, table load) against the switch stand-in. */
public abstract class SdkSaleTestBase {

    protected Application app;
    protected SwitchStub sw;
    /**
     * Set by recordingCallback: approved on success, error and errorMessage on failure, finished
     * on either; nothing in this class resets them.
     */
    protected TransactionData approved;
    protected Error error;
    protected String errorMessage;
    protected boolean finished;

    @Before
    public void startSdk() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        sw = new SwitchStub(app);
        sw.start();
        sw.pointClients(app);

        RalvelioSdk.getInstance().init(app, Environment.PRODUCTION);
        // A one-element array lets the nested callbacks set the flag that waitFor polls below,
        // because the local itself must stay effectively final.
        final boolean[] loaded = {false};
        TerminalValidationProvider.getInstance().setCallback(new TerminalValidationCallback() {
            @Override
            public void onSuccess(List<MerchantResponseData> merchants) {
                // Tables are loaded for the first merchant the validation returns; an empty list
                // throws here.
                MerchantResponseData merchant = merchants.get(0);
                // The load-tables callback is set inside the validation success, so the load
                // starts only after validation and with its merchant data.
                LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
                    @Override
                    public void onSuccess() {
                        loaded[0] = true;
                    }

                    @Override
                    public void onError(Error error, String message) {
                        throw new AssertionError("load tables: " + message);
                    }
                });
                try {
                    LoadTablesProvider.getInstance().startLoadTables(app, merchant.getMerchantId(), merchant.getMerchantName(),
                            merchant.getChannelId(), merchant.getChannelName(), "");
                } catch (Throwable e) {
                    // Any throwable from starting the load is rethrown as an AssertionError, so
                    // the setup fails.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onError(Error error, String message) {
                // Failures are thrown from inside the callback; if that does not happen on the
                // test thread, the test fails instead in waitFor with "timed out".
                throw new AssertionError("validation: " + message);
            }
        });
        TerminalValidationProvider.getInstance().startTerminalValidation(app);
        // Blocks for up to 30 s while idling the main looper, which lets main-thread work posted
        // by the SDK run.
        waitFor(() -> loaded[0]);
    }

    @After
    public void stopSwitch() {
        // Stops the stub after each test, so the next setup starts its own.
        sw.stop();
    }

    protected TransactionCallback recordingCallback() {
        return new TransactionCallback() {
            @Override
            public void onSuccess(TransactionData transactionData) {
                approved = transactionData;
                finished = true;
            }

            @Override
            public void onError(Error e, String message) {
                error = e;
                errorMessage = message;
                finished = true;
            }
        };
    }

    /** The app's screen that calls the provider. */
    protected Activity appScreen() {
        // setup() takes the activity through create, start and resume, so the provider can start
        // activities from it; Robolectric records those starts instead of running them.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the RalvelioActivity the provider asked the app's screen to start. */
    protected RalvelioActivity follow(Activity appScreen) throws Exception {
        // Takes the intent off Robolectric's queue of started activities, so each started activity
        // can be followed once; this is null if the provider started none.
        Intent intent = shadowOf(appScreen).getNextStartedActivity();
        ActivityController<RalvelioActivity> controller = Robolectric.buildActivity(RalvelioActivity.class, intent).create();
        // Robolectric only: RalvelioActivity's ApplicationResources is built with the public Resources constructor, whose
        // class loader is the JVM's (on a terminal, the boot classes are shared); framework drawables inflated by class
        // (the ProgressBar's) would be loaded outside Robolectric's sandbox.
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        classLoader.set(controller.get().getResources(), Resources.class.getClassLoader());
        Field drawableInflater = Resources.class.getDeclaredField("mDrawableInflater");
        drawableInflater.setAccessible(true);
        // Resources rebuilds a null drawable inflater from mClassLoader on its next use, so
        // clearing it makes the replaced class loader take effect.
        drawableInflater.set(controller.get().getResources(), null);
        // The rest of the lifecycle runs only after the resources are patched.
        return controller.start().postCreate(null).resume().visible().get();
    }

    protected static void click(RalvelioActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs everything the click posted to the main looper, so callers can assert
        // straight after it; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Message of the alert the screen shows. */
    protected static String alertMessage() {
        // Reads the latest dialog shown in the test, which may be an earlier one if the click
        // raised none; throws NullPointerException if no dialog was shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static Fragment screen(RalvelioActivity activity) {
        // Null when main_container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    protected static void waitForScreen(RalvelioActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        waitFor(() -> type.isInstance(screen(activity)));
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 000 ms from now. Each round idles the main looper and then sleeps 20
        // ms, so other threads can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a result that arrives right at the deadline still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
