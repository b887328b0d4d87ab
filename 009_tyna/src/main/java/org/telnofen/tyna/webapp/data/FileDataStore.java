package org.telnofen.tyna.webapp.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Random;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.telnofen.tyna.core.graph.AdvancedGraph;
import org.telnofen.tyna.core.graph.DirectedGraph;
import org.telnofen.tyna.core.graph.Graph;
import org.telnofen.tyna.core.graph.GraphTypeException;
import org.telnofen.tyna.core.graph.MultiGraph;
import org.telnofen.tyna.core.io.GraphReader;
import org.telnofen.tyna.core.io.GraphWriter;
import org.telnofen.tyna.core.io.InputFormatException;
import org.telnofen.tyna.webapp.config.Config;
import org.telnofen.tyna.webapp.config.ConfigException;
import org.telnofen.tyna.webapp.security.SecurityController;
import org.telnofen.tyna.webapp.security.SecurityException;
import org.telnofen.tyna.webapp.util.TextUtil;

/**
 * Stores temporary and permanent files.
 * Temporary files are uniquely identified by an id which consists
 * of a numeric part (randomly-generated long) and a file extension
 * suffix which indicates the type.
 * Permanent files are uniquely identified by their id.
 * Each network is stored as "networkxxxxx.data" where xxxxx is
 * the id number zero-padded to at least five (5) digits.
 * Each category is stored as "categoryxxxxx.data" where xxxxx is
 * the id number zero-padded to at least five (5) digits.
 */
public class FileDataStore {
	
	/** The ServletContext the file data store belongs to. */
	protected ServletContext context = null;

	/** The HttpSession the file data store belongs to. */
	protected HttpSession session = null;
	
	/** The SecurityController to enforce permissions. */
	protected SecurityController sc = null;
	
	/** The directory to store categories. */
	protected String categoryDir = null;
	
	/** The directory to store networks. */
	protected String networkDir = null;
	
	/** The directory to store temporary files. */
	protected String tempDir = null;
	
	/** The generator of random ids. */
	protected Random rand = null;
	
	/** Constructor. */
	public FileDataStore(ServletContext context, HttpSession session)
			throws ConfigException {
		this.context = context;
		this.session = session;
		sc = new SecurityController(session);
		Config config = Config.newInstance();
		categoryDir = config.getProperty("categoryDir");
		networkDir = config.getProperty("networkDir");
		tempDir = config.getProperty("tempDir");
		// SecureRandom makes a temp id hard to predict from ids handed out earlier.
		rand = new SecureRandom();
	}
	
	/**
	 * Stores a text file from an InputStream and returns
	 * the id.
	 * @param dataSrc The InputStream containing the text data.
	 * @return The id of the text file data stored.
	 */
	public long storeNetworkTemp(InputStream dataSrc) throws IOException {
		long tempId = getTempFileId(".net");
		storeFile(dataSrc, getTempFile(tempId, ".net"));
		return tempId;
	}
	
	/**
	 * Stores a text file from a Reader and returns the id.
	 * @param dataSrc The Reader containing the text data.
	 * @return The id of the text file data stored.
	 */
	public long storeNetworkTemp(Reader dataSrc) throws IOException {
		long tempId = getTempFileId(".net");
		storeFile(dataSrc, getTempFile(tempId, ".net"));
		return tempId;
	}
	
	/**
	 * Validates the temporary network file and writes it to its
	 * permanent location.
	 * @param tempId The temporary Network id.
	 * @param network The Network object to store.
	 * @throws ConfigException
	 * @throws GraphTypeException if graph type checking fails.
	 * @throws InputFormatException if the graph data format is invalid.
	 * @throws IOException
	 * @throws SQLException
	 */
	public void storeNetworkPerm(long tempId, Network network)
			throws ConfigException, GraphTypeException,
			InputFormatException, IOException, SQLException {
		
		// Retrieve the NetworkFormat with FormatId from the networks table
		RDBDataStore rdbDS = new RDBDataStore(session);
		NetworkFormat networkFormat = rdbDS.getNetworkFormat(network.getFormatId());
		if (networkFormat == null) {
			throw new ConfigException("Network format not found.");
		}
		
		try {
			
			// Validate the format, directedness, and multiplicity of the graph
			File tempFile = getTempFile(tempId, ".net");
			InputStream tempFileIS = new FileInputStream(tempFile);
			Graph graph;
			try {
				// Reader and writer classes are named in the network format row and need a public
				// no-argument constructor. Any reflection failure is rethrown as ConfigException.
				Class readerClass = Class.forName(networkFormat.getReaderClass());
				Constructor readerConst = readerClass.getConstructor();
				GraphReader graphReader = (GraphReader) readerConst.newInstance();
				// Parsing the temp file through the format's reader is the validation step. The graph
				// is then rewritten by the format's writer, not copied byte for byte.
				graph = graphReader.readGraph(tempFileIS,
						network.getIsDirected().booleanValue(),
						network.getIsMultigraph().booleanValue());
			} finally {
				tempFileIS.close();
			}
			// A graph with nodes but no edges is still rejected. The temp file stays in place when
			// this throws.
			if (graph.getEdgeCount() == 0) {
				throw new InputFormatException("The graph is empty.");
			}
			
			// Copy the temporary network file to its permanent location
			File outFile = getNetworkFile(network.getId());
			OutputStream outFileOS = new FileOutputStream(outFile);
			try {
				Class writerClass = Class.forName(networkFormat.getWriterClass());
				Constructor writerConst = writerClass.getConstructor();
				GraphWriter graphWriter = (GraphWriter) writerConst.newInstance();
				graphWriter.writeGraph(graph, outFileOS);
			} finally {
				outFileOS.close();
			}
			
			// Delete the temporary network file
			tempFile.delete();
		
		} catch (ClassNotFoundException e) {
			throw new ConfigException(e);
		} catch (IllegalAccessException e) {
			throw new ConfigException(e);
		} catch (InstantiationException e) {
			throw new ConfigException(e);
		} catch (InvocationTargetException e) {
			throw new ConfigException(e);
		} catch (NoSuchMethodException e) {
			throw new ConfigException(e);
		}
		
	}
	
