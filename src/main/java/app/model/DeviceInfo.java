/*
 * Gathers descriptive fields for the running handset. The caller supplies the device id, while the
 * model, build id, OS release and manufacturer come from android.os.Build, and the device type and
 * category are fixed strings. All fields are public, and the device id is the only one with a
 * setter.
 */
package app.model;

import android.os.Build;

public class DeviceInfo {

    public String deviceId = null;
    public String manufacturer = null;
    public String deviceType = null;
    public String modelName = null;
    public String model = null;
    public String buildId = null;
    public String osVersion = null;
    public String category = null;

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
        this.deviceType = "ANDROID_PHONE";
        this.model = Build.MODEL;
        // Build supplies no model name, so it stays null unless assigned directly.
        this.modelName = null;
        this.buildId = Build.ID;
        this.osVersion = Build.VERSION.RELEASE;
        this.manufacturer = Build.MANUFACTURER;
        this.category = "phone";
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModel() {
        return model;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        // The labels here do not match the field names: deviceType prints as model, model as
        // modelNo, buildId as osName, manufacturer as manufacture and category as type.
        return "Device{" +
            "id='" + deviceId + '\'' +
            ", model='" + deviceType + '\'' +
            ", modelNo='" + model + '\'' +
            ", modelName='" + modelName + '\'' +
            ", osName='" + buildId + '\'' +
            ", osVersion='" + osVersion + '\'' +
            ", manufacture='" + manufacturer + '\'' +
            ", type='" + category + '\'' +
            '}';
    }
}
