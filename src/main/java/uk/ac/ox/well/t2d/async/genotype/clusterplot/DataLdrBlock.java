/*
 * Chains its steps in order. A step writes the matrix type into the contract it gets, the input
 * path is built from it, FileLdrBlock.Character follows, then a whitespace table parser, then the
 * metadata writer. The type is put into that same contract, so it replaces any earlier type there
 * and is seen by the later steps.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixSubset;
import uk.ac.ox.well.t2d.async.genotype.matrix.MatrixProperties;
import uk.ac.ox.well.t2d.async.metadata.FileLdrBlock;
import uk.ac.ox.well.t2d.async.metadata.MetadataWriter;
import uk.ac.ox.well.t2d.async.parser.TableCellHandler;
import uk.ac.ox.well.t2d.async.parser.TableParser;
import uk.ac.ox.well.t2d.async.parser.TableParsingLogic;
import uk.ac.ox.well.t2d.async.ped.WhiteSpaceParsingLogic;
import uk.ac.ox.well.t2d.async.taqman.rig.SeriesBlock;

/**
 * Loads the matrix IN_STEM.type IN_SUFFIX into a GenotypeMatrixSubset and writes it under the key
 * through its metadata writer. It runs in the contract it gets.
 */
public class DataLdrBlock extends SeriesBlock {

    /**
     * Kept in a field so callers can adjust it through getMetadataWriter after construction; the
     * constructor sets only its key.
     */
    protected final MetadataWriter metadataWriter = new MetadataWriter();

    public DataLdrBlock(final String type, String key) {
        metadataWriter.setPropertyKey(key);
        addProcessor(new BasicProcessor() {
            @Override
            public void consume(Contract c, Bucket bucket, boolean endOfInput) {
                // This must come before the path initiator, which throws
                // RequiredPropertyValueNotFound without a type. For example, type "gen" with stem
                // "study" and no IN_SUFFIX gives the file name "study.gen".
                c.put(GenotypeProperties.MATRIX_TYPE_COMPONENT, type);
                getProcessor().consume(c, bucket, endOfInput);
            }
        });
        addProcessor(new MatrixProperties.InputPathInitiator().setLabel(type + " matrix"));
        addProcessor(new FileLdrBlock.Character());
        addProcessor(new TableParser() {
            @Override
            protected TableParsingLogic newLogic() {
                return new WhiteSpaceParsingLogic();
            }

            @Override
            protected TableCellHandler newHandler() {
                // Each call builds a new GenotypeMatrixSubset, so no subset is shared between
                // calls.
                return new GenotypeMatrixSubset();
            }
        });
        addProcessor(metadataWriter);
    }

    public MetadataWriter getMetadataWriter() {
        return metadataWriter;
    }
}
