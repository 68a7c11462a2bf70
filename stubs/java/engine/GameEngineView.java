// Stand-in for the game engine that runs the H5 game (a renderer, not rebuilt here).
package engine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Shows which game it would run, and the local folder its resources come from. */
public class GameEngineView extends TextView {

    public GameEngineView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
    }

    public void startGame(String preloadPath, String gameUrl) {
        setText("游戏引擎（替身）运行 " + gameUrl + "\n资源目录 " + preloadPath);
    }
}
