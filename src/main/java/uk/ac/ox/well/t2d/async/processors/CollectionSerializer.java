package uk.ac.ox.well.t2d.async.processors;

import java.util.Collection;
import java.util.Iterator;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/** Hands each element of a collection payload on in a bucket of its own. */
public class CollectionSerializer<T> extends BasicProcessor {

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        Iterator<T> it = ((Collection<T>) bucket.getPayload()).iterator();
        while (it.hasNext()) {
            Bucket<T> element = new BucketBase<>();
            element.setPayload(it.next());
            getProcessor().consume(c, element, endOfInput && !it.hasNext());
        }
    }
}
