package app.player;

public class PlayerConfig {
    public static final String playerCode = "45";
    /**
     * 2000 ms is 2 seconds. It is not final, so it can change at runtime.
     */
    public static int retryDelayMs = 2000;
    /**
     * The end margin of a VOD in ms: progress updates stop once the position is this close to the
     * end.
     */
    public static int delay = 1000;
}
