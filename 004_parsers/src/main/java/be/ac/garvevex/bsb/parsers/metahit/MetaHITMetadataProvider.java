/*
 * Builds a tab-delimited sample-by-metadata table from the MetaHIT sample database. It has a
 * header row of sample names, then one row per column of the sample table holding that column's
 * values. assembleMetaData runs the steps in a fixed order. First comes the header, which sets the
 * column count that later rows use to drop the final tab. If merging is on, heart measures are
 * then averaged and cached. Each remaining column is then printed unless it is in the omit set.
 * Printing a merged measure adds its three raw columns to that set. Each database helper opens and
 * closes its own connection and prints exceptions instead of throwing them.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import com.mysql.jdbc.ResultSetMetaData;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class assembles metadata into a tab-delimited table
 * of the following format:
 * <table>
 *  <tr>
 * 	  <td>samples</td>
 * 	  <td>SAMPLE1</td>
 * 	  <td>SAMPLE2</td>
 * 	  <td>...</td>
 *  </tr>
 *  <tr>
 * 	  <td>MetaData1</td>
 * 	  <td>2</td>
 * 	  <td>53</td>
 * 	  <td>...</td>
 *  </tr>
 * <tr>
 * 	  <td>MetaData2</td>
 * 	  <td>2</td>
 * 	  <td>57</td>
 * 	  <td>...</td>
 *  </tr>
 * </table>
 * 
 *
 */
public class MetaHITMetadataProvider {
	
	/**
	 * Opened in assembleMetaData and shared by every print helper; it is usable only between that
	 * method's open and close.
	 */
	private PrintWriter _outputWriter;
	
	// metadata items to leave out
	private Set<String> _metadataToOmit = new HashSet<String>();
	
	private Logger _logger = Logger.getLogger(this.getClass().getPackage().getName());
	
	// fuse average heart beat measures such as diastole, systole, and pulse
	private boolean _mergeHeartBeatMeasures = false;
	
	// keep track of the number of columns in the metadata table
	private int _columnNumber = 0;
	
	// store average measures of diastole, systole, and pulse
	private HashMap<String, List<Double>> _metadataVsValues = new HashMap<String, List<Double>>();
	
	/**
	 * Printed for SQL NULL values; it matches the text Java prints for a NaN average, so missing
	 * raw values and missing merged values look alike.
	 */
	public static String VALUE_UNKNOWN = "NaN";
	/**
	 * Number of decimals passed to DiverseTools.round for each heart-measure average.
	 */
	public static int PRECISION = 3; 
	
