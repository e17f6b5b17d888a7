/*
 * Groups a service's key, display label, priority and count as public fields assigned by the
 * constructor.
 */
package app.model;

public class ServiceInfo {
    public String key = null;
    public String label = null;
    public int priority = 0;
    public int count = 0;

    public ServiceInfo(String key, String label, int priority, int count) {
        this.key = key;
        this.label = label;
        this.priority = priority;
        this.count = count;
    }
}
