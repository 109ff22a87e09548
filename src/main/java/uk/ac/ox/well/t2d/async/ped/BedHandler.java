package uk.ac.ox.well.t2d.async.ped;

/** Takes the genotype calls of a PLINK bed set, one sample and SNP at a time. */
public interface BedHandler {

    void handleCall(FamEntry famEntry, BimEntry bimEntry, BedConstants.Call call, Object output);
}
