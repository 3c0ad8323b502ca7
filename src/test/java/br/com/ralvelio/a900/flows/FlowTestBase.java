/*
 * Sets up each flow test: it starts SwitchStub, points the SDK's clients at it, initialises
 * RalvelioSdk and logs on through LoadTablesProvider, then stops the host after the test.
 * Subclasses start a provider from appScreen, open the requested RalvelioActivity with follow, and
 * drive it with click, waitForScreen and waitFor. Each of those helpers idles the main looper so
 * that posted UI work runs. Provider callbacks write into the shared result and error fields,
 * which the tests poll. hostSale registers a prior sale directly with the host, so the void,
 * confirmation and summary flows have a sale to work on.
 */
package br.com.ralvelio.a900.flows;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.vo.TransactionData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.sw.SwitchStub;

/** The SDK initialised and its tables loaded against the switch stand-in; RalvelioActivity driven from the app's screen. */
public abstract class FlowTestBase {

    /**
     * The Robolectric application, used for SDK init, the host, provider calls and reading string
     * resources in the tests.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected SwitchStub host;
    /**
     * volatile so that a value written by a callback is seen by the waitFor loops that poll it
     * from the test thread.
     */
    protected volatile Object result;
    protected volatile Error error;

    @Before
    public void startSdk() throws Throwable {
        // Setting the flows.log system property routes Android log output to standard output.
        if (System.getProperty("flows.log") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        host = new SwitchStub(app);
        host.start();
        // The host is started and the clients are pointed at it before init and the logon, since
        // loadTables sends its requests to that host.
        host.pointClients(app);
        RalvelioSdk.getInstance().init(app, Environment.PRODUCTION);
        // The default logon uses an empty merchant password. A test that needs a password calls
        // loadTables again with it.
        loadTables("");
    }

    /** Logon (LoadTablesProvider) with this merchant password. */
    protected void loadTables(String merchantPassword) throws Throwable {
        // A one-element array, so the anonymous callback can set a flag that the lambda passed to
        // waitFor then reads.
        final boolean[] loaded = {false};
        LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onError(Error error, String message) {
                // Any logon error fails the test at once, because the AssertionError is thrown
                // from the callback.
                throw new AssertionError("load tables: " + message);
            }
        });
        // Merchant 1001 is the same merchant id that hostSale puts on its requests.
        LoadTablesProvider.getInstance().startLoadTables(app, 1001, "COMERCIO EXEMPLO", 1, "LOJA PRINCIPAL", merchantPassword);
        waitFor(() -> loaded[0]);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** A card sale the host approved earlier (sent as the terminal sends message 5), as the app keeps it. */
    protected TransactionData hostSale(long amount, PaymentMethod method, boolean captured) throws Throwable {
        // The NSU is taken from nanoTime modulo 60000 plus one, so for a non-negative nanoTime it
        // falls in 1..60000. For example, 123456 gives 3456 + 1 = 3457.
        int nsu = (int) (System.nanoTime() % 60000) + 1;
        // The current local time is formatted as yyyyMMddHHmmss digits and parsed into a 14-digit
        // long.
        long timestamp = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        ProtoMessage request = new ProtoMessage(app);
        request.setTerminalType(1);
        request.setTerminalSerialNumber(RalvelioSdk.getInstance().getSerialNumber(app));
        request.setMerchantId(1001);
        request.setPaymentMethod(method.value);
        request.setTransactionAmount(amount);
        request.setCardNumber("5413330089010434");
        request.setCapturedTransaction(captured);
        request.setNsuTransaction(nsu);
        request.setTransactionTimestamp(timestamp);
        // The request is framed by ALEPackage and sent through SwitchSocketClient with a 60000 ms
        // timeout. The reply is then unframed and parsed into response.
        request.closeMessage(5);
        ALEPackage ale = new ALEPackage(app);
        ProtoMessage response = new ProtoMessage(app);
        response.openMessage(ale.getReceivedPackage(SwitchSocketClient.getInstance()
                .sendMessage(app, ale.getPackageToSend(request.getMessage(), 0), 60000)), true);

        // The TransactionData is built as the app would have kept it. It combines the values sent
        // above with the host's NSU, authorization code and acquirer NSU. The capture type, brand
        // and masked card number are fixed to match the card number sent.
        TransactionData sale = new TransactionData();
        sale.setNsuTerminal(nsu);
        sale.setTerminalTimestamp(timestamp);
        sale.setAmount(amount);
        sale.setPaymentMethod(method);
        sale.setCaptureType(CaptureType.EMV_CHIP);
        sale.setBrand(Brand.MASTERCARD);
        sale.setCardNumber("541333******0434");
        sale.setNsuRalvelio(response.getNsuBridge());
        sale.setAuthorizationCode(response.getAuthorizationCode());
        sale.setNsuAcquirer(response.getNsuAcquirer());
        // The host timestamp is prefixed with "20" before parsing, giving the full year digits.
        sale.setHostTimestamp(Long.parseLong("20" + response.getHostTimestamp()));
        sale.setCapturedTransaction(captured);
        // An uncaptured sale is stored as pending capture. The pre-authorization tests rely on
        // this.
        sale.setStatus(captured ? TransactionStatusInquiryResponse.APPROVED : TransactionStatusInquiryResponse.PENDING_CAPTURE);
        return sale;
    }

    /** The app's screen that calls the provider. */
    protected Activity appScreen() {
        // A bare Activity that is set up to serve as the caller of a provider.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the RalvelioActivity the provider asked the app's screen to start. */
    protected RalvelioActivity follow(Activity appScreen) throws Throwable {
        // This only finds an intent if the provider has already called startActivity on appScreen.
        Intent intent = shadowOf(appScreen).getNextStartedActivity();
        ActivityController<RalvelioActivity> controller = Robolectric.buildActivity(RalvelioActivity.class, intent).create();
        // Robolectric only: RalvelioActivity's ApplicationResources is built with the public Resources constructor,
        // whose class loader is the JVM's; framework drawables inflated by class would load outside the sandbox.
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        classLoader.set(controller.get().getResources(), Resources.class.getClassLoader());
        Field drawableInflater = Resources.class.getDeclaredField("mDrawableInflater");
        drawableInflater.setAccessible(true);
        drawableInflater.set(controller.get().getResources(), null);
        // Moves the activity through start, post-create and resume until it is visible, so its
        // first screen can be attached.
        return controller.start().postCreate(null).resume().visible().get();
    }

    protected static void click(View view) {
        // performClick returns false when no click listener is attached, which fails the test with
        // "not clickable". Idling afterwards runs whatever the click posted.
        assertTrue("not clickable", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(RalvelioActivity activity) {
        // The current screen is whichever fragment is in main_container. It is null before the
        // first one is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Polls for up to 30000 ms, idling the main looper and sleeping 20 ms on each pass so that
     * host replies can arrive. If it times out, the assertion names the screen actually shown.
     */
    protected static void waitForScreen(RalvelioActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!type.isInstance(screen(activity)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("screen: " + screen(activity), type.isInstance(screen(activity)));
    }

    /**
     * Same polling as waitForScreen, but for any condition. The condition is checked once more
     * after the loop, so a condition that becomes true at the deadline still passes.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