	/**
	 * Validates directedness and multiplicity of the network 
	 * in the object stream and copies the temporary network to its 
	 * permanent location.
	 * @param tempId The temporary network id.
	 * @param network The Network object.
	 * @throws ConfigException
	 * @throws GraphTypeException if graph type checking fails.
	 * @throws InputFormatException if the graph data format is invalid.
	 * @throws IOException
	 * @throws SQLException
	 */
	public void storeNetworkFromObj(long tempId, Network network)
			throws ConfigException, GraphTypeException,
			InputFormatException, IOException, SQLException {

		// Retrieve the NetworkFormat with FormatId from the networks table
		RDBDataStore rdbDS = new RDBDataStore(session);
		NetworkFormat networkFormat = rdbDS.getNetworkFormat(network.getFormatId());
		if (networkFormat == null) {
			throw new ConfigException("Network format not found.");
		}
		
		try {
			
			// Validate the directedness and multiplicity of the graph
			ObjectInputStream ois = new ObjectInputStream(
					getTempFileInputStream(tempId, ".obj"));
			AdvancedGraph graph;
			try {
				graph = (AdvancedGraph) ois.readObject();
			} finally {
				ois.close();
			}
			// Only narrowing is refused: a directed graph cannot be saved as undirected, and a
			// multigraph cannot be saved as simple. Storing an undirected or simple graph as
			// directed or multi passes.
			if (graph instanceof DirectedGraph
					&& !network.getIsDirected().booleanValue()) {
				throw new GraphTypeException(
						"Cannot save directed graph as undirected graph.");
			}
			if (graph instanceof MultiGraph && !network.getIsMultigraph().booleanValue()) {
				throw new GraphTypeException("Cannot save multigraph as simple graph.");
			}
			
			// Copy the temporary object file to its permanent location in the specified format
			File outFile = getNetworkFile(network.getId());
			OutputStream outFileOS = new FileOutputStream(outFile);
			try {
				Class writerClass = Class.forName(networkFormat.getWriterClass());
				Constructor writerConst = writerClass.getConstructor();
				GraphWriter graphWriter = (GraphWriter) writerConst.newInstance();
				graphWriter.writeGraph(graph, outFileOS);
			} finally {
				outFileOS.close();
			}
			
		} catch (ClassNotFoundException e) {
			throw new ConfigException(e);
		} catch (IllegalAccessException e) {
			throw new ConfigException(e);
		} catch (InstantiationException e) {
			throw new ConfigException(e);
		} catch (InvocationTargetException e) {
			throw new ConfigException(e);
		} catch (NoSuchMethodException e) {
			throw new ConfigException(e);
		}
		
	}
	
	/**
	 * Returns an InputStream to read the specified network data.
	 * @param networkId The id of the network data to retrieve.
	 * @return An InputStream to read the specified network data.
	 * @throws IOException
	 * @throws SecurityException if the user does not have permission to view the network.
	 */
	public InputStream getNetworkInputStream(int networkId)
			throws IOException, SecurityException {
		// Permission is checked before the file is opened, with 'r' for read access. The caller
		// must close the returned stream.
		sc.checkNetworkPermission(networkId, 'r');
		File inFile = getNetworkFile(networkId);
		return new BufferedInputStream(new FileInputStream(inFile));
	}
	
