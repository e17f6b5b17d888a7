/*
 * Marks a TaggedItem subtype with the tag "b"; getKey returns the inherited key field.
 */
package app.model.tagged;

public class NamedServiceInfo extends TaggedItem {
    public static final String TYPE_TAG = "b";

    public NamedServiceInfo(String key) {
        super(key);
    }

    @Override
    public String getKey() {
        return key;
    }
}
