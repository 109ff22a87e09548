/*
 * Loads only the index of a genotype matrix and writes it out as sample and SNP lists. The index
 * can be narrowed by SNP and sample inclusion sets handled by the inherited loaders. When the
 * contract has no index, IndexLoader builds a GenotypeMatrixFormatterIndex and stores it under
 * GenotypeMatrixIndex.GT_MATRIX_INDEX. GenotypeMatrixIndexWrtrBlck then reads it from that key.
 * main passes its two arguments to the rig and executes the block.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix.format;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.contracts.PrimaryContract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.GenotypeProperties;
import uk.ac.ox.well.t2d.async.genotype.matrix.DuplicateLogic;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixIndexWrtrBlck;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixMdataLdrBlck;
import uk.ac.ox.well.t2d.async.ped.BedConstants;
import uk.ac.ox.well.t2d.async.testing.ExecutionRig;

/**
 * An ExecutionBlock that loads just an index for a genotype file.  Can be used in
 * concert with SNP/sample inclusion sets to extract some subset of a collection.
 * The index is simply written out.
 */
public class GenotypeIndexReformatterBlck extends GenotypeMatrixMdataLdrBlck { 

    public GenotypeIndexReformatterBlck() {
        addProcessor(new IndexLoader());
        addProcessor(new GenotypeMatrixIndexWrtrBlck());
    }

    public static class IndexLoader extends BasicProcessor {

        @Override
        public void consume(Contract c, Bucket bin, boolean endOfInput) {
            // An index already in the contract is reused as it is, and a new one is built only
            // when the key is absent.
            if (!c.containsKey("GenotypeMatrixIndex.GT_MATRIX_INDEX")) {
                GenotypeMatrixFormatterIndex idx =
                        new GenotypeMatrixFormatterIndex();

                BedConstants.Order ord = GenotypeProperties.orderValueOf(c,
                        "gt_input_order");
                // Order and duplicate rule are set only when the contract yields a non-null value;
                // otherwise these setters are never called.
                if (null != ord)
                    idx.setOrder(ord);

                DuplicateLogic.Rule rule = DuplicateLogic.ruleValueOf(c,
                        "DuplicateLogic.Rule");
                if (null != rule)
                    idx.setDuplicateRule(rule);

                // Load the index if not already provided
                idx.initialize(c);
                // Storing the index under this key lets the metadata reader in
                // GenotypeMatrixIndexWrtrBlck find it.
                c.put("GenotypeMatrixIndex.GT_MATRIX_INDEX", idx);
            }

            // The bucket is forwarded unchanged whether or not an index was built.
            getProcessor().consume(c, bin, endOfInput);
        }

    }

    public static class Rig extends ExecutionRig {
        public PrimaryContract execute() throws Exception {
            return execute(new GenotypeIndexReformatterBlck());
        }
    }

    public static void main(String[] args) throws Exception {
        Rig rig = new Rig();
        rig.initialize(args[0], args[1]);
        rig.execute();
    }
}
