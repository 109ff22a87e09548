/*
 * Reads a whitespace-separated genotype matrix, reformats it cell by cell, writes it out, and
 * writes an index of its samples and SNPs. Inherited setup maps the xy_* properties onto loader
 * keys. The constructor then sets the output and input paths, loads the file as characters, parses
 * it, writes through ParallelGzipCharWriterBlck and ends with GenotypeMatrixIndexWrtrBlck. The
 * writer spreads encoded data over parallel gzip encoding, restores its order, and lets a bypass
 * skip gzip.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix.format;

import uk.ac.ox.well.t2d.async.contracts.Demultiplexer;
import uk.ac.ox.well.t2d.async.contracts.ParallelMultiplexer;
import uk.ac.ox.well.t2d.async.contracts.PrimaryContract;
import uk.ac.ox.well.t2d.async.contracts.Resequencer;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixIndexWrtrBlck;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixLdrBlck;
import uk.ac.ox.well.t2d.async.genotype.matrix.MatrixProperties;
import uk.ac.ox.well.t2d.async.metadata.FileLdrBlock;
import uk.ac.ox.well.t2d.async.metadata.FileWrtrBlock;
import uk.ac.ox.well.t2d.async.parser.TableCellHandler;
import uk.ac.ox.well.t2d.async.parser.TableParser;
import uk.ac.ox.well.t2d.async.parser.TableParsingLogic;
import uk.ac.ox.well.t2d.async.ped.WhiteSpaceParsingLogic;
import uk.ac.ox.well.t2d.async.testing.ExecutionRig;

/**
 * An ExecutionBlock that will read in and write out a matrix
 */
public class GenotypeMatrixReformatterBlck extends GenotypeMatrixLdrBlck {

    public GenotypeMatrixReformatterBlck() {

        // Create the output name
        addProcessor(new MatrixProperties.OutputPathInitiator().setLabel("Resulting Matrix"));

        // Create the input path
        addProcessor(new MatrixProperties.InputPathInitiator().setLabel("Matrix Data"));
        // Characters from the input path are fed to the parser that follows.
        addProcessor(new FileLdrBlock.Character());

        addProcessor(new Parser());

        // Write out
        addProcessor(new ParallelGzipCharWriterBlck());

        // An index from the above matrix
        addProcessor(new GenotypeMatrixIndexWrtrBlck());
    }

    public static class Parser extends TableParser {

        @Override
        protected TableParsingLogic newLogic() {
            // Each row is split into cells on whitespace.
            return new WhiteSpaceParsingLogic();
        }

        @Override
        protected TableCellHandler newHandler() {
            // A new GenotypeMatrixFormatter is made on each call, and it receives the parsed
            // cells.
            return new GenotypeMatrixFormatter();
        }

    }

    public static class Rig extends ExecutionRig {
        public PrimaryContract execute() throws Exception {
            return execute(new GenotypeMatrixReformatterBlck());
        }
    }

    public static class ParallelGzipCharWriterBlck extends FileWrtrBlock.CharWrtr {

        @Override
        public void compose() {
            // Order matters here. Data is character-encoded first and may skip gzip by way of
            // gzipBypass. Otherwise ParallelMultiplexer spreads it over gzip encoding, the
            // Resequencer puts it back in sequence, and the Demultiplexer merges it before
            // fileWrtr writes it.
            addProcessor(charEncdr);
            addProcessor(gzipBypass);
            addProcessor(new ParallelMultiplexer());
            addProcessor(gzipEncdr);
            addProcessor(new Resequencer<>());
            addProcessor(new Demultiplexer<>());
            addProcessor(fileWrtr);
            // The bypass target is the same fileWrtr that ends the chain, so bypassed and
            // compressed data reach one writer.
            gzipBypass.setBypassProcessor(fileWrtr);
        }
    }

    /**
     * args[0] and args[1] go to the rig's initialize before execute runs the block.
     */
    public static void main(String[] args) throws Exception {
        Rig rig = new Rig();
        rig.initialize(args[0], args[1]);
        rig.execute();
    }
}
