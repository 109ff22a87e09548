/*
 * Writes a genotype matrix index out as two lists, one of samples and one of SNPs. The constructor
 * chains five steps: a required metadata read of GenotypeMatrixIndex.GT_MATRIX_INDEX, then
 * SnpIndMultiplexer, an output path initiator, a list writer and a Demultiplexer.
 * SnpIndMultiplexer splits the single index bucket into two contracts of one ContractGroup, each
 * tagged with a matrix type component of "sample" or "snp". The path and writer steps therefore
 * run once per list, ahead of the Demultiplexer.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.contracts.ContractGroup;
import uk.ac.ox.well.t2d.async.contracts.Demultiplexer;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.SubSection;
import uk.ac.ox.well.t2d.async.metadata.MetadataReader;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;
import uk.ac.ox.well.t2d.async.parser.rig.ListWriterBlock;
import uk.ac.ox.well.t2d.async.processors.BucketBase;

public class GenotypeMatrixIndexWrtrBlck extends SubSection {

    public GenotypeMatrixIndexWrtrBlck() {
        MetadataReader idxRdr = new MetadataReader();
        idxRdr.setPropertyKey("GenotypeMatrixIndex.GT_MATRIX_INDEX").setIsRequired(true);
        addProcessor(idxRdr);

        addProcessor(new SnpIndMultiplexer());
        addProcessor(new MatrixProperties.OutputPathInitiator());
        addProcessor(new ListWriterBlock());
        addProcessor(new Demultiplexer<>());
    }

    public class SnpIndMultiplexer extends BasicProcessor {
        @Override
        public void consume(Contract c, Bucket bin, boolean endOfInput) {
            // Only one final bucket holding the whole index is accepted, and any partial input
            // fails at once.
            if (!endOfInput)
                throw new RuntimeException(
                        "Not expecting endOfInput == false");

            GenotypeMatrixIndex idx = (GenotypeMatrixIndex)bin.getPayload();

            // OUT_STEM must be present and non-empty, and it is checked before either sub-contract
            // is sent.
            String outStem = (String)c.get("IOProperties.OUT_STEM");
            if (null == outStem || outStem.isEmpty())
                throw new RequiredPropertyValueNotFound("IOProperties.OUT_STEM");

            ContractGroup cg = new ContractGroup(c);
            // The sample contract is created with false and the SNP contract with true, so the
            // order of the two sends must stay paired with those flags.
            Contract ic = cg.newContract(false);
            ic.put("GenotypeProperties.MatrixTypeComponent",
                    "sample");
            Bucket ib = new BucketBase<>();
            ib.setPayload(idx.getIndList());
            getProcessor().consume(ic, ib, true);

            Contract sc = cg.newContract(true);
            sc.put("GenotypeProperties.MatrixTypeComponent",
                    "snp");
            Bucket sb = new BucketBase<>();
            sb.setPayload(idx.getSnpList());
            getProcessor().consume(sc, sb, true);

            // The incoming bucket is recycled only after both lists have been handed on.
            bin.recycle();
        }
    }
}
