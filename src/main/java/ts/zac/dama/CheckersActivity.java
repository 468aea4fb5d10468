package ts.zac.dama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game against HAL: hosts a CheckersView, saves the game on leaving and resumes it on start.
 */
public class CheckersActivity extends Activity {
    /**
     * False while HAL computes its move; "New game" is disabled meanwhile.
     */
    public static boolean enableRestart = true;
    private static CheckersActivity current;
    private CheckersView board;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.activity_checkers);
        sharedPref = getSharedPreferences("Global_prefs", MODE_PRIVATE);
        board = new CheckersView(this);
        ((LinearLayout) findViewById(R.id.board_frame)).addView(board,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        board.starteSpiel(0);
    }

    /**
     * "" clears the label, "user" or "hal" names the winner.
     */
    public static void show_winner(String winner) {
        TextView t = current.findViewById(R.id.winner);
        if (winner.equals("user")) t.setText(R.string.winner_user);
        else if (winner.equals("hal")) t.setText(R.string.winner_hal);
        else t.setText("");
    }

    /**
     * Tells the user that the move was refused because the best capture is compulsory.
     */
    public static void show_dialog() {
        new AlertDialog.Builder(current).setMessage(R.string.capture_compulsory)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static long getUsedMemorySize() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkers, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.new_game).setEnabled(enableRestart);
        int level = sharedPref.getInt("level", 2);
        menu.findItem(level == 1 ? R.id.level_1 : level == 3 ? R.id.level_3 : R.id.level_2).setChecked(true);
        return true;
    }

    /**
     * The chosen level is stored for starteSpiel, which reads it on a new game or a resume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.new_game) {
            board.starteSpiel(1);
            return true;
        }
        int level = id == R.id.level_1 ? 1 : id == R.id.level_2 ? 2 : id == R.id.level_3 ? 3 : 0;
        if (level > 0) {
            sharedPref.edit().putInt("level", level).apply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the game under the keys that CheckersView.starteSpiel(0) reads.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sharedPref.edit();
        for (int i = 0; i < 24; i++) {
            Pedine p = CheckersView.pedine[i];
            editor.putInt("x_" + i, p.x).putInt("y_" + i, p.y).putInt("p_" + i, p.p).putInt("f_" + i, p.c);
        }
        editor.putInt("turn", CheckersView.getTurn());
        editor.putInt("userCol", CheckersView.userCol);
        editor.putBoolean("lock", CheckersView.getLock());
        editor.apply();
    }
}
