package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import uk.ac.ox.well.t2d.async.parser.ColumnParser;
import uk.ac.ox.well.t2d.async.taqman.rig.SeriesBlock;

/**
 * Loads the SNP and sample inclusion sets, one id a line, from the paths under their keys, and
 * writes them depth contracts up. A set whose path is not given is not loaded.
 */
public class FilterLdrBlock extends SeriesBlock {

    public static final String SNP_INCLUSION_PATH = "FilterLdrBlock.snpInclusionPath";
    public static final String IND_INCLUSION_PATH = "FilterLdrBlock.indInclusionPath";
    public static final String SNP_INCLUSION_SET = "FilterLdrBlock.snpInclusionSet";
    public static final String IND_INCLUSION_SET = "FilterLdrBlock.indInclusionSet";

    protected ColumnParser.SetLdrBlock snpLdr = new ColumnParser.SetLdrBlock()
        .setInputPropertyKey(SNP_INCLUSION_PATH)
        .setOutputPropertyKey(SNP_INCLUSION_SET);

    protected ColumnParser.SetLdrBlock indLdr = new ColumnParser.SetLdrBlock()
        .setInputPropertyKey(IND_INCLUSION_PATH)
        .setOutputPropertyKey(IND_INCLUSION_SET);

    public FilterLdrBlock() {
        addProcessor(snpLdr);
        addProcessor(indLdr);
    }

    public FilterLdrBlock setDepth(int depth) {
        snpLdr.setDepth(depth);
        indLdr.setDepth(depth);
        return this;
    }
}