	/**
	 * Returns a Reader to read the specified network data.
	 * @param networkId The id of the network data to retrieve.
	 * @return A Reader to read the specified network data.
	 * @throws IOException
	 * @throws SecurityException if the user does not have permission to view the network.
	 */
	public Reader getNetworkReader(int networkId)
			throws IOException, SecurityException {
		sc.checkNetworkPermission(networkId, 'r');
		File inFile = getNetworkFile(networkId);
		return new BufferedReader(new FileReader(inFile));
	}
	
	/**
	 * Deletes the network data with the specified id.
	 * @param networkId The id of the network data to delete.
	 * @throws IOException
	 * @throws SecurityException if the user does not have permission to modify the network.
	 */
	public void deleteNetworkFile(int networkId)
			throws IOException, SecurityException {
		// Deletion needs 'w' permission. The result of File.delete() is not examined.
		sc.checkNetworkPermission(networkId, 'w');
		File networkFile = getNetworkFile(networkId);
		networkFile.delete();
	}
	
	/**
	 * Stores a category from an InputStream and returns the id.
	 * @param dataSrc The InputStream containing the category data.
	 * @return The id of the category data stored.
	 */
	public long storeCategoryTemp(InputStream dataSrc) throws IOException {
		long tempId = getTempFileId(".cat");
		storeFile(dataSrc, getTempFile(tempId, ".cat"));
		return tempId;
	}
	
	/**
	 * Stores a category from a Reader and returns the id.
	 * @param dataSrc The Reader containing the category data.
	 * @return The id of the category data stored.
	 */
	public long storeCategoryTemp(Reader dataSrc) throws IOException {
		long tempId = getTempFileId(".cat");
		storeFile(dataSrc, getTempFile(tempId, ".cat"));
		return tempId;
	}
	
	/**
	 * Stores a temporary category as a permanent category.
	 * @param tempId The temporary category id.
	 * @param category The category to store.
	 * @throws IOException
	 */
	public void storeCategoryPerm(long tempId, Category category)
			throws IOException {
		
		// Copy the temporary category file to its permanent location
		File inFile = getTempFile(tempId, ".cat");
		// Category data is copied byte for byte with no parsing, unlike networks. The temp file is
		// deleted after copying.
		InputStream inFileIS = new FileInputStream(inFile);
		File outFile = getCategoryFile(category.getId());
		try {
			storeFile(inFileIS, outFile);
		} finally {
			inFileIS.close();
		}
		inFile.delete();
	}
	
	/**
	 * Returns an InputStream to read the specified category data.
	 * @param categoryId The id of the category data to retrieve.
	 * @return An InputStream to read the specified category data.
	 * @throws IOException
	 * @throws SecurityException if the user does not have permission to view the category.
	 */
	public InputStream getCategoryInputStream(int categoryId)
			throws IOException, SecurityException {
		sc.checkCategoryPermission(categoryId, 'r');
		File inFile = getCategoryFile(categoryId);
		return new BufferedInputStream(new FileInputStream(inFile));
	}
	
	/**
	 * Returns a Reader to read the specified category data.
	 * @param categoryId The id of the category data to retrieve.
	 * @return A Reader to read the specified category data.
	 * @throws IOException
	 * @throws SecurityException if the user does not have permission to view the category.
	 */
	public Reader getCategoryReader(int categoryId)
			throws IOException, SecurityException {
		sc.checkCategoryPermission(categoryId, 'r');
		File inFile = getCategoryFile(categoryId);
		return new BufferedReader(new FileReader(inFile));
	}
	
	/**
	 * Deletes the category data with the specified id.
	 * @param categoryId The id of the category data to delete.
	 * @throws IOException
	 * @throws SecurityException if the user does not have permission to modify the category.
	 */
	public void deleteCategoryFile(int categoryId)
			throws IOException, SecurityException {
		sc.checkCategoryPermission(categoryId, 'w');
		File categoryFile = getCategoryFile(categoryId);
		categoryFile.delete();
	}

	/**
	 * Stores a text file from an InputStream and returns
	 * the id.
	 * @param dataSrc The InputStream containing the text data.
	 * @return The id of the text file data stored.
	 */
	public long storeTempFile(InputStream dataSrc, String suffix) throws IOException {
		long tempId = getTempFileId(suffix);
		storeFile(dataSrc, getTempFile(tempId, suffix));
		return tempId;
	}
	
	/**
	 * Stores a text file from a Reader and returns the id.
	 * @param dataSrc The Reader containing the text data.
	 * @return The id of the text file data stored.
	 */
	public long storeTempFile(Reader dataSrc, String suffix) throws IOException {
		long tempId = getTempFileId(suffix);
		storeFile(dataSrc, getTempFile(tempId, suffix));
		return tempId;
	}
	
