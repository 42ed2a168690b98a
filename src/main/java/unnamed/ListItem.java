/*
 * Immutable record of one store app: name, description, icon URL, size and hash are kept as
 * strings, and the getters return them unchanged.
 */
package unnamed;

/**
 * One app of the store list; icon is the full URL of the app's icon.
 */
public class ListItem {
    public final String name;
    public final String description;
    public final String icon;
    public final String size;
    /**
     * hash and size stay as text; nothing here parses or checks them.
     */
    public final String hash;

    public ListItem(String name, String description, String icon, String size, String hash) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.size = size;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }
}
