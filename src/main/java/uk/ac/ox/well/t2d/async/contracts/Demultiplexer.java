package uk.ac.ox.well.t2d.async.contracts;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * Hands each bucket of a group's contracts on in the group's parent contract. End of input goes
 * with the bucket that ends the last open contract of the group.
 */
public class Demultiplexer<T> extends BasicProcessor {

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        ContractGroup group = ((ContractGroup.Member) c).getGroup();
        synchronized (group) {
            boolean end = endOfInput && group.end();
            getProcessor().consume(group.getParent(), bucket, end);
        }
    }
}
