/*
 * Brings up the switch and backend stubs, then resolves and builds the app's launcher activity. It
 * pumps the main looper until the start job settles or the wait runs out, then prints the visible
 * view tree, any open dialogs and the message codes the switch received. The `finally` block stops
 * both stubs even when startup throws.
 */
package com.br.callanix.pax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import dalvik.system.CloseGuard;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendServer;
import stubs.sw.SwitchStub;

/**
 * Starts the app as its host does: the acquirer's switch and the backend stand-ins on 127.0.0.1, then the manifest's
 * LAUNCHER activity in Robolectric; waits (at most start.wait seconds, default 60) for its start job and prints the
 * screen. Run: mvn -q test-compile exec:exec@start [-Dpax.serial=OTHER] (not a test: surefire does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloseGuard.setEnabled(false); // the SDK's unclosed cursors would fill stderr with leak reports
        Application app = RuntimeEnvironment.getApplication();
        SwitchStub sw = new SwitchStub(app);
        sw.start();
        sw.pointClients(app);
        BackendServer backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        // Everything after the stubs start sits inside this `try`, so a failed lookup or a
        // crashing activity still releases both ports.
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Only launcher activities of this package are returned; `get(0)` throws if the
            // manifest declares none and takes the first if it declares several.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            String name = found.get(0).activityInfo.name;
            // Naming the class makes the intent explicit, so the activity receives the same
            // MAIN/LAUNCHER intent a home screen would send.
            launcher.setClassName(app, name);
            System.out.println("Terminal serial (pax.serial): " + System.getProperty("pax.serial", "(stand-in default)"));
            System.out.println("Switch stand-in on 127.0.0.1:" + sw.getSwitchPort() + ", backend stand-in on 127.0.0.1:" + backend.getPort());
            System.out.println("Starting " + name);

            // `setup()` drives the activity through create, start and resume, so the start job is
            // already running when the wait begins.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
            // The wait is given in seconds and converted to milliseconds, e.g. `-Dstart.wait=5`
            // gives a deadline 5000 ms from now.
            long end = System.currentTimeMillis() + Long.getLong("start.wait", 60) * 1000;
            while (!settled(activity) && System.currentTimeMillis() < end) {
                // Robolectric's main looper is paused, so results posted by background threads run
                // only when it is idled here; the sleep gives those threads time to post.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // A last idle runs anything posted after the final check, so the printout reflects the
            // latest state.
            shadowOf(Looper.getMainLooper()).idle();
            if (!settled(activity))
                System.out.println("(still busy after the wait)");

            System.out.println("Screen: " + activity.getClass().getSimpleName() + " — title \"" + activity.getTitle() + "\"");
            print(activity.findViewById(android.R.id.content), "  ");
            // The shown-dialog list is filtered through `visible`, so only dialogs still on screen
            // are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (visible(dialog)) {
                    System.out.println("Dialog:");
                    print(dialog.getWindow().getDecorView(), "  ");
                }
            }
            System.out.println("Messages the switch received: " + sw.getReceivedMessageCodes());
        } finally {
            backend.stop();
            sw.stop();
        }
    }

    /** The start job is over: Avançar enabled, or a dialog other than the progress one is up. */
    private static boolean settled(Activity activity) {
        // `findViewById` returns null if the launcher layout lacks this button, and `isEnabled`
        // would then throw.
        Button avancar = activity.findViewById(R.id.buttonAvancar);
        if (avancar.isEnabled())
            return true;
        // The progress dialog is skipped because it is up while the job is still running, so it
        // never counts as settled.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (visible(dialog) && !(dialog instanceof android.app.ProgressDialog))
                return true;
        return false;
    }

    private static boolean visible(Dialog dialog) {
        // A dialog counts only if it is showing and its decor view is `VISIBLE`.
        return dialog.isShowing() && dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    private static void print(View view, String indent) {
        // `INVISIBLE` and `GONE` views are pruned together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // `Button` is tested before `TextView` because it subclasses it; otherwise buttons would
        // print without their enabled state.
        if (view instanceof Button) {
            System.out.println(indent + "[button] " + ((Button) view).getText() + (view.isEnabled() ? " (enabled)" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each newline gets the indent appended, so continuation lines of multi-line text stay
            // aligned.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        } else if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the output is a flat list rather than a nested
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /**
     * Runs the class through JUnitCore so `exec` can start it outside surefire; the exit code is 0
     * on success and 1 on any failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
