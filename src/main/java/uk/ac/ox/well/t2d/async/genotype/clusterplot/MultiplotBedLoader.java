package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.ped.rig.BedDataLoader;

/**
 * Feeds the calls of a bed set to a MultiplotHandler initialised from the contract, and hands the
 * handler on at the end of input.
 */
public class MultiplotBedLoader extends BasicProcessor {

    private final Map<Contract, MultiplotHandler> handlers = new ConcurrentHashMap<>();

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        MultiplotHandler handler = handlers.computeIfAbsent(c, k -> {
            MultiplotHandler created = new MultiplotHandler();
            created.initialize(k);
            return created;
        });
        BedDataLoader.Genotype genotype = (BedDataLoader.Genotype) bucket.getPayload();
        if (null != genotype) {
            handler.handleCall(genotype.fam(), genotype.bim(), genotype.call(), null);
        }
        if (endOfInput) {
            handlers.remove(c);
            bucket.setPayload(handler);
            getProcessor().consume(c, bucket, true);
        }
    }
}
