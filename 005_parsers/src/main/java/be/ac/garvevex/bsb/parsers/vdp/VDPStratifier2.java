/*
 * Splits one sample collection into a query group and a control group. The input is a set of
 * matrices whose columns are samples: genera, numeric metadata, 0/1 binary metadata and,
 * optionally, non-ordered categoric metadata. The caller fills the inputs and options through
 * setters and then calls stratify. stratify scans the binary rows by name to build sample sets and
 * drops samples that fail the age, BMI, sex, IBD or bowel rules. It can pick one nearest control
 * per query sample through SampleSpaceProvider, and then balances the two groups by removing
 * columns. qualityCheck and the result getters read the fields that stratify fills, so they only
 * reflect a run after it.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.resampling.LeaveNOutBootstrapper;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the inputs, the options and the eight result matrices, four per group. Result fields are
 * replaced wholesale by the private setters, never edited in place, so a getter returns the matrix
 * from the last step that ran.
 */
public class VDPStratifier2 {

    /**
     * Genera input, with one column per sample. Every subsetting step selects or drops columns by
     * sample name, so a sample must carry the same column name in every input matrix.
     */
    private Matrix _vdpGenera = new Matrix();
    /**
     * Numeric metadata input. stratify looks up rows named exactly "Age" and "BMI" here for the
     * range filters.
     */
    private Matrix _vdpMetadata = new Matrix();
    /**
     * Binary metadata input with one 0/1 row per field. Row names drive every grouping in
     * stratify: MEDICATION, ANTIBIOTICS, SURGERY, PARTICIPANT, VACCINATION, birth_method and
     * Gender. getPositiveSampleSet also uses row indices from this matrix to read the binary
     * result matrices.
     */
    private Matrix _vdpBinary = new Matrix();
    /**
     * Query group result (abMed) and control group result (noAbMed). stratify fills them first,
     * then balancing and subsampling narrow them further.
     */
    private Matrix _abMedGenera = new Matrix();
    private Matrix _noAbMedGenera = new Matrix();
    private Matrix _abMedMetadata = new Matrix();
    private Matrix _noAbMedMetadata = new Matrix();
    private Matrix _abMedBinMetadata = new Matrix();
    private Matrix _noAbMedBinMetadata = new Matrix();
    /**
     * Categoric result matrices. The query one is always assigned, and is an empty Matrix when no
     * categoric input was set. The control one is assigned only when _nonordCategoricMetadataSet
     * is true.
     */
    private Matrix _abMedNonOrdCategoricMetadata = new Matrix();
    private Matrix _noAbMedNonOrdCategoricMetadata = new Matrix();
    /**
     * Balancing switches checked at the end of stratify: problematic (surgery, disease,
     * vaccination) counts, total column count and male count.
     */
    private boolean _balanceProblematicSamples = false;
    private boolean _balanceSampleNumber = false;
    private boolean _balanceGender = false;
    /**
     * When false, samples positive only for non-selected MEDICATION/ANTIBIOTICS rows are removed
     * from both groups, and the query-defining rows become exclusion criteria for matching.
     */
    private boolean _keepOtherABMedFields = false;
    private boolean _keepProblematicBMIAgeSamples = false;
    /**
     * Turns on nearest-neighbour matching. Without it, the control group is every retained sample
     * that is not in the query set.
     */
    private boolean _matchAbMedNoAbMedSamples = false;
    /**
     * An empty set means every MEDICATION/ANTIBIOTICS row defines the query group. A non-empty set
     * limits the query group to the named rows and also lets named birth_method rows mark query
     * samples.
     */
    private Set<String> _selectedMedABFields = new HashSet<String>();
    /**
     * Stored only through setNonOrdCategoricMetadataMatrix, which also raises
     * _nonordCategoricMetadataSet.
     */
    private Matrix _nonOrdCategoricMetadataMatrix = new Matrix();
    /**
     * An empty string means no weights are passed to SampleSpaceProvider. When set, the file name
     * is also written in the pair table header, unless a dissimilarity location takes precedence.
     */
    private String _metadataWeightLocation = "";
    private boolean _scaleWeightsToOne = false;
    /**
     * Gower and matching parameters, defaulted from SampleSpaceProvider and forwarded to it only
     * when matching runs.
     */
    private int _minoccMetadataSampleMatching = SampleSpaceProvider.DEFAULT_MINOCC;
    private int _maxLevelsOrdinalGower = SampleSpaceProvider.DEFAULT_MAXLEVEL_ORDINAL;
    private double _percAsymGower = SampleSpaceProvider.DEFAULT_ASYM_PERCENTAGE;
    /**
     * Dissimilarity file location, always forwarded to the provider. _readGower tells the provider
     * whether to read it.
     */
    private String _gowerLocation = "";
    private boolean _readGower = false;
    /**
     * An empty string skips the export of the query/control pair table.
     */
    private String _pairedSampleTableLocation = "";

    //settings
    private boolean _excludeBowelDiseases = false;
    /**
     * With _onlyIBD, non-IBD samples are either removed entirely or, when
     * _noIBDConstraintOnControls holds, only kept out of the query set.
     */
    private boolean _onlyIBD = false;
    private boolean _excludeMales = false;
    /**
     * _onlyMales removes every sample whose Gender value is not 0. _onlyVaginalControls forbids
     * non-vaginal samples as matched controls.
     */
    private boolean _onlyMales = false;
    private boolean _onlyVaginalControls = false;
    private boolean _noIBDConstraintOnControls = false;

    //filters
    private double _minAge = 2;
    /**
     * Range checks are strict on both ends, so a value equal to a bound is kept. With the
     * defaults, age 2 and BMI 29.9 stay, while age 1.5 or BMI 30 are flagged.
     */
    private double _maxAge = 1000;
    private double _minBMI = 18.5;
    private double _maxBMI = 29.9;
    
    //book-keeping
    private Set<String> _notToBeRemovedDuringBalancing = new HashSet<String>();


    /**
     * Records whether the categoric input was supplied. Every categoric subsetting step in
     * stratify and balancing checks it, except the query assignment.
     */
    private boolean _nonordCategoricMetadataSet = false;



