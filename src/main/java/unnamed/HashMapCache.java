/*
 * Keeps attribute values per Prop key in one shared HashMap, read by get and getOrDefault and
 * written by set.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HashMapCache implements Attributes {

  public final Map map = new HashMap(3);
  @Override
  public Object get(Prop key) {
    return map.get(key);
  }
  // A null value removes the key instead of storing it.
  @Override
  public void set(Prop key, Object value) {
    if (value == null) map.remove(key);
    else map.put(key, value);
  }
  @Override
  public Object getOrDefault(Prop key, Object defaultValue) {
    // Since set never stores null, null here means the key is absent.
    Object value = map.get(key);
    if (value != null) return value;
    return defaultValue;
  }
}
