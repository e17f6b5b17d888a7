/*
 * Holds an eagerly created shared instance that getInstance returns; the constructor stays public.
 */
package app.support;

public class InstanceHolder {

    public static InstanceHolder instance = new InstanceHolder();

    public InstanceHolder(){
    }

    public static InstanceHolder getInstance() {
        return instance;
    }

}