	/**
	 * Fetch the list of available metadata items from the
	 * database.
	 * 
	 * @return ordered list of metadata. 
	 * 
	 */
	private List<String> getAvailableMetaData() {
		List<String> metadata = new ArrayList<String>();
		Connection conn = null;
		// The query runs only for its result set metadata, which gives the sample table's column
		// names in table order.
		String statement = "select * from sample";
		PreparedStatement st = null;
		ResultSet rs = null;
		ResultSetMetaData md = null;
		int col = 0;
		int index = 0;
		try {
			conn = MetaHITSampleDBConnector.getMetaHITSampleDBConnection();
			st = conn.prepareStatement(statement);
			rs = st.executeQuery();
			md = (ResultSetMetaData) rs.getMetaData();
			col = md.getColumnCount();
			// JDBC numbers columns from 1, so the loop runs from 1 to col inclusive.
			for (int i = 1; i <= col; i++) {
				metadata.add(index, md.getColumnName(i));
				index++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}
		// The id column is dropped because sample ids form the header row, not a metadata row. If
		// the connection or query fails, the exception is only printed and the names collected so
		// far, possibly none, are returned.
		metadata.remove("id");
		return metadata;
	}
	
	private void printTableHeader() {
		List<String> sortedSamples = MetaHITParserHelperTools.getSortedSamplesFromMetaHITDB();
		// Later rows compare their position against this count to leave out the tab after the last
		// value.
		_columnNumber = sortedSamples.size();
		_outputWriter.print("samples" + "\t");
		int counter = 0;
		for (String sortedSample : sortedSamples) {
			// Every sample but the last is followed by a tab, e.g. three samples give
			// "samples\tA\tB\tC".
			if (counter < (sortedSamples.size()-1))
				_outputWriter.print(sortedSample + "\t");
			else
				_outputWriter.print(sortedSample);
			counter++;
		}
		_outputWriter.print("\n");
	}
	
	private void printMetadataValues(String metadataItem) {
		Connection conn = null;
		String statement = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Object resObj = null;
		int rowCounter = 1;
		
		_outputWriter.print(metadataItem + "\t");
		try {
			conn = MetaHITSampleDBConnector.getMetaHITSampleDBConnection();
			// The column name is spliced into the SQL text because a statement parameter cannot
			// stand for a column. Rows come back ordered by id.
			statement = "select id,"+metadataItem+" from sample order by id";
			stmt = conn.prepareStatement(statement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				resObj = rs.getObject(metadataItem);
				if (resObj != null) {
					// rowCounter starts at 1, so with three samples the first two values get a
					// trailing tab and the third does not.
					if (rowCounter < _columnNumber)
						_outputWriter.print(resObj.toString() +"\t");
					else
						_outputWriter.print(resObj.toString());
				}
				else {
					if (rowCounter < _columnNumber)
						_outputWriter.print(MetaHITMetadataProvider.VALUE_UNKNOWN +"\t");
					else
						_outputWriter.print(MetaHITMetadataProvider.VALUE_UNKNOWN);
					rs.absolute(rowCounter);
				}
				rowCounter++;
			}
			_outputWriter.print("\n");
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Reads the three diastole, systole and pulse readings of each sample in id order. It caches
	 * one rounded mean per sample for each measure, under the keys dia, sys and pulse.
	 */
	private void mergeHeartBeatMeasures() {
		Connection conn = null;
		String statement = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Double> diaList = new ArrayList<Double>();
		List<Double> sysList = new ArrayList<Double>();
		List<Double> pulseList = new ArrayList<Double>();
		double dia1 = 0;
		double dia2 = 0;
		double dia3 = 0;
		double diaMean = 0;
		double sys1 = 0;
		double sys2 = 0;
		double sys3 = 0;
		double sysMean = 0;
		double pulse1 = 0;
		double pulse2 = 0;
		double pulse3 = 0;
		double pulseMean = 0;
		try {
			conn = MetaHITSampleDBConnector.getMetaHITSampleDBConnection();
			statement = "select id,dia1,dia2,dia3,sys1,sys2,sys3,pulse1,pulse2,pulse3 from sample order by id";
			stmt = conn.prepareStatement(statement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (Integer.valueOf(rs.getInt("dia1")) != null) {
					// getInt returns 0 for SQL NULL, so getObject is checked first. This turns a
					// missing reading into NaN rather than a zero that would pull the mean down.
					dia1 = rs.getObject("dia1") == null ? Double.NaN : rs.getInt("dia1");
					dia2 = rs.getObject("dia2") == null ? Double.NaN : rs.getInt("dia2");
					dia3 = rs.getObject("dia3") == null ? Double.NaN : rs.getInt("dia3");
					// A missing (SQL NULL) reading makes the average NaN, which is VALUE_UNKNOWN. For
					// example, 80, 82 and 85 give 247 / 3 = 82.333..., which is then passed to
					// round with PRECISION 3.
					diaMean = (dia1+dia2+dia3) / 3;
					diaMean = DiverseTools.round(diaMean, MetaHITMetadataProvider.PRECISION);
					_logger.debug(rs.getString("id") + " has average diastole: " + diaMean);
					diaList.add(diaMean);
					
					sys1 = rs.getObject("sys1") == null ? Double.NaN : rs.getInt("sys1");
					sys2 = rs.getObject("sys2") == null ? Double.NaN : rs.getInt("sys2");
					sys3 = rs.getObject("sys3") == null ? Double.NaN : rs.getInt("sys3");
					sysMean = (sys1+sys2+sys3) / 3;
					sysMean = DiverseTools.round(sysMean, MetaHITMetadataProvider.PRECISION);
					_logger.debug(rs.getString("id") + " has average systole: " + sysMean);
					sysList.add(sysMean);
					
					pulse1 = rs.getObject("pulse1") == null ? Double.NaN : rs.getInt("pulse1");
					pulse2 = rs.getObject("pulse2") == null ? Double.NaN : rs.getInt("pulse2");
					pulse3 = rs.getObject("pulse3") == null ? Double.NaN : rs.getInt("pulse3");
					pulseMean = (pulse1+pulse2+pulse3) / 3;
					pulseMean = DiverseTools.round(pulseMean, MetaHITMetadataProvider.PRECISION);
					_logger.debug(rs.getString("id") + " has average pulse: " + pulseMean);
					pulseList.add(pulseMean);
				}
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}
		// keep track of the average measures
		_metadataVsValues.put("dia", diaList);
		_metadataVsValues.put("sys", sysList);
		_metadataVsValues.put("pulse", pulseList);
	}
	
	private void printMergedHeartBeatMeasure(String measure) {
		// Drops the last character, e.g. "dia1" gives "dia" and "pulse1" gives "pulse"; only then
		// does it match a cache key.
		String measurePrefix = measure.substring(0, (measure.length()-1));
		List<Double> values = new ArrayList<Double>();
		if (_metadataVsValues.containsKey(measurePrefix)) {
			_outputWriter.print(measurePrefix+"\t");
			values = _metadataVsValues.get(measurePrefix);
			// Values come out in the cached order, which is the id order of the merge query.
			for (int index = 0; index < values.size(); index++) {
				if (index < (values.size()-1))
					_outputWriter.print(values.get(index) + "\t");
				else
					_outputWriter.print(values.get(index));
			}
		_outputWriter.print("\n");
		}
		else {
			_logger.error("Could not find stored averages for heart beat measure " + measure + "!");
		}
		// The three raw columns go into the omit set, so dia2 and dia3 are skipped instead of
		// printing the merged row again.
		if (measure.startsWith("dia")) {
			this.getMetadataToOmit().add("dia1");
			this.getMetadataToOmit().add("dia2");
			this.getMetadataToOmit().add("dia3");
		}
		else if (measure.startsWith("sys")) {
			this.getMetadataToOmit().add("sys1");
			this.getMetadataToOmit().add("sys2");
			this.getMetadataToOmit().add("sys3");
		}
		else if (measure.startsWith("pulse")) {
			this.getMetadataToOmit().add("pulse1");
			this.getMetadataToOmit().add("pulse2");
			this.getMetadataToOmit().add("pulse3");
		}
	}
	
	public void assembleMetaData(String outputFileName) throws IOException {
		List<String> metadata = new ArrayList<String>();
		// FileWriter truncates any existing file of that name.
		_outputWriter = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)));
		
		// This must come first, because it prints the header and sets _columnNumber, which
		// printMetadataValues relies on.
		this.printTableHeader();
		// merge heart measures
		if (this.isMergeHeartBeatMeasures())
			this.mergeHeartBeatMeasures();
		
		// Averages are already cached at this point, which printMergedHeartBeatMeasure needs since
		// it only reads the cache.
		metadata = this.getAvailableMetaData();
		for (String metadataItem : metadata) {
			System.out.println("assembling data for metadata item: "+ metadataItem);
			// The omit set is checked on every pass, so names added while printing a merged row
			// apply to the columns that follow in this same loop.
			if (!this.getMetadataToOmit().contains(metadataItem)) {
				if (isMergeHeartBeatMeasures() 
						&& (metadataItem.startsWith("dia") || metadataItem.startsWith("sys") || metadataItem.startsWith("pulse")))
					printMergedHeartBeatMeasure(metadataItem);
				else
					printMetadataValues(metadataItem);
			}
			else
				_logger.info("Omitting metadata " + metadataItem + "!");
		}
		// Closing flushes the buffered writer; without it the end of the table may never reach the
		// file.
		_outputWriter.close();
	}
	
	public void setMetadataToOmit(Set<String> metadataToOmit) {
		this._metadataToOmit = metadataToOmit;
	}

	public Set<String> getMetadataToOmit() {
		return _metadataToOmit;
	}

	public void setMergeHeartBeatMeasures(boolean mergeHeartBeatMeasures) {
		this._mergeHeartBeatMeasures = mergeHeartBeatMeasures;
	}

	public boolean isMergeHeartBeatMeasures() {
		return _mergeHeartBeatMeasures;
	}

	public static void main(String[] args) {
		String metadataFileName = "methit2_metadata.txt";
		MetaHITMetadataProvider provider = new MetaHITMetadataProvider();
		// Omitted names are compared exactly against the database column names.
		provider.getMetadataToOmit().add("metahit1_gender");
		provider.getMetadataToOmit().add("metahit1_age");
		provider.setMergeHeartBeatMeasures(true);
		try {
			provider.assembleMetaData(metadataFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
