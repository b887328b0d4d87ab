/*
 * Extends a tab-separated table of confirmed interactions with six true/false columns. They say
 * whether each row's identifier and OTU are true positives, false negatives present in the
 * matrices, and above thresholds. parse first fills lookup sets from fixed above-threshold lists
 * (non-revision only), the false-negative tables and a true-positive table. The tables are read by
 * the inner EdgeFromIdTableParser, which writes straight into this object's sets. Only then are
 * the input lines walked, so every set is complete before processLine reads it. Revision mode
 * reads false negatives from a folder of files whose rows also carry the above-threshold flag.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks confirmed interactions for the following:
 * 1. If their paired OTUs are present in the abundance matrix
 * 2. If both paired OTUs were above the thresholds
 */
public class ConfirmedInteractionTableExtender extends GenericDelimFlatFileParser{

	private String _falseNegativesInMatricesFileLocation = "";
	private String _falseNegativesFilesLocation = "";
	private String _truePositivesFileLocation = "";
	/**
	 * Filled from fixed values outside revision mode, or from column 6 of the false-negative files
	 * in revision mode.
	 */
	private Set<String> _fnIdsAboveThresholds = new HashSet<String>();
	private Set<String> _fnEdgesAboveThresholds = new HashSet<String>(); // duplex
	private Set<String> _fnOtusAboveThresholds = new HashSet<String>(); // complete input OTUs for which one of the paired interactions is above thresholds
	
	/**
	 * False negatives found in the matrices, filled by EdgeFromIdTableParser when its fn flag is
	 * set.
	 */
	private Set<String> _fnIdsInMatrices = new HashSet<String>();
	private Set<String> _fnEdgesInMatrices = new HashSet<String>(); // duplex
	private Set<String> _fnOtusInMatrices = new HashSet<String>();
	
	/**
	 * True positives; in processLine a true-positive id or OTU counts as in-matrix and
	 * above-threshold whatever the other sets hold.
	 */
	private Set<String> _tpIds = new HashSet<String>();
	private Set<String> _tpEdges = new HashSet<String>(); // duplex
	private Set<String> _tpOtus = new HashSet<String>();
	/**
	 * Selects both the false-negative source (a folder or a single file) and the false-negative
	 * row layout.
	 */
	private boolean _revision = false;
	public ConfirmedInteractionTableExtender()
	{
		super.init();
	}
	
	/**
	 * Does nothing in revision mode, where the same sets are filled from the false-negative files
	 * instead.
	 */
	private void fillFNThatMadeThresholds()
	{
		if(!isRevision())
		{
			_fnIdsAboveThresholds.add("306");
			_fnIdsAboveThresholds.add("34");
			_fnIdsAboveThresholds.add("266");
			_fnIdsAboveThresholds.add("89");
			_fnIdsAboveThresholds.add("269");
			_fnIdsAboveThresholds.add("275");
	
			_fnEdgesAboveThresholds.add("717f93cd1ef051b7166839f93d345ef9"+"->"+"aacc81c8202c396d754d87aed1b90b52");
			_fnEdgesAboveThresholds.add("2a7916a289279871b02f3f55b3948e69"+"->"+"be3ccce219d5b6c109b9ac88330a116f");
			_fnEdgesAboveThresholds.add("2edf6e8450b4593120545ca7a42b5a32"+"->"+"2a7916a289279871b02f3f55b3948e69");
			_fnEdgesAboveThresholds.add("46e67480eda82ba3f88d8f620bde3b21"+"->"+"ef16c8d9348a8da666e85a475fff6a76");
			_fnEdgesAboveThresholds.add("55aadff48076460094a14661142f873a"+"->"+"4abb88f627ad076ead32fbb1c8abf297");
			_fnEdgesAboveThresholds.add("ab00db868edc7a94a7d6d49d3c0dba43"+"->"+"2e6738d081fa2ea003f2db7c7605f24c");
			_fnEdgesAboveThresholds.add("ef16c8d9348a8da666e85a475fff6a76"+"->"+"4a44491da283279cbf9dfed4ffe5e85a");
			_fnEdgesAboveThresholds.add("f1c4c516b0a1ddef9eeee94d1579a3cd"+"->"+"072b3480a3e06cc4c2b4f8a1326341d8");
			
			// convert to duplex
			Set<String> revEdges = new HashSet<String>();
			String source = "";
			String target = "";
			String revEdge = "";
			// Reverse edges go into a separate set, because adding to the set being iterated would
			// throw ConcurrentModificationException.
			for(String fnEdge : _fnEdgesAboveThresholds)
			{
				source = fnEdge.split("->")[0];
				target = fnEdge.split("->")[1];
				_fnOtusAboveThresholds.add(source);
				_fnOtusAboveThresholds.add(target);
				revEdge = target+"->"+source;
				revEdges.add(revEdge);
			}
			_fnEdgesAboveThresholds.addAll(revEdges);
			// Halving assumes every stored edge now has its reverse: the 8 fixed edges give 16
			// entries and print 8.
			System.out.println("Loaded "+(_fnEdgesAboveThresholds.size()/2)+" FN edges above thresholds.");
			System.out.println("Loaded "+(_fnOtusAboveThresholds.size())+" FN OTUs above thresholds.");
		}

	}
	
