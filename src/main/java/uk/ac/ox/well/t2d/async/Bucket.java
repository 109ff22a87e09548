package uk.ac.ox.well.t2d.async;

/** Carries one payload from a processor to the next. */
public interface Bucket<T> {

    T getPayload();

    void setPayload(T payload);

    /** Releases the payload once no processor needs it. */
    void recycle();
}
