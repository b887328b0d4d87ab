/*
 * Stands in for the RSAT retrieve-seq web service (the remote RSAT server). It cuts the requested
 * ORF sequences from local genome files in the folder named by the setting rsat.genomes
 * (-Drsat.genomes=<folder>). Per RSAT organism name O the folder holds:
 *   O.fasta        the contigs (FASTA, the contig name is the first word of the header line)
 *   O.feature.tab  one feature a line: id, type (e.g. CDS), name, contig, start, end, strand (D or R),
 *                  tab-separated, 1-based inclusive positions; lines starting with "--" or "#" are comments
 * Queries match a feature's id or name (ignoring case). Only the ORF sequence type is served, in FASTA.
 */
package RSATWS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RetrieveSeqService implements RSATWSPortType {

	public RetrieveSequenceResponse retrieve_seq(RetrieveSequenceRequest parameters) throws RemoteException {
		return new RetrieveSequenceResponse(retrieve(parameters, parameters.organism, parameters.query));
	}

	public RetrieveSequenceMultigenomeResponse retrieve_seq_multigenome(RetrieveSequenceMultigenomeRequest parameters)
			throws RemoteException {
		Map<String, List<String>> organismVsQueries = new LinkedHashMap<String, List<String>>();
		for (String line : parameters.input.split("\n")) {
			String[] fields = line.trim().split("\t");
			if (fields.length >= 2) {
				if (!organismVsQueries.containsKey(fields[1]))
					organismVsQueries.put(fields[1], new ArrayList<String>());
				organismVsQueries.get(fields[1]).add(fields[0]);
			}
		}
		StringBuilder result = new StringBuilder();
		for (String organism : organismVsQueries.keySet())
			result.append(retrieve(parameters, organism, organismVsQueries.get(organism).toArray(new String[0])));
		return new RetrieveSequenceMultigenomeResponse(result.toString());
	}

	/**
	 * On the RSAT server, from and to bound the retrieved region and output can ask for a result
	 * file kept on the server. This stub never reads from, to, format or output, so it always
	 * returns the whole feature sequence as FASTA text.
	 */
	private String retrieve(RetrieveSequenceRequest request, String organism, String[] query) throws RemoteException {
		if (!request.type.equalsIgnoreCase("ORF"))
			throw new RemoteException("sequence type " + request.type + " is not served by this stand-in (only ORF)");
		String folder = System.getProperty("rsat.genomes");
		if (folder == null)
			throw new RemoteException("set -Drsat.genomes=<folder with the genome files>");
		File fasta = new File(folder, organism + ".fasta");
		File features = new File(folder, organism + ".feature.tab");
		if (!fasta.canRead() || !features.canRead())
			throw new RemoteException("organism " + organism + " is not supported (no " + fasta + " or " + features + ")");
		try {
			Map<String, String> contigs = readFasta(fasta);
			List<String[]> selected = new ArrayList<String[]>();
			BufferedReader reader = new BufferedReader(new FileReader(features));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] feature = line.split("\t");
				if (!line.startsWith("--") && !line.startsWith("#") && feature.length >= 7
						&& feature[1].equalsIgnoreCase(request.feattype))
					selected.add(feature);
			}
			reader.close();
			StringBuilder result = new StringBuilder();
			if (request.all == 1) {
				for (String[] feature : selected)
					result.append(fastaEntry(request, organism, feature, contigs));
			} else {
				for (String id : query) {
					String[] match = null;
					for (String[] feature : selected)
						if (match == null && (feature[0].equalsIgnoreCase(id) || feature[2].equalsIgnoreCase(id)))
							match = feature;
					if (match == null)
						result.append("; WARNING\tno ").append(request.feattype).append(" for query ").append(id)
								.append(" in organism ").append(organism).append("\n");
					else
						result.append(fastaEntry(request, organism, match, contigs));
				}
			}
			return result.toString();
		} catch (IOException e) {
			throw new RemoteException("cannot read genome of " + organism, e);
		}
	}

	private static Map<String, String> readFasta(File file) throws IOException {
		Map<String, StringBuilder> sequences = new HashMap<String, StringBuilder>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		StringBuilder current = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith(">")) {
				current = new StringBuilder();
				sequences.put(line.substring(1).trim().split("\\s+")[0], current);
			} else if (current != null)
				current.append(line.trim());
		}
		reader.close();
		Map<String, String> result = new HashMap<String, String>();
		for (String name : sequences.keySet())
			result.put(name, sequences.get(name).toString());
		return result;
	}

	private static String fastaEntry(RetrieveSequenceRequest request, String organism, String[] feature,
			Map<String, String> contigs) {
		String contig = contigs.get(feature[3]);
		int start = Integer.parseInt(feature[4].trim());
		int end = Integer.parseInt(feature[5].trim());
		if (contig == null || start < 1 || end > contig.length() || start > end)
			return "; WARNING\tfeature " + feature[0] + " lies outside contig " + feature[3] + "\n";
		String sequence = contig.substring(start - 1, end);
		if (feature[6].trim().startsWith("R"))
			sequence = reverseComplement(sequence);
		String header = "";
		for (String label : request.label.split(",")) {
			String value = label.equals("id") ? feature[0] : label.equals("name") ? feature[2]
					: label.equals("organism_name") ? organism : label.equals("sequence_type") ? request.type : "";
			header += (header.isEmpty() ? "" : request.label_sep) + value;
		}
		StringBuilder entry = new StringBuilder(">").append(header).append("\n");
		for (int index = 0; index < sequence.length(); index += 60)
			entry.append(sequence, index, Math.min(index + 60, sequence.length())).append("\n");
		return entry.toString();
	}

	private static String reverseComplement(String sequence) {
		StringBuilder result = new StringBuilder();
		for (int index = sequence.length() - 1; index >= 0; index--) {
			char base = sequence.charAt(index);
			int pos = "ACGTacgt".indexOf(base);
			result.append(pos < 0 ? base : "TGCAtgca".charAt(pos));
		}
		return result.toString();
	}
}
