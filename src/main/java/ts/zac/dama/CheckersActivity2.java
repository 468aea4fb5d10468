package ts.zac.dama;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/**
 * Two players on one device: hosts a CheckersView2 and an ad banner that shows when the game ends.
 */
public class CheckersActivity2 extends Activity {
    /**
     * True until starteSpiel clears it: only a fresh start resumes the saved game; a re-created
     * activity keeps the game in memory.
     */
    public static boolean justStarted = true;
    private static AdView adView;
    private CheckersView2 board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkers2);
        adView = findViewById(R.id.adView);
        adView.loadAd(AdBanner.ad_request());
        board = new CheckersView2(this);
        ((LinearLayout) findViewById(R.id.board_frame)).addView(board, 0,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (justStarted) board.starteSpiel(0);
    }

    public static void adVisibility(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkers2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_game) {
            board.starteSpiel(1);
            adVisibility(false);
            return true;
        } else if (item.getItemId() == R.id.undo) {
            CheckersView2.undo(board);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the game under the "2"-prefixed keys that CheckersView2.init(0) reads.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences("Global_prefs", MODE_PRIVATE).edit();
        for (int i = 0; i < 24; i++) {
            Pedine2 p = CheckersView2.pedine[i];
            editor.putInt("2x_" + i, p.x).putInt("2y_" + i, p.y).putInt("2p_" + i, p.p).putInt("2f_" + i, p.c);
        }
        editor.putInt("2turn", CheckersView2.getTurn());
        editor.putInt("2userCol", CheckersView2.userCol);
        editor.apply();
    }
}
