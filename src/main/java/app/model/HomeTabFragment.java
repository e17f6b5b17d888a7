package app.model;

/**
 * Holds the recording entry type that RecordingManager maps by key.
 */
public class HomeTabFragment {

    /**
     * One recording entry; RecordingManager counts a key as recorded while it maps to one.
     */
    public static class RecordingData {
    }
}
