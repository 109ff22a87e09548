/*
 * Holds a single payload reference; recycle sets it back to null, the state a new bucket starts
 * in.
 */
package uk.ac.ox.well.t2d.async.processors;

import uk.ac.ox.well.t2d.async.Bucket;

public class BucketBase<T> implements Bucket<T> {

    private T payload;

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public void setPayload(T payload) {
        this.payload = payload;
    }

    @Override
    public void recycle() {
        payload = null;
    }
}