	/**
	 * Used to load the fn file and the tp file.
	 */
	public class EdgeFromIdTableParser extends GenericDelimFlatFileParser
	{
		
		/**
		 * Must be set before parse: true reads the false-negative layout, false the true-positive
		 * layout.
		 */
		public boolean fn = false;
		
		public EdgeFromIdTableParser()
		{
			super.init();
		}
		
		@Override
		public void parse() {
			
			super.goThroughLines();
			
		}

		@Override
		protected String processLine(String line) {
			
			String[] splitted = line.split("\t");
			String id = splitted[0];
			String source = "";
			String target = "";
			String edge = "";
			String revEdge = "";
			if(fn)
			{
				// Non-revision layout: id, then source, then a bracketed target list in column 2.
				if(!_revision)
				{
					_fnIdsInMatrices.add(id);
					source = splitted[1];
					String targetString = splitted[2];
					_fnOtusInMatrices.add(source);
					// Turns [a, b] into "a, b", which is split on comma-space into targets a and
					// b; each gives an edge in both directions.
					targetString = targetString.replace("[", "").replace("]", "");
					Set<String> targets = DiverseTools.stringToSet(targetString, ", ");
					for(String target_ : targets)
					{
						_fnOtusInMatrices.add(target_);
						edge = source+"->"+target_;
						revEdge = target_+"->"+source;
						_fnEdgesInMatrices.add(edge);
						_fnEdgesInMatrices.add(revEdge);
					}
				} else {
					// Revision layout: source in column 0, target in 1 and id in 2. In column 6,
					// only the literal true marks the pair as above thresholds; any other value
					// leaves it out.
					id = splitted[2];
					_fnIdsInMatrices.add(id);
					source = splitted[0];
					target = splitted[1];
					_fnOtusInMatrices.add(source);
					_fnOtusInMatrices.add(target);
					edge = source+"->"+target;
					revEdge = target+"->"+source;
					_fnEdgesInMatrices.add(edge);
					_fnEdgesInMatrices.add(revEdge);
					
					String aboveT = splitted[6];
					if(aboveT.equals("true"))
					{
						_fnOtusAboveThresholds.add(source);
						_fnOtusAboveThresholds.add(target);
						_fnIdsAboveThresholds.add(id);
						_fnEdgesAboveThresholds.add(edge);
						_fnEdgesAboveThresholds.add(revEdge);
					}
				}
			} else 
			{
				// True-positive layout: id in column 0, source in 3 and target in 4.
				_tpIds.add(id);
				source = splitted[3];
				target = splitted[4];
				edge = source+"->"+target;
				revEdge = target+"->"+source;
				_tpEdges.add(edge);
				_tpEdges.add(revEdge);
				_tpOtus.add(source);
				_tpOtus.add(target);
			}
			// Each line serves only to fill the sets; every line returns an empty string.
			return "";
		}
		
	}

	private void loadFNInMatrices()
	{
		if(_revision)
		{
			System.out.println("Revision: parsing FN from files in folder: "+getFalseNegativesFilesLocation());
			File folder = new File(getFalseNegativesFilesLocation());
			// Every entry in the folder is parsed as a false-negative table, with no filter on
			// name or type.
			for(String file : folder.list())
			{
				String fnTableLocation = getFalseNegativesFilesLocation()+File.separator+file;
				EdgeFromIdTableParser idTableParser = new EdgeFromIdTableParser();
				idTableParser.setInputLocation(fnTableLocation);
				idTableParser.fn = true;
				idTableParser.parse();
			}
		} else
		{
			EdgeFromIdTableParser idTableParser = new EdgeFromIdTableParser();
			idTableParser.setInputLocation(getFalseNegativesInMatricesFileLocation());
			idTableParser.fn = true;
			idTableParser.parse();
		}

		System.out.println("Loaded "+(_fnEdgesInMatrices.size()/2)+" FN edges present in matrices.");
		System.out.println("Loaded "+(_fnIdsInMatrices.size())+" FN identifiers present in matrices.");
		System.out.println("Loaded "+(_fnOtusInMatrices.size())+" FN OTUs present in matrices.");
		
	}
	
