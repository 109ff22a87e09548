package uk.ac.ox.well.t2d.async.ped;

public class BedConstants {

    /** Which ids run down the lines of a matrix: SNPs or samples (individuals). */
    public enum Order {
        SNP_MAJOR, IND_MAJOR
    }

    /**
     * The PLINK two-bit genotype codes, in code order: 00 homozygous for the first allele of the
     * .bim, 01 missing, 10 heterozygous, 11 homozygous for the second allele.
     */
    public enum Call {
        HOM_1, MISSING, HET, HOM_2;

        public static Call fromCode(int code) {
            return values()[code & 3];
        }
    }
}
