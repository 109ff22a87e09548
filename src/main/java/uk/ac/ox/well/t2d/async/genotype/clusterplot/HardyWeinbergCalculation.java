package uk.ac.ox.well.t2d.async.genotype.clusterplot;

/**
 * The exact test of Hardy-Weinberg equilibrium (Wigginton, Cutler and Abecasis, 2005).
 */
public class HardyWeinbergCalculation {

    /**
     * The p-value of the observed genotype counts: the sum of the probabilities, given the allele
     * counts, of every heterozygote count no more likely than the one observed.
     */
    public static double hwCalculate(int minorHom, int het, int majorHom) {
        int rareHom = Math.min(minorHom, majorHom);
        int commonHom = Math.max(minorHom, majorHom);
        int genotypes = rareHom + het + commonHom;
        int rare = 2 * rareHom + het;
        if (0 == genotypes) {
            return 1.0;
        }
        double[] probs = new double[rare + 1];
        // Start from the most likely heterozygote count, of the same parity as the rare alleles
        int mid = (int) ((long) rare * (2L * genotypes - rare) / (2L * genotypes));
        if ((mid % 2) != (rare % 2)) {
            mid++;
        }
        probs[mid] = 1.0;
        double sum = 1.0;
        int homR = (rare - mid) / 2;
        int homC = genotypes - mid - homR;
        for (int h = mid; h > 1; h -= 2, homR++, homC++) {
            probs[h - 2] = probs[h] * h * (h - 1) / (4.0 * (homR + 1) * (homC + 1));
            sum += probs[h - 2];
        }
        homR = (rare - mid) / 2;
        homC = genotypes - mid - homR;
        for (int h = mid; h <= rare - 2; h += 2, homR--, homC--) {
            probs[h + 2] = probs[h] * 4.0 * homR * homC / ((h + 2.0) * (h + 1.0));
            sum += probs[h + 2];
        }
        double p = 0;
        for (double prob : probs) {
            if (prob <= probs[het]) {
                p += prob;
            }
        }
        return Math.min(1.0, p / sum);
    }
}
