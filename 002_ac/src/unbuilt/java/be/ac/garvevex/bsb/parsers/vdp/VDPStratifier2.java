/*
 * Splits microbiome samples into a group that has a positive antibiotics or medication flag and a
 * group that has neither, after dropping samples that fail the age, BMI, sex and bowel-disease
 * filters. The caller sets the full genera, continuous metadata and binary metadata matrices and
 * the option flags, then calls stratify, which fills six split matrices: genera, metadata and
 * binary metadata for each group. Optional passes then even out surgery, disease, vaccination and
 * male counts between the groups, and finally the total sample count. qualityCheck reads only
 * those split matrices, so it is meant to run after stratify. Samples are matched across all
 * matrices by column name.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.resampling.LeaveNOutBootstrapper;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

//Reads parsed metadata and genera data and splits samples into
//a group with antibiotics/medication and a group without antibiotics/medication
public class VDPStratifier2 {
	
	// Genera data
	private Matrix _vdpGenera = new Matrix();
	// All metadata
	private Matrix _vdpMetadata = new Matrix();
	//Binary metadata
	private Matrix _vdpBinary = new Matrix();
	//Genera data with antibiotics/medication
	private Matrix _abMedGenera = new Matrix();
	//Genera data without antibiotics/medication
	private Matrix _noAbMedGenera = new Matrix();
	//Metadata with column names matching antibiotics-genera with antibiotics exclusion
	private Matrix _abMedMetadata = new Matrix();
	//Metadata with column names matching no-antibiotics-genera with antibiotics exclusions
	private Matrix _noAbMedMetadata = new Matrix();
	//Binary metadata with column names matching antibiotics-genera with antibiotics exclusion
	private Matrix _abMedBinMetadata = new Matrix();
	//Binary metadata with column names matching no-antibiotics-genera with antibiotics exclusions
	private Matrix _noAbMedBinMetadata = new Matrix();
	// If true: equalize number of problematic samples in both groups
	private boolean _balanceProblematicSamples = false;
	// If true: equalize number of samples in both groups by subsampling
	private boolean _balanceSampleNumber = false;
	// If true: equalize number of males in both groups
	private boolean _balanceGender = false;
	// If true: exclude samples with problematic bowel diseases
	private boolean _excludeBowelDiseases = false;
	// If true: exclude male samples
	private boolean _excludeMales = false;
	// Only male samples
	private boolean _onlyMales = false;
	// Min/max age and BMI
	private double _minAge = 2; 
	/**
	 * Ages strictly outside the minimum and this maximum are removed in stratify, while the bounds
	 * themselves are kept: with the defaults an age of exactly 2 stays and 1.5 is dropped.
	 */
	private double _maxAge = 1000;
	/**
	 * BMI uses the same strict test, so with these defaults 18.5 and 29.9 are kept while 18.4 and
	 * 30.0 are removed.
	 */
	private double _minBMI = 18.5;
	private double _maxBMI = 29.9;
	
	// during balancing we cannot remove certain samples that are needed to keep at least to keep one sample from a category
	private Set<String> _notToBeRemovedDuringBalancing = new HashSet<String>();
	

	//Called samples are only samples that have "1" for binaries
	private Set<String> getPositiveSampleSet(Set<String> names, boolean isInNoABMedGenera){
		// Returns the names of the samples in one group that have a 1 in any of the given binary
		// rows; a set, so a sample positive in several rows is counted once.
		Set<String> samples = new HashSet<String>();
		// The column count and the column names come from the group's genera matrix, while the
		// values come from its binary metadata, so the two must keep the same column order.
		int sampleNum = this.getAbMedGenera().getMatrix().columns();
		if (isInNoABMedGenera){
			sampleNum = this.getNoAbMedGenera().getMatrix().columns();
		}
		for (String name: names){
			// The row index is looked up in the full binary matrix and then used on the split
			// binary matrix, which relies on the split keeping the full matrix's row order.
			int row = this.getVdpBinary().getIndexOfRowName(name);
			//Go over all samples
			for (int sample=0;sample<sampleNum;sample++){
				if (isInNoABMedGenera){
					//In given data (noAB/Med)
					if (this.getNoAbMedBinMetadata().getMatrix().get(row, sample)==1){
						samples.add(this._noAbMedGenera.getColName(sample));
					}
				}else{
					//In given data (AB/Med)
					if (this.getAbMedBinMetadata().getMatrix().get(row, sample)==1){
						samples.add(this._abMedGenera.getColName(sample));
					}					
				}				
			}
		}
		
		return samples;
	}
	
	/**
	 * Collects every binary row name starting with the prefix, so "SURGERY" gathers all surgery
	 * rows; the match is case-sensitive.
	 */
	private Set<String> getAllMetadataNamesWithPrefix(String prefix){
		Set<String> metadataNames = new HashSet<String>();
		for (String name: this.getVdpBinary().getRowNames()){
			if (name.startsWith(prefix)){
				metadataNames.add(name);
			}
		}
		return metadataNames;
	}
	
	/**
	 * Prints sample counts per group and, for each flag family, how many samples in each group are
	 * positive; it changes no state.
	 */
	public void qualityCheck(){
		System.out.println("Quality check: ");
		//Find number of samples in each matrix
		System.out.println("Sample number no medication/antibiotics: "+this.getNoAbMedGenera().getMatrix().columns());
		System.out.println("Sample number medication/antibiotics: "+this.getAbMedGenera().getMatrix().columns());
		//Find number of samples with antibiotics/medication in each matrix
		Set<String> noAbMedAbMedSamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("ANTIBIOTICS"), true);
		// Antibiotics and medication rows are merged into one set per group; stratify moves every
		// sample with such a 1 into the AB/Med group, so the count for the other group is expected
		// to be zero.
		noAbMedAbMedSamples.addAll(getPositiveSampleSet(getAllMetadataNamesWithPrefix("MEDICATION"), true));
		
		Set<String> AbMedAbMedSamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("ANTIBIOTICS"), false);
		AbMedAbMedSamples.addAll(getPositiveSampleSet(getAllMetadataNamesWithPrefix("MEDICATION"), false));
		
		System.out.println("Antibiotics/medication sample number in no AB, no medication: "+noAbMedAbMedSamples.size());
		System.out.println("Antibiotics/medication sample number in AB/medication: "+AbMedAbMedSamples.size());
		
		
		//Surgery numbers
		Set<String> noAbMedSurgerySamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("SURGERY"), true);
		Set<String> AbMedSurgerySamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("SURGERY"), false);
		System.out.println("Surgery sample number in AB/Med: "+AbMedSurgerySamples.size());
		System.out.println("Surgery sample number in no AB/Med: "+noAbMedSurgerySamples.size());
		
		//Participant numbers
		Set<String> noAbMedDiseaseSamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("PARTICIPANT"), true);
		Set<String> AbMedDiseaseSamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("PARTICIPANT"), false);
		System.out.println("Disease sample number in AB/Med: "+AbMedDiseaseSamples.size());
		System.out.println("Disease sample number in no AB/Med: "+noAbMedDiseaseSamples.size());
		
		//Vaccination numbers
		Set<String> noAbMedVaccSamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("VACCINATION"), true);
		Set<String> AbMedVaccSamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("VACCINATION"), false);
		System.out.println("Vaccination sample number in AB/Med: "+AbMedVaccSamples.size());
		System.out.println("Vaccination sample number in no AB/Med: "+noAbMedVaccSamples.size());
		
		//Gender numbers
		Set<String> names = new HashSet<String>();
		// In the binary matrix a 1 in the Gender row counts as female and a 0 as male, matching
		// the male test in stratify.
		names.add("Gender");
		Set<String> noAbMedFemaleSamples = getPositiveSampleSet(names, true);
		Set<String> AbMedFemaleSamples = getPositiveSampleSet(names, false);
		System.out.println("Female sample number in AB/Med: "+AbMedFemaleSamples.size());
		System.out.println("Female sample number in no AB/Med: "+noAbMedFemaleSamples.size());
		
	}
	
	/**
	 * Finds the flagged sample sets in one pass over the binary matrix, filters by age, BMI and
	 * the sex and bowel options, splits on medication, then runs the optional balancing passes in
	 * a fixed order.
	 */
	public void stratify(){
		//Get all samples		
		Set<String> samples = ArrayTools.arrayToSet(this.getVdpBinary().getColNames());
		//All samples; male samples are removed from this set later to keep only females
		Set<String> femaleSamples = new HashSet<String>();
		// Copy of all sample names, used only when onlyMales is set; if excludeMales is also set,
		// every sample ends up in the removal set.
		femaleSamples.addAll(samples);
		
		//Get samples to be removed
		Set<String> samplesToRemove = new HashSet<String>();
		//Male samples
		Set<String> maleSamples = new HashSet<String>();
		//Samples with problematic bowel diseases (diabetes 2, colon cancer, gastric surgery, bowel resection, IBD)
		Set<String> problematicBowelSamples = new HashSet<String>();
		//Samples with antibiotics and medication
		Set<String> medicatedOrABSamples = new HashSet<String>();
		//Problematic bowel flag
		boolean AB = false;
		//Samples with vaccinations
		Set<String> vaccinatedSamples = new HashSet<String>();
		//Samples that recently have had surgery
		Set<String> recentSurgerySamples = new HashSet<String>();
		//Samples that had other diseases
		Set<String> otherDiseaseSamples = new HashSet<String>();
		
		//Find samples that are male and problematic
		//Iterate over binary matrix
		for (int r=0;r<this.getVdpBinary().getMatrix().rows();r++){				
			// Every cell of the binary matrix is visited, row by row, and each row name is tested
			// against all categories for each sample.
			for (int c=0;c<this.getVdpBinary().getMatrix().columns();c++){
				String sample = this.getVdpBinary().getColName(c);
				// The flag is reset per cell, so it only marks that the current row is one of the
				// bowel-disease rows.
				AB = false;
				
				//Get gender
				if (this.getVdpBinary().getRowName(r).equals("Gender") && this.getVdpBinary().getMatrix().get(r, c)==0){					
					// A 0 in the Gender row marks the sample as male.
					maleSamples.add(sample);																						
				}
				//Get medicated (with antibiotics)
				if ((this.getVdpBinary().getRowName(r).startsWith("MEDICATION") || this.getVdpBinary().getRowName(r).startsWith("ANTIBIOTICS"))&& this.getVdpBinary().getMatrix().get(r, c)==1){					
					// Any positive medication or antibiotics row puts the sample in the AB/Med
					// group, whatever else it has.
					medicatedOrABSamples.add(sample);																						
				}
				//Get problematic medical history
				if ((this.getVdpBinary().getRowName(r).equals("PARTICIPANT_colon_cancer")||this.getVdpBinary().getRowName(r).equals("SURGERY_gastric_surgery")||this.getVdpBinary().getRowName(r).equals("SURGERY_bowel_resection")) && this.getVdpBinary().getMatrix().get(r, c)==1){					
					// Colon cancer, gastric surgery and bowel resection rows count as problematic
					// bowel samples.
					problematicBowelSamples.add(sample);
					AB = true;
				}
				//Also get other medical history
				if ((this.getVdpBinary().getRowName(r).equals("PARTICIPANT_Diabetes_type_2")
						|| this.getVdpBinary().getRowName(r).equals("PARTICIPANT_Inflammatory_Bowel_Disease_Colitis_ulcerosa")
						|| this.getVdpBinary().getRowName(r).equals("PARTICIPANT_Inflammatory_Bowel_Disease_Ziekte_van_Crohn")
						|| this.getVdpBinary().getRowName(r).equals("PARTICIPANT_Inflammatory_Bowel_Disease_andere")) && this.getVdpBinary().getMatrix().get(r, c)==1){					
					problematicBowelSamples.add(sample);
					AB = true;
				}
				// When bowel diseases are excluded, a positive bowel row is not also counted as
				// surgery or other disease; for example a 1 in SURGERY_gastric_surgery then does
				// not enter the surgery set. Other rows of the same sample are still tested.
				if (AB&&this._excludeBowelDiseases){
					//Exclude if problematic, not healthy
					continue;
				}
				
				//Vaccination (recent/medical intervention)
				if (this.getVdpBinary().getRowName(r).startsWith("VACCINATION") && this.getVdpBinary().getMatrix().get(r, c)==1){
					// These three sets feed the later balancing passes; samples in them are not
					// removed here.
					vaccinatedSamples.add(sample);
				}
				if (this.getVdpBinary().getRowName(r).startsWith("PARTICIPANT") && this.getVdpBinary().getMatrix().get(r, c)==1){
					otherDiseaseSamples.add(sample);
				}
				//recent surgery
				if (this.getVdpBinary().getRowName(r).startsWith("SURGERY") && this.getVdpBinary().getMatrix().get(r, c)==1){
					recentSurgerySamples.add(sample);
				}
			}
		}
		
		System.out.println("Found "+maleSamples.size()+" male samples.");		
		System.out.println("Found "+medicatedOrABSamples.size()+" samples with medication or antibiotics.");
		System.out.println("Found "+problematicBowelSamples.size()+" problematic bowel samples (including diabetes 2, colon cancer, gastric surgery, bowel resection, IBD colitis, IBD Crohn and IBD other).");
		// The header applies only to the three counts below, since the skip above affects only
		// those sets.
		if (this.isExcludeBowelDiseases()){
			System.out.println("After exclusion of problematic bowel samples:");
		}
		System.out.println("Found "+vaccinatedSamples.size()+" vaccination samples.");
		System.out.println("Found "+recentSurgerySamples.size()+" surgery samples.");
		System.out.println("Found "+otherDiseaseSamples.size()+" samples with other diseases.");
				
		//Find row numbers for age and BMI
		int ageRow = -99, bmiRow = -99;
		// Ages and BMI values come from the continuous metadata, whose columns are checked
		// independently of the binary matrix.
		Set<String> ageSamples = new HashSet<String>();
		Set<String> BMISamples = new HashSet<String>();
		//Age
		ageRow = this.getVdpMetadata().getIndexOfRowName("Age");
		//BMI
		bmiRow = this.getVdpMetadata().getIndexOfRowName("BMI");
		// A sample is flagged if either value lies outside its range; both tests run, so one
		// sample can land in both sets.
		for (int c=0;c<this.getVdpMetadata().getMatrix().columns();c++){
			
			// Example: with defaults, age 1 is flagged and age 2 is not.
			if (this.getVdpMetadata().getMatrix().get(ageRow, c)>this._maxAge || this.getVdpMetadata().getMatrix().get(ageRow, c)<this._minAge){
				ageSamples.add(this.getVdpMetadata().getColName(c));
			}
			if (this.getVdpMetadata().getMatrix().get(bmiRow, c)>this.getMaxBMI() || this.getVdpMetadata().getMatrix().get(bmiRow, c)<this.getMinBMI()){
				BMISamples.add(this.getVdpMetadata().getColName(c));
			}
		}
				
		System.out.println("Found "+ageSamples.size()+" samples outside age range.");
		System.out.println("Found "+BMISamples.size()+" samples outside BMI range.");
		// Removal sets are unions, so a sample failing several filters is removed once.
		samplesToRemove.addAll(ageSamples);
		samplesToRemove.addAll(BMISamples);
		
		// Bowel-disease samples are removed only with this option; otherwise they stay in and are
		// only reported.
		if (this.isExcludeBowelDiseases()){
			//Add all samples you are not interested in to remove
			samplesToRemove.addAll(problematicBowelSamples);
		}
		
		//Exclusion is optional
		if (this._excludeMales){
			//Add male samples to removal
			samplesToRemove.addAll(maleSamples);
		}
		
		// Keeping only males works by removing every sample not found to have a 0 in the Gender
		// row.
		if (this._onlyMales){
			//Remove females
			femaleSamples.removeAll(maleSamples);
			// A sample missing the Gender row's 0 is treated as non-male and removed here.
			samplesToRemove.addAll(femaleSamples);
		}
		
		//Initial exclusion
		System.out.println("Removing "+samplesToRemove.size()+" samples.");
		// The same removal set is applied by name to all three input matrices so their columns
		// stay aligned.
		Matrix filteredGenera = MatrixToolsProvider.getSubMatrixWithoutColNames(this._vdpGenera, samplesToRemove);		
		Matrix filteredMetadata = MatrixToolsProvider.getSubMatrixWithoutColNames(this._vdpMetadata, samplesToRemove);
		Matrix filteredBinMetadata = MatrixToolsProvider.getSubMatrixWithoutColNames(this._vdpBinary, samplesToRemove);
		//Get no antibiotics, no medication
		this.setNoAbMedGenera(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredGenera, medicatedOrABSamples));		
		// The no-AB/Med group is everything left after removing the medicated names, and the
		// AB/Med group below keeps exactly those names, so the two groups do not overlap.
		this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredMetadata, medicatedOrABSamples));
		this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredBinMetadata, medicatedOrABSamples));
		//Get antibiotics and medication
		this.setAbMedGenera(MatrixToolsProvider.getSubMatrixWithColumns(filteredGenera, medicatedOrABSamples));
		// Medicated samples already removed by the filters above are simply absent from the kept
		// columns.
		this.setAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(filteredMetadata, medicatedOrABSamples));
		this.setAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(filteredBinMetadata, medicatedOrABSamples));
		System.out.println("Found "+this.getAbMedGenera().getColNames().length+" antibiotics/medication samples after filtering.");
		System.out.println("Found "+this.getNoAbMedGenera().getColNames().length+" no antibiotics/medication samples after filtering.");
		
		
		//Optional 		
		//Match problematic samples if option set
		if(this.isBalanceProblematicSamples()){			
			//Go into direct balancing of surgery
			System.out.println("Balancing surgery samples...");
			// Surgery runs first; its positive samples in both groups are then protected so the
			// later passes cannot undo this balance.
			this.balanceProblematicSamples(recentSurgerySamples);
			
			// The counts are taken from the binary SURGERY rows of the split groups, which include
			// all surgery rows and not only the bowel ones.
			Set<String> noAbMedSurgerySamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("SURGERY"), true);
			Set<String> AbMedSurgerySamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("SURGERY"), false);
			//Add those to not to be removed list
			this._notToBeRemovedDuringBalancing.addAll(noAbMedSurgerySamples);
			this._notToBeRemovedDuringBalancing.addAll(AbMedSurgerySamples);
			System.out.println("Surgery sample number in AB/Med after balancing: "+AbMedSurgerySamples.size());
			System.out.println("Surgery sample number in no AB/Med after balancing: "+noAbMedSurgerySamples.size());
			
			//Now balance samples with other diseases
			System.out.println("Balancing samples with other diseases...");
			// Disease balancing cannot remove surgery-positive samples, so when too many
			// candidates are protected the pass reports a remaining difference.
			this.balanceProblematicSamples(otherDiseaseSamples);
			Set<String> noAbMedDiseaseSamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("PARTICIPANT"), true);
			Set<String> AbMedDiseaseSamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("PARTICIPANT"), false);
			
			System.out.println("Disease sample number in AB/Med after balancing: "+AbMedDiseaseSamples.size());
			System.out.println("Disease sample number in no AB/Med after balancing: "+noAbMedDiseaseSamples.size());
						
			this._notToBeRemovedDuringBalancing.addAll(noAbMedDiseaseSamples);
			this._notToBeRemovedDuringBalancing.addAll(AbMedDiseaseSamples);
			
			System.out.println("Balancing vaccination samples...");
			// Vaccination balancing is done last among the problem categories and is restricted by
			// both earlier protection rounds.
			this.balanceProblematicSamples(vaccinatedSamples);
			Set<String> noAbMedVaccSamples = getPositiveSampleSet(getAllMetadataNamesWithPrefix("VACCINATION"), true);
			Set<String> AbMedVaccSamples= getPositiveSampleSet(getAllMetadataNamesWithPrefix("VACCINATION"), false);
			System.out.println("Vaccination sample number in AB/Med after balancing: "+AbMedVaccSamples.size());
			System.out.println("Vaccination sample number in no AB/Med after balancing: "+noAbMedVaccSamples.size());
						
			this._notToBeRemovedDuringBalancing.addAll(noAbMedVaccSamples);
			this._notToBeRemovedDuringBalancing.addAll(AbMedVaccSamples);			
			System.out.println("Found "+this.getAbMedGenera().getColNames().length+" antibiotics/medication samples after balancing problematic samples.");
			System.out.println("Found "+this.getNoAbMedGenera().getColNames().length+" no antibiotics/medication samples after balancing problematic samples.");
		}
		
		//Match genders if option set
		if(this.isBalanceGender()){
			//Calculate male number to be exluded 
			System.out.println("Balancing gender...");
			// Males are balanced with the same routine, so the group with more males loses males,
			// still skipping every sample protected above.
			this.balanceProblematicSamples(maleSamples);
			System.out.println("Found "+this.getAbMedGenera().getColNames().length+" antibiotics/medication samples after balancing gender.");
			System.out.println("Found "+this.getNoAbMedGenera().getColNames().length+" no antibiotics/medication samples after balancing gender.");
		}
		
		//Match sample number if option set		
		if(this.isBalanceSampleNumber()){
			// Sizes are read from the genera matrices, which hold the same columns as their
			// metadata.
			int noABMedSize = this.getNoAbMedGenera().getColNames().length;
			int ABMedSize = this.getAbMedGenera().getColNames().length;
			// Example: 120 no-AB/Med and 80 AB/Med samples gives 40 columns to omit from the
			// no-AB/Med group; equal sizes change nothing.
			if (noABMedSize>ABMedSize){
				int columnsToRemove = noABMedSize-ABMedSize;
				// Only the genera matrix is resampled; its surviving column names then decide
				// which metadata columns are kept.
				this.setNoAbMedGenera(subsampleMatrix(columnsToRemove,true,false));
				Set<String> keptSamples = ArrayTools.arrayToSet(this.getNoAbMedGenera().getColNames());
				// Keeping metadata by the resampled genera names keeps all three matrices of the
				// group on the same samples.
				this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedMetadata(), keptSamples));
				this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedBinMetadata(), keptSamples));
			}else if (noABMedSize<ABMedSize){
				int columnsToRemove = ABMedSize-noABMedSize;
				// Mirror of the branch above for a larger AB/Med group.
				this.setAbMedGenera(subsampleMatrix(columnsToRemove,false,false));
				Set<String> keptSamples = ArrayTools.arrayToSet(this.getAbMedGenera().getColNames());
				this.setAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getAbMedMetadata(), keptSamples));
				this.setAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getAbMedBinMetadata(), keptSamples));
			}
					
			System.out.println("Found "+this.getAbMedGenera().getColNames().length+" antibiotics/medication samples after balancing sample size.");
			System.out.println("Found "+this.getNoAbMedGenera().getColNames().length+" no antibiotics/medication samples after balancing sample size.");
		}
	}
	//leave n out subsampling to balance sample number in each category
	private Matrix subsampleMatrix(int columnNumToOmit, boolean isNoABMed, boolean isMetadata){
		// Default instance, replaced below in every branch.
		LeaveNOutBootstrapper bootStrapper = new LeaveNOutBootstrapper();
		
		// Chooses one of the four split matrices; stratify only calls this with isMetadata false.
		if (isNoABMed){
			if (!isMetadata){
				bootStrapper = new LeaveNOutBootstrapper(this.getNoAbMedGenera());
			}else{
				bootStrapper = new LeaveNOutBootstrapper(this.getNoAbMedMetadata());
			}			
		}else{
			if (!isMetadata){
				bootStrapper = new LeaveNOutBootstrapper(this.getAbMedGenera());				
			}else{
				bootStrapper = new LeaveNOutBootstrapper(this.getAbMedMetadata());
			}
		}
		// The count passed in is the number of columns to leave out of the chosen matrix.
		bootStrapper.setColNumsToSample(columnNumToOmit);
		bootStrapper.bootstrap();
		// The result is a new matrix; the caller stores it and trims the matching metadata.
		return bootStrapper.getResampledMatrix();
	}
	
	//Method to equalize specified categories in both matrices
	private void balanceProblematicSamples(Set<String> problematicSamples){
		// Names to drop from the group that has more samples in the given category.
		Set<String> samplesToRemove = new HashSet<String>();
		//Check matrices for number of samples for specified category
		Set<String> NoABMedSamples = ArrayTools.arrayToSet(this.getNoAbMedGenera().getColNames());
		Set<String> ABMedSamples = ArrayTools.arrayToSet(this.getAbMedGenera().getColNames());
		
		// retainAll changes these copies only, not the matrices.
		NoABMedSamples.retainAll(problematicSamples);
		int noABMedProbNum = NoABMedSamples.size();
		ABMedSamples.retainAll(problematicSamples);
		int ABmedProbNum = ABMedSamples.size();
		
		//If antibiotics matrix has more problematic samples than no antibiotics matrix
		if (ABmedProbNum>noABMedProbNum){
			// Example: 7 problematic samples in AB/Med against 4 in no-AB/Med gives a difference
			// of 3, so up to 3 are removed from AB/Med.
			int probSampleDifference = ABmedProbNum-noABMedProbNum;
			System.out.println("Antibiotics and medication matrix has "+probSampleDifference+" problematic samples more than no-antibiotics/no-medication matrix.");
			//Remove n samples from antibiotics matrix
			int removalCounter=0;
			//Iterate through antibiotics samples
			for (int s=0;s<this.getAbMedGenera().getMatrix().columns();s++){
				//Check if s is problematic and if removalCounter has not exceeded the probSampleDifference 
				if (problematicSamples.contains(this.getAbMedGenera().getColName(s))
						&& removalCounter<probSampleDifference
						&& !this._notToBeRemovedDuringBalancing.contains(this.getAbMedGenera().getColName(s))){
					// Columns are scanned left to right, so the first eligible unprotected samples
					// are the ones removed; the choice is not random.
					samplesToRemove.add(this.getAbMedGenera().getColName(s));
					removalCounter++;
				}
			}
			//Report if not enough samples could be selected
			if (removalCounter<probSampleDifference){
				// Protected samples can leave too few candidates; the rest of the difference is
				// reported and the groups stay uneven.
				System.err.println("Could not balance accurately! Remaining sample difference: "+(probSampleDifference-removalCounter));
			}

			// The same names are dropped from all three matrices of the group to keep their
			// columns aligned.
			this.setAbMedGenera(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedGenera(), samplesToRemove));
			this.setAbMedMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedMetadata(), samplesToRemove));
			this.setAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedBinMetadata(), samplesToRemove));
			return;			
		}else if (ABmedProbNum<noABMedProbNum){
			// Mirror case: the no-AB/Med group has more category samples and loses the difference.
			int probSampleDifference = noABMedProbNum-ABmedProbNum;
			System.out.println("No antibiotics and medication matrix has "+probSampleDifference+" problematic samples more than antibiotics/medication matrix.");
			//Remove n samples from no antibiotics matrix
			int removalCounter=0;
			//Iterate through no AB/Med samples
			for (int s=0;s<this.getNoAbMedGenera().getMatrix().columns();s++){
				//Check if s is problematic and if removalCounter has not exceeded the probSampleDifference
				if (problematicSamples.contains(this.getNoAbMedGenera().getColName(s))
						&& removalCounter<probSampleDifference
						&& !this._notToBeRemovedDuringBalancing.contains(this.getNoAbMedGenera().getColName(s))){
					// Same first-found, unprotected selection as for the AB/Med group.
					samplesToRemove.add(this.getNoAbMedGenera().getColName(s));
					removalCounter++;
				}
			}
			//Report if not enough samples could be selected
			if (removalCounter<probSampleDifference){
				System.err.println("Could not balance accurately! Remaining sample difference: "+(probSampleDifference-removalCounter));
			}
						
			// As above, all three no-AB/Med matrices lose the same columns.
			this.setNoAbMedGenera(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedGenera(), samplesToRemove));
			this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedMetadata(), samplesToRemove));
			this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedBinMetadata(), samplesToRemove));
			// Equal counts fall through to the final return and leave both groups unchanged.
			return;
		}
		//Otherwise leave the matrices unchanged
		return;
	}

	
	/**
	 * Lower age bound used by stratify's strict range test.
	 */
	public double getMinAge() {
		return _minAge;
	}

	public void setMinAge(double _minAge) {
		this._minAge = _minAge;
	}
	
	/**
	 * Upper BMI bound; values above it are removed.
	 */
	public double getMaxBMI() {
		return _maxBMI;
	}

	public void setMaxBMI(double _maxBMI) {
		this._maxBMI = _maxBMI;
	}
	
	/**
	 * Lower BMI bound; values below it are removed.
	 */
	public double getMinBMI() {
		return _minBMI;
	}

	public void setMinBMI(double _minBMI) {
		this._minBMI = _minBMI;
	}
	
	/**
	 * Full genera matrix whose columns are split by stratify.
	 */
	public Matrix getVdpGenera() {
		return _vdpGenera;
	}

	public void setVdpGenera(Matrix _vdpGenera) {
		this._vdpGenera = _vdpGenera;
	}

	/**
	 * Continuous metadata that must contain Age and BMI rows.
	 */
	public Matrix getVdpMetadata() {
		return _vdpMetadata;
	}

	public void setVdpMetadata(Matrix _vdpMetadata) {
		this._vdpMetadata = _vdpMetadata;
	}

	/**
	 * Binary metadata that drives every category test and supplies the list of all samples.
	 */
	public Matrix getVdpBinary() {
		return _vdpBinary;
	}

	public void setVdpBinary(Matrix _vdpBinary) {
		this._vdpBinary = _vdpBinary;
	}

	public Matrix getAbMedGenera() {
		return _abMedGenera;
	}

	/**
	 * The split setters are private so only stratify and the balancing code replace these results.
	 */
	private void setAbMedGenera(Matrix _abMedGenera) {
		this._abMedGenera = _abMedGenera;
	}

	public Matrix getNoAbMedGenera() {
		return _noAbMedGenera;
	}

	private void setNoAbMedGenera(Matrix _noAbMedGenera) {
		this._noAbMedGenera = _noAbMedGenera;
	}

	public Matrix getAbMedMetadata() {
		return _abMedMetadata;
	}

	private void setAbMedMetadata(Matrix _abMedMetadata) {
		this._abMedMetadata = _abMedMetadata;
	}

	public Matrix getNoAbMedMetadata() {
		return _noAbMedMetadata;
	}

	private void setNoAbMedMetadata(Matrix _noAbMedMetadata) {
		this._noAbMedMetadata = _noAbMedMetadata;
	}

	public Matrix getAbMedBinMetadata() {
		return _abMedBinMetadata;
	}

	private void setAbMedBinMetadata(Matrix _abMedBinMetadata) {
		this._abMedBinMetadata = _abMedBinMetadata;
	}

	public Matrix getNoAbMedBinMetadata() {
		return _noAbMedBinMetadata;
	}

	private void setNoAbMedBinMetadata(Matrix _noAbMedBinMetadata) {
		this._noAbMedBinMetadata = _noAbMedBinMetadata;
	}
	
	public boolean isBalanceProblematicSamples() {
		return _balanceProblematicSamples;
	}

	public void setBalanceProblematicSamples(boolean _balanceProblematicSamples) {
		this._balanceProblematicSamples = _balanceProblematicSamples;
	}

	public boolean isBalanceSampleNumber() {
		return _balanceSampleNumber;
	}

	public void setBalanceSampleNumber(boolean _balanceSampleNumber) {
		this._balanceSampleNumber = _balanceSampleNumber;
	}
	
	public boolean isBalanceGender() {
		return _balanceGender;
	}

	public void setBalanceGender(boolean _balanceGender) {
		this._balanceGender = _balanceGender;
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

	public boolean isExcludeBowelDiseases() {
		return _excludeBowelDiseases;
	}

	public void setExcludeBowelDiseases(boolean _excludeBowelDiseases) {
		this._excludeBowelDiseases = _excludeBowelDiseases;
	}

	/**
	 * Loads the three input matrices, runs a split with bowel-disease exclusion plus problem and
	 * gender balancing, prints the checks and writes the six split matrices.
	 */
	public static void main(String[] args) {
		//Metadata
		String inputMetadataBinLocation = "/Users/example/Documents/Documents_example/BSB_Lab/Data/VDP_for_example/Parsed_Freeze1/Metadata/vdpmetadata_binary_all.txt";		
		Matrix metadataBinMat = new Matrix();
		metadataBinMat.readMatrix(inputMetadataBinLocation, false);
		//Genera
		String inputGeneraLocation = "/Users/example/Documents/Documents_example/BSB_Lab/Results/VDP3/Input/vdp_genera.txt";
		Matrix generaMat = new Matrix();
		generaMat.readMatrix(inputGeneraLocation, false);
		//Continuous metadata
		String inputContMetaData = "/Users/example/Documents/Documents_example/BSB_Lab/Results/VDP3/Input/vdpmetadata_countscontinuous.txt";
		Matrix continuousMetaDataMat = new Matrix();
		continuousMetaDataMat.readMatrix(inputContMetaData, false);
		
		
		String outFolder = "/Users/example/Documents/Documents_example/BSB_Lab/Results/VDP3/InputABMed/";
		boolean writeToFile = true;
		
		// Sample-number balancing and the sex filters keep their default off values in this run.
		VDPStratifier2 pureABMedDataStratifer = new VDPStratifier2();
		pureABMedDataStratifer.setVdpBinary(metadataBinMat);
		pureABMedDataStratifer.setVdpGenera(generaMat);
		pureABMedDataStratifer.setVdpMetadata(continuousMetaDataMat);
		pureABMedDataStratifer.setExcludeBowelDiseases(true);
		pureABMedDataStratifer.setBalanceProblematicSamples(true);
		pureABMedDataStratifer.setBalanceGender(true);
		// stratify must come before qualityCheck and the writes, since both read the split
		// matrices it fills.
		pureABMedDataStratifer.stratify();
		pureABMedDataStratifer.qualityCheck();
		if (writeToFile){
			// Each group's genera, metadata and binary metadata go to separate tab-separated files
			// in the output folder.
			pureABMedDataStratifer.getAbMedGenera().writeMatrix(outFolder+File.separator+"vdp_abmed_genera.txt", "\t", true, true);
			pureABMedDataStratifer.getAbMedMetadata().writeMatrix(outFolder+File.separator+"vdp_abmed_metadata.txt", "\t", true, true);
			pureABMedDataStratifer.getAbMedBinMetadata().writeMatrix(outFolder+File.separator+"vdp_abmed_binarymetadata.txt", "\t", true, true);
			pureABMedDataStratifer.getNoAbMedGenera().writeMatrix(outFolder+File.separator+"vdp_noabmed_genera.txt", "\t", true, true);
			pureABMedDataStratifer.getNoAbMedMetadata().writeMatrix(outFolder+File.separator+"vdp_noabmed_metadata.txt", "\t", true, true);
			pureABMedDataStratifer.getNoAbMedBinMetadata().writeMatrix(outFolder+File.separator+"vdp_noabmed_binarymetadata.txt", "\t", true, true);
		}
	}

}
