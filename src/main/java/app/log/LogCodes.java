/*
 * Declares seven public static integer constants as one shared set of named codes; the class has
 * no methods or state.
 */
package app.log;

public class LogCodes {
    public static final int FIRST_CODE = 1;
    public static final int SECOND_CODE = 11104036;
    public static final int THIRD_CODE = 11161376;
    public static final int FOURTH_CODE = 13355380;
    public static final int FIFTH_CODE = 10835744;
    public static final int SIXTH_CODE = 69887080;
    public static final int SEVENTH_CODE = 9888200;
}
