package app.model.tagged;

/**
 * An item known by a key, which each kind of item reads out through getKey.
 */
public abstract class TaggedItem {

    public String key;

    public TaggedItem(String key) {
        this.key = key;
    }

    public abstract String getKey();
}
