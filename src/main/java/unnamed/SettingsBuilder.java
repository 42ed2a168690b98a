/*
 * Holds six public string fields describing a settings entry, filled by chained setters that each
 * store the value unchanged and return the same instance.
 */
package unnamed;

public class SettingsBuilder {
    /**
     * Read directly as a field, since no getter returns it.
     */
    public String id;
    public String category;
    public String description;
    public String icon;
    public String name;
    public String hash;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Each setter stores the value as given, including null, with no checks, and returns this so
     * calls chain, e.g. new SettingsBuilder().setName(n).setIcon(i).
     */
    public SettingsBuilder setName(String value) {
        name = value;
        return this;
    }

    public SettingsBuilder setIcon(String value) {
        icon = value;
        return this;
    }

    public SettingsBuilder setDescription(String value) {
        description = value;
        return this;
    }

    public SettingsBuilder setId(String value) {
        id = value;
        return this;
    }

    public SettingsBuilder setCategory(String value) {
        category = value;
        return this;
    }

    public SettingsBuilder setHash(String value) {
        hash = value;
        return this;
    }
}
