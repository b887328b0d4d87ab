/*
 * Chooses which samples (columns of a genera table) to keep, using a yes/no metadata table and a
 * numeric metadata table, and stores copies of the genera and numeric tables reduced to those
 * samples. A caller sets the three input matrices and the filter flags, then calls stratify.
 * stratify builds one sample set per category from the yes/no table, removes or retains those sets
 * as the flags ask, drops samples whose age or BMI lies outside the configured range, and can
 * row-filter the genera result by minimum occurrence. The static VDP2 flag is shared by all
 * instances; it switches the recognised column names, transposes the yes/no table and changes the
 * printed statistics. matchBinaryParamsToOTUs is a separate path that merges the genera and yes/no
 * tables into one written file.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds its inputs, filter settings and results as mutable fields, so an instance is meant to be
 * configured and then run; results are read back through the sub-matrix getters.
 */
public class VDPStratifier {
	
	/**
	 * Static, so setting it affects every instance in the JVM. When true, stratify transposes the
	 * yes/no table first, also matches the prefixed Antibiotic, Medicine and Vaccine columns, and
	 * reads the gender column as sex.
	 */
	public static boolean VDP2 = false;

	/**
	 * Sample identifiers dropped before any other step, both in stratify and in
	 * matchBinaryParamsToOTUs; an empty set skips that step.
	 */
	private Set<String> _samplesToRemove = new HashSet<String>();
	/**
	 * The genera matrix has samples as columns. The numeric metadata matrix has variables as rows
	 * and samples as columns, which is how stratify looks up the age and BMI rows.
	 */
	private Matrix _vdpGenera = new Matrix();
	private Matrix _vdpMetadata = new Matrix();
	/**
	 * The yes/no table that stratify reads must have samples as rows and variables as columns once
	 * any VDP2 transpose is done; a cell equal to 1 marks a yes, and 0 in a sex or gender column
	 * marks male.
	 */
	private Matrix _vdpBinary = new Matrix();
	
	/**
	 * Results of stratify; they stay empty matrices until stratify has run.
	 */
	private Matrix _vdpGeneraSubMatrix = new Matrix();
	private Matrix _vdpMetadataSubMatrix = new Matrix();
	private Matrix _vdpBinarySubMatrix = new Matrix();
	
	//Parameters to stratify samples
	private boolean _ignoreInfection = false;
	/**
	 * Of the only-flags, stratify reads just onlyMales and onlyAB.
	 */
	private boolean _excludeMales = false;
	private boolean _onlyMales = false;
	private boolean _excludePregnant = false;
	private boolean _onlyPregnant = false;
	private boolean _excludeSmokers = false;
	private boolean _onlySmokers = false;
	private boolean _excludeVeggies = false;
	private boolean _onlyVeggies = false;
	private boolean _excludeCSec = false;
	private boolean _onlyCSec = false;
	private boolean _excludeNonEastWestEuropean = false;
	private boolean _excludeDisease = false;
	private boolean _excludeVaccination = false;
	private boolean _excludeMedication = false;
	private boolean _excludeAB = false;
	private boolean _onlyAB = false;
	private boolean _excludeGutDiseasesOnly = false;
	/**
	 * Bounds are inclusive: a sample is dropped only when its value is strictly below the minimum
	 * or strictly above the maximum.
	 */
	private double _minAge = 0d;
	private double _maxAge = 1000d;
	/**
	 * With these defaults a BMI of 18.5 or 29.9 is kept, while 18.4 or 30.0 is dropped.
	 */
	private double _minBMI = 18.5d;
	private double _maxBMI = 29.9d;
	
	//OTU filtering parameters
	private int _minocc = 0;
	
	
	/**
	 * Removes the samples in getSamplesToRemove from both tables, then uses FeatureMatrixLoader to
	 * attach the yes/no variables to the genera table, and writes the merged matrix tab-separated.
	 * Here the samples are removed by column name from the yes/no table as well, so that table
	 * must have samples as columns when this method is called, unlike in stratify after its
	 * transpose.
	 */
	public void matchBinaryParamsToOTUs(String mergedMatrixLocation) {

		// The reduced matrices replace the stored ones, so a later call to stratify works on the
		// tables without these samples.
		if(!_samplesToRemove.isEmpty()) {
			_vdpGenera = MatrixToolsProvider.getSubMatrixWithoutColNames(_vdpGenera, getSamplesToRemove());
			_vdpBinary = MatrixToolsProvider.getSubMatrixWithoutColNames(_vdpBinary, getSamplesToRemove());
			System.out.println("Removed " + getSamplesToRemove().size() + " samples before matching. Identifiers of removed samples: " + getSamplesToRemove().toString());
		}
		
		// Transposing and matching the features lines the yes/no variables up with the genera
		// table's samples before merging.
		FeatureMatrixLoader matcher = new FeatureMatrixLoader(_vdpGenera, _vdpBinary);
		matcher.setTransposeFeatures(true);
		matcher.setMatchFeatures(true);
		matcher.loadFeatures();
		matcher.getMatrixWithFeatures().writeMatrix(mergedMatrixLocation, "\t", true, true);
		
	}
	