    /**
     * Collects the names of result columns where any of the given binary rows is 1, from the
     * control group when noAbMed is true and the query group otherwise. The column count comes
     * from the genera result and the values come from the binary result, so the method assumes
     * both share the same column order. The row index comes from _vdpBinary, so the binary results
     * must keep its row order. An empty criteria set returns an empty set.
     */
    private Set<String> getPositiveSampleSet(Set<String> binaryCriteria, boolean noAbMed){
        Set<String> positiveSampleSet = new HashSet<String>();
        int columns = _abMedGenera.getMatrix().columns();
        if(noAbMed){
            columns = _noAbMedGenera.getMatrix().columns();
        }
        for(String binaryCriterion : binaryCriteria){
            // The index is looked up once per criterion in the input binary matrix and reused for
            // the result matrix.
            int rowIndex = this.getVdpBinary().getIndexOfRowName(binaryCriterion);
            for(int colIndex = 0; colIndex < columns; colIndex++){
                if(noAbMed){
                    if(this.getNoAbMedBinMetadata().getMatrix().get(rowIndex, colIndex) == 1){
                        positiveSampleSet.add(_noAbMedGenera.getColName(colIndex));
                    }
                }else{
                    if(this.getAbMedBinMetadata().getMatrix().get(rowIndex, colIndex) == 1){
                        positiveSampleSet.add(_abMedGenera.getColName(colIndex));
                    }
                }

            }
        }

        return positiveSampleSet;
    }

