/*
 * Loads the sample and SNP index of a genotype matrix, plus optional inclusion filters, from xy_*
 * properties. setupSubContract renames the xy_* keys to the IOProperties and FilterLdrBlock keys
 * that the chained loaders read, then defers to SubSection. The constructor chains the index
 * loader at depth 2, the promoter of its index, and the filter loader at depth 1.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.FilterLdrBlock;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.IndSnpIdxLdrBlock;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.SubSection;

public class GenotypeMatrixMdataLdrBlck extends SubSection {

    public static final String XY_STEM = "xy_stem";
    public static final String XY_SUFFIX = "xy_suffix";
    public static final String XY_SNP_INCLUSION = "xy_snp_inclusion";
    public static final String XY_IND_INCLUSION = "xy_ind_inclusion";

    public GenotypeMatrixMdataLdrBlck() {
        addProcessor(new IndSnpIdxLdrBlock().setDepth(2));
        addProcessor(new IndSnpIdxLdrBlock.IdxPromoter());

        FilterLdrBlock fltrLdr = new FilterLdrBlock();
        fltrLdr.setDepth(1);
        addProcessor(fltrLdr);
    }

    @Override
    public void setupSubContract(Contract c) {
        // Only xy_stem is required, while the suffix and both inclusion paths are converted as
        // optional properties.
        convertRequiredProperty(c, XY_STEM, "IOProperties.IN_STEM");

        convertProperty(c, XY_SUFFIX, "IOProperties.IN_SUFFIX");

        convertProperty(c, XY_SNP_INCLUSION,
            "FilterLdrBlock.snpInclusionPath");
        convertProperty(c, XY_IND_INCLUSION,
            "FilterLdrBlock.indInclusionPath");

        super.setupSubContract(c);
    }

}
