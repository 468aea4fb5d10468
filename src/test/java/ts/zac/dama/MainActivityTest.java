/*
 * Checks the launcher screen through Robolectric: that the manifest's launcher is mainActivity,
 * that its buttons start both game screens and the rules, and how the notice about the newer app
 * changes with whether that app is installed and whether a store app can open its page. Started
 * activities are read from the shadow's record instead of being launched.
 */
package ts.zac.dama;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher activity as Android does: found through the manifest. */
    private Activity launch() {
        // The home screen's intent; resolving it through the package manager checks the manifest
        // entry, not only the class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ts.zac.dama");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(mainActivity.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(mainActivity.class, main).setup().get();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The click launches nothing in the test; the shadow hands back the intent it asked for,
        // or null if none.
        return shadowOf(a).getNextStartedActivity();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensEachScreen() {
        Activity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(CheckersActivity.class.getName(), click(a, R.id.button_1).getComponent().getClassName());
        assertEquals(CheckersActivity2.class.getName(), click(a, R.id.button_2).getComponent().getClassName());
        Intent rules = click(a, R.id.button_rules);
        assertEquals(Rules.class.getName(), rules.getComponent().getClassName());

        Activity r = Robolectric.buildActivity(Rules.class, rules).setup().get();
        assertTrue(text(r, R.id.rules_text).contains("compulsory"));
    }

    @Test
    public void newerVersionMissingOpensItsStorePage() {
        Activity a = launch();
        // No package for the newer app is installed here, so the notice offers to get it.
        assertEquals(a.getString(R.string.discontinued_get_newer), text(a, R.id.discontinued_action));
        assertEquals(a.getString(R.string.discontinued_install), ((Button) a.findViewById(R.id.discontinued_button)).getText().toString());

        Intent store = click(a, R.id.discontinued_button);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=ts.zac.dama2"), store.getData());
    }

    @Test
    public void withoutStoreAppTheWebPageOpens() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ts.zac.dama2"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent no activity resolves throws, so the store
        // intent fails and only the browser registered for the web page can take it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Intent started = click(launch(), R.id.discontinued_button);
        // The test expects the click to fall back to the same page at its web address.
        assertEquals(web.getData(), started.getData());
    }

    @Test
    public void bothInstalledOffersUninstall() {
        PackageInfo dama2 = new PackageInfo();
        dama2.packageName = "ts.zac.dama2";
        dama2.applicationInfo = new android.content.pm.ApplicationInfo();
        dama2.applicationInfo.packageName = "ts.zac.dama2";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Registering the newer package makes the screen see both apps installed.
        shadowOf(pm).installPackage(dama2);

        Activity a = launch();
        assertEquals(a.getString(R.string.discontinued_you_have_both), text(a, R.id.discontinued_action));
        assertEquals(a.getString(R.string.discontinued_uninstall), text(a, R.id.discontinued_button));
        Intent delete = click(a, R.id.discontinued_button);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent names this app's own package, so the older app is the one offered for
        // removal.
        assertEquals(Uri.parse("package:ts.zac.dama"), delete.getData());
    }
}
