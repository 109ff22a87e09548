package uk.ac.ox.well.t2d.async.ped;

/** A line of a .fam file: family, individual, father, mother, sex, phenotype. */
public class FamEntry {

    protected final String[] columns;

    public FamEntry(String[] columns) {
        this.columns = columns;
    }

    public String getIndividualId() {
        return columns[1];
    }

    /** 1 male, 2 female, else unknown. */
    public String getSex() {
        return columns[4];
    }

    /** 1 control, 2 case, else missing. */
    public String getPhenotype() {
        return columns[5];
    }

    @Override
    public String toString() {
        return String.join(" ", columns);
    }
}
