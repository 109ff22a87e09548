package uk.ac.ox.well.t2d.async.taqman.rig;

import java.util.ArrayList;
import java.util.List;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * Runs its processors in series. On commence each is linked to the next and commenced; the last
 * hands on to the block's own next processor, if it has one.
 */
public class SeriesBlock extends BasicProcessor {

    protected List<BasicProcessor> processors = new ArrayList<>();

    public void addProcessor(BasicProcessor processor) {
        processors.add(processor);
    }

    @Override
    public void commence() {
        BasicProcessor exit = newExit();
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).setProcessor(i + 1 < processors.size() ? processors.get(i + 1) : exit);
        }
        for (BasicProcessor processor : processors) {
            processor.commence();
        }
    }

    /** The first processor of the series, or the exit when there is none. */
    protected BasicProcessor getEntry() {
        return processors.isEmpty() ? newExit() : processors.get(0);
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        getEntry().consume(c, bucket, endOfInput);
    }

    /** Hands what leaves the series to the block's next processor in the given contract. */
    protected Contract exitContract(Contract c) {
        return c;
    }

    protected BasicProcessor newExit() {
        return new BasicProcessor() {
            @Override
            public void consume(Contract c, Bucket bucket, boolean endOfInput) {
                if (null != SeriesBlock.this.getProcessor()) {
                    SeriesBlock.this.getProcessor().consume(exitContract(c), bucket, endOfInput);
                }
            }
        };
    }
}
