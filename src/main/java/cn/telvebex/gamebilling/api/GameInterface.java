package cn.telvebex.gamebilling.api;

import android.content.Context;
import android.os.Handler;

/**
 * Singleton the game creates first, with its activity. It holds a Handler on the main looper, on
 * which the billing network delivers its outcomes.
 */
public class GameInterface {
    private static GameInterface instance = null;
    private final Handler mainThreadHandler;

    private GameInterface(Context context) {
        this.mainThreadHandler = new Handler(context.getMainLooper());
    }

    public static void createInstance(Context context) {
        instance = new GameInterface(context);
    }

    public static GameInterface getInstance() {
        return instance;
    }

    public Handler getMainThreadHandler() {
        return this.mainThreadHandler;
    }
}
