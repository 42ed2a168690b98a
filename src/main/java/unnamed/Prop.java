/*
 * A named property key, equal and hashed by name alone, that hands reads, writes and stores to an
 * Attributes object, passing itself as the key.
 */
package unnamed;

public class Prop
{
    public final String name;

    public Prop(String name) {
        this.name = name;
    }
    
    public static Prop of(String name) {
        return new Prop(name);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The exact class match means a subclass instance never equals a plain Prop with the same
        // name.
        if (o == null || getClass() != o.getClass()) return false;
        Prop prop = (Prop)o;
        return name.equals(prop.name);
    }
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Prop{" + "name='" + name + '\'' + '}';
    }

    public Object accept(Attributes attribs) { return attribs.read(this); }
    public Object accept(Attributes attribs, Object value) { return attribs.write(this, value); }

    /**
     * Unlike accept, get refuses a null read and throws NullPointerException carrying the property
     * name.
     */
    public Object get(Attributes attribs) {
        Object value = accept(attribs);
        if(value != null)
            return value;
        throw new NullPointerException(name);
    }
    public void set(Attributes attribs, Object value) {
        attribs.store(this, value);
    }
}