	/**
	 * Returns a unique id for a temporary file of the given suffix type.
	 * @param suffix The file suffix to assign to the file.
	 * @return A unique id for a temporary file of the given suffix type.
	 */
	public long getTempFileId(String suffix) throws IOException {
		// Starts at a random id and probes upward until the name is free. Past Long.MAX_VALUE the
		// long wraps to Long.MIN_VALUE, giving names like "temp-9223372036854775808.net". Ids may
		// be negative, so "temp-42.cat" is valid.
		long tempId = rand.nextLong();
		String prefix = "temp" + tempId;
		File path = new File(context.getRealPath(tempDir));
		File tempFile = new File(path, prefix + suffix);
		while (tempFile.exists()) {
			tempId++;
			prefix = "temp" + tempId;
			tempFile = new File(path, prefix + suffix);
		}
		// Creating the empty file reserves the id, so a later call sees it as taken. The store
		// methods then overwrite this reserved file. deleteOnExit removes leftovers only when the
		// JVM shuts down normally.
		tempFile.createNewFile();
		tempFile.deleteOnExit();  // File will be deleted when JVM exits
		return tempId;
	}

	/**
	 * Returns the File for the specified temporary file.
	 * @param tempId The id of the temporary file data to retrieve.
	 * @return The File for the specified temporary file.
	 */
	public File getTempFile(long tempId, String suffix) {
		// Only builds the path and does not check that the file exists. The same id with a
		// different suffix names a different file.
		String prefix = "temp" + tempId;
		File path = new File(context.getRealPath(tempDir));
		return new File(path, prefix + suffix);
	}

	/**
	 * Returns an InputStream to read the specified temporary file data.
	 * @param tempId The id of the temporary file data to retrieve.
	 * @return An InputStream to read the specified temporary file data.
	 */
	public InputStream getTempFileInputStream(long tempId, String suffix)
			throws IOException {
		File tempFile = getTempFile(tempId, suffix);
		return new BufferedInputStream(new FileInputStream(tempFile));
	}
	
	/**
	 * Returns a Reader to read the specified temporary file data.
	 * @param tempId The id of the temporary file data to retrieve.
	 * @return A Reader to read the specified temporary file data.
	 */
	public Reader getTempFileReader(long tempId, String suffix)
			throws IOException {
		File tempFile = getTempFile(tempId, suffix);
		return new BufferedReader(new FileReader(tempFile));
	}
	
	/**
	 * Returns an OutputStream to write the specified temporary file data.
	 * @param tempId The id of the temporary file data to retrieve.
	 * @return An OutputStream to write the specified temporary file data.
	 */
	public OutputStream getTempFileOutputStream(long tempId, String suffix)
			throws IOException {
		File tempFile = getTempFile(tempId, suffix);
		return new BufferedOutputStream(new FileOutputStream(tempFile));
	}
	
	/**
	 * Returns a Writer to write the specified temporary file data.
	 * @param tempId The id of the temporary file data to retrieve.
	 * @return A Writer to write the specified temporary file data.
	 */
	public Writer getTempFileWriter(long tempId, String suffix)
			throws IOException {
		File tempFile = getTempFile(tempId, suffix);
		return new BufferedWriter(new FileWriter(tempFile));
	}
	
	/** Returns the File for the specified network id. */
	protected File getNetworkFile(int networkId) {
		// Network id 42 maps to "network00042.data". Id 123456 keeps all six digits, giving
		// "network123456.data".
		return new File(context.getRealPath(networkDir),
				"network" + TextUtil.leftPad(networkId + "", 5, '0') + ".data");
	}
	
	/** Returns the File for the specified category id. */
	protected File getCategoryFile(int categoryId) {
		// Category id 7 maps to "category00007.data".
		return new File(context.getRealPath(categoryDir),
				"category" + TextUtil.leftPad(categoryId + "", 5, '0') + ".data");
	}
	
	/** Stores an InputStream into a file. */
	protected void storeFile(InputStream dataSrc, File tgtFile)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(dataSrc);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(tgtFile));
		// Copies in 1024-byte chunks until read() returns -1. Closing bos flushes the buffered
		// tail. The source stream is not closed here; callers such as storeCategoryPerm close it
		// themselves.
		try {
			byte[] buf = new byte[1024];
			int bytesRead = bis.read(buf);
			while (bytesRead != -1) {
				bos.write(buf, 0, bytesRead);
				bytesRead = bis.read(buf);
			}
		} finally {
			bos.close();
		}
	}
	
	/** Stores a Reader into a file. */
	protected void storeFile(Reader dataSrc, File tgtFile)
			throws IOException {
		BufferedReader br = new BufferedReader(dataSrc);
		// FileWriter writes characters with the platform default charset.
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(tgtFile));
		try {
			char[] buf = new char[1024];
			int charsRead = br.read(buf);
			while (charsRead != -1) {
				bw.write(buf, 0, charsRead);
				charsRead = br.read(buf);
			}
		} finally {
			bw.close();
		}
	}

}