	private void loadTP()
	{
		EdgeFromIdTableParser idTableParser = new EdgeFromIdTableParser();
		idTableParser.setInputLocation(getTruePositivesFileLocation());
		idTableParser.fn = false;
		idTableParser.parse();
		
		System.out.println("Loaded "+(_tpEdges.size()/2)+" TP edges.");
		System.out.println("Loaded "+(_tpIds.size())+" TP identifiers.");
		System.out.println("Loaded "+(_tpOtus.size())+" TP OTUs.");
	}
	
	@Override
	public void parse() {

		// All three loads must finish before goThroughLines, since processLine reads the sets they
		// fill.
		fillFNThatMadeThresholds();
		loadFNInMatrices();
		loadTP();
		
		System.out.println("FN OTUs above thresholds: "+_fnOtusAboveThresholds.size());
		System.out.println("FN edges above thresholds: "+_fnEdgesAboveThresholds.size());
		System.out.println("FN ids above thresholds: "+_fnIdsAboveThresholds.size());
		
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {

		String[] splitted = line.split("\t");
		// The identifier is the first column up to its first underscore, so 12_3 gives 12; the OTU
		// is column 2.
		String id = splitted[0].split("_")[0];
		String otu = splitted[2]; 
		
		String idIsTP = "false";
		String otuIsTP = "false";
		if(_tpIds.contains(id)) idIsTP = "true";
		if(_tpOtus.contains(otu)) otuIsTP = "true";
		
		String idInMatrix = "false";
		String otuInMatrix = "false";
		// A true positive implies presence in the matrix, so the false-negative set is checked
		// only otherwise; the above-threshold columns follow the same rule.
		if(idIsTP.equals("true")) idInMatrix = "true";
		else if(_fnIdsInMatrices.contains(id)) idInMatrix = "true";
		
		if(otuIsTP.equals("true")) otuInMatrix = "true";
		else if(_fnOtusInMatrices.contains(otu)) otuInMatrix = "true";
		
		String idAboveT = "false";
		String otuAboveT = "false";
		if(idIsTP.equals("true")) idAboveT = "true";
		else if(_fnIdsAboveThresholds.contains(id)) idAboveT = "true";
		
		if(otuIsTP.equals("true")) otuAboveT = "true";
		else if(_fnOtusAboveThresholds.contains(otu)) otuAboveT = "true";
		
		// Columns are appended in this order: id TP, OTU TP, id in matrix, OTU in matrix, id above
		// threshold, OTU above threshold, then a newline.
		line += "\t"+idIsTP+"\t"+otuIsTP+"\t"+idInMatrix+"\t"+otuInMatrix+"\t"+idAboveT+"\t"+otuAboveT+"\n";
		return line;
	}
	
	public String getFalseNegativesInMatricesFileLocation() {
		return _falseNegativesInMatricesFileLocation;
	}

	public void setFalseNegativesInMatricesFileLocation(
			String _falseNegativesInMatricesFileLocation) {
		this._falseNegativesInMatricesFileLocation = _falseNegativesInMatricesFileLocation;
	}

	public String getTruePositivesFileLocation() {
		return _truePositivesFileLocation;
	}

	public void setTruePositivesFileLocation(String _truePositivesFileLocation) {
		this._truePositivesFileLocation = _truePositivesFileLocation;
	}

	public String getFalseNegativesFilesLocation() {
		return _falseNegativesFilesLocation;
	}

	public void setFalseNegativesFilesLocation(String _falseNegativesFilesLocation) {
		this._falseNegativesFilesLocation = _falseNegativesFilesLocation;
	}
	
	public boolean isRevision() {
		return _revision;
	}

	public void setRevision(boolean _revision) {
		this._revision = _revision;
	}

	public static void main(String [] args)
	{
		
		String confirmedCaseTable = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/barcodes_2_interactant_pairs_revision-1.txt";
		String falseNegativeInMatrixFolder = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/parsed/matrices/";
		String truePositiveTable = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/TP_found.txt";
		
		// Revision mode reads false negatives from the folder set below, so the single-file
		// location stays empty.
		ConfirmedInteractionTableExtender extender = new ConfirmedInteractionTableExtender();
		extender.setInputLocation(confirmedCaseTable);
		extender.setFalseNegativesFilesLocation(falseNegativeInMatrixFolder);
		extender.setTruePositivesFileLocation(truePositiveTable);
		extender.setOutputLocation("ref_barcodes_revision.extended.filtered.txt");
		extender.setRevision(true);
		extender.parse();
	}
	
}
