/*
 * Runs ClusterPlotterBlock end to end on the example study stem and on small stems written into
 * the temporary folder, then checks the files it writes. The tests cover svg plots with png copies
 * and their statistics text, html output, the stop messages for bad input, plots split by sex and
 * by case or control from PLINK alleles, and samples absent from the bed file. The plink helper
 * builds a PLINK stem from given bed bytes, the study's bim and a chosen fam.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import uk.ac.ox.well.t2d.async.RigTestBase;

public class ClusterPlotterBlockTest extends RigTestBase {

    private static final Program PLOTTER = ClusterPlotterBlock::main;

    @Test
    public void plotsEachSnpOfTheXyAndAlleleMatrices() throws Exception {
        run(PLOTTER, "xy_stem=" + STUDY, "IOProperties.OUT_DIRECTORY=plots");
        for (String snp : new String[] {"rs1", "rs2", "rs3"}) {
            // With no format property set, each SNP gets both an svg and a png.
            assertTrue(exists("plots/" + snp + ".svg") && exists("plots/" + snp + ".png"));
        }
        String rs2 = read("plots/rs2.svg");
        // For rs2, 83.33% is 5 called individuals of 6, and 0.40 is 4 minor alleles of the 10
        // those 5 carry.
        for (String info : new String[] {"Major Allele: C", "Minor Allele: T", "Number of Individuals: 6",
                "Genotyping Rate: 83.33%", "Minor Allele Frequency: 0.40", "Heterozygosity Rate: 33.33%",
                "Hardy Weinberg: 1.00", "No Call: 1", "class=\"NC\"", "xlink:href=\"#OOB\" x=\"2000.0\" y=\"900.0\""}) {
            assertTrue(info, rs2.contains(info));
        }
        // rs3 is expected to show a Hardy-Weinberg value well below rs2's 1.00, printed to four
        // decimal places.
        assertTrue(read("plots/rs3.svg").contains("Hardy Weinberg: 0.0216"));

        // Same input in html format: the statistics go into a table, and no svg or png is written.
        run(PLOTTER, "xy_stem=" + STUDY, "IOProperties.OUT_DIRECTORY=html", "ClusterPlotter.PlotFormat=html");
        assertTrue(read("html/rs2.html").contains("<th>Genotyping Rate</th><td>83.33%</td>"));
        assertFalse(exists("html/rs2.svg") || exists("html/rs2.png"));
    }

    @Test
    public void stopsOnThreeAllelesOrNoOutDirectory() throws Exception {
        // A one-SNP, two-sample stem whose allele row holds A, C and G, which must stop the run.
        file("tri.snp", "rs9\n");
        file("tri.sample", "S1\nS2\n");
        file("tri.nor", "1 0 0 1\n");
        file("tri.allele", "A C G G\n");
        assertTrue(failure(PLOTTER, "xy_stem=tri", "IOProperties.OUT_DIRECTORY=plots").contains("Found more than two alleles"));
        // Without an out directory the run stops before plotting.
        assertTrue(failure(PLOTTER, "xy_stem=" + STUDY).contains("No Out Directory Path found"));
        // Called directly because run always writes its own properties file; the message must
        // contain the missing path.
        String missing = temp.getRoot() + "/missing.properties";
        try {
            ClusterPlotterBlock.main(new String[] {missing, temp.getRoot().toString()});
            fail("A missing properties file must stop the run");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains(missing));
        }
    }

    @Test
    public void plotsBedAllelesBySexAndCaseControl() throws Exception {
        // With an allele stem and both split options, each SNP gets an All plot plus Male, Female,
        // Controls and Cases plots.
        run(PLOTTER, "xy_stem=" + STUDY, "allele_stem=" + STUDY, "IOProperties.OUT_DIRECTORY=bed",
            "MultiplotHandler.PlotBedSex=true", "MultiplotHandler.PlotBedCc=true");
        for (String filter : new String[] {"All", "Male", "Female", "Controls", "Cases"}) {
            assertTrue(filter, exists("bed/rs1." + filter + ".svg") && exists("bed/rs1." + filter + ".png"));
        }
        String male = read("bed/rs2.Male.svg");
        // The males of rs2 have no heterozygote, so no Heterozyg line appears at all, rather than
        // a zero count.
        assertTrue(male.contains("Maj Homozyg [C/C]: 1") && male.contains("Min Homozyg [T/T]: 1")
            && male.contains("No Call: 1") && !male.contains("Heterozyg ["));
        assertTrue(read("bed/rs2.All.svg").contains("Heterozyg [C/T]: 2"));

        // The same calls, individual by individual
        plink("ind", new byte[] {0x6c, 0x1b, 0, 0x00, 0x08, 0x0e, 0x32, 0x37, 0x3b}, STUDY + ".fam");
        // The ind stem shares the study's bim and fam but takes the bed bytes above; its All plots
        // must equal the bed run's exactly.
        run(PLOTTER, "xy_stem=" + STUDY, "allele_stem=ind", "IOProperties.OUT_DIRECTORY=ind");
        for (String snp : new String[] {"rs1", "rs2", "rs3"}) {
            assertEquals(read("bed/" + snp + ".All.svg"), read("ind/" + snp + ".All.svg"));
        }
    }

    @Test
    public void showsSamplesMissingFromTheBedOnlyWhenAsked() throws Exception {
        // A fam of the study's first five lines, paired with the study's full bed, leaves one xy
        // sample out of the bed stem.
        Path five = file("five.fam", String.join("\n", Files.readAllLines(Paths.get(STUDY + ".fam")).subList(0, 5)));
        plink("five", Files.readAllBytes(Paths.get(STUDY + ".bed")), five.toString());
        run(PLOTTER, "xy_stem=" + STUDY, "allele_stem=five", "IOProperties.OUT_DIRECTORY=hidden");
        // By default the sample missing from the bed is left out of the plot without notice.
        assertFalse(read("hidden/rs1.All.svg").contains("Excluded"));
        run(PLOTTER, "xy_stem=" + STUDY, "allele_stem=five", "IOProperties.OUT_DIRECTORY=shown",
            "ClusterPlot.PlotExcluded=true");
        assertTrue(read("shown/rs1.All.svg").contains("Excluded: 1"));

        // Bytes that do not form a PLINK bed file must stop the run with that message.
        plink("bad", "not a bed".getBytes(), STUDY + ".fam");
        assertTrue(failure(PLOTTER, "xy_stem=" + STUDY, "allele_stem=bad", "IOProperties.OUT_DIRECTORY=bad")
            .contains("not a PLINK bed file"));
    }

    /**
     * Writes stem.bed from the given bytes and copies the study's bim and the given fam beside it.
     * The bim copy has no replace option, so each stem can be built only once per test.
     */
    private void plink(String stem, byte[] bed, String fam) throws Exception {
        Path dir = temp.getRoot().toPath();
        Files.write(dir.resolve(stem + ".bed"), bed);
        Files.copy(Paths.get(STUDY + ".bim"), dir.resolve(stem + ".bim"));
        Files.copy(Paths.get(fam), dir.resolve(stem + ".fam"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
