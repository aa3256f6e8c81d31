package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps a generic type for JsonConverter: new TypeHolder&lt;ArrayList&lt;AppItem&gt;&gt;() {}.getType()
 * is ArrayList&lt;AppItem&gt;.
 */
public class TypeHolder<T> {
    public Type getType() {
        // This needs an anonymous subclass. On TypeHolder itself the superclass is Object and the
        // cast fails.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
