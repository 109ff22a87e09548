package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;
import uk.ac.ox.well.t2d.async.parser.rig.Bypass;
import uk.ac.ox.well.t2d.async.taqman.rig.SeriesBlock;

/**
 * Runs its series in a child contract of the contract it gets, one child per parent contract, set
 * up by setupSubContract. What leaves the series goes on in the parent contract. A bypass, when
 * set, decides for each bucket whether the section is skipped.
 */
public class SubSection extends SeriesBlock {

    protected final boolean subContract;

    protected Bypass bypass;

    private final Map<Contract, Contract> children = new ConcurrentHashMap<>();

    public SubSection() {
        this(true);
    }

    /** With false the series runs in the contract it gets. */
    public SubSection(boolean subContract) {
        this.subContract = subContract;
    }

    public void setBypass(Bypass bypass) {
        this.bypass = bypass;
    }

    /** Fills a new child contract; the default copies nothing. */
    public void setupSubContract(Contract c) {
    }

    /** Copies a value found under from into the child contract under to. */
    protected void convertProperty(Contract c, String from, String to) {
        Object value = c.get(from);
        if (null != value) {
            c.put(to, value);
        }
    }

    protected void convertRequiredProperty(Contract c, String from, String to) {
        if (null == c.get(from)) {
            throw new RequiredPropertyValueNotFound(from);
        }
        convertProperty(c, from, to);
    }

    @Override
    public void commence() {
        super.commence();
        if (null != bypass) {
            bypass.setProcessor(super.getEntry());
            bypass.setBypassProcessor(newExit());
            bypass.commence();
        }
    }

    @Override
    protected BasicProcessor getEntry() {
        return null != bypass ? bypass : super.getEntry();
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        Contract child = c;
        if (subContract) {
            child = children.computeIfAbsent(c, parent -> {
                Contract created = new Contract(parent);
                setupSubContract(created);
                return created;
            });
            if (endOfInput) {
                children.remove(c);
            }
        }
        getEntry().consume(child, bucket, endOfInput);
    }

    @Override
    protected Contract exitContract(Contract c) {
        return subContract ? c.getSuperContract() : c;
    }
}
