package ts.zac.dama;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the rules of the game as the code plays them.
 */
public class Rules extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
    }
}
