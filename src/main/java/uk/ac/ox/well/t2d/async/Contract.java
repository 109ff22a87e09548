package uk.ac.ox.well.t2d.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A property map. Values not held here are looked up in the super contracts.
 */
public class Contract {

    protected final Contract superContract;

    protected final Map<String, Object> properties = new ConcurrentHashMap<>();

    public Contract(Contract superContract) {
        this.superContract = superContract;
    }

    public Object get(String key) {
        Object value = properties.get(key);
        if (null == value && null != superContract) {
            return superContract.get(key);
        }
        return value;
    }

    /** Putting null removes the key from this contract. */
    public void put(String key, Object value) {
        if (null == value) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public boolean containsKey(String key) {
        return null != get(key);
    }

    public Contract getSuperContract() {
        return superContract;
    }

    /** The contract depth super contracts up from this one (0 is this one). */
    public Contract getSuperContract(int depth) {
        Contract c = this;
        for (int i = 0; i < depth; i++) {
            c = c.getSuperContract();
        }
        return c;
    }
}
