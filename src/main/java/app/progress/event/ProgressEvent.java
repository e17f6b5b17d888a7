/*
 * Immutable event holding one action string; the two constants name the show-progress and
 * hide-progress actions.
 */
package app.progress.event;

public class ProgressEvent {

    public static final String EVENT_SHOW_PROGRESS = "SHOW_PROGRESS";
    public static final String EVENT_HIDE_PROGRESS = "HIDE_PROGRESS";

    public final String action;

    public ProgressEvent(String action) {
        this.action = action;
    }
}
