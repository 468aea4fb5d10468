/*
 * Runs the start menu: it loads a banner ad, wires four buttons to one shared listener, and shows
 * a notice whose text depends on whether the package ts.zac.dama2 is installed. Clicks open one of
 * two game activities or the rules screen. The notice button asks to uninstall this app when the
 * other package is present, and otherwise opens that package's store listing. isInstalled backs
 * both the notice text and the click action.
 */
package ts.zac.dama;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class mainActivity extends Activity {

    /**
     * One listener serves all four buttons and picks the target from the clicked view's id.
     */
    private class MyListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            final int but=v.getId();

            Intent x;
            if(but==R.id.button_1) x=new Intent(mainActivity.this, CheckersActivity.class);
            else if(but==R.id.button_2) x=new Intent(mainActivity.this, CheckersActivity2.class);

            else if(but==R.id.button_rules) x=new Intent(mainActivity.this, Rules.class);
            else{
                // Any other id lands here, meaning the notice button. Install state is checked
                // again at click time rather than reusing the label chosen in onCreate, so the
                // action matches the device as it is now.
                if(isInstalled("ts.zac.dama2")) {
                    // ACTION_DELETE on a package URI asks the system to uninstall that package,
                    // here this app itself.
                    Uri packageURI = Uri.parse("package:ts.zac.dama");
                    x = new Intent(Intent.ACTION_DELETE, packageURI);

                }else {
                    try {
                        // falls back to the web store page when no market app is present
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=ts.zac.dama2")));
                        // Returns early because the market intent has already started; without
                        // this, the final startActivity would run with x unassigned.
                        return;
                    } catch (ActivityNotFoundException anfe) {
                        x = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=ts.zac.dama2"));
                    }
                }
            }
            // Every path that reaches here has assigned x, so each click starts exactly one
            // activity.
            startActivity(x);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final MyListener m=new MyListener();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdView mAdView = findViewById(R.id.adView);
        // The banner loads the request built by AdBanner right after the layout is inflated.
        AdRequest adRequest = AdBanner.ad_request();
        mAdView.loadAd(adRequest);

        final Button b=findViewById(R.id.discontinued_button);
        // Picks the notice text and button label once, at creation.
        if(isInstalled("ts.zac.dama2")) {
            ((TextView) findViewById(R.id.discontinued_action)).setText(R.string.discontinued_you_have_both);
            b.setText(R.string.discontinued_uninstall);
        }else{
            ((TextView) findViewById(R.id.discontinued_action)).setText(R.string.discontinued_get_newer);
            b.setText(R.string.discontinued_install);
        }
        b.setOnClickListener(m);
        findViewById(R.id.button_1).setOnClickListener(m);
        findViewById(R.id.button_2).setOnClickListener(m);
        findViewById(R.id.button_rules).setOnClickListener(m);
    }
    /**
     * Returns true only when getApplicationInfo finds the package. A NameNotFoundException is
     * printed, leaves ai null and so yields false.
     */
    public boolean isInstalled(String packageName)
    {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai=null;
        try{ai=pm.getApplicationInfo(packageName,0);}catch(PackageManager.NameNotFoundException e){e.printStackTrace();}
        if(ai!=null)return true;
        return false;
    }


}
