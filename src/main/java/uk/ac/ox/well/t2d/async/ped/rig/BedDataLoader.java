/*
 * Loads a binary PLINK genotype set and streams every call downstream as a Genotype bucket. The
 * .fam and .bim lines are read first, because their counts fix the layout of the .bed. The .bed is
 * then read whole into memory and its header checked. Calls go out in the file's order and only
 * the last carries the end-of-input flag; an empty set still sends one empty bucket, so the end
 * reaches the next processor.
 */
package uk.ac.ox.well.t2d.async.ped.rig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.ped.BedConstants;
import uk.ac.ox.well.t2d.async.ped.BimEntry;
import uk.ac.ox.well.t2d.async.ped.FamEntry;
import uk.ac.ox.well.t2d.async.ped.WhiteSpaceParsingLogic;
import uk.ac.ox.well.t2d.async.processors.BucketBase;

/**
 * Reads the PLINK set stem.bed, stem.bim and stem.fam, the stem under BimFamLoader.Stem, and hands
 * each call on in a bucket of its own, in the order of the bed (SNP-major or individual-major).
 */
public class BedDataLoader extends BasicProcessor {

    /**
     * Contract key of the path stem; the suffixes are added to its text.
     */
    public static final String STEM = "BimFamLoader.Stem";

    /** One call: a sample, a SNP and the genotype code. */
    public record Genotype(FamEntry fam, BimEntry bim, BedConstants.Call call) {
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        Path stem = IOProperties.getPath(c, STEM);
        List<FamEntry> fams = read(stem, ".fam", FamEntry::new);
        List<BimEntry> bims = read(stem, ".bim", BimEntry::new);
        // The suffix is added to the stem's text, not resolved, so stem data/set reads
        // data/set.bed.
        Path bedPath = Path.of(stem + ".bed");
        byte[] bed;
        try {
            bed = Files.readAllBytes(bedPath);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
        // Needs the two magic bytes, then a mode byte of 0 (individual-major) or 1 (SNP-major).
        if (bed.length < 3 || 0x6c != bed[0] || 0x1b != bed[1] || bed[2] > 1) {
            throw new RuntimeException(bedPath + " is not a PLINK bed file: wrong magic bytes");
        }
        boolean snpMajor = 1 == bed[2];
        logger.info("Loading {} samples and {} SNPs from {} ({})", fams.size(), bims.size(), bedPath,
            snpMajor ? "SNP-major" : "individual-major");
        int lines = snpMajor ? bims.size() : fams.size();
        int cells = snpMajor ? fams.size() : bims.size();
        // Each line is padded to whole bytes of four two-bit codes: 10 cells need (10 + 3) / 4 = 3
        // bytes, the last holding two codes and padding.
        int lineBytes = (cells + 3) / 4;
        for (int line = 0; line < lines; line++) {
            for (int cell = 0; cell < cells; cell++) {
                int code = bed[3 + line * lineBytes + cell / 4] >> (2 * (cell % 4));
                Bucket<Genotype> out = new BucketBase<>();
                // In SNP-major order a line is a SNP and a cell is a sample; in individual-major
                // order the roles swap.
                out.setPayload(new Genotype(fams.get(snpMajor ? cell : line), bims.get(snpMajor ? line : cell),
                    BedConstants.Call.fromCode(code)));
                // Only the last cell of the last line can carry end of input.
                getProcessor().consume(c, out, endOfInput && line == lines - 1 && cell == cells - 1);
            }
        }
        // With no samples or no SNPs no call was sent, so an empty bucket carries the end flag.
        if (0 == lines * cells) {
            getProcessor().consume(c, new BucketBase<>(), endOfInput);
        }
    }

    /**
     * Skips blank lines and splits each other line on spaces and tabs into one entry, in file
     * order.
     */
    private static <T> List<T> read(Path stem, String suffix, Function<String[], T> entry) {
        List<T> entries = new ArrayList<>();
        WhiteSpaceParsingLogic logic = new WhiteSpaceParsingLogic();
        for (String line : IOProperties.readLines(Path.of(stem + suffix))) {
            if (!line.isBlank()) {
                entries.add(entry.apply(logic.split(line)));
            }
        }
        return entries;
    }
}
