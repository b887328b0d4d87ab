/*
 * Stands in for the two outside servers parsers.ncbi.NCBIFTPClient downloads genomes from: the web
 * file search (www.filesearching.com, page /cgi-bin/s?q=<term>) and the FTP server (ftp.bio.net).
 * Both serve the files of one local folder: the search page lists, one a line, "<ftp host>/<path>"
 * of each file whose name contains the term; the FTP server (passive mode, anonymous, read only)
 * sends the files themselves, from an offset (REST) if asked.
 * Start: java stubs.ncbi.GenomeFTPStandIn <folder> [httpPort ftpPort]; it prints the settings to run
 * the code with: -Dncbi.filesearch.url=http://127.0.0.1:<httpPort> -Dncbi.ftp.host=127.0.0.1:<ftpPort>
 */
package stubs.ncbi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GenomeFTPStandIn {

	private File _root;
	private HttpServer _http;
	private ServerSocket _ftp;

	public GenomeFTPStandIn(String folder) throws IOException {
		_root = new File(folder).getCanonicalFile();
	}

	/** Starts both servers on 127.0.0.1 (port 0: any free port). */
	public void start(int httpPort, int ftpPort) throws IOException {
		_ftp = new ServerSocket(ftpPort, 50, InetAddress.getByName("127.0.0.1"));
		_http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		_http.createContext("/cgi-bin/s", this::search);
		_http.start();
		Thread acceptor = new Thread(() -> {
			while (!_ftp.isClosed()) {
				try {
					Socket client = _ftp.accept();
					new Thread(() -> serveFtp(client)).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String getFileSearchUrl() {
		return "http://127.0.0.1:" + _http.getAddress().getPort();
	}

	public String getFtpHost() {
		return "127.0.0.1:" + _ftp.getLocalPort();
	}

	public void stop() throws IOException {
		_http.stop(0);
		_ftp.close();
	}

	private void search(HttpExchange exchange) throws IOException {
		String term = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.startsWith("q="))
				term = URLDecoder.decode(pair.substring(2), "UTF-8");
		StringBuilder page = new StringBuilder("<html><body>\n");
		if (!term.isEmpty())
			listMatches(_root, term, page);
		page.append("</body></html>\n");
		byte[] bytes = page.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void listMatches(File dir, String term, StringBuilder page) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				listMatches(file, term, page);
			else if (file.getName().contains(term))
				page.append("<p>").append(getFtpHost()).append("/")
						.append(_root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'))
						.append("</p>\n");
		}
	}

	private File resolve(String dir, String path) throws IOException {
		File file = path.startsWith("/") ? new File(_root, path) : new File(new File(_root, dir), path);
		file = file.getCanonicalFile();
		return file.toPath().startsWith(_root.toPath()) ? file : null;
	}

	private void serveFtp(Socket control) {
		String dir = "/";
		long offset = 0;
		ServerSocket passive = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(control.getOutputStream(), true);
			reply(out, "220 genome FTP stand-in ready");
			String line;
			while ((line = in.readLine()) != null) {
				String command = line.split(" ", 2)[0].toUpperCase();
				String argument = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
				File file = argument.isEmpty() ? null : resolve(dir, argument);
				if (command.equals("USER")) {
					// USER and PASS accept any name and any password, in either order, and no
					// command here waits for a login, whereas an FTP server under RFC 959 answers
					// 530 to commands sent before logging in.
					reply(out, "331 any password will do");
				} else if (command.equals("PASS")) {
					reply(out, "230 logged in");
				} else if (command.equals("TYPE") || command.equals("NOOP")) {
					// Any TYPE argument is acknowledged but ignored: RETR always sends the file's
					// raw bytes, so an ASCII-mode transfer gets no line-ending conversion as RFC
					// 959 provides.
					reply(out, "200 ok");
				} else if (command.equals("SYST")) {
					reply(out, "215 UNIX Type: L8");
				} else if (command.equals("PWD")) {
					reply(out, "257 \"" + dir + "\"");
				} else if (command.equals("CWD")) {
					if (file != null && file.isDirectory()) {
						dir = "/" + _root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
						reply(out, "250 directory changed");
					} else
						reply(out, "550 no such directory");
				} else if (command.equals("SIZE")) {
					if (file != null && file.isFile())
						reply(out, "213 " + file.length());
					else
						reply(out, "550 no such file");
				} else if (command.equals("REST")) {
					offset = Long.parseLong(argument);
					reply(out, "350 restarting at " + offset);
				} else if (command.equals("PASV") || command.equals("EPSV")) {
					if (passive != null)
						passive.close();
					passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int port = passive.getLocalPort();
					if (command.equals("PASV"))
						reply(out, "227 Entering Passive Mode (127,0,0,1," + (port / 256) + "," + (port % 256) + ")");
					else
						reply(out, "229 Entering Extended Passive Mode (|||" + port + "|)");
				} else if (command.equals("RETR")) {
					if (file == null || !file.isFile()) {
						reply(out, "550 no such file");
					} else if (passive == null) {
						reply(out, "425 use PASV first");
					} else {
						reply(out, "150 sending " + argument);
						reply(out, send(passive, file, offset) ? "226 transfer complete" : "426 transfer aborted");
						passive.close();
						passive = null;
						offset = 0;
					}
				} else if (command.equals("QUIT")) {
					reply(out, "221 bye");
					break;
				} else {
					// Commands outside this chain, such as PORT, LIST, NLST, STOR or DELE, get
					// 502. Clients can therefore fetch files by name in passive mode only, and
					// cannot list folders or upload as on a usual FTP server.
					reply(out, "502 not implemented");
				}
			}
		} catch (IOException e) {
			// client went away
		} finally {
			try {
				if (passive != null)
					passive.close();
				control.close();
			} catch (IOException e) {
				// nothing left to close
			}
		}
	}

	private static void reply(PrintWriter out, String line) {
		out.print(line + "\r\n");
		out.flush();
	}

	/** @return false if the client closed the data connection before the end of the file */
	private static boolean send(ServerSocket passive, File file, long offset) throws IOException {
		Socket data = passive.accept();
		RandomAccessFile input = new RandomAccessFile(file, "r");
		try {
			input.seek(offset);
			OutputStream out = data.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			input.close();
			data.close();
		}
	}

	public static void main(String[] args) throws IOException {
		GenomeFTPStandIn standIn = new GenomeFTPStandIn(args[0]);
		standIn.start(args.length > 2 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("Serving " + args[0] + "; run the code with -Dncbi.filesearch.url=" + standIn.getFileSearchUrl()
				+ " -Dncbi.ftp.host=" + standIn.getFtpHost());
	}
}
