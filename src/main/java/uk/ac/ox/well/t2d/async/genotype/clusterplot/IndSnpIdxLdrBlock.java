/*
 * Loads the SNP index and the individual index from the IOProperties.IN_STEM input, using two
 * IndexLoaderBlocks run in series. Their results go into the contract under SNP_INDEX_KEY and
 * IND_INDEX_KEY. IdxPromoter then copies both lists to the super contract and passes the contract
 * on.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.List;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;
import uk.ac.ox.well.t2d.async.taqman.rig.SeriesBlock;

public class IndSnpIdxLdrBlock extends SeriesBlock{

    public static final String SNP_INDEX_KEY = "IndSnpIdxLdrBlock.snpIndex";

    public static final String IND_INDEX_KEY = "IndSnpIdxLdrBlock.indIndex";

    /**
     * Defaults to 1; it is copied into both loaders only at commence, so setDepth must be called
     * before commence to take effect.
     */
    protected int depth = 1;

    protected IndexLoaderBlock snpLdr = new IndexLoaderBlock()
        .setLabel("snps")
        .setSuffix(GenotypeProperties.SNP_SUFFIX)
        .setInputPropertyKey("IOProperties.IN_STEM")
        .setOutputPropertyKey(IndSnpIdxLdrBlock.SNP_INDEX_KEY);

    protected IndexLoaderBlock indLdr = new IndexLoaderBlock()
        .setLabel("individuals")
        .setSuffix(GenotypeProperties.IND_SUFFIX)
        .setInputPropertyKey("IOProperties.IN_STEM")
        .setOutputPropertyKey(IndSnpIdxLdrBlock.IND_INDEX_KEY);

    /**
     * Returns this so that the call can be chained.
     */
    public IndSnpIdxLdrBlock setDepth (int value){
        this.depth = value;
        return this;
    }

    @Override
    public void commence(){
        this.snpLdr.setDepth(this.depth);
        this.indLdr.setDepth(this.depth);
        addProcessor(this.snpLdr);
        addProcessor(this.indLdr);
        super.commence();
    }

    /** Copies the loaded sample and SNP indices up to the super contract */
    public static class IdxPromoter extends BasicProcessor{

        @Override
        public void consume(Contract contract, Bucket bucket, boolean endOfInput){
            // The sample index is checked and promoted before the SNP index, so when both are
            // missing the error names IND_INDEX_KEY.
            List<String> sampleIdx = (List<String>) contract.get(IndSnpIdxLdrBlock.IND_INDEX_KEY);
            if (null == sampleIdx) {
                throw new RequiredPropertyValueNotFound(IndSnpIdxLdrBlock.IND_INDEX_KEY);
            }
            contract.getSuperContract().put(IndSnpIdxLdrBlock.IND_INDEX_KEY, sampleIdx);
            
            List<String> snpIdx = (List<String>) contract.get(IndSnpIdxLdrBlock.SNP_INDEX_KEY);
            if (null == snpIdx) {
                throw new RequiredPropertyValueNotFound(IndSnpIdxLdrBlock.SNP_INDEX_KEY);
            }
            contract.getSuperContract().put(IndSnpIdxLdrBlock.SNP_INDEX_KEY, snpIdx);
            // The contract is forwarded only after both indices are promoted; a missing index
            // throws, and the next processor is never called.
            this.getProcessor().consume(contract, bucket, endOfInput);
        }
    }
}
