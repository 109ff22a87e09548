/*
 * Holds one plot's id, metadata, order, the ids in minorIdx, and flat allele and xy string arrays
 * that keep two entries per individual, at positions 2i and 2i+1. initialize must run before the
 * legend or info map is used: it counts calls, no-calls and excluded entries, picks the major and
 * minor alleles by count, builds a sorted legend by iterating ClusterEntry objects, and then fills
 * info with derived statistics, several of which read that legend. Iteration reuses one mutable
 * ClusterEntry per iterator, which classifies each allele pair and caps and scales its xy
 * coordinates.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.ac.ox.well.t2d.async.ped.BedConstants;

/**
 * An individual instance contains allele and position
 * information for one SNP/CNV amongst each of the
 * Individuals loaded.  The primary reason for extracting
 * the Allele Call and Position data is to generate a cluster
 * plot.
 * In the plot, each point represents an individual and is
 * grouped to indicate the pair of alleles that have been
 * called (along with No Call and Excluded entries).
 */
public class ClusterPlot
	implements Iterable<ClusterPlot.ClusterEntry>
{
	public static Logger logger = LoggerFactory.getLogger(ClusterPlot.class);

	/**
	 * Category codes returned by getAllele; NUL marks an individual with a null allele, treated as
	 * excluded, while OUT_OF_BOUNDS is only ever used as an xlinkHref.
	 */
	public static final String NUL_ID = "NUL";
	public static final String HET_ID = "HET";
	public static final String NC_ID = "NC";
	public static final String OUT_OF_BOUNDS = "OOB";
	public static final String HOM_1_ID = "HOM_1";
	public static final String HOM_2_ID = "HOM_2";


	String id;

	Map<String, Object> metadata;

	BedConstants.Order order;

	/**
	 * One id per individual; its size defines size() and therefore how many entries iteration
	 * produces.
	 */
	List<String> minorIdx;

	/**
	 * Null means excluded, "-" or "0" means a no-call, and any other string is a called allele.
	 */
	String[] alleleData;

	/**
	 * Parsed with Float.parseFloat while iterating, so a non-numeric entry throws
	 * NumberFormatException.
	 */
	String[] xyData;

	/**
	 * ClusterEntry caps x at maxX and y at maxY and then multiplies by scale: x = 3.1 becomes 2,
	 * then 2000.
	 */
	int scale = 1000;

	float maxX = 2;

	float maxY = 2;

	boolean plotExcluded = false;

	List<ClusterPlotLegendEntry> legend;

	Map<String, String> info;

	/**
	 * allele1 is the allele with the higher count and allele2 the other one, both set by
	 * initializeAlleles; either can be null.
	 */
	String allele1;

	String allele2;

	int allele1Count;

	int allele2Count;

	/**
	 * Individual counts, each computed by counting allele strings and halving the total.
	 */
	int callCount;

	int noCallCount;

	int exclCount;

	public ClusterPlot()
	{
		metadata = new LinkedHashMap<>();
		info = new LinkedHashMap<>();
	}

	/**
	 * Stores the given references as they are; the metadata map replaces the empty one created by
	 * this().
	 */
	public ClusterPlot(String id, Map<String, Object> metadata, BedConstants.Order order, List<String> minorIdx, String[] alleleData, String[] xyData)
	{
		this();

		this.id = id;

		this.metadata = metadata;

		this.order = order;

		this.minorIdx = minorIdx;

		this.alleleData = alleleData;

		this.xyData = xyData;
	}

	public boolean getPlotExcluded()
	{
		return plotExcluded;
	}

	public void setPlotExcluded(boolean b)
	{
		plotExcluded = b;
	}

	public String getAllele1Label()
	{

		if(null != allele1)
		{
			return allele1;
		}

		return "N/A";
	}

	public String getAllele2Label()
	{
		if(null != allele2)
		{
			return allele2;
		}

		return "N/A";
	}


	/**
	 * buildAlleleInfo must come first because getAllele in buildLegend relies on allele1, and the
	 * heterozygosity and Hardy Weinberg values read the legend, which stays null until buildLegend
	 * runs.
	 */
	public void initialize()
	{

		buildAlleleInfo();

		buildLegend();

		getInfo().put("Major Allele", getAllele1Label());

		getInfo().put("Minor Allele", getAllele2Label());

		getInfo().put("Number of Individuals", Integer.toString(getTotalCalls()));

		getInfo().put("Genotyping Rate", getGenotypeRate());

		getInfo().put("Minor Allele Frequency", getMinorAlleleFrequency());

		getInfo().put("Heterozygosity Rate", getHeterozygosityRate());

		getInfo().put("Hardy Weinberg", getHardyWeinbergPValue());
	}

	public String getId()
	{
		return id;
	}

	public Map<String, Object> getMetadata()
	{
		return metadata;
	}

	public Map<String, String> getInfo()
	{
		return info;
	}

	public boolean isIndMajor()
	{
		return BedConstants.Order.IND_MAJOR.equals(order);
	}

	public String getTypeLabel()
	{
		if(isIndMajor())
		{
			return "sample";
		}
		else
		{
			return "snp";
		}
	}

	public List<ClusterPlotLegendEntry>  getLegend()
	{
		return legend;
	}

	public int size()
	{
		return minorIdx.size();
	}

	@Override
	public String toString()
	{
		return id + ":" + size();
	}

	@Override
	public Iterator<ClusterEntry> iterator()
	{
		// Each call starts a fresh pass from the first individual.
		return new ClusterEntryIterator();
	}

	public Iterator<ClusterEntry> getIterator()
	{
		return iterator();
	}

	public static float toFloat(String str)
	{
		return Float.parseFloat(str);
	}

	/**
	 * Checks run in order: any null gives NUL, a no-call first allele gives NC, differing alleles
	 * give HET, and a match with allele1 gives HOM_1. For example, with allele1 "A", ("A","G")
	 * gives HET and ("G","G") gives HOM_2.
	 */
	public String getAllele(String a1, String a2)
	{
		if(null == a1 || null == a2)
		{
			return NUL_ID;
		}

		if(isNoCallAllele(a1))
		{
			return NC_ID;
		}

		if(!(a1.equals(a2)))
		{
			return HET_ID;
		}

		if(isAllele1(a1))
		{
			return HOM_1_ID;
		}

		return HOM_2_ID;
	}

	/**
	 * Meaningful only after initializeAlleles has set allele2Count.
	 */
	public boolean isMonomorph()
	{
		return 0 == allele2Count;
	}

	// Just a quick tester for Allele 1.
	public boolean isAllele1(String allele)
	{
		return null != allele1 && allele1.equals(allele);
	}

	public boolean isTrueSnp(String a1, String a2)
	{

		return isSingleBaseAllele(a1) && isSingleBaseAllele(a2);
	}

	public boolean isSingleBaseAllele(String allele)
	{
		if(allele.length() != 1)
			return false;
		switch(allele.charAt(0))
		{
			case 'a':
			case 'c':
			case 'g':
			case 't':
			case 'A':
			case 'T':
			case 'G':
			case 'C':
				return true;
		}

		return false;
	}

	public void buildAlleleInfo()
	{
		callCount = countCalls();

		noCallCount = countNoCalls();

		exclCount = countExcluded();

		initializeAlleles();
	}

	public void initializeAlleles()
	{
		// Counts every non-null, non-no-call allele string, so a heterozygous pair adds one to
		// each of its two alleles.
		Map<String,AtomicInteger> ac = countAlleles();

		if(ac.isEmpty())
		{
			allele1 = null;
			allele1Count = 0;

			allele2 = null;
			allele2Count = 0;
		}
		else if(1 == ac.size())
		{
			// A single observed allele gets a null partner with count zero so
			// determineMinorMajorAllele still sees two entries; allele2 then stays null and its
			// label is N/A.
			ac.put(null,new AtomicInteger());
			determineMinorMajorAllele(ac);
		}
		else if(2 == ac.size())
		{
			determineMinorMajorAllele(ac);
		}
		else
		{
			throw new RuntimeException("Trouble when building alleles for clusterplot " + id + ". Found more than two alleles: " + ac);
		}
	}

	/**
	 * The larger count becomes allele1; on a tie the HashMap's iteration order decides which
	 * allele is major.
	 */
	protected void determineMinorMajorAllele(Map<String,AtomicInteger> ac)
	{
			if(2 != ac.size())
				throw new RuntimeException("Expecting two here please!");

			Iterator<Map.Entry<String,AtomicInteger>> it = ac.entrySet().iterator();

			Map.Entry<String,AtomicInteger> e1 = it.next();

			Map.Entry<String,AtomicInteger> e2 = it.next();

			if(e2.getValue().get() > e1.getValue().get())
			{
				Map.Entry<String,AtomicInteger> te = e1;

				e1 = e2;

				e2 = te;
			}

			allele1 = e1.getKey();

			allele1Count = e1.getValue().get();

			allele2 = e2.getKey();

			allele2Count = e2.getValue().get();
	}

	/**
	 * For example, alleles [A,G,A,A,0,0,null,null] give A=3 and G=1; the no-calls and nulls are
	 * skipped.
	 */
	protected Map<String,AtomicInteger> countAlleles()
	{
		Map<String,AtomicInteger> map = new HashMap<>();

		for(int i = 0; i < (alleleData.length); i++)
		{
			String a1 = alleleData[i];

			if(null == a1 || isNoCallAllele(a1))
				continue;

			AtomicInteger ai = map.get(a1);

			if(null == ai)
			{
				ai = new AtomicInteger();

				map.put(a1,ai);
			}

			ai.incrementAndGet();
		}

		return map;
	}

	/**
	 * HET legend count divided by called plus no-call individuals: 5 heterozygous out of 20 gives
	 * "25.00%", and 0 individuals gives "0.00%".
	 */
	public String getHeterozygosityRate()
	{
		double tc = getTotalCalls();
		double hc = getCountByType(HET_ID);

		double val = 0;
		// Guard against division by 0

		if(0 < tc)
		{
			val = hc / tc;
		}

		val *= 100.0;

		Formatter f = new Formatter();

		f.format("%.2f%%",val);

		return f.toString();
	}

	/**
	 * Genotype counts come from the legend, so HOM_2 here is the minor homozygote; with no called
	 * individuals the result is "N/A".
	 */
	public String getHardyWeinbergPValue()
	{
		int min = getCountByType(HOM_2_ID);

		int het = getCountByType(HET_ID);

		int maj = getCountByType(HOM_1_ID);

		int tot = min + het + maj;

		if(0 == tot)
			return "N/A";

		double val = HardyWeinbergCalculation.hwCalculate(min, het, maj);

		Formatter f = new Formatter();

		f.format("%.3g",val);

		return f.toString();
	}

	/**
	 * Returns 0 when no legend entry has this type; throws NullPointerException if buildLegend has
	 * not run.
	 */
	public int getCountByType(String type)
	{
		for(ClusterPlotLegendEntry entry : legend)
		{
			if(entry.getType().equals(type))
				return entry.getCount();
		}

		return 0;
	}

	/**
	 * For example, 18 called and 2 no-call individuals give "90.00%"; excluded individuals are
	 * left out of both numbers.
	 */
	public String getGenotypeRate()
	{
		double tc = getTotalCalls();
		double cc = callCount;

		double val = 0;
		// Guard against division by 0

		if(0 < tc)
		{
			val = cc / tc;
		}

		val *= 100.0;

		Formatter f = new Formatter();

		f.format("%.2f%%",val);

		return f.toString();
	}

	// Share of the minor allele among all called allele copies
	public String getMinorAlleleFrequency()
	{
		// For example, allele1Count 30 and allele2Count 10 give 10 / 40, printed as "0.25".
		double all = allele1Count + allele2Count;
		double min = allele2Count;

		double val = 0;
		// Guard against division by 0

		if(0 < all)
		{
			val = min / all;
		}

		Formatter f = new Formatter();

		f.format("%.2f",val);

		return f.toString();
	}

	// Called plus no-call individuals; excluded ones are not counted
	public int getTotalCalls()
	{
		return callCount + noCallCount;
	}

	/**
	 * An odd number of no-call strings loses its remainder in the integer division.
	 */
	protected int countNoCalls()
	{
		int count = 0;

		for(int i = 0; i < (alleleData.length); i++)
		{
			String a1 = alleleData[i];

			if(isNoCallAllele(a1))
			{
				++count;
			}
		}

		// Two alleles per individual
		return count / 2;
	}

	protected int countCalls()
	{
		int count = 0;

		for(int i = 0; i < (alleleData.length); i++)
		{
			String a1 = alleleData[i];

			// If a1 is null, it has been excluded and has no call made
			// This is different from an available allele that is a no-call
			if(null != a1 && !isNoCallAllele(a1))
			{
				++count;
			}
		}

		// Two alleles per individual
		return count / 2;
	}

	protected int countExcluded()
	{
		int count = 0;

		for(int i = 0; i < (alleleData.length); i++)
		{

			if(null == alleleData[i])
			{
				++count;
			}
		}

		// Two alleles per individual
		return count / 2;
	}

	/**
	 * Only "-" and "0" are no-calls; null is not a no-call, because a null allele means the
	 * individual is excluded.
	 */
	protected boolean isNoCallAllele(String a1)
	{
		if(null == a1)
		{
			return false;
		}
		if(!("-".equals(a1))
			&& !("0".equals(a1)))
		{
			return false;
		}
		return true;

	}

	/**
	 * Counts individuals per category using the same classification as iteration; NUL entries are
	 * left out unless plotExcluded is set, so excluded individuals then appear neither in the
	 * legend nor in counts read from it.
	 */
	protected void buildLegend()
	{
		Map<String,ClusterPlotLegendEntry> map = new HashMap<>();

		for(ClusterEntry cpe : this)
		{
			if(NUL_ID.equals(cpe.getAllele()) && !getPlotExcluded())
			{
				continue;
			}

			ClusterPlotLegendEntry cple = map.get(cpe.getAllele());

			if(null == cple)
			{
				cple = new ClusterPlotLegendEntry(cpe.getAllele());

				map.put(cple.getType(),cple);
			}

			cple.inc();
		}

		legend = new ArrayList<>();
		legend.addAll(map.values());

		// Sorted with toOrderString: major homozygous, heterozygous, minor homozygous, no call,
		// then everything else.
		Collections.sort(legend);

	}

	/**
	 * A cursor over one individual's allele pair and xy data.
	 */
	public class ClusterEntry
	{
		/**
		 * Starts at -1 so that the first next() moves to individual 0.
		 */
		int idx = -1;

		String allele;

		// This will be just like allele except the class is showing the full name for alleles
		// instead of just the code
		String cssClass;
		String xlinkHref;

		float x;

		float y;


		/**
		 * Advances one individual, then derives category, css class, link target and capped,
		 * scaled coordinates in that order.
		 */
		public void next()
		{
			try
			{
				++idx;

				allele = ClusterPlot.this.getAllele(getA1(),getA2());

				x = toFloat(getXy1());

				y = toFloat(getXy2());

				cssClass = allele;

				// A homozygous pair of single bases gets a class such as "AA"; every other case
				// keeps the category code.
				if((HOM_1_ID.equals(allele) || HOM_2_ID.equals(allele)) && isSingleBaseAllele(getA1()))
				{
					cssClass = getA1() + getA1();
				}

				xlinkHref = cssClass;

				// The out-of-bounds flag is set from the raw values before capping, so it still
				// marks points that are drawn on the edge.
				if(maxX < x
					|| maxY < y)
					xlinkHref = OUT_OF_BOUNDS;

				if(maxX < x)
					x = maxX;

				if(maxY < y)
					y = maxY;

				x *= scale;

				y *= scale;
			}
			catch(NullPointerException npe)
			{
				// Logged with this entry's index, id and raw strings before the exception is
				// rethrown unchanged.
				logger.error("NullPointerException from ClusterEntry: " + toString(),npe);
				throw npe;
			}
		}

		public int getIndex()
		{
			return idx;
		}

		public String getId()
		{
			return minorIdx.get(idx);
		}

		public String getCssClass()
		{
			return cssClass;
		}

		public String getXlinkHref()
		{
			return xlinkHref;
		}

		public String getA1()
		{
			return alleleData[idx * 2];
		}

		public String getA2()
		{
			return alleleData[idx * 2 + 1];
		}

		/**
		 * Shortcut for un-pivoting an individual's data
		 * into one of the Hom/Het/NoData categories
		 */
		public String getAllele()
		{
			return allele;
		}

		public String getXy1()
		{
			return xyData[idx * 2];
		}

		public String getXy2()
		{
			return xyData[idx * 2 + 1];
		}

		/**
		 * X position, capped at maxX and multiplied by scale.
		 */
		public float getX()
		{
			return x;
		}


		/**
		 * Y position, capped at maxY and multiplied by scale.
		 */
		public float getY()
		{
			return y;
		}

		@Override
		public String toString()
		{
			Formatter f = new Formatter();

			f.format("Index %d, Id %s, Alleles %s%s, X=%s, Y=%s",
				getIndex(),
				getId(),
				getA1(),
				getA2(),
				getXy1(),
				getXy2());

			return f.toString();
		}
	}

	/**
	 * Counts individuals of one category and builds their display label; the labels read the
	 * enclosing plot's allele1 and allele2.
	 */
	public class ClusterPlotLegendEntry
		implements Comparable
	{
		private String type;
		private int count;

		public ClusterPlotLegendEntry(String t)
		{
			type = t;
			count = 0;
		}

		public String getType()
		{
			return type;
		}

		/**
		 * For example, HOM_1 with allele1 "A" gives "AA"; multi-base or null alleles fall back to
		 * the category code.
		 */
		public String getId()
		{
			switch(type)
			{
				case HOM_1_ID:
					if(isSingleBaseAllele(allele1))
						return allele1 + allele1;
					break;
				case HOM_2_ID:
					if(isSingleBaseAllele(allele2))
						return allele2 + allele2;
					break;
				default:
					return type;
			}
			return type;
		}

		public String getAlleles()
		{
			switch(type)
			{
				case HET_ID:
					return allele1 + "/" + allele2;
				case HOM_1_ID:
					return allele1 + "/" + allele1;
				case HOM_2_ID:
					return allele2 + "/" + allele2;
			}
			// No allele pair applies to the NC and NUL categories.
			return null;
		}

		public void inc()
		{
			++count;
		}

		public int getCount()
		{
			return count;
		}

		/**
		 * Representation of the type of entry that is being
		 * viewed.
		 */
		public String getLabel()
		{
			switch(type)
			{
				case HET_ID:
					return "Heterozyg [" + getAlleles() + "]";
				case HOM_2_ID:
					return "Min Homozyg [" + getAlleles() + "]";
				case HOM_1_ID:
					return "Maj Homozyg [" + getAlleles() + "]";
				case NUL_ID:
					return ("Excluded");
				case NC_ID:
					return ("No Call");
			}

			// Types other than the five codes get an empty label.
			return "";
		}

		@Override
		public String toString()
		{
			return type + ":" + count;
		}

		@Override
		public int compareTo(Object o)
		{
			ClusterPlotLegendEntry cple = (ClusterPlotLegendEntry) o;

			String thisAl = toOrderString();
			String thatAl = cple.toOrderString();

			return thisAl.compareTo(thatAl);
		}


		/**
		 * Two-digit keys make plain string comparison follow this category order, with NUL and any
		 * other type sorted last.
		 */
		public String toOrderString()
		{
			switch(getType())
			{
				case HOM_1_ID:
					return "00";
				case HET_ID:
					return "01";
				case HOM_2_ID:
					return "02";
				case NC_ID:
					return "03";
				default:
					return "04";
			}

		}
	}

	/**
	 * Walks the individuals by index using one shared ClusterEntry.
	 */
	public class ClusterEntryIterator
		implements Iterator<ClusterEntry>
	{
		ClusterEntry ce = new ClusterEntry();

		@Override
		public boolean hasNext()
		{
			// More entries remain while the next index is below the number of ids in minorIdx.
			return ce.getIndex() + 1 < size();
		}

		@Override
		public ClusterEntry next()
		{
			// Returns the same object each time, updated in place, so a caller that keeps entries
			// must copy their values first.
			ce.next();

			return ce;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
