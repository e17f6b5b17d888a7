package app.model;

/**
 * Home tab model. RecordingManager keeps one RecordingData per key in its recording map.
 */
public class HomeTabFragment {

    /**
     * One entry of the recording map; the map's key identifies the recording.
     */
    public static class RecordingData {
    }
}
