package uk.ac.ox.well.t2d.async.metadata;

/** A property that a run needs has no value. */
public class RequiredPropertyValueNotFound extends RuntimeException {

    public RequiredPropertyValueNotFound(String key) {
        super("Required property value not found: " + key);
    }
}
