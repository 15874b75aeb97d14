// Stand-in for the game's own native activity, which ZK_ACT_QZ names.
package com.zk.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NativeGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("native game");
        setContentView(text);
    }
}
