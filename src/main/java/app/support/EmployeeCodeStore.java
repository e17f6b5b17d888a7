package app.support;

import com.belretra.viettelottcommons.api.WindmillCallback;

/**
 * The staff or store code registered in settings (kept in SessionManager's stored settings), the
 * pid of the last programme it was reported for, and the home screen's load marks that go with it.
 */
public class EmployeeCodeStore {

    public static final String KEY_CODE = "EMPLOYEE_CODE";
    public static final String KEY_TYPE = "EMPLOYEE_TYPE";

    private static EmployeeCodeStore instance;

    private String employeeCode;
    private int employeeType;
    private String code;
    private String menuKey;
    private boolean loading;
    private boolean homeLoaded;
    private boolean active;
    private boolean needsUpdate;

    public static synchronized EmployeeCodeStore getInstance() {
        if (instance == null) {
            instance = new EmployeeCodeStore();
        }
        return instance;
    }

    /** Reads the saved code back for the given menu; the callback, if any, gets the code. */
    public void load(String menuKey, String defaultCode, WindmillCallback callback) {
        this.menuKey = menuKey;
        String saved = SessionManager.getInstance().getString(KEY_CODE);
        employeeCode = saved != null ? saved : defaultCode;
        employeeType = Math.max(SessionManager.getInstance().getInt(KEY_TYPE), 0);
        if (callback != null) {
            callback.onSuccess(employeeCode);
        }
    }

    /** type is 1 for a staff code and 2 for a store code. */
    public void saveEmployeeCode(String employeeCode, int type) {
        this.employeeCode = employeeCode;
        this.employeeType = type;
        SessionManager.getInstance().putString(KEY_CODE, employeeCode);
        SessionManager.getInstance().putInt(KEY_TYPE, type);
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public int getEmployeeType() {
        return employeeType;
    }

    public String getMenuKey() {
        return menuKey;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isHomeLoaded() {
        return homeLoaded;
    }

    public void setHomeLoaded(boolean homeLoaded) {
        this.homeLoaded = homeLoaded;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }
}