	/**
	 * Runs the whole selection. Steps happen in this order: drop samplesToRemove, keep samples
	 * present in both tables, collect category sets in one pass over the yes/no table, apply
	 * exclude flags, then only-flags, then the age and BMI limits, then build and optionally
	 * filter the sub-tables. Because every step is a set removal or intersection on one working
	 * set, the final set does not depend on the order of the flag steps; only the printed counts
	 * do.
	 */
	public void stratify() { 
		//Remove undesired samples
		Set<String> samples = ArrayTools.arrayToSet(getVdpGenera().getColNames());
		// The working set starts as every column name of the genera table; the numeric and yes/no
		// tables are later only consulted, never the source of new samples.
		System.out.println("Got " + samples.size() + " samples.");
		// Removing from a copy of the names leaves _samplesToRemove and the genera matrix itself
		// unchanged.
		if(!getSamplesToRemove().isEmpty()) {
			System.out.println("Removing " + getSamplesToRemove().size() + " samples to remove.");
			samples.removeAll(_samplesToRemove);
			System.out.println("Retained " + samples.size() + " samples.");
		}
		
		//transpose in VDP2
		if(VDP2) {
			// The transposed matrix replaces the stored one, so each further call to stratify with
			// VDP2 set flips the table's orientation again.
			setVdpBinary(MatrixToolsProvider.getTransposedMatrix(_vdpBinary));
		}
		
		//Only keep samples which have genera and binary metadata
		Set<String> samplesWithBinaryMetadata = ArrayTools.arrayToSet(getVdpBinary().getRowNames());
		// Intersects with the yes/no table's row names: a sample with genera but no yes/no row is
		// dropped here. For example, 100 genera samples with 90 yes/no rows sharing names leave
		// 90.
		samples.retainAll(samplesWithBinaryMetadata);
		System.out.println("Got " + samples.size() + " samples with binary metadata.");

		
		//Annotate samples
		Set<String> maleSamples = new HashSet<String>();
		// Each set collects sample names (or, for gutDiseases, column names) during the single
		// pass below; a sample can sit in several sets, and duplicates collapse because they are
		// sets.
		Set<String> infectionSamples = new HashSet<String>();
		Set<String> genderMaleSamples = new HashSet<String>();
		Set<String> pregnantSamples = new HashSet<String>();
		Set<String> smokerSamples = new HashSet<String>();
		Set<String> veggieSamples = new HashSet<String>();
		Set<String> cesarianSamples = new HashSet<String>();
		Set<String> nonEastWestSamples = new HashSet<String>();
		Set<String> diseaseSamples = new HashSet<String>();
		Set<String> antibioticsSamples = new HashSet<String>();
		Set<String> medicinSamples = new HashSet<String>();
		Set<String> vaccinationSamples = new HashSet<String>();
		Set<String> psoriasisSamples = new HashSet<String>();
		Set<String> gutDiseases = new HashSet<String>();
		// Walks every cell of the yes/no table, column by column, and tests the column name
		// against each known variable. Names are compared ignoring case, and most conditions take
		// an alternative spelling so both table layouts are recognised; a column that matches
		// nothing is ignored.
		for(int column = 0; column < getVdpBinary().getMatrix().columns(); column++) {
			for(int sampleIndex = 0; sampleIndex < getVdpBinary().getMatrix().rows(); sampleIndex++) {
				String sample = getVdpBinary().getRowName(sampleIndex);
				
				//Infections
				if(getVdpBinary().getColName(column).equalsIgnoreCase("infection.at.sampling") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					// Infected samples count as diseased unless ignoreInfection is set. This holds
					// even when excludeGutDiseasesOnly is set, since infection is not one of the
					// gut conditions.
					infectionSamples.add(sample);
					if(!isIgnoreInfection()) {
						diseaseSamples.add(sample);
					}
				}
				
				//Antibiotics
				if(getVdpBinary().getColName(column).equalsIgnoreCase("antibiotics.past.12.months") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					antibioticsSamples.add(sample);
				}
				
				// These three prefix tests apply only under VDP2, and unlike the other names they
				// are case-sensitive.
				if(VDP2 & getVdpBinary().getColName(column).startsWith("Antibiotic") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					antibioticsSamples.add(sample);
				}

				if(VDP2 & getVdpBinary().getColName(column).startsWith("Medicine") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					medicinSamples.add(sample);
				}
				
				//Vaccination
				if(getVdpBinary().getColName(column).equalsIgnoreCase("vaccination.past.12.months") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					vaccinationSamples.add(sample);
				}

				//Vaccination
				if(getVdpBinary().getColName(column).equalsIgnoreCase("vaccination.past.12.months.influenza") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					vaccinationSamples.add(sample);
				}
				
				if(VDP2 & getVdpBinary().getColName(column).startsWith("Vaccine") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					vaccinationSamples.add(sample);
				}

				
				//Diseases
				if(getVdpBinary().getColName(column).toLowerCase().startsWith("appendectom")) {
					// For the conditions treated as gut diseases the sample is always counted,
					// whatever excludeGutDiseasesOnly says, and the column name goes into
					// gutDiseases for the printout even when the cell is not 1.
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				// Both diabetes types are grouped with the gut conditions, so they still mark
				// samples as diseased when excludeGutDiseasesOnly is set.
				if(getVdpBinary().getColName(column).equalsIgnoreCase("diabetes.type.1") || getVdpBinary().getColName(column).equalsIgnoreCase("Diabetestype1")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("diabetes.type.2") || getVdpBinary().getColName(column).equalsIgnoreCase("Diabetestype2")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				// Conditions written with the !isExcludeGutDiseasesOnly() guard count only when
				// that flag is false; when it is true only the unguarded conditions, such as this
				// file's gut list, and infection can mark a sample as diseased.
				if(!isExcludeGutDiseasesOnly() && (getVdpBinary().getColName(column).equalsIgnoreCase("heart.disease") || getVdpBinary().getColName(column).equalsIgnoreCase("Hartfalen.hartspierziekte")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				
				if(!isExcludeGutDiseasesOnly() && (getVdpBinary().getColName(column).equalsIgnoreCase("asthma") || getVdpBinary().getColName(column).equalsIgnoreCase("astma")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				if(!isExcludeGutDiseasesOnly() && (getVdpBinary().getColName(column).equalsIgnoreCase("hayfever") || getVdpBinary().getColName(column).equalsIgnoreCase("Hooikoorts")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				// Each alias of a condition is tested separately, so a table carrying either
				// spelling gives the same result.
				if(getVdpBinary().getColName(column).equalsIgnoreCase("ibs") || getVdpBinary().getColName(column).equalsIgnoreCase("InflammatoryBowelDisease.andere")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("ibd") || getVdpBinary().getColName(column).equalsIgnoreCase("InflammatoryBowelDisease.Colitisulcerosa") || getVdpBinary().getColName(column).equalsIgnoreCase("InflammatoryBowelDisease.ZiektevanCrohn")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("celiac") || getVdpBinary().getColName(column).equalsIgnoreCase("Coeliakie.glutenallergie")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("lactose.intolerance") || getVdpBinary().getColName(column).equalsIgnoreCase("Lactoseintollerantie")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}

				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("diverticulitis")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("gallstones") || getVdpBinary().getColName(column).equalsIgnoreCase("Galstenen")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("other.gastrointest.dis")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(!isExcludeGutDiseasesOnly() && (getVdpBinary().getColName(column).equalsIgnoreCase("liver.pancreas.dis") || getVdpBinary().getColName(column).equalsIgnoreCase("Hepatitis") || getVdpBinary().getColName(column).equalsIgnoreCase("Pancreatitis")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && (getVdpBinary().getColName(column).equalsIgnoreCase("fybromyalgia") || getVdpBinary().getColName(column).equalsIgnoreCase("Fibromyalgie")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("reuma") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("parkinson") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				if(!isExcludeGutDiseasesOnly() && (getVdpBinary().getColName(column).equalsIgnoreCase("depression.or.burnout") || getVdpBinary().getColName(column).equalsIgnoreCase("Depressie") || getVdpBinary().getColName(column).equalsIgnoreCase("Overspannenheidofburn.out")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				// Although grouped with the gut conditions here, this column name is matched
				// exactly and needs no alias.
				if(getVdpBinary().getColName(column).equalsIgnoreCase("cvs")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("psoriasis") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
					// Psoriasis samples are also kept apart only so they can be printed for
					// checking further down.
					psoriasisSamples.add(sample);
				}
				
				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("eczeem") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("bechterew") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("ms") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("lupus") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("me") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("autism") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("cancer") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("cancer.ongoing") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("systemic.cancer.treatment") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				// From here on the unguarded blocks use only the second naming scheme; their
				// column names also join gutDiseases.
				if(getVdpBinary().getColName(column).equalsIgnoreCase("Spastischedarm")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("Dyspepsie")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("Oesofagalereflux")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("Barretoesophagus")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}
				
				if(getVdpBinary().getColName(column).equalsIgnoreCase("Maagzweer")) {
					if(getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
						diseaseSamples.add(sample);
					}
					gutDiseases.add(getVdpBinary().getColName(column));
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Nierstenen") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				// This condition is counted only while isExcludeGutDiseasesOnly is false. Its name is
				// not added to gutDiseases, so it never shows in the printed list of excluded
				// diseases.
				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Nierfalen.dialyseoftransplantatie") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Dementie070j") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Hartinfarct.stent.operatiemetoverbruggingenvoor50j") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Hartinfarct.stent.operatiemetoverbruggingen050j") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Verhoogdecholesterol") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Osteoporose.botontkalking") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Artrose.gewrichtsslijtage") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}

				if(!isExcludeGutDiseasesOnly() && getVdpBinary().getColName(column).equalsIgnoreCase("Netelroos.urticaria") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					diseaseSamples.add(sample);
				}
				
				//Gender
				if(getVdpBinary().getColName(column).equalsIgnoreCase("gender") && getVdpBinary().getMatrix().get(sampleIndex, column) == 0d) {
					// A 0 in the gender column marks male here. Under VDP2 the same cell also
					// fills maleSamples in the next block, so the two sets then match for this
					// column.
					genderMaleSamples.add(sample);
				}
				
				//Sex (in VDP 2, sex is coded within gender column --> so only when it's present)
				if((getVdpBinary().getColName(column).equalsIgnoreCase("sex") || (VDP2 && getVdpBinary().getColName(column).equalsIgnoreCase("gender"))) && getVdpBinary().getMatrix().get(sampleIndex, column) == 0d) {
					// maleSamples is the set the male filters use: the sex column, plus the gender
					// column under VDP2. A cell that is neither 0 nor 1, such as a missing value
					// read as NaN, never counts as male.
					maleSamples.add(sample);
				}
				
				//Pregnancy
				if((getVdpBinary().getColName(column).equalsIgnoreCase("is.pregnant")||getVdpBinary().getColName(column).equalsIgnoreCase("Pregnant")) && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					// Pregnant, smoker, vegetarian, cesarian and non-east-west sets all mark a
					// sample only when its cell is exactly 1.
					pregnantSamples.add(sample);
				}
				
				//Smokers
				if(getVdpBinary().getColName(column).equalsIgnoreCase("smoker") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					smokerSamples.add(sample);
				}
				
				//Veggies
				if(getVdpBinary().getColName(column).equalsIgnoreCase("vegetarian")  && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					veggieSamples.add(sample);
				}
				
				//C-Sec
				if(getVdpBinary().getColName(column).equalsIgnoreCase("cesarian") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					cesarianSamples.add(sample);
				}
				
				//Non-East-West-European
				if(getVdpBinary().getColName(column).equalsIgnoreCase("non.east.west.european") && getVdpBinary().getMatrix().get(sampleIndex, column) == 1d) {
					nonEastWestSamples.add(sample);
				}
				
			}
		}
		
		//Print statistics
		System.out.println("Sample statistics");
		// The numbers printed below are the sizes of whole category sets over all yes/no rows, not
		// only over the samples still in the working set.
		System.out.println(">>>>>>>>>>>>>>>>>>");
		System.out.println(infectionSamples.size() + " samples are infected.");
		// Without VDP2 the printed disease count says whether infection was included; with VDP2 it
		// instead lists the gut condition columns when only those are excluded.
		if(!VDP2) {
			if(isIgnoreInfection()) {
				System.out.println(diseaseSamples.size() + " samples are sick, excluding infection.");
			}
			if(!isIgnoreInfection()) {
				System.out.println(diseaseSamples.size() + " samples are sick, including infection.");
			}
		} else {
			System.out.println(diseaseSamples.size() + " samples are sick.");
			if(isExcludeGutDiseasesOnly()) {
				System.out.println("Samples with the following diseases were excluded: " + gutDiseases);
			}
		}
		if(isExcludeGutDiseasesOnly()) {
			System.out.println("Only gut diseases were excluded.");
		}
		System.out.println(maleSamples.size() + " samples are male.");
		System.out.println(pregnantSamples.size() + " samples are pregnant.");
		System.out.println(smokerSamples.size() + " samples are smokers.");
		if(!VDP2) {
			System.out.println(veggieSamples.size() + " samples are vegetarians or vegans.");
			System.out.println(cesarianSamples.size() + " samples are born by cesarian.");
		}
		System.out.println(antibioticsSamples.size() + " samples have taken antibiotics in the last 12 months.");
		System.out.println(vaccinationSamples.size() + " samples have been vaccinated in the last 12 months.");
		if(!VDP2) {
			System.out.println(nonEastWestSamples.size() + " samples are not East-West Europeans.");
		}
		System.out.println("<<<<<<<<<<<<<<<");
		
		// Works on a copy so that maleSamples, used later for filtering, keeps its contents.
		Set<String> maleCopy = new HashSet<String>();
		maleCopy.addAll(maleSamples);
		// What remains are samples that are male by sex but not by gender. For example, if sex
		// marks {a, b} and gender marks {a}, then b is reported.
		maleCopy.removeAll(genderMaleSamples);
		if(!maleCopy.isEmpty()) {
			System.out.println("Not all persons with male sex have male gender. Affected samples are: " + maleCopy.toString());
		}
		
		//ToDo: Remove after checking
		System.out.println("For check: pregnant samples: " + pregnantSamples.toString());
		// These two lines print full sample lists on every run, whatever the flags.
		System.out.println("For check: psoriasis samples: " + psoriasisSamples.toString());
		
		//Do the stratification
		if(isExcludeMales()) {
			// Each exclude step prints the size of the whole category set as the number removed.
			// The real drop can be smaller, because some of those samples may already be gone; the
			// count printed after the step shows what remains.
			System.out.println("Removing " + maleSamples.size() + " male samples...");
			samples.removeAll(maleSamples);
			System.out.println(samples.size() + " female samples remain.");
		}
		
		if(isExcludeDisease()) {
			// Whether this count includes infection and the listed conditions depends on
			// ignoreInfection and excludeGutDiseasesOnly, as set during the pass above.
			System.out.println("Removing " + diseaseSamples.size() + " disease samples (infections excluded: " + isIgnoreInfection()+") ...");
			samples.removeAll(diseaseSamples);
			System.out.println(samples.size() + " healthy samples remain.");
		}
		
		if(isExcludeNonEastWestEuropean()) {
			System.out.println("Removing " + nonEastWestSamples.size() + " non east-west european samples...");
			samples.removeAll(nonEastWestSamples);
			System.out.println(samples.size() + " east-west european samples remain.");
		}
		
		if(isExcludePregnant()) {
			System.out.println("Removing " + pregnantSamples.size() + " pregnant samples...");
			samples.removeAll(pregnantSamples);
			System.out.println(samples.size() + " non-pregnant samples remain.");
		}
		
		if(isExcludeSmokers()) {
			System.out.println("Removing " + smokerSamples.size() + " smoker samples...");
			samples.removeAll(smokerSamples);
			System.out.println(samples.size() + " non-smoker samples remain.");
		}
		
		if(isExcludeCSec()) {
			System.out.println("Removing " + cesarianSamples.size() + " cesarian samples...");
			samples.removeAll(cesarianSamples);
			System.out.println(samples.size() + " vaginally born samples remain.");
		}
		
		if(isExcludeVeggies()) {
			System.out.println("Removing " + veggieSamples.size() + " vegan or vegetarian samples...");
			samples.removeAll(veggieSamples);
			System.out.println(samples.size() + " non-veggie samples remain.");
		}
		
		if(isExcludeVaccination()) {
			System.out.println("Removing " + vaccinationSamples.size() + " vaccination samples...");
			samples.removeAll(vaccinationSamples);
			System.out.println(samples.size() + " non-vaccinated samples remain.");
		}
		
		if(isExcludeAB()) {
			System.out.println("Removing " + antibioticsSamples.size() + " antibiotics samples...");
			samples.removeAll(antibioticsSamples);
			System.out.println(samples.size() + " non-antibiotic samples remain.");
		}
		
		if(isExcludeMedication()) {
			System.out.println("Removing " + medicinSamples.size() + " medicine samples...");
			samples.removeAll(medicinSamples);
			System.out.println(samples.size() + " non-medicine samples remain.");
		}
		
		// The only-steps keep the intersection with the category set. If onlyMales and
		// excludeMales are both set the result is empty, because males are removed first and then
		// only males are kept.
		if(isOnlyMales()) {
			System.out.println("Retaining " + maleSamples.size() + " male samples...");
			samples.retainAll(maleSamples);
		}
		
		// With onlyAB the working set keeps only samples flagged for antibiotics; under VDP2 that
		// includes any column starting with Antibiotic.
		if(isOnlyAB()) {
			System.out.println("Retaining " + antibioticsSamples.size() + " antibiotics samples...");
			samples.retainAll(antibioticsSamples);
		}
		
		//take care of age range
		Set<String> ageSamples = new HashSet<String>();
		// Age and BMI are read from the numeric table, where each variable is a row and each
		// sample a column; the row name for age is capitalised only under VDP2.
		Set<String> bmiSamples = new HashSet<String>();
		// Both branches below assign the indices, so these starting values are always replaced
		// before use.
		int ageIndex = -99;
		int bmiIndex = -99;
		if(VDP2) {
			ageIndex = getVdpMetadata().getIndexOfRowName("Age");
			bmiIndex =  getVdpMetadata().getIndexOfRowName("BMI");
		} else {
			ageIndex = getVdpMetadata().getIndexOfRowName("age");
			bmiIndex =  getVdpMetadata().getIndexOfRowName("BMI");
		}
		// Loops over every sample column of the numeric table, not just the working set. So a
		// sample outside the range is listed here even if an earlier step had already removed it.
		for(int colIndex = 0; colIndex < getVdpMetadata().getMatrix().columns(); colIndex++) {
			// The age test reads _maxAge directly, which defaults to 1000; with main's minimum of
			// 3, an age of 2.9 is excluded and 3.0 is kept.
			if(getVdpMetadata().getMatrix().get(ageIndex, colIndex) > _maxAge || getVdpMetadata().getMatrix().get(ageIndex, colIndex) < _minAge) {
				ageSamples.add(getVdpMetadata().getColName(colIndex));
			}
			if(getVdpMetadata().getMatrix().get(bmiIndex, colIndex) > getMaxBMI() || getVdpMetadata().getMatrix().get(bmiIndex, colIndex) < getMinBMI()) {
				bmiSamples.add(getVdpMetadata().getColName(colIndex));
			}
		}
		// The printed lists cover all out-of-range samples in the numeric table, so they can name
		// samples that were never in the working set.
		System.out.println("Excluding " + ageSamples.size() + " samples not within the age range.");
		System.out.println("Excluded age samples: " + ageSamples.toString());
		// A sample that is in the working set but has no column in the numeric table cannot be
		// caught by the age or BMI tests and stays in.
		samples.removeAll(ageSamples);
		System.out.println("Excluding " + bmiSamples.size() + " samples not within the BMI range.");
		System.out.println("Excluded bmi samples: " + bmiSamples.toString());
		samples.removeAll(bmiSamples);
		// This is the final kept set, which both sub-tables below are cut to.
		System.out.println(samples.size() + " samples remain.");
		System.out.println("Samples to keep: "+ samples);
		
		//Create subtables
		setVdpGeneraSubMatrix(MatrixToolsProvider.getSubMatrixWithColumns(getVdpGenera(), samples));
		// The numeric table is cut to the same sample columns as the genera table, so the two
		// results share one sample selection.
		setVdpMetadataSubMatrix(MatrixToolsProvider.getSubMatrixWithColumns(getVdpMetadata(), samples));
		
		//Filter genera subtable
		if(getMinocc() > 0) {
			// Filtering runs only for a positive minocc; the default 0 leaves the genera sub-table
			// as cut above.
			MatrixFilterer filterer = new MatrixFilterer();
			filterer.setMatrix(getVdpGeneraSubMatrix());
			// Set up with row-wise minimum occurrence filtering; the option set here keeps the
			// filtered rows summed into an extra unclassified row, per the filterer's setting
			// name.
			filterer.setSumFilteredNonFeatRowsAndAddAsUnclassified(true);
			filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
			// The filterer takes its threshold as text, so the int is converted to its decimal
			// string, for example 5 becomes "5".
			filterer.setFilterNumbers(Integer.valueOf(getMinocc()).toString());
			// The filtered matrix replaces the unfiltered genera sub-table; the metadata sub-table
			// is not touched by this step.
			filterer.filter();
			setVdpGeneraSubMatrix(filterer.getFilteredMatrix());
			System.out.println(filterer.toString());
		}
		
	}


	public boolean isExcludeMales() {
		return _excludeMales;
	}


	public void setExcludeMales(boolean _excludeMales) {
		this._excludeMales = _excludeMales;
	}


	public boolean isOnlyMales() {
		return _onlyMales;
	}


	public void setOnlyMales(boolean _onlyMales) {
		this._onlyMales = _onlyMales;
	}


	public boolean isExcludePregnant() {
		return _excludePregnant;
	}


	public void setExcludePregnant(boolean _excludePregnant) {
		this._excludePregnant = _excludePregnant;
	}


	public boolean isExcludeSmokers() {
		return _excludeSmokers;
	}


	public void setExcludeSmokers(boolean _excludeSmokers) {
		this._excludeSmokers = _excludeSmokers;
	}


	public boolean isExcludeVeggies() {
		return _excludeVeggies;
	}


	public void setExcludeVeggies(boolean _excludeVeggies) {
		this._excludeVeggies = _excludeVeggies;
	}


	public boolean isExcludeCSec() {
		return _excludeCSec;
	}


	public void setExcludeCSec(boolean _excludeCSec) {
		this._excludeCSec = _excludeCSec;
	}


	public boolean isExcludeNonEastWestEuropean() {
		return _excludeNonEastWestEuropean;
	}


	public void setExcludeNonEastWestEuropean(boolean _excludeNonEastWestEuropean) {
		this._excludeNonEastWestEuropean = _excludeNonEastWestEuropean;
	}


	public boolean isExcludeDisease() {
		return _excludeDisease;
	}


	public void setExcludeDisease(boolean _excludeDisease) {
		this._excludeDisease = _excludeDisease;
	}


	public boolean isExcludeVaccination() {
		return _excludeVaccination;
	}


	public void setExcludeVaccination(boolean _excludeVaccination) {
		this._excludeVaccination = _excludeVaccination;
	}


	public boolean isExcludeAB() {
		return _excludeAB;
	}


	public void setExcludeAB(boolean _excludeAB) {
		this._excludeAB = _excludeAB;
	}


	public boolean isIgnoreInfection() {
		return _ignoreInfection;
	}


	/**
	 * Read only while stratify scans the infection column; changing it after stratify has no
	 * effect on stored results.
	 */
	public void setIgnoreInfection(boolean _ignoreInfection) {
		this._ignoreInfection = _ignoreInfection;
	}
	
	public boolean isOnlyAB() {
		return _onlyAB;
	}


	public void setOnlyAB(boolean _onlyAB) {
		this._onlyAB = _onlyAB;
	}


	public double getMinAge() {
		return _minAge;
	}


	public void setMinAge(double _minAge) {
		this._minAge = _minAge;
	}


	public double getMaxBMI() {
		return _maxBMI;
	}


	public void setMaxBMI(double _maxBMI) {
		this._maxBMI = _maxBMI;
	}


	public double getMinBMI() {
		return _minBMI;
	}


	public void setMinBMI(double _minBMI) {
		this._minBMI = _minBMI;
	}


	public Matrix getVdpGenera() {
		return _vdpGenera;
	}


	public void setVdpGenera(Matrix _vdpGenera) {
		this._vdpGenera = _vdpGenera;
	}


	public Matrix getVdpMetadata() {
		return _vdpMetadata;
	}


	public void setVdpMetadata(Matrix _vdpMetadata) {
		this._vdpMetadata = _vdpMetadata;
	}


	public Matrix getVdpBinary() {
		return _vdpBinary;
	}


	public void setVdpBinary(Matrix _vdpBinary) {
		this._vdpBinary = _vdpBinary;
	}


	public Set<String> getSamplesToRemove() {
		return _samplesToRemove;
	}


	/**
	 * The given set is stored as is and later read by stratify and matchBinaryParamsToOTUs,
	 * neither of which modifies it.
	 */
	public void setSamplesToRemove(Set<String> _samplesToRemove) {
		this._samplesToRemove = _samplesToRemove;
	}


	/**
	 * Empty until stratify has run; afterwards it holds the kept samples' genera columns,
	 * row-filtered when minocc is positive.
	 */
	public Matrix getVdpGeneraSubMatrix() {
		return _vdpGeneraSubMatrix;
	}


	public void setVdpGeneraSubMatrix(Matrix _vdpGeneraSubMatrix) {
		this._vdpGeneraSubMatrix = _vdpGeneraSubMatrix;
	}


	public Matrix getVdpMetadataSubMatrix() {
		return _vdpMetadataSubMatrix;
	}


	public void setVdpMetadataSubMatrix(Matrix _vdpMetadataSubMatrix) {
		this._vdpMetadataSubMatrix = _vdpMetadataSubMatrix;
	}


	public int getMinocc() {
		return _minocc;
	}


	/**
	 * Values of 0 or less turn the occurrence filter off.
	 */
	public void setMinocc(int _minocc) {
		this._minocc = _minocc;
	}

	/**
	 * When true, only the unguarded conditions (the gut list, the diabetes types, appendectomy
	 * and, unless ignored, infection) mark a sample as diseased.
	 */
	public boolean isExcludeGutDiseasesOnly() {
		return _excludeGutDiseasesOnly;
	}

	public void setExcludeGutDiseasesOnly(boolean _excludeGutDiseasesOnly) {
		this._excludeGutDiseasesOnly = _excludeGutDiseasesOnly;
	}

	/**
	 * Used only by the exclusion step; medicine samples are collected only under VDP2, so without
	 * it this flag removes nothing.
	 */
	public boolean isExcludeMedication() {
		return _excludeMedication;
	}

	public void setExcludeMedication(boolean _excludeMedication) {
		this._excludeMedication = _excludeMedication;
	}


	/**
	 * Runs one fixed stratification under VDP2: read the three tables, set filters, stratify, then
	 * write both sub-tables with a name suffix that records the antibiotics and sex choices.
	 */
	public static void main(String[] args) {
		String vdpMetadataLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/VDP2/Input/vdp_metadata_negshifted.txt";
		String vdpGeneraLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/VDP2/Input/vdp_genera.txt";
		String vdpBinaryLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/VDP2/Input/vdp_binary_metadata.txt";
		String outputLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/VDP2/InputAB/";
		
		// These two switches pick both the filter flags and the output suffix, so the file names
		// always match the filters used.
		boolean ab = false;
		boolean male = true;
		
		String suffix = "";
		// The suffix replaces ".txt" in the input file names; with ab false and male true, a name
		// ending in ".txt" gets "_noab_male.txt" in its place.
		String generaMatrixName = IOTools.getFileWithoutDir(vdpGeneraLocation);
		if(ab) {
			if(male) {
				suffix = "_ab_male.txt";
			} else {
				suffix = "_ab_female.txt";
			}
		} else {
			if(male) {
				suffix = "_noab_male.txt";
			} else {
				suffix = "_noab_female.txt";
			}
		}
		
		String metadataMatrixName = IOTools.getFileWithoutDir(vdpMetadataLocation);
		generaMatrixName = generaMatrixName.replace(".txt", suffix);
		metadataMatrixName = metadataMatrixName.replace(".txt", suffix);
		
		System.out.println("Reading genera table...");
		Matrix genera = new Matrix();
		// All three tables are read the same way; the binary one is transposed later because VDP2
		// is set below.
		genera.readMatrix(vdpGeneraLocation, false);
		
		System.out.println("Reading metadata table...");
		Matrix metadata = new Matrix();
		metadata.readMatrix(vdpMetadataLocation, false);
		
		System.out.println("Reading binary categories table...");
		Matrix binary = new Matrix();
		binary.readMatrix(vdpBinaryLocation, false);
		
		Set<String> vdp1Samples = new HashSet<String>();

		// Must be set before stratify, since stratify reads it to decide on transposing and column
		// names; being static, it also stays set for any later instance.
		VDP2 = true;
		
		// Disease and vaccination exclusion are always on here; sex and antibiotics switch between
		// exclude and only according to the two flags above.
		VDPStratifier stratifier = new VDPStratifier();
		stratifier.setVdpGenera(genera);
		stratifier.setVdpBinary(binary);
		stratifier.setVdpMetadata(metadata);
		stratifier.setExcludeDisease(true);
		if(!male) {
			stratifier.setExcludeMales(true);
		} else {
			stratifier.setOnlyMales(true);
		}
		stratifier.setExcludeVaccination(true);
		// The BMI bounds set below equal the field defaults; the age maximum stays at its default
		// of 1000.
		stratifier.setMinAge(3d);
		stratifier.setMinBMI(18.5d);
		stratifier.setMaxBMI(29.9d);
		// With this on, only the gut list, the diabetes types, appendectomy and infection mark a
		// sample as diseased.
		stratifier.setExcludeGutDiseasesOnly(true);
		if(!ab) {
			stratifier.setExcludeAB(true);
		} else {
			stratifier.setOnlyAB(true);
		}
		
		
		// Fills both sub-matrices; the writes below depend on this having run first, or they write
		// empty matrices.
		stratifier.stratify();
		
		// Writes tab-separated files into the output folder, joined with the platform's separator.
		stratifier.getVdpGeneraSubMatrix().writeMatrix(outputLocation+File.separator+generaMatrixName,"\t",true,true);
		stratifier.getVdpMetadataSubMatrix().writeMatrix(outputLocation+File.separator+metadataMatrixName,"\t",true,true);
	}

}