    /**
     * Prefix matching is case-sensitive and runs over the input binary row names, not the result
     * matrices.
     */
    private Set<String> getAllMetadataNamesWithPrefix(String prefix){
        Set<String> metadataNamesWithPrefix = new HashSet<String>();
        for(String rowName : this.getVdpBinary().getRowNames()){
            if(rowName.startsWith(prefix)){
                metadataNamesWithPrefix.add(rowName);
            }
        }
        return metadataNamesWithPrefix;
    }
    /**
     * Prints group sizes and, per group, how many samples are positive for any row of each prefix.
     * A sample counts once per line even when positive for several rows, because the results are
     * sets. The Gender line counts value 1, the opposite of the 0 that stratify reads as male.
     */
    public void qualityCheck(){
        System.out.println("Quality check: ");
        System.out.println("Sample number no medication/antibiotics: " + this.getNoAbMedGenera().getMatrix().columns());
        System.out.println("Sample number medication/antibiotics: " + this.getAbMedGenera().getMatrix().columns());
        Set<String> abSamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("ANTIBIOTICS"), true);
        // The antibiotic and medication positives are merged into one set, so a sample positive
        // for both prefixes is counted once.
        abSamplesInNoAbMed.addAll(this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("MEDICATION"), true));
        Set<String> abSamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("ANTIBIOTICS"), false);
        abSamplesInAbMed.addAll(this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("MEDICATION"), false));
        System.out.println("Antibiotics/medication sample number in no AB, no medication: " + abSamplesInNoAbMed.size());
        System.out.println("Antibiotics/medication sample number in AB/medication: " + abSamplesInAbMed.size());

        Set<String> surgerySamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("SURGERY"), true);
        Set<String> surgerySamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("SURGERY"), false);
        System.out.println("Surgery sample number in AB/Med: " + surgerySamplesInAbMed.size());
        System.out.println("Surgery sample number in no AB/Med: " + surgerySamplesInNoAbMed.size());

        Set<String> diseaseSamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("PARTICIPANT"), true);
        Set<String> diseaseSamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("PARTICIPANT"), false);
        System.out.println("Disease sample number in AB/Med: " + diseaseSamplesInAbMed.size());
        System.out.println("Disease sample number in no AB/Med: " + diseaseSamplesInNoAbMed.size());

        Set<String> vaccSamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("VACCINATION"), true);
        Set<String> vaccSamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("VACCINATION"), false);
        System.out.println("Vaccination sample number in AB/Med: " + vaccSamplesInAbMed.size());
        System.out.println("Vaccination sample number in no AB/Med: " + vaccSamplesInNoAbMed.size());

        Set<String> gender = new HashSet<String>();
        gender.add("Gender");
        Set<String> femaleSamplesInNoAbMed = this.getPositiveSampleSet(gender, true);
        Set<String> femaleSamplesInAbMed = this.getPositiveSampleSet(gender, false);
        System.out.println("Female sample number in AB/Med: " + femaleSamplesInAbMed.size());
        System.out.println("Female sample number in no AB/Med: " + femaleSamplesInNoAbMed.size());
    }
    /**
     * Runs the whole split. It scans each binary cell to build sample sets, flags age/BMI outliers
     * and applies the exclusion options. It optionally matches each query sample to one control,
     * then cuts every input matrix into query and control results. Finally it balances them per
     * the flags. Order matters: balancing reads the result matrices, so it must follow their
     * assignment, and _notToBeRemovedDuringBalancing grows across runs because nothing clears it.
     */
    public void stratify(){

        // Every sample set below is keyed by the binary matrix's column names. The genera and
        // metadata inputs are assumed to use the same names.
        Set<String> allSamples = ArrayTools.arrayToSet(this.getVdpBinary().getColNames());
        // Starts as all samples and becomes the non-male set only in the _onlyMales step, where
        // males are subtracted.
        Set<String> femaleSamples = new HashSet<String>();
        femaleSamples.addAll(allSamples);

        Set<String> samplesToRemove = new HashSet<String>();

        //antibiotics
        Set<String> nonSelectedAbMedSamples = new HashSet<String>();
        // Query candidates from selected birth_method rows, plus vaginal-delivery samples used to
        // restrict controls.
        Set<String> requestedDeliverySamples = new HashSet<String>();
        Set<String> vaginalSamples = new HashSet<String>();
        Set<String> maleSamples = new HashSet<String>();

        //bowel diseases
        Set<String> bowelDiseaseSamples = new HashSet<String>();
        // IBD samples (the three Inflammatory_Bowel_Disease rows) and the query set being built.
        Set<String> ibdSamples = new HashSet<String>();
        Set<String> abMedSamples = new HashSet<String>();
        boolean isBowelDisease = false;

        //other diseases
        Set<String> vaccinationSamples = new HashSet<String>();
        // Sets fed to balancing later. They are filled only for cells not skipped by the
        // bowel-disease rule below.
        Set<String> surgerySamples = new HashSet<String>();
        Set<String> otherDiseaseSamples = new HashSet<String>();

        // Row names handed to SampleSpaceProvider as exclusion criteria. Adding the same row once
        // per sample is harmless because it is a set.
        Set<String> exclusionCriteriaForSampleMatching = new HashSet<String>();

        // Union of all matched controls, filled only when matching runs.
        Set<String> matchingNoAbMedSamples = new HashSet<String>();

        // Visits every row/sample cell and tests the row name on each visit. isBowelDisease is
        // reset per cell, so the skip below only applies to the cell that set it.
        for(int rowIndex = 0; rowIndex < this.getVdpBinary().getMatrix().rows(); rowIndex++){
            for(int sampleIndex = 0; sampleIndex < this.getVdpBinary().getMatrix().columns(); sampleIndex++){
                String sample = this.getVdpBinary().getColName(sampleIndex);

                isBowelDisease = false;
                // A Gender value of 0 marks a male sample. Samples with any other value, or no
                // Gender row at all, never enter this set.
                if(this.getVdpBinary().getRowName(rowIndex).equals("Gender") && this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 0){
                    maleSamples.add(sample);
                }
                // A birth_method row only marks query samples when it is named in the selected
                // fields, so with an empty selection no delivery row does. Rows starting with
                // birth_method_0.0 feed the vaginal set whatever the selection.
                if(this.getVdpBinary().getRowName(rowIndex).startsWith("birth_method")){
                    if(this.getSelectedMedABFields().contains(this.getVdpBinary().getRowName(rowIndex)) && this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        requestedDeliverySamples.add(sample);
                    }
                    if(this.getVdpBinary().getRowName(rowIndex).startsWith("birth_method_0.0") && this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        vaginalSamples.add(sample);
                    }
                }
                // Example with selection {ANTIBIOTICS_a}: a sample with MEDICATION_b = 1 goes to
                // nonSelectedAbMedSamples, while one with ANTIBIOTICS_a = 1 joins the query set.
                // With an empty selection, every MEDICATION or ANTIBIOTICS positive joins the
                // query set. A sample can land in both sets.
                if(this.getVdpBinary().getRowName(rowIndex).startsWith("MEDICATION") || this.getVdpBinary().getRowName(rowIndex).startsWith("ANTIBIOTICS")){
                    if(!this.getSelectedMedABFields().isEmpty() && !this.getSelectedMedABFields().contains(this.getVdpBinary().getRowName(rowIndex))){
                        if(this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                            nonSelectedAbMedSamples.add(sample);
                        }
                    }else{
                        // The query-defining row becomes an exclusion criterion unless other
                        // AB/Med fields are kept, whether or not this sample is positive.
                        if(!this.isKeepOtherABMedFields()){
                            exclusionCriteriaForSampleMatching.add(this.getVdpBinary().getRowName(rowIndex));
                        }
                        if(this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                            abMedSamples.add(sample);
                        }
                    }
                }
                // Colon cancer and the two bowel surgeries count as bowel-problem samples but not
                // as IBD.
                if(this.getVdpBinary().getRowName(rowIndex).equals("PARTICIPANT_colon_cancer") || this.getVdpBinary().getRowName(rowIndex).equals("SURGERY_gastric_surgery") || this.getVdpBinary().getRowName(rowIndex).equals("SURGERY_bowel_resection")){
                    if(this.isExcludeBowelDiseases()){
                        exclusionCriteriaForSampleMatching.add(this.getVdpBinary().getRowName(rowIndex));
                    }
                    if(this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        bowelDiseaseSamples.add(sample);
                        isBowelDisease = true;
                    }
                }
                // Diabetes type 2 and the three IBD rows count as bowel-problem samples. Only the
                // IBD rows also enter ibdSamples, which is what _onlyIBD uses.
                if(this.getVdpBinary().getRowName(rowIndex).equals("PARTICIPANT_Diabetes_type_2") || this.getVdpBinary().getRowName(rowIndex).equals("PARTICIPANT_Inflammatory_Bowel_Disease_Colitis_ulcerosa") 
                        ||  this.getVdpBinary().getRowName(rowIndex).equals("PARTICIPANT_Inflammatory_Bowel_Disease_Ziekte_van_Crohn") || this.getVdpBinary().getRowName(rowIndex).equals("PARTICIPANT_Inflammatory_Bowel_Disease_andere")){
                    if(this.isExcludeBowelDiseases()){
                        exclusionCriteriaForSampleMatching.add(this.getVdpBinary().getRowName(rowIndex));
                    }
                    if(this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        bowelDiseaseSamples.add(sample);
                        if(!this.getVdpBinary().getRowName(rowIndex).equals("PARTICIPANT_Diabetes_type_2")){
                            ibdSamples.add(sample);
                        }
                        isBowelDisease = true;
                    }
                }
                // With exclusion on, this stops a positive bowel row from also counting as other
                // disease or surgery. PARTICIPANT_colon_cancer and the other PARTICIPANT_ rows start
                // with PARTICIPANT, and the two bowel surgery rows start with SURGERY, so without
                // this skip they would land in those sets too.
                if(isBowelDisease && _excludeBowelDiseases){
                    //skip
                }else{
                    // Prefix tests, so any VACCINATION, PARTICIPANT or SURGERY row counts,
                    // including bowel rows when exclusion is off.
                    if(this.getVdpBinary().getRowName(rowIndex).startsWith("VACCINATION") && this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        vaccinationSamples.add(sample);
                    }
                    if(this.getVdpBinary().getRowName(rowIndex).startsWith("PARTICIPANT") && this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        otherDiseaseSamples.add(sample);
                    }
                    if(this.getVdpBinary().getRowName(rowIndex).startsWith("SURGERY") && this.getVdpBinary().getMatrix().get(rowIndex, sampleIndex) == 1){
                        surgerySamples.add(sample);
                    }
                }
            }
        }


        // Diagnostic counts. The counts after the exclusion note reflect the skip rule, not the
        // removals that follow.
        if(!this.getSelectedMedABFields().isEmpty()){
            System.out.println("Selected AB/Med fields: " + this.getSelectedMedABFields());
        }
        System.out.println("Found " + maleSamples.size() + " male samples.");
        System.out.println("Found " + abMedSamples.size() + " samples with medication or antibiotics.");
        System.out.println("Found " + bowelDiseaseSamples.size() + " problematic bowel samples (" + "including diabetes 2, colon cancer, gastric surgery, bowel resection, IBD colitis, IBD Crohn and IBD other).");
        if(this.isExcludeBowelDiseases()){
            System.out.println("After exclusion of problematic bowel samples:");
        }
        System.out.println("Found " + vaccinationSamples.size() + " vaccination samples.");
        System.out.println("Found " + surgerySamples.size() + " surgery samples.");
        System.out.println("Found " + otherDiseaseSamples.size() + " samples with other diseases."); 
        System.out.println("Found " + requestedDeliverySamples.size() + " samples with requested delivery mode."); 
        System.out.println("Found " + vaginalSamples.size() + " samples with vaginal delivery mode.");

        int ageIndex = -99;
        int bmiIndex = -99;
        Set<String> problematicAgeSamples = new HashSet<String>();
        Set<String> problematicBmiSamples = new HashSet<String>();

        // The column loop covers the metadata matrix's columns, so samples missing from the binary
        // matrix can still be flagged.
        ageIndex = this.getVdpMetadata().getIndexOfRowName("Age");
        bmiIndex = this.getVdpMetadata().getIndexOfRowName("BMI");
        for(int colIndex = 0; colIndex <  this.getVdpMetadata().getMatrix().columns(); colIndex++){
            // Example: age 1.5 < _minAge 2 flags a sample. Age 1000 stays, because only values
            // strictly above the bound are flagged.
            if(this.getVdpMetadata().getMatrix().get(ageIndex, colIndex) > _maxAge || this.getVdpMetadata().getMatrix().get(ageIndex, colIndex) < _minAge){
                problematicAgeSamples.add(this.getVdpMetadata().getColName(colIndex));
            }
            if(this.getVdpMetadata().getMatrix().get(bmiIndex, colIndex) > this.getMaxBMI() || this.getVdpMetadata().getMatrix().get(bmiIndex, colIndex) < this.getMinBMI()){
                problematicBmiSamples.add(this.getVdpMetadata().getColName(colIndex));
            }
        }

        System.out.println("Found " + problematicAgeSamples.size() + " samples outside age range.");
        System.out.println("Found " + problematicBmiSamples.size() + " samples outside BMI range.");

        // Outliers are always counted and printed, but removed only when they are not kept.
        if(!this.isKeepProblematicBMIAgeSamples()){
            samplesToRemove.addAll(problematicAgeSamples);
            samplesToRemove.addAll(problematicBmiSamples);
        }

        // With the no-constraint option, non-IBD samples only leave the query set, so they stay
        // available as controls. Otherwise they are dropped from both groups.
        if(this.isOnlyIBD()){
            System.out.println("Found " + ibdSamples.size() + " IBD samples.");

            Set<String> nonIbdSamples = new HashSet<String>();
            nonIbdSamples.addAll(allSamples);
            nonIbdSamples.removeAll(ibdSamples);

            System.out.println("Obtained " + nonIbdSamples.size() + " non-IBD samples.");

            if(this.isNoIBDConstraintOnControls()){
                abMedSamples.removeAll(nonIbdSamples);
            }else{
                samplesToRemove.addAll(nonIbdSamples);
            }
        }
        if(!this.isKeepOtherABMedFields()){
            samplesToRemove.addAll(nonSelectedAbMedSamples);
        }
        if(this.isExcludeBowelDiseases()){
            samplesToRemove.addAll(bowelDiseaseSamples);
        }
        if(_excludeMales){
            samplesToRemove.addAll(maleSamples);
        }
        // Subtracting males from all samples and removing the rest leaves only Gender = 0 samples.
        // If no Gender row exists, every sample is removed.
        if(_onlyMales){
            femaleSamples.removeAll(maleSamples);
            samplesToRemove.addAll(femaleSamples);
        }

        System.out.println("Removing " + samplesToRemove.size() + " samples.");

        //first correct for delivery
        abMedSamples.addAll(requestedDeliverySamples);

        // Just before this block, requested-delivery samples join the query set, so they take part
        // in matching and in the final query matrices. Matching then finds one control per
        // remaining query sample, drawn from samples that are neither removed nor in the query
        // set.
        if(this.isMatchAbMedNoAbMedSamples()){

            // Removed samples and query samples may not serve as controls. Only vaginal samples
            // are allowed when _onlyVaginalControls is set.
            Set<String> forbiddenNeighbors = new HashSet<String>();
            forbiddenNeighbors.addAll(samplesToRemove);
            forbiddenNeighbors.addAll(abMedSamples);
            if(this.isOnlyVaginalControls()){
                Set<String> nonVaginalSamples  = new HashSet<String>();
                nonVaginalSamples.addAll(allSamples);
                nonVaginalSamples.removeAll(vaginalSamples);
                System.out.println("Excluding " + nonVaginalSamples.size() + " non-vaginal delivery mode samples as control samples");
                forbiddenNeighbors.addAll(nonVaginalSamples);
            }
            // Removed samples leave the query set only on this path. Without matching, the later
            // column selections run on matrices already stripped of them.
            abMedSamples.removeAll(samplesToRemove);

            if(!this.isKeepOtherABMedFields()){
                abMedSamples.removeAll(nonSelectedAbMedSamples);
            }
            System.out.println("Looking for nearest neighbors of " + abMedSamples.size() + " samples in metadata space.");

            // Matching sees binary and numeric metadata together. The categoric matrix is passed
            // separately, and only when it was set.
            Matrix mergedMetadata = MatrixToolsProvider.mergeMatricesRowWise(_vdpBinary, _vdpMetadata);
            SampleSpaceProvider sampleSpaceProvider = new SampleSpaceProvider();
            // One neighbour per query sample. The pair export below relies on this by reading just
            // the first neighbour.
            sampleSpaceProvider.setNearestNeighborsNumber(1);
            sampleSpaceProvider.setMinocc(Integer.valueOf(this.getMinoccMetadataSampleMatching()).toString());
            sampleSpaceProvider.setPercAsym(this.getPercAsymGower());
            sampleSpaceProvider.setMaxLevelsOrdinal(this.getMaxLevelsOrdinalGower());
            sampleSpaceProvider.setForbiddenNeighbors(forbiddenNeighbors);
            sampleSpaceProvider.setSamples(abMedSamples);
            sampleSpaceProvider.setMetadataMatrix(mergedMetadata);
            sampleSpaceProvider.setExclusionCriteria(exclusionCriteriaForSampleMatching);
            sampleSpaceProvider.setSampleDissimLocation(this.getGowerLocation());
            if(_nonordCategoricMetadataSet){
                System.out.println("Setting non-ordered categoric metadata...");
                sampleSpaceProvider.setNonOrdCategoricMetadataMatrix(this.getNonOrdCategoricMetadataMatrix());
            }
            // Weights are forwarded only for a non-empty location. The scale flag is forwarded
            // either way.
            if(!_metadataWeightLocation.isEmpty()){
                System.out.println("Setting metadata weights in file " + _metadataWeightLocation);
                sampleSpaceProvider.setMetadataWeightLocation(this.getMetadataWeightLocation());
            }
            sampleSpaceProvider.setScaleWeightsToOne(this.isScaleWeightsToOne());
            sampleSpaceProvider.setReadDissim(this.isReadGower());

            sampleSpaceProvider.computeNearestNeighbors();

            // Writes '#' header lines and then a tab-separated query/control row per query. The
            // header names the dissimilarity file when _gowerLocation is non-empty, otherwise the
            // weight file. Each row takes the first element of that query's neighbour set.
            if(!this.getPairedSampleTableLocation().isEmpty()){
                //Export sample pairs
                Date today = new Date();
                String tableString="# Query vs control VDP sample pairs\n";
                tableString = tableString + "# Date: " + today.toString() +"\n";
                tableString = tableString + "# Query fields:" + this.getSelectedMedABFields() +"\n";
                tableString = tableString + "# Number of query samples:" + abMedSamples.size() +"\n";
                tableString = tableString + "# Excluded samples:" + samplesToRemove +"\n";
                if(!_gowerLocation.isEmpty()){
                    tableString = tableString + "# Dissimilarity matrix:" + IOTools.getFileWithoutDir(_gowerLocation) +"\n";
                }else if(!this.getMetadataWeightLocation().isEmpty()){
                    tableString = tableString + "# Gower weights:" + IOTools.getFileWithoutDir(_metadataWeightLocation) +"\n";
                }
                tableString = tableString + "query\tmatched control\n";
                for(String query : sampleSpaceProvider.getSampleVsNearestNeighbors().keySet()){
                    String matchedControl = sampleSpaceProvider.getSampleVsNearestNeighbors().get(query).iterator().next();
                    tableString = tableString + query + "\t" + matchedControl + "\n";
                }
                IOTools.exportStringToFile(tableString, this.getPairedSampleTableLocation());
            }

            // Counts all matches as well as distinct controls. Example: two queries matched to the
            // same control give 2 matches but one control, so the control group can end up smaller
            // than the query group.
            int numberOfMatches = 0;
            for(String query : sampleSpaceProvider.getSampleVsNearestNeighbors().keySet()){
                numberOfMatches = numberOfMatches + sampleSpaceProvider.getSampleVsNearestNeighbors().get(query).size();
                matchingNoAbMedSamples.addAll(sampleSpaceProvider.getSampleVsNearestNeighbors().get(query));
            }
            System.out.println("Collected " + numberOfMatches + " redundant matching no-AB, no-Med samples.");
            System.out.println("Collected " + matchingNoAbMedSamples.size() + " non-redundant matching no-AB, no-Med samples.");
        }

        System.out.println("Number of samples to remove: " + samplesToRemove.size());

        //Remove the specific samples
        Matrix filteredGenera = MatrixToolsProvider.getSubMatrixWithoutColNames(_vdpGenera, samplesToRemove);
        // Removal happens on every input before splitting, so excluded samples reach neither
        // group.
        Matrix filteredMetadata = MatrixToolsProvider.getSubMatrixWithoutColNames(_vdpMetadata, samplesToRemove);
        Matrix filteredBinMetadata = MatrixToolsProvider.getSubMatrixWithoutColNames(_vdpBinary, samplesToRemove);
        Matrix filteredNonOrdCatMetadata = new Matrix();
        if(_nonordCategoricMetadataSet){
            filteredNonOrdCatMetadata = MatrixToolsProvider.getSubMatrixWithoutColNames(_nonOrdCategoricMetadataMatrix, samplesToRemove);
        }

        //export the complement
        this.setNoAbMedGenera(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredGenera, abMedSamples));
        // The control group starts as the filtered samples minus the query set. With matching on,
        // it is then cut to the matched controls only.
        this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredMetadata, abMedSamples));
        this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredBinMetadata, abMedSamples));
        if(_nonordCategoricMetadataSet){
            this.setNoAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(filteredNonOrdCatMetadata, abMedSamples));
        }
        if(this.isMatchAbMedNoAbMedSamples()){
            // Keeps only matched controls. These were never in samplesToRemove or the query set,
            // since both were forbidden neighbours.
            this.setNoAbMedGenera(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedGenera(), matchingNoAbMedSamples));
            this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedMetadata(), matchingNoAbMedSamples));
            this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedBinMetadata(), matchingNoAbMedSamples));
            if(_nonordCategoricMetadataSet){
                this.setNoAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedNonOrdCategoricMetadata(), matchingNoAbMedSamples));
            }
        }
        // The query group is the filtered matrices restricted to the query sample names.
        this.setAbMedGenera(MatrixToolsProvider.getSubMatrixWithColumns(filteredGenera, abMedSamples));
        this.setAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(filteredMetadata, abMedSamples));
        this.setAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(filteredBinMetadata, abMedSamples));
        this.setAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithColumns(filteredNonOrdCatMetadata, abMedSamples));

        System.out.println("Found " + this.getAbMedGenera().getColNames().length + " antibiotics/medication samples after filtering.");
        System.out.println("Found " + this.getNoAbMedGenera().getColNames().length + " no antibiotics/medication samples after filtering.");

        // Balances surgery, then disease, then vaccination. After each step, samples still
        // positive for that prefix in either group are protected, so later steps cannot remove
        // them. The protected sets come from the result binary matrices by prefix, not from the
        // sets passed in.
        if(_balanceProblematicSamples){

            System.out.println("Balancing surgery samples...");
            this.balanceProblematicSamples(surgerySamples);
            Set<String> surgerySamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("SURGERY"), true);
            Set<String> surgerySamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("SURGERY"), false);
            _notToBeRemovedDuringBalancing.addAll(surgerySamplesInNoAbMed);
            _notToBeRemovedDuringBalancing.addAll(surgerySamplesInAbMed);
            System.out.println("Surgery sample number in AB/Med after balancing: " + surgerySamplesInAbMed.size());
            System.out.println("Surgery sample number in no AB/Med after balancing: " + surgerySamplesInNoAbMed.size());
            System.out.println("Balancing samples with other diseases...");
            this.balanceProblematicSamples(otherDiseaseSamples);
            Set<String> diseaseSamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("PARTICIPANT"), true);
            Set<String> diseaseSamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("PARTICIPANT"), false);
            System.out.println("Disease sample number in AB/Med after balancing: " + diseaseSamplesInAbMed.size());
            System.out.println("Disease sample number in no AB/Med after balancing: " + diseaseSamplesInNoAbMed.size());
            _notToBeRemovedDuringBalancing.addAll(diseaseSamplesInNoAbMed);
            _notToBeRemovedDuringBalancing.addAll(diseaseSamplesInAbMed);

            System.out.println("Balancing vaccination samples...");
            this.balanceProblematicSamples(vaccinationSamples);
            Set<String> vaccSamplesInNoAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("VACCINATION"), true);
            Set<String> vaccSamplesInAbMed = this.getPositiveSampleSet(this.getAllMetadataNamesWithPrefix("VACCINATION"), false);
            System.out.println("Vaccination sample number in AB/Med after balancing: " + vaccSamplesInAbMed.size());
            System.out.println("Vaccination sample number in no AB/Med after balancing: " + vaccSamplesInNoAbMed.size());
            _notToBeRemovedDuringBalancing.addAll(vaccSamplesInNoAbMed);
            _notToBeRemovedDuringBalancing.addAll(vaccSamplesInAbMed);

            System.out.println("Found " + this.getAbMedGenera().getColNames().length + " antibiotics/medication samples after balancing problematic samples.");
            System.out.println("Found " + this.getNoAbMedGenera().getColNames().length + " no antibiotics/medication samples after balancing problematic samples.");
        }
        // Runs after problematic balancing, so samples protected there are never removed here to
        // even out male counts.
        if(_balanceGender){
            System.out.println("Balancing gender...");
            this.balanceProblematicSamples(maleSamples);
            System.out.println("Found " + this.getAbMedGenera().getColNames().length + " antibiotics/medication samples after balancing gender.");
            System.out.println("Found " + this.getNoAbMedGenera().getColNames().length + " no antibiotics/medication samples after balancing gender.");
        }
        //further subsample the no antibiotics/no medication matrix or the antibiotics/medication matrix if either is not equal in number of samples
        if(_balanceSampleNumber){
            int noABMedColumns = this.getNoAbMedGenera().getColNames().length;
            int abMedColumns = this.getAbMedGenera().getColNames().length;
            if(noABMedColumns > abMedColumns){

                int diff = noABMedColumns-abMedColumns;
                Set<String> keptSamples = ArrayTools.arrayToSet(this.subsampleMatrix(diff, true, false).getColNames());
                this.setNoAbMedGenera(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedGenera(), keptSamples));
                this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedMetadata(), keptSamples));
                this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedBinMetadata(), keptSamples));
                if(_nonordCategoricMetadataSet){
                    this.setNoAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getNoAbMedNonOrdCategoricMetadata(), keptSamples));
                }
            }else if(noABMedColumns < abMedColumns){
                int diff = abMedColumns-noABMedColumns;
                Set<String> keptSamples = ArrayTools.arrayToSet(this.subsampleMatrix(diff, false, false).getColNames());
                this.setAbMedGenera(MatrixToolsProvider.getSubMatrixWithColumns(this.getAbMedGenera(), keptSamples));
                this.setAbMedMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getAbMedMetadata(), keptSamples));
                this.setAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getAbMedBinMetadata(), keptSamples));
                if(_nonordCategoricMetadataSet){
                    this.setAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithColumns(this.getAbMedNonOrdCategoricMetadata(), keptSamples));
                }
            }
            System.out.println("Found " + this.getAbMedGenera().getColNames().length + " antibiotics/medication samples after balancing sample size.");
            System.out.println("Found " + this.getNoAbMedGenera().getColNames().length + " no antibiotics/medication samples after balancing sample size.");
        }

    }
    /**
     * Builds a LeaveNOutBootstrapper on the chosen group's genera matrix, or its numeric metadata
     * when metadata is true, and asks it to leave out columnNumToOmit columns. Every call in this
     * class passes metadata false. The bootstrapper created first is replaced in every branch.
     */
    private Matrix subsampleMatrix(int columnNumToOmit, boolean noABMed, boolean metadata){

        LeaveNOutBootstrapper bootstrapper = new LeaveNOutBootstrapper();
        if(noABMed){
            if(!metadata){
                bootstrapper = new LeaveNOutBootstrapper(this.getNoAbMedGenera());
            }else{
                bootstrapper = new LeaveNOutBootstrapper(this.getNoAbMedMetadata());
            }
        }else{
            if(!metadata){
                bootstrapper = new LeaveNOutBootstrapper(this.getAbMedGenera());
            }else{
                bootstrapper = new LeaveNOutBootstrapper(this.getAbMedMetadata());
            }
        }
        bootstrapper.setColNumsToSample(columnNumToOmit);
        bootstrapper.bootstrap();

        return bootstrapper.getResampledMatrix();
    }
    /**
     * Counts problematic samples in each group and removes the surplus from the larger group.
     * Columns are scanned left to right, skipping protected ones. Example: 7 problematic in the
     * query group and 3 in the control group give diff 4, so the first 4 unprotected problematic
     * query columns go. Equal counts change nothing.
     */
    private void balanceProblematicSamples(Set<String> problematicSamples){
        //get problematic samples in antibiotics
        Set<String> samplesToRemove = new HashSet<String>();



        // Copies of the column names are intersected with the problematic set. The result matrices
        // themselves are changed only through the removal below.
        Set<String> noABMedSamples = ArrayTools.arrayToSet(this.getNoAbMedGenera().getColNames());
        Set<String> abMedSamples = ArrayTools.arrayToSet(this.getAbMedGenera().getColNames());

        noABMedSamples.retainAll(problematicSamples);
        int problematicSampleNumInNoABMed = noABMedSamples.size();
        abMedSamples.retainAll(problematicSamples);
        int problematicSampleNumInABMed = abMedSamples.size();



        if(problematicSampleNumInABMed > problematicSampleNumInNoABMed){
            int diff = problematicSampleNumInABMed - problematicSampleNumInNoABMed;


            System.out.println("Antibiotics and medication matrix has " + diff + " problematic samples more than no-antibiotics/no-medication matrix.");
            int diffCounter = 0;
            // The loop stops once diff samples are found. A shortfall from protected samples is
            // reported below, and the partial removal still applies.
            for(int sampleIndex = 0; sampleIndex < this.getAbMedGenera().getMatrix().columns() && diffCounter < diff; sampleIndex++){
                if(problematicSamples.contains(this.getAbMedGenera().getColName(sampleIndex)) && !_notToBeRemovedDuringBalancing.contains(this.getAbMedGenera().getColName(sampleIndex))){
                    samplesToRemove.add(this.getAbMedGenera().getColName(sampleIndex));
                    diffCounter++;
                }
            }
            if(diffCounter < diff){
                System.err.println("Could not balance accurately! Remaining sample difference: " + (diff - diffCounter));
            }

            this.setAbMedGenera(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedGenera(), samplesToRemove));
            this.setAbMedMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedMetadata(), samplesToRemove));
            this.setAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedBinMetadata(), samplesToRemove));
            if(_nonordCategoricMetadataSet){
                this.setAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getAbMedNonOrdCategoricMetadata(), samplesToRemove));
            }
            

        }else if(problematicSampleNumInABMed < problematicSampleNumInNoABMed){
            // Mirror of the branch above, removing from the control group instead.
            int diff = problematicSampleNumInNoABMed - problematicSampleNumInABMed;

            System.out.println("No antibiotics and medication matrix has " + diff + " problematic samples more than antibiotics/medication matrix.");

            int diffCounter = 0;
            for(int sampleIndex = 0; sampleIndex < this.getNoAbMedGenera().getMatrix().columns() && diffCounter < diff; sampleIndex++){
                if(problematicSamples.contains(this.getNoAbMedGenera().getColName(sampleIndex)) && !_notToBeRemovedDuringBalancing.contains(this.getNoAbMedGenera().getColName(sampleIndex))){
                    samplesToRemove.add(this.getNoAbMedGenera().getColName(sampleIndex));
                    diffCounter++;
                }
            }
            if(diffCounter < diff){
                System.err.println("Could not balance accurately! Remaining sample difference: " + (diff - diffCounter));
            }

            this.setNoAbMedGenera(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedGenera(), samplesToRemove));
            this.setNoAbMedMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedMetadata(), samplesToRemove));
            this.setNoAbMedBinMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedBinMetadata(), samplesToRemove));
            if(_nonordCategoricMetadataSet){
                this.setNoAbMedNonOrdCategoricMetadata(MatrixToolsProvider.getSubMatrixWithoutColNames(this.getNoAbMedNonOrdCategoricMetadata(), samplesToRemove));
            }
        }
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

    public String getMetadataWeightLocation() {
        return _metadataWeightLocation;
    }

    public void setMetadataWeightLocation(String _metadataWeightLocation) {
        this._metadataWeightLocation = _metadataWeightLocation;
    }

    public boolean isScaleWeightsToOne() {
        return _scaleWeightsToOne;
    }

    public void setScaleWeightsToOne(boolean _scaleWeightsToOne) {
        this._scaleWeightsToOne = _scaleWeightsToOne;
    }

    public Matrix getNonOrdCategoricMetadataMatrix() {
        return _nonOrdCategoricMetadataMatrix;
    }

    /**
     * Raises the flag, which nothing in this class lowers, so later runs on this instance keep
     * treating categoric metadata as present.
     */
    public void setNonOrdCategoricMetadataMatrix(
            Matrix _nonOrdCategoricMetadataMatrix) {
        this._nonOrdCategoricMetadataMatrix = _nonOrdCategoricMetadataMatrix;
        this._nonordCategoricMetadataSet = true;
    }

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
     * Result setters are private, so only stratify and balancing write the group matrices.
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

    public Matrix getAbMedNonOrdCategoricMetadata() {
        return _abMedNonOrdCategoricMetadata;
    }

    private void setAbMedNonOrdCategoricMetadata(
            Matrix _abMedNonOrdCategoricMetadata) {
        this._abMedNonOrdCategoricMetadata = _abMedNonOrdCategoricMetadata;
    }

    public Matrix getNoAbMedNonOrdCategoricMetadata() {
        return _noAbMedNonOrdCategoricMetadata;
    }

    private void setNoAbMedNonOrdCategoricMetadata(
            Matrix _noAbMedNonOrdCategoricMetadata) {
        this._noAbMedNonOrdCategoricMetadata = _noAbMedNonOrdCategoricMetadata;
    }

    public Set<String> getSelectedMedABFields() {
        return _selectedMedABFields;
    }

    /**
     * Stores the caller's set itself. Changes the caller makes to it afterwards affect the next
     * stratify run.
     */
    public void setSelectedMedABFields(Set<String> _selectedMedABFields) {
        this._selectedMedABFields = _selectedMedABFields;
    }

    public boolean isMatchAbMedNoAbMedSamples() {
        return _matchAbMedNoAbMedSamples;
    }

    public void setMatchAbMedNoAbMedSamples(boolean _matchAbMedNoAbMedSamples) {
        this._matchAbMedNoAbMedSamples = _matchAbMedNoAbMedSamples;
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

    public boolean isOnlyIBD() {
        return _onlyIBD;
    }

    public void setOnlyIBD(boolean _onlyIBD) {
        this._onlyIBD = _onlyIBD;
    }

    public boolean isExcludeBowelDiseases() {
        return _excludeBowelDiseases;
    }

    public void setExcludeBowelDiseases(boolean _excludeBowelDiseases) {
        this._excludeBowelDiseases = _excludeBowelDiseases;
    }

    public boolean isOnlyVaginalControls() {
        return _onlyVaginalControls;
    }

    public void setOnlyVaginalControls(boolean _onlyVaginalControls) {
        this._onlyVaginalControls = _onlyVaginalControls;
    }

    public boolean isKeepOtherABMedFields() {
        return _keepOtherABMedFields;
    }

    public void setKeepOtherABMedFields(boolean _keepOtherABMedFields) {
        this._keepOtherABMedFields = _keepOtherABMedFields;
    }

    public boolean isKeepProblematicBMIAgeSamples() {
        return _keepProblematicBMIAgeSamples;
    }

    public void setKeepProblematicBMIAgeSamples(boolean _keepProblematicBMIAgeSamples) {
        this._keepProblematicBMIAgeSamples = _keepProblematicBMIAgeSamples;
    }

    public boolean isNoIBDConstraintOnControls() {
        return _noIBDConstraintOnControls;
    }

    public void setNoIBDConstraintOnControls(boolean _noIBDConstraintOnControls) {
        this._noIBDConstraintOnControls = _noIBDConstraintOnControls;
    }

    public int getMinoccMetadataSampleMatching() {
        return _minoccMetadataSampleMatching;
    }

    public void setMinoccMetadataSampleMatching(int _minoccMetadataSampleMatching) {
        this._minoccMetadataSampleMatching = _minoccMetadataSampleMatching;
    }

    public int getMaxLevelsOrdinalGower() {
        return _maxLevelsOrdinalGower;
    }

    public void setMaxLevelsOrdinalGower(int _maxLevelsOrdinalGower) {
        this._maxLevelsOrdinalGower = _maxLevelsOrdinalGower;
    }

    public double getPercAsymGower() {
        return _percAsymGower;
    }

    public void setPercAsymGower(double _percAsymGower) {
        this._percAsymGower = _percAsymGower;
    }

    public String getGowerLocation() {
        return _gowerLocation;
    }

    public void setGowerLocation(String _gowerLocation) {
        this._gowerLocation = _gowerLocation;
    }

    public boolean isReadGower() {
        return _readGower;
    }

    public void setReadGower(boolean _readGower) {
        this._readGower = _readGower;
    }

    public String getPairedSampleTableLocation() {
        return _pairedSampleTableLocation;
    }

    public void setPairedSampleTableLocation(String _pairedSampleTableLocation) {
        this._pairedSampleTableLocation = _pairedSampleTableLocation;
    }

    /**
     * Example run: loads four input matrices, selects one birth_method row as the query, allows
     * only vaginal controls, keeps outliers and other AB/Med fields, and matches using a
     * dissimilarity file read from disk. It then writes the pair table.
     */
    public static void main(String[] args) {

        String binaryMetadataLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/Input/vdpmetadata_binary.txt";
        Matrix binaryMat = new Matrix();
        binaryMat.readMatrix(binaryMetadataLocation, false);
        String generaLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/Input/vdp_genera.txt";
        Matrix generaMat = new Matrix();
        generaMat.readMatrix(generaLocation, false);
        String metadataLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/Input/vdpmetadata_countscontinuous.txt";
        Matrix metadataMat = new Matrix();
        metadataMat.readMatrix(metadataLocation, false);
        String nonOrdCategoricMetadataMatrixLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/Input/vdp_categoric_metadata.txt";
        Matrix nonOrdCategoricMetadataMatrix = new Matrix();
        nonOrdCategoricMetadataMatrix.readMatrix(nonOrdCategoricMetadataMatrixLocation, false);
        String metadataWeightLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/SampleSpace/metadatum_toplistgenderagerp19082015_Rcolumn.txt";
        String outputFolder = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/ABMedQueryVsControlTest/";
        String gowerLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/VDP3/SampleSpace/vdpmetadata_gower_minocc50_maxlevel3_asymperc100.0_weighted19082015RefFactors_categoric_scaledtrue.txt";
        // With this false, the eight result matrices are computed but not written.
        boolean saveMatrices = false;

        VDPStratifier2 abMedStratifier = new VDPStratifier2();
        abMedStratifier.setVdpBinary(binaryMat);
        abMedStratifier.setVdpGenera(generaMat);
        abMedStratifier.setVdpMetadata(metadataMat);
        abMedStratifier.setMetadataWeightLocation(metadataWeightLocation);
        abMedStratifier.setScaleWeightsToOne(false);
        abMedStratifier.setKeepOtherABMedFields(true);
        abMedStratifier.setKeepProblematicBMIAgeSamples(true);

       
        Set<String> selectedABMedFields = new HashSet<String>();
        selectedABMedFields.add("birth_method_1.0");
        abMedStratifier.setOnlyVaginalControls(true);

        // The file name is derived from the set's text form: {birth_method_1.0} gives
        // "birth_method_1.0.txt", and several fields would be joined by "_". The path is relative,
        // so it resolves against the working directory.
        String pairedSampleLocation = selectedABMedFields.toString().replace("[", "").replace("]", "").replace(", ", "_") + ".txt";
        abMedStratifier.setPairedSampleTableLocation(pairedSampleLocation);


        abMedStratifier.setSelectedMedABFields(selectedABMedFields);
        abMedStratifier.setMatchAbMedNoAbMedSamples(true);
        abMedStratifier.setGowerLocation(gowerLocation);
        abMedStratifier.setReadGower(true);
        abMedStratifier.setOnlyIBD(false);
        abMedStratifier.setMinoccMetadataSampleMatching(50);
        abMedStratifier.setMaxLevelsOrdinalGower(3);
        abMedStratifier.setPercAsymGower(100);
        abMedStratifier.stratify();

        if(saveMatrices){
            // Unlike the pair table name, this keeps the set's brackets, giving
            // "[birth_method_1.0]" inside each output file name.
            String query = selectedABMedFields.toString();
            abMedStratifier.getAbMedGenera().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_genera.txt", "\t", true, true);
            abMedStratifier.getAbMedMetadata().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_metadata.txt", "\t", true, true);
            abMedStratifier.getAbMedBinMetadata().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_binarymetadata.txt", "\t", true, true);
            abMedStratifier.getAbMedNonOrdCategoricMetadata().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_categoricmetadata.txt", "\t", true, true);
            abMedStratifier.getNoAbMedGenera().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_genera.txt", "\t", true, true);
            abMedStratifier.getNoAbMedMetadata().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_metadata.txt", "\t", true, true);
            abMedStratifier.getNoAbMedBinMetadata().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_binarymetadata.txt", "\t", true, true);
            abMedStratifier.getNoAbMedNonOrdCategoricMetadata().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_categoricmetadata.txt", "\t", true, true);
        }
    }


}
