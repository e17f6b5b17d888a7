package app.main.common.widget.wheel.blur.picker;

/**
 * The starting look of a picker's settings: the list wraps around, dividers show, and the panel
 * behind it is blurred by this radius and tinted this colour.
 */
public class PickerDefaults {

    public static final boolean defaultCyclic = true;
    public static final boolean defaultDividerVisible = true;
    public static final float defaultBlurRadius = 15f;
    public static final int defaultBlurColor = 0x66000000;
}
