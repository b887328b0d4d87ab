package testsupport;

import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.rules.TemporaryFolder;
import org.rosuda.REngine.Rserve.RConnection;

/** A temporary folder with the file, stdout and Rserve helpers the tests share. */
public class TempFiles extends TemporaryFolder {

	public interface Job {
		void run() throws Exception;
	}

	/** Writes content (UTF-8) to name below the folder, making parent folders; returns its path. */
	public String write(String name, String content) {
		return file(name, content).getPath();
	}

	/** Writes content to a new file with a fresh name; returns its path. */
	public String write(String content) throws IOException {
		return write(newFile(), content).getPath();
	}

	/** Writes the lines, each ended by a line separator, to name below the folder; returns its path. */
	public String writeLines(String name, String... lines) throws IOException {
		File file = new File(getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	public File file(String name, String content) {
		return write(new File(getRoot(), name), content);
	}

	public static File write(File file, String content) {
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** The path of name below the folder, its parent folders made. */
	public String path(String name) {
		File file = new File(getRoot(), name);
		file.getParentFile().mkdirs();
		return file.getPath();
	}

	public static String read(String location) throws IOException {
		return new String(Files.readAllBytes(new File(location).toPath()), StandardCharsets.UTF_8);
	}

	/** What the job prints to System.out. */
	public static String stdout(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	/** The shared R connection; skips the test when Rserve is not running. */
	public static RConnection assumeR() {
		RConnection rConnection = null;
		try {
			rConnection = RConnectionProvider.getInstance();
		} catch (Exception e) {
		}
		Assume.assumeTrue("Rserve is not running", rConnection != null);
		return rConnection;
	}

	/** Skips the test when nothing listens on the Rserve port, without opening the shared connection. */
	public static void assumeRserveListening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", RConnectionProvider.defaultPort), 1000);
		} catch (Exception e) {
			Assume.assumeNoException("Rserve is not reachable", e);
		}
	}
}
