/*
 * Holds one shared, lazily opened JDBC connection to the MetaHIT sample MySQL database. Callers
 * get it through getMetaHITSampleDBConnection and release it with closeMetaHITSampleDBConnection,
 * after which the next get opens a new one.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaHITSampleDBConnector {
	
	/**
	 * Default host, replaced at connect time by the system property metahit.db.host when it is
	 * set; port and database name are fixed.
	 */
	private final static String HOST = "203.0.113.30";
	private final static String PORT = "3306";
	private final static String DBNAME = "metahit2_sample";
	private final static String NAME = "jdoe";
	private final static String PASSWORD = "<password>";
	// set the driver
	private final static String DRIVER = "com.mysql.jdbc.Driver";
	

	/**
	 * Static, so every caller in the JVM shares this one connection; null means it is not open.
	 */
	private static Connection _metahitSampleDBConnection = null;
	
	
	private static void initMetaHITSampleDBConnection() throws SQLException,ClassNotFoundException{
		// Loads the MySQL driver class so DriverManager can find it; if the class is absent,
		// ClassNotFoundException propagates.
		Class.forName(DRIVER);

		String url = "jdbc:mysql://" + System.getProperty("metahit.db.host", HOST) + ":" + PORT + "/" + DBNAME;
		_metahitSampleDBConnection = DriverManager.getConnection(url, NAME,PASSWORD);
		
	}
	public static Connection getMetaHITSampleDBConnection() throws SQLException, ClassNotFoundException{
		if (_metahitSampleDBConnection==null)
			initMetaHITSampleDBConnection();
		
		return _metahitSampleDBConnection;
	}
	
	/**
	 * If close throws, the field is not reset to null and the exception propagates.
	 */
	public static void closeMetaHITSampleDBConnection() throws SQLException{
		if(_metahitSampleDBConnection!=null)
			_metahitSampleDBConnection.close();
		
		_metahitSampleDBConnection = null;
	}

	
	public static void main(String[] args) throws SQLException,ClassNotFoundException {
		
		try {
			String statement = "select sum(`MH0001`.count) AS RESULT from `MH0001` where taxon_name=\"Clostridium cellulolyticum\"";

			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().prepareStatement(statement);

			ResultSet rs = stmt.executeQuery();
			// The SUM query returns a single row, and first moves onto it.
			rs.first();
			System.out.println(rs.getInt("RESULT"));
			rs.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
		}
	}
}
