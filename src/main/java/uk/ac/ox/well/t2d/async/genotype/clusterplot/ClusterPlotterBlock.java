/*
 * Builds a series pipeline that runs xyLdr, bedLdr and plotter, then a token forwarder, a reader
 * that requires the output-directory property, and an SvgTrnscdrBlck. A nested Rig wraps the block
 * so that main can run it from the command line.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import uk.ac.ox.well.t2d.async.contracts.PrimaryContract;
import uk.ac.ox.well.t2d.async.contracts.Token;
import uk.ac.ox.well.t2d.async.metadata.MetadataReader;
import uk.ac.ox.well.t2d.async.svg.SvgTrnscdrBlck;
import uk.ac.ox.well.t2d.async.taqman.rig.SeriesBlock;
import uk.ac.ox.well.t2d.async.testing.ExecutionRig;

public class ClusterPlotterBlock extends SeriesBlock{

    /** XY Data Loader */
    protected XyLdrBlock xyLdr = new XyLdrBlock();
    /** BED Loader */
    protected BedLdrBlock bedLdr = new BedLdrBlock();
    /** Cluster Plotter */
    protected ClstrPlttrBlock plotter = new ClstrPlttrBlock();

    @Override
    public void commence(){
        // The processors are added in this fixed order and before super.commence(), so the series
        // has all six when it starts.
        super.addProcessor(this.xyLdr);
        super.addProcessor(this.bedLdr);
        super.addProcessor(this.plotter);
        super.addProcessor(new Token.TokenForwarder());
        // The reader is marked as required for the IOProperties.OUT_DIRECTORY key.
        super.addProcessor(new MetadataReader()
            .setIsRequired(true)
            .setPropertyKey("IOProperties.OUT_DIRECTORY"));
        super.addProcessor(new SvgTrnscdrBlck());
        super.commence();
    }

    public static class Rig extends ExecutionRig{
        public PrimaryContract execute() throws Exception {
            // Wraps the block in an outer SeriesBlock and runs that series through the rig.
            SeriesBlock seriesBlock = new SeriesBlock();
            seriesBlock.addProcessor(new ClusterPlotterBlock());
            return this.execute(seriesBlock);
        }
    }

    public static void main(String[] args) throws Exception{
        Rig rig = new Rig();
        // Needs two command-line arguments; with fewer, args[1] throws
        // ArrayIndexOutOfBoundsException before anything runs.
        rig.initialize(args[0],args[1]);
        rig.execute();
    }
}
