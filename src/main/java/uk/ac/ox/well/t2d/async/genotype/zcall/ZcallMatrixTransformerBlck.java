/*
 * Transforms a character file read from IOProperties.IN_PATH with ZcallMatrixTransformer and
 * writes the result as characters. Before that, it loads a sample set from the path stored under
 * SAMPLE_INCLUSION_SET_PATH. The constructor passes false to SubSection and then chains the set
 * loader, a required IN_PATH read, the character file loader, the transformer and the writer.
 */
package uk.ac.ox.well.t2d.async.genotype.zcall;

import uk.ac.ox.well.t2d.async.contracts.PrimaryContract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.SubSection;
import uk.ac.ox.well.t2d.async.metadata.FileLdrBlock;
import uk.ac.ox.well.t2d.async.metadata.FileWrtrBlock;
import uk.ac.ox.well.t2d.async.metadata.MetadataReader;
import uk.ac.ox.well.t2d.async.parser.ColumnParser;
import uk.ac.ox.well.t2d.async.testing.ExecutionRig;

public class ZcallMatrixTransformerBlck extends SubSection {

    /**
     * PropertyKey for the sample inclusion set path
     */
    public static final String SAMPLE_INCLUSION_SET_PATH = "ZcallMatrixTransformerBlck.SAMPLE_INCLUSION_SET_PATH";

    public ZcallMatrixTransformerBlck() {
        super(false);

        // Load a sample inclusion set
        ColumnParser.SetLdrBlock mdtLdr = new ColumnParser.SetLdrBlock();
        // The path and the loaded set use separate keys, so the set does not overwrite its own
        // path.
        mdtLdr.setInputPropertyKey(SAMPLE_INCLUSION_SET_PATH);
        mdtLdr.setOutputPropertyKey("ZcallMatrixTransformer.SAMPLE_INCLUSION_SET");
        addProcessor(mdtLdr);

        // IN_PATH must be set, and it is read here, ahead of the file loader that uses it.
        addProcessor(new MetadataReader().setIsRequired(true).setPropertyKey("IOProperties.IN_PATH"));
        addProcessor(new FileLdrBlock.Character());
        addProcessor(new ZcallMatrixTransformer());
        addProcessor(new FileWrtrBlock.CharWrtr());
    }

    public static class Rig extends ExecutionRig {
        public PrimaryContract execute() throws Exception {
            return execute(new ZcallMatrixTransformerBlck());
        }
    }

    /**
     * args[0] and args[1] initialize the rig before the block is executed.
     */
    public static void main(String[] args) throws Exception {
        Rig rig = new Rig();
        rig.initialize(args[0], args[1]);
        rig.execute();
    }
}
