/*
 * Runs ZcallMatrixTransformerBlck on an example report. A sample inclusion list keeps the three
 * leading columns plus each listed sample's GType, X and Y columns, and with no list a gz output
 * path gives the report back unchanged. A missing input property or input file must be named in
 * the failure.
 */
package uk.ac.ox.well.t2d.async.genotype.zcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import uk.ac.ox.well.t2d.async.RigTestBase;

public class ZcallMatrixTransformerBlckTest extends RigTestBase {

    private static final Program TRANSFORMER = ZcallMatrixTransformerBlck::main;

    private static final String REPORT = Paths.get("example/data/report.txt").toAbsolutePath().toString();

    @Test
    public void keepsTheColumnsOfTheIncludedSamples() throws Exception {
        file("samples", "S1\nS3\n");
        run(TRANSFORMER, "IOProperties.IN_PATH=" + REPORT, "IOProperties.OUT_PATH=kept.txt",
            "ZcallMatrixTransformerBlck.SAMPLE_INCLUSION_SET_PATH=samples");
        assertEquals("Name\tChr\tPosition\tS1.GType\tS1.X\tS1.Y\tS3.GType\tS3.X\tS3.Y\n"
            + "rs1\t1\t1000\tAA\t1.52\t0.11\tBB\t0.12\t1.51\n"
            + "rs2\t1\t2000\tAB\t0.74\t0.86\tAA\t1.61\t0.07\n", read("kept.txt"));

        run(TRANSFORMER, "IOProperties.IN_PATH=" + REPORT, "IOProperties.OUT_PATH=all.txt.gz");
        // Only the .gz ending of OUT_PATH differs from the first run, and the output reads back
        // through gunzip.
        assertEquals(Files.readString(Paths.get(REPORT)), gunzip("all.txt.gz"));
        assertTrue(failure(TRANSFORMER, "IOProperties.OUT_PATH=out.txt").contains("IOProperties.IN_PATH"));
        assertTrue(failure(TRANSFORMER, "IOProperties.IN_PATH=gone.txt", "IOProperties.OUT_PATH=out.txt").contains("gone.txt"));
    }
}
