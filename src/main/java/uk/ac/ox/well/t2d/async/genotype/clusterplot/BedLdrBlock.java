/*
 * Wires a bed loader, a cluster-plot bed processor and a metadata writer into this sub-section so
 * that loaded allele data is stored under ClstrPlttrBlock.ALLELE_DATA_KEY, with an optional
 * property reporter registered after them. setupSubContract relates the allele_stem setting to
 * BimFamLoader.Stem. The inner bypass checks allele_stem before the block runs and skips the whole
 * chain when it is absent.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.metadata.MetadataWriter;
import uk.ac.ox.well.t2d.async.metadata.PropertyReporter;
import uk.ac.ox.well.t2d.async.parser.rig.Bypass;
import uk.ac.ox.well.t2d.async.ped.rig.BedDataLoader;

/**
 * Loads the bed data for the stem given under "allele_stem", turns it into
 * ClusterPlot allele data and writes it to the "ClusterPlot.alleles" property.
 * The block is bypassed when no allele stem has been set.
 */
public class BedLdrBlock
	extends SubSection
{
	BedDataLoader bedLdr;
	MultiplotBedLoader clstrBedLdr;
	MetadataWriter metaWritr;

	public BedLdrBlock()
	{
		setBypass(new BedLdrBypass());

		bedLdr = new BedDataLoader();
		clstrBedLdr = new MultiplotBedLoader();
		// The bed loader passes its output straight to the cluster-plot bed loader; both are also
		// registered as processors in commence.
		bedLdr.setProcessor(clstrBedLdr);

		metaWritr = new MetadataWriter();
		metaWritr.setPropertyKey(ClstrPlttrBlock.ALLELE_DATA_KEY);
		metaWritr.setDepth(1);
	}

	@Override
	public void setupSubContract(Contract c)
	{
		convertProperty(c, "allele_stem", "BimFamLoader.Stem");
	}

	@Override
	public void commence()
	{
		// Registered in this order: load, convert to cluster-plot allele data, then write the
		// result under the allele key.
		addProcessor(bedLdr);
		addProcessor(clstrBedLdr);
		addProcessor(metaWritr);

		PropertyReporter alleleRprtr = new PropertyReporter();
		alleleRprtr.setKey(ClstrPlttrBlock.ALLELE_DATA_KEY)
			.setLabel("Allele Data")
			.setIsRequired(false);
		addProcessor(alleleRprtr);

		super.commence();
	}

	public class BedLdrBypass
		extends Bypass
	{
		@Override
		protected boolean bypassRequired(final Contract c, final Bucket bin, final boolean endOfInput)
		{
			// Only whether allele_stem is present is checked; its value is not validated here.
			if(null != c.get("allele_stem"))
			{
				logger.info("Found an Allele Stem set. Attempting to load Bed data...");

				return false;
			}

			logger.info("No Allele Set has been set. Assuming that alleles have been loaded with XY data.");

			return true;
		}


	}
}
