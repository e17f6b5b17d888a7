package app.player;

public class PlayerConfig {
    public static final String playerCode = "45";
    /**
     * 2000 ms is 2 seconds. It is not final, so it can change at runtime.
     */
    public static int retryDelayMs = 2000;
}
