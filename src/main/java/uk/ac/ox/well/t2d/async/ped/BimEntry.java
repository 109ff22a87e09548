package uk.ac.ox.well.t2d.async.ped;

/** A line of a .bim file: chromosome, SNP id, genetic distance, position, allele 1, allele 2. */
public class BimEntry {

    protected final String[] columns;

    public BimEntry(String[] columns) {
        this.columns = columns;
    }

    public String getSnpId() {
        return columns[1];
    }

    /** The two alleles of a call; 0 0 when it is missing. */
    public String[] toArray(BedConstants.Call call) {
        String a1 = columns[4];
        String a2 = columns[5];
        switch (call) {
            case HOM_1:
                return new String[] {a1, a1};
            case HET:
                return new String[] {a1, a2};
            case HOM_2:
                return new String[] {a2, a2};
            default:
                return new String[] {"0", "0"};
        }
    }

    @Override
    public String toString() {
        return String.join(" ", columns);
    }
}
