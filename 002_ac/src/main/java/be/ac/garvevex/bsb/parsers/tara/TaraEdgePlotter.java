/*
 * Draws abundance plots for the edges or nodes of a tab-delimited network edge list, and builds
 * HTML tables of the finished plot images. createPlots first loads a mapping from experiment
 * identifier to matrix file name, then runs two passes over the same edge list. The first pass
 * counts node degrees per network into a shared Data object. The second pass looks up and caches
 * the abundance matrix for each line and draws plots through R. The degree pass must run before
 * node plots are drawn, because the node plot titles read those counts.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.rosuda.REngine.Rserve.RserveException;

public class TaraEdgePlotter extends GenericTableGenerator{
	
	//This class will write the edge as plots in the given output folder.
	//To make a plot of an edge, two abundance matrices are needed.
	
	//I will need as input the following indicator files
	//For nodes and modifData
	private String _edgeListLocation = "";
	//An abundance root folder
	private String _matrixRootFolder = "";
	//A mapper location
	private String _mapperLocation = "";
	//A plot output location
	private String _outputRootFolder = "";
	
	//now some local fields
	private boolean _nodes = false;
	private boolean _test = false;
	/**
	 * Experiment identifier to matrix file name, relative to the matrix root folder;
	 * loadMatrixLocations replaces this map as a whole.
	 */
	private Map<String,String> _expIdVsMatrixName = new HashMap<String,String>();
	/**
	 * Cache of matrices already read, keyed by experiment identifier, so each matrix file is read
	 * at most once per plotter.
	 */
	private Map<String,Matrix> _expIdVsMatrix = new HashMap<String,Matrix>();
	/**
	 * Elements are experiment identifiers; each annotation maps a node name to an Integer count of
	 * the lines in which that node appears in column 4.
	 */
	private Data _networkVsTaxonVsDegree  = Data.newData("degree data");
	
	/**
	 * First pass over the edge list, which fills the degree counts; it returns an empty string for
	 * each line, so it only updates state.
	 */
	public class TaraEdgeTableDegreeCounter extends GenericDelimFlatFileParser{
		
		public TaraEdgeTableDegreeCounter(){
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		/**
		 * Normalises columns 0-2 into the identifier used as the mapper key; for example "euk",
		 * "SRF", "prok_0.8-5" gives "Euk_0.8-5_SRF", while "interfrac", "DCM", "5-20" gives
		 * "Interfrac_DCM_5-20", with the layer placed before the size fraction.
		 */
		private String getExpId(String type, String layer, String sizeFrac){
			if(type.equals("interfrac")){
				type = "Interfrac";
			}else if(type.equals("euk")){
				type = "Euk";
			}else if(type.equals("prok_euk")){
				type = "ProkEuk";
			}
			if(sizeFrac.startsWith("prok_")){
				sizeFrac = sizeFrac.replace("prok_", "");
			}
			// Must build the same string as getMatrix in the reader, or the degree lookups for
			// node plots will not find their keys.
			String expId = "";
			if(type.equals("Interfrac")){
					expId = type+"_"+layer+"_"+sizeFrac;
			}else{
				expId = type+"_"+sizeFrac+"_"+layer;
			}
			return expId;
		}
		
		@Override
		protected String processLine(String line) {
			//the node degrees are annotated to the keys
			//that store the network name.
			String[] splitted = line.split("\t");
			String type = splitted[0];
			String layer = splitted[1];
			String sizeFrac = splitted[2];
			String expId = getExpId(type,layer,sizeFrac);
			// Only column 4 is counted, so a degree here is the number of lines in which the node
			// appears as source within that network.
			String node = splitted[4];
			//check if this network has been read already
			if(_networkVsTaxonVsDegree.hasElement(expId)){
				if(_networkVsTaxonVsDegree.hasAnnotation(expId,node)){
					int prevDegree = (Integer)_networkVsTaxonVsDegree.getAnnotation(expId, node);
					_networkVsTaxonVsDegree.replace(expId, node, prevDegree+1);
				}else{
					_networkVsTaxonVsDegree.put(expId, node, 1);
				}
			}else{
				_networkVsTaxonVsDegree.put(expId, node, 1);
			}
			return "";
		}	
	}
	
	/**
	 * Second pass over the edge list: for each line it resolves the matrix and writes one PDF per
	 * edge, or one per source node when nodePlot is set.
	 */
	public class TaraEdgeTableReader extends GenericDelimFlatFileParser{
		public boolean nodePlot = false;
		
		public TaraEdgeTableReader(){
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		/**
		 * Builds the experiment identifier the same way as the degree counter, then returns the
		 * cached matrix, or reads it from the matrix root folder and caches it; it returns null
		 * when the mapper has no entry for the identifier.
		 */
		private Matrix getMatrix(String type, String layer, String sizeFrac){
			if(type.equals("interfrac")){
				type = "Interfrac";
			}else if(type.equals("euk")){
				type = "Euk";
			}else if(type.equals("prok_euk")){
				type = "ProkEuk";
			}
			String expId = "";
			if(sizeFrac.startsWith("prok_")){
				sizeFrac = sizeFrac.replace("prok_", "");
			}
			if(type.equals("Interfrac")){
					expId = type+"_"+layer+"_"+sizeFrac;
			}else{
				expId = type+"_"+sizeFrac+"_"+layer;
			}
			if(_expIdVsMatrix.containsKey(expId)){
				return _expIdVsMatrix.get(expId);
			}
			if(!_expIdVsMatrixName.containsKey(expId)){
				System.err.println("No matrix for experimental identifier: "+expId);
				return null;
			}
			String matLocation = getMatrixRootFolder()+File.separator+_expIdVsMatrixName.get(expId);
			System.out.println("Reading matrix from: "+matLocation);
			Matrix matrix = new Matrix();
			matrix.readMatrix(matLocation, false);
			matrix.setName(expId);
			_expIdVsMatrix.put(expId, matrix);
			return matrix;
		}
		
		@Override
		protected String processLine(String line) {
			// In test mode the whole JVM stops once more than 10 lines have been read.
			if(this.getLineCounter() > 10 && _test){
				System.exit(0);
			}
			//this is a line out of the edge network.
			String[] splitted = line.split("\t");
			String type = splitted[0];
			String layer = splitted[1];
			String sizeFrac = splitted[2];
			Matrix matrix = getMatrix(type,layer,sizeFrac);
			// Lines whose network has no matrix are skipped; the error has already been printed by
			// getMatrix.
			if(matrix == null){
				return "";
			}
			String source = splitted[4];
			String target = splitted[5];
			//plot using R
			if(nodePlot){
				if(matrix.hasRowName(source)){
					DoubleMatrix1D abundance = matrix.getMatrix().viewRow(matrix.getIndexOfRowName(source));
					// Plots are grouped into one subfolder per experiment identifier under the
					// output root.
					String outputFolder = _outputRootFolder+File.separator+matrix.getName();
					File outputFolderF = new File(outputFolder);
					if(!outputFolderF.exists()){
						outputFolderF.mkdirs();
					}
					String outputFile = outputFolder+File.separator+source+".pdf";
					File outputFileF = new File(outputFile);
					// An existing PDF is never overwritten, so a rerun only draws the plots that
					// are missing.
					if(!outputFileF.exists()){
						String[] sampleNames = matrix.getColNames();
						// The degree comes from the first pass, keyed by the matrix name, which
						// getMatrix set to the experiment identifier.
						int degree = (Integer)_networkVsTaxonVsDegree.getAnnotation(matrix.getName(), source);
						PlotTools.plotVectorUsingR(outputFile, abundance, sampleNames, false, source+" (degree "+degree+")","","abundance",false);
					}
				}else{
					System.err.println("Could not find taxon "+source+" in matrix "+matrix.getName()+".");
				}
			}else{
				//check if nodes are in matrix
				if(!matrix.hasRowName(target)){
					System.err.println("Could not find taxon "+target+" in matrix "+matrix.getName()+".");
				}else if(!matrix.hasRowName(source)){
					System.err.println("Could not find taxon "+source+" in matrix "+matrix.getName()+".");
				}else{
					// Row views of the two taxa across all samples, paired by column for the
					// two-vector plot.
					DoubleMatrix1D x = matrix.getMatrix().viewRow(matrix.getIndexOfRowName(source));
					DoubleMatrix1D y = matrix.getMatrix().viewRow(matrix.getIndexOfRowName(target));
					String outputFolder = _outputRootFolder+File.separator+matrix.getName();
					File outputFolderF = new File(outputFolder);
					if(!outputFolderF.exists()){
						outputFolderF.mkdirs();
					}
					String outputFile = outputFolder+File.separator+source+"-"+target+".pdf";
					File outputFileF = new File(outputFile);
					if(!outputFileF.exists()){
						String[] sampleNames = matrix.getColNames();
						PlotTools.plotVectorsUsingR(x, y, sampleNames, source, target,new ArrayList<String>(), "", "", outputFile,false);
					}
				}
			}
			return "";
		}
	}
	
	/**
	 * The mapper file supplies the key from column 0 and the matrix file name from column 2.
	 */
	private void loadMatrixLocations(){
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getMapperLocation());
		parser.setKeyColumn(0);
		parser.setValueColumn(2);
		_expIdVsMatrixName = parser.parse();
		System.out.println("Loaded "+_expIdVsMatrixName.keySet().size()+" matrix locations.");
	}
	
	/**
	 * Mapper loading must come first, since both getMatrix and the degree keys depend on the
	 * identifiers it provides.
	 */
	public void createPlots(){
		//will go through the network and write a plot into the output folder
		//for each edge or, in node mode, for each node of the given matrix.
		loadMatrixLocations();
		TaraEdgeTableDegreeCounter degreeCounter = new TaraEdgeTableDegreeCounter();
		degreeCounter.setInputLocation(_edgeListLocation);
		degreeCounter.parse();
		System.out.println(BranoTix.dataToString(_networkVsTaxonVsDegree));
		TaraEdgeTableReader reader = new TaraEdgeTableReader();
		reader.setInputLocation(getEdgeListLocation());
		reader.nodePlot = isNodes();
		reader.parse();
	}

	@Override
	public void createTable(String location) {
		//creates an HTML table of the PNG plots in the given folder
		String plotDirectory = location;
		// The last path component names both the HTML file in the output root and the relative
		// prefix of every image source.
		String[] parts = plotDirectory.split(Pattern.quote(File.separator));
		String dirName = parts[parts.length-1];
		String tableLocation = getOutputRootFolder()+File.separator+dirName+".html";
		System.out.println("Table location: "+tableLocation);
		File plotDirectoryF = new File(plotDirectory);
		System.out.println(plotDirectoryF.getAbsolutePath());
		super.setFileName(tableLocation);
		super.setTableTitle(dirName+" plots");
		super.setHeader(dirName+" plots");
		//generate columns
		int plotInt = 0;
		// Three images per table row; the column names plot0, plot1 and plot2 are the keys filled
		// in _columnVsCurrentValue.
		int picNumberPerLine = 3;
		List<String> columnNames = new ArrayList<String>();
		for(plotInt = 0; plotInt<picNumberPerLine; plotInt++){
			columnNames.add("plot"+plotInt);
		}
		super.setColumnNames(columnNames);
		super.open();
		String imgDir = "";
		String source = "";
		int counter = 0;
		// Only .png files are placed in the table; other files in the folder are ignored.
		for(String file : plotDirectoryF.list()){
			if(file.endsWith(".png")){
				// The image path is relative to the folder holding the HTML file, which matches
				// when the plot directory is a direct child of the output root, as main passes it.
				imgDir = dirName+File.separator+file;
				source = "<img src=\""+imgDir+"\" width=\"250\"/>"; 
				//fill the map and print the line
				if(counter == picNumberPerLine){
					counter = 0;
					super.printCurrentLine();
				}
				_columnVsCurrentValue.put("plot"+counter, source);
				counter++;
			}
		}
		super.close();
	}
	
	//getter and setters
	public String getMatrixRootFolder() {
		return _matrixRootFolder;
	}

	public void setMatrixRootFolder(String _matrixRootFolder) {
		this._matrixRootFolder = _matrixRootFolder;
	}

	public String getMapperLocation() {
		return _mapperLocation;
	}

	public void setMapperLocation(String _mapperLocation) {
		this._mapperLocation = _mapperLocation;
	}

	public String getEdgeListLocation() {
		return _edgeListLocation;
	}

	public void setEdgeListLocation(String _edgeListLocation) {
		this._edgeListLocation = _edgeListLocation;
	}

	public String getOutputRootFolder() {
		return _outputRootFolder;
	}

	public void setOutputRootFolder(String _outputRootFolder) {
		this._outputRootFolder = _outputRootFolder;
	}

	public boolean isNodes() {
		return _nodes;
	}

	public void setNodes(boolean _nodes) {
		this._nodes = _nodes;
	}

	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean _test) {
		this._test = _test;
	}


	/**
	 * With makeTables set, one HTML table is built for each subdirectory of the output folder;
	 * otherwise the single placeholder entry makes the loop run createPlots exactly once.
	 */
	public static void main(String[] args){
		String matrixFolder = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling/Input/ori/";
		String edgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/EdgePlots/Polycystinea/Polycystinea.modif.txt";
		String mapperLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/MasterMapper.txt";
		String outputLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/EdgePlots/Polycystinea/Edges";
		boolean makeTables = true;
		try {
			// Obtains the R connection before any plotting; failure to reach Rserve ends main with
			// a stack trace.
			RConnectionProvider.getInstance();
			String[] children = {"PLACEHOLDER"};
			if(makeTables){
				File plotRootF = new File(outputLocation);
				children = plotRootF.list();
			}
			for(String child : children){
				File file = new File(outputLocation+File.separator+child);
				System.out.println(file.getAbsolutePath());
				// When tables are off, the directory check is bypassed, because the placeholder
				// does not name a real folder.
				if(file.isDirectory()||!makeTables){
					TaraEdgePlotter plotter = new TaraEdgePlotter();
					plotter.setEdgeListLocation(edgeListLocation);
					plotter.setMatrixRootFolder(matrixFolder);
					plotter.setMapperLocation(mapperLocation);
					plotter.setOutputRootFolder(outputLocation);
					plotter.setTest(false);
					plotter.setNodes(false);
					if(makeTables){
						plotter.createTable(file.getAbsolutePath());
					}else{
						plotter.createPlots();
					}
				}
			}
		} catch (RserveException e) {
			e.printStackTrace();
		}
	}
}
