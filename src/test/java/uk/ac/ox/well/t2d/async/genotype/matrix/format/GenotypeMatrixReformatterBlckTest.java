/*
 * Runs GenotypeMatrixReformatterBlck and checks the matrix and index files it writes. The tests
 * cover transposition with the header row and id column skipped, filtering by inclusion lists,
 * order kept over a 5000-row matrix, and that reformatted nor and allele files plot the same as
 * the original study through ClusterPlotterBlock.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix.format;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.ac.ox.well.t2d.async.RigTestBase;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.ClusterPlotterBlock;

public class GenotypeMatrixReformatterBlckTest extends RigTestBase {

    private static final Program REFORMATTER = GenotypeMatrixReformatterBlck::main;

    @Test
    public void transposesPastTheOffsetsAndWritesTheIndex() throws Exception {
        file("m.snp", "rs1\nrs2\nrs3\n");
        file("m.sample", "S1\nS2\nS3\nS4\n");
        // Each sample has two columns; the first row and first column are labels, skipped by the
        // offsets of 1.
        file("m.nor", "id S1 S1 S2 S2 S3 S3 S4 S4\nrs1 1 2 3 4 5 6 7 8\nrs2 11 12 13 14 15 16 17 18\n"
            + "rs3 21 22 23 24 25 26 27 28\n");
        String[] matrix = {"xy_stem=m", "xy_row_offset=1", "xy_column_offset=1", "GenotypeProperties.MatrixTypeComponent=nor"};
        run(REFORMATTER, with(matrix, "gt_output_order=IND_MAJOR", "IOProperties.OUT_STEM=t", "IOProperties.OUT_SUFFIX=.gz"));
        // IND_MAJOR turns each sample's column pair into a row: S1 takes 1 and 2 from rs1, 11 and
        // 12 from rs2 and 21 and 22 from rs3, joined by tabs.
        assertEquals("1\t2\t11\t12\t21\t22\n3\t4\t13\t14\t23\t24\n5\t6\t15\t16\t25\t26\n7\t8\t17\t18\t27\t28\n",
            gunzip("t.nor.gz"));
        assertEquals("S1\nS2\nS3\nS4\n", gunzip("t.sample.gz"));
        assertEquals("rs1\nrs2\nrs3\n", gunzip("t.snp.gz"));

        file("keep.snps", "rs3\nrs1\n");
        file("keep.samples", "S4\nS2\n");
        run(REFORMATTER, with(matrix, "IOProperties.OUT_STEM=kept", "xy_snp_inclusion=keep.snps",
            "xy_ind_inclusion=keep.samples"));
        // Keeps rows rs1 and rs3 and the columns of S2 and S4 in index order, giving 3 4 7 8 and
        // 23 24 27 28; without gt_output_order the rows stay one per SNP, and without a suffix the
        // file is plain text.
        assertEquals("3\t4\t7\t8\n23\t24\t27\t28\n", read("kept.nor"));
        assertEquals("S2\nS4\n", read("kept.sample"));
    }

    @Test
    public void keepsTheOrderOfAManyChunkMatrix() throws Exception {
        StringBuilder snps = new StringBuilder();
        StringBuilder nor = new StringBuilder();
        // Each row starts and ends with its own index, so any reordering of rows would change the
        // output.
        for (int i = 0; i < 5000; i++) {
            snps.append("rs").append(i).append('\n');
            nor.append(i).append(" 0.5 0.25 ").append(i).append('\n');
        }
        file("big.snp", snps.toString());
        file("big.sample", "S1\nS2\n");
        file("big.nor", nor.toString());
        run(REFORMATTER, "xy_stem=big", "GenotypeProperties.MatrixTypeComponent=nor", "IOProperties.OUT_STEM=big2",
            "IOProperties.OUT_SUFFIX=.gz");
        // With no offsets or output order set, the output only swaps spaces for tabs.
        assertEquals(nor.toString().replace(' ', '\t'), gunzip("big2.nor.gz"));
    }

    @Test
    public void writesAStemThatPlotsAsTheOriginal() throws Exception {
        // Both matrix types are written under the copy stem, giving the nor and allele files the
        // plotter reads.
        for (String type : new String[] {"nor", "allele"}) {
            run(REFORMATTER, "xy_stem=" + STUDY, "GenotypeProperties.MatrixTypeComponent=" + type,
                "IOProperties.OUT_STEM=copy", "IOProperties.OUT_SUFFIX=.gz");
        }
        run(ClusterPlotterBlock::main, "xy_stem=" + STUDY, "IOProperties.OUT_DIRECTORY=original");
        // xy_suffix=.gz points the plotter at the gzipped copy.
        run(ClusterPlotterBlock::main, "xy_stem=copy", "xy_suffix=.gz", "IOProperties.OUT_DIRECTORY=copy");
        assertEquals(read("original/rs2.svg"), read("copy/rs2.svg"));
    }

    private static String[] with(String[] base, String... more) {
        List<String> all = new ArrayList<>(List.of(base));
        all.addAll(List.of(more));
        return all.toArray(new String[0]);
    }
}
