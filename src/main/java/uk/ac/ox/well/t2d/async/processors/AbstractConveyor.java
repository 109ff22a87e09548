/*
 * Converts each incoming bucket into a new output bucket by running its payload through a
 * ProcessingContext, created lazily for each contract and kept in a concurrent map until that
 * contract's input ends. When a payload manager is set, each output bucket starts with a fresh
 * payload from it; otherwise the output payload starts unset. The output is then handed to the
 * next processor with the same contract and end flag.
 */
package uk.ac.ox.well.t2d.async.processors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.ProcessingContext;
import uk.ac.ox.well.t2d.async.contracts.CollectionFactory;

/**
 * Turns each input bucket into one output bucket through a context kept per contract. The output
 * payload comes from the payload manager when one is set.
 */
public abstract class AbstractConveyor<C extends ProcessingContext<I, O>, I, O> extends BasicProcessor {

    /**
     * One context per contract. An entry lives from that contract's first bucket to its
     * end-of-input bucket, so processing state is kept apart between contracts.
     */
    private final Map<Contract, C> contexts = new ConcurrentHashMap<>();

    private CollectionFactory payloadManager;

    protected abstract C newContext();

    public void setPayloadManager(CollectionFactory payloadManager) {
        this.payloadManager = payloadManager;
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        // computeIfAbsent lets buckets of one contract arriving together create and register a
        // single context, with its contract set before first use.
        C context = contexts.computeIfAbsent(c, k -> {
            C created = newContext();
            created.setContract(k);
            return created;
        });
        Bucket<O> output = new BucketBase<>();
        if (null != payloadManager) {
            output.setPayload((O) payloadManager.newPayload());
        }
        context.process((I) bucket.getPayload(), output, endOfInput);
        if (endOfInput) {
            // Removed before handing on, so a later bucket under the same contract would start a
            // new context.
            contexts.remove(c);
        }
        getProcessor().consume(c, output, endOfInput);
    }
}
