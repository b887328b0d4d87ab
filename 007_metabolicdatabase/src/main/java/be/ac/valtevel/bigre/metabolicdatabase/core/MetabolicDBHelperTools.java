package be.ac.valtevel.bigre.metabolicdatabase.core;

import be.ac.valtevel.bigre.keggclient.client.KeggClient;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: identifiers of sets of pojos, OWL content filtering and KEGG gene look-up.
 */
public class MetabolicDBHelperTools {

	public static Set<String> EcNumberSetToString(Set<Ecnumber> ecnumbers) {
		Set<String> result = new HashSet<String>();
		for (Ecnumber ec : ecnumbers) {
			result.add(ec.getEcNumber());
		}
		return result;
	}

	/**
	 * KEGG ids if useKeggId, else BioCyc ids; compounds without the id are skipped.
	 */
	public static Set<String> compoundSetToStringSet(Set<Bioentity> compounds, boolean useKeggId) {
		Set<String> result = new HashSet<String>();
		for (Bioentity entity : compounds) {
			Compound compound = (Compound) entity;
			if (useKeggId && compound.hasKeggId()) {
				result.add(compound.getKeggId());
			} else if (!useKeggId && compound.hasBiocycUniqueId()) {
				result.add(compound.getBiocycUniqueId());
			}
		}
		return result;
	}

	public static Set<String> reactionSetToStringSet(Set<Reaction> reactions, boolean useKeggId) {
		Set<String> result = new HashSet<String>();
		for (Reaction reaction : reactions) {
			if (useKeggId && reaction.hasKeggId()) {
				result.add(reaction.getKeggId());
			} else if (!useKeggId && reaction.hasBiocycUniqueId()) {
				result.add(reaction.getBiocycUniqueId());
			}
		}
		return result;
	}

	/**
	 * The names (if useName) and the tab-separated synonyms (if useSynonyms, e.g. KEGG organism
	 * codes) of the organisms.
	 */
	public static Set<String> organismSetToStringSet(Set<Organism> organisms, boolean useName, boolean useSynonyms) {
		Set<String> result = new HashSet<String>();
		for (Organism organism : organisms) {
			if (useName && organism.hasName()) {
				result.add(organism.getName());
			}
			if (useSynonyms && organism.hasSynonyms()) {
				result.addAll(DataLoadingHelper.stringToSet(organism.getSynonyms()));
			}
		}
		return result;
	}

	/**
	 * attribute "name" or "synonyms".
	 */
	public static Set<String> pathwaySetToString(Set<Pathway> pathways, String attribute) {
		Set<String> result = new HashSet<String>();
		for (Pathway pathway : pathways) {
			String value = attribute.equals("synonyms") ? pathway.getSynonyms() : pathway.getName();
			if (value != null) {
				result.add(value);
			}
		}
		return result;
	}

	public static Set<String> pathwayStepSetToString(Set<Transformation> steps) {
		Set<String> result = new HashSet<String>();
		for (Transformation step : steps) {
			result.add(step.getName());
		}
		return result;
	}

	/**
	 * attribute "name" or "uniprotId".
	 */
	public static Set<String> polypeptideSetToStringSet(Set<Bioentity> polypeptides, String attribute) {
		Set<String> result = new HashSet<String>();
		for (Bioentity entity : polypeptides) {
			String value = attribute.equals("uniprotId") ? ((Polypeptide) entity).getUniprotId() : entity.getName();
			if (value != null) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Drops what the OWL reader cannot use: XML comments and the rdf:datatype attributes of
	 * literals.
	 */
	public static String OwlFileFilter(String owlContent) {
		return owlContent.replaceAll("(?s)<!--.*?-->", "").replaceAll("\\s+rdf:datatype=\"[^\"]*\"", "");
	}

	/**
	 * Writes the filtered content of owlFile into a new file in tempDir (the system temporary
	 * folder if tempDir is "") and returns its path.
	 */
	public static String OwlFileFilter(String owlFile, String tempDir) {
		try {
			String content = new String(Files.readAllBytes(new File(owlFile).toPath()), StandardCharsets.UTF_8);
			File filtered = File.createTempFile("filtered_", "_" + new File(owlFile).getName(), tempDir.isEmpty() ? null : new File(tempDir));
			Files.write(filtered.toPath(), OwlFileFilter(content).getBytes(StandardCharsets.UTF_8));
			return filtered.getAbsolutePath();
		} catch (IOException e) {
			throw new RuntimeException("Could not filter owl file " + owlFile, e);
		}
	}

	/**
	 * Builds a polypeptide with its gene from the KEGG entry of the gene (geneName "org:id", or
	 * "id" prefixed with the first organism code in orgSynonyms): NAME, DEFINITION, ORTHOLOGY EC
	 * numbers, DBLINKS NCBI-GeneID and UniProt, AASEQ. Returns an empty polypeptide when the gene
	 * cannot be fetched.
	 */
	public static Bioentity getGeneInfoFromKEGGHTML(String geneName, String orgSynonyms) {
		Polypeptide polypeptide = new Polypeptide();
		String keggGeneId = geneName;
		if (!geneName.contains(":") && orgSynonyms != null && !orgSynonyms.isEmpty()) {
			keggGeneId = DataLoadingHelper.stringToSet(orgSynonyms).iterator().next() + ":" + geneName;
		}
		String entry;
		try {
			entry = KeggClient.fetch("get/" + keggGeneId);
		} catch (IOException e) {
			System.err.println(MetabolicDBHelperTools.class.getName() + " Could not get KEGG gene " + keggGeneId + ": " + e.getMessage());
			return polypeptide;
		}
		Gene gene = new Gene();
		gene.setOrganismSpecificDbId(keggGeneId);
		String field = "";
		StringBuilder sequence = new StringBuilder();
		Pattern ecPattern = Pattern.compile("\\[EC:([^\\]]+)\\]");
		for (String line : entry.split("\n")) {
			if (line.length() >= 12 && !line.startsWith(" ")) {
				field = line.substring(0, 12).trim();
			}
			String value = line.length() > 12 ? line.substring(12).trim() : "";
			if (field.equals("NAME")) {
				gene.setName(value.split(",")[0].trim());
				gene.setSynonyms(value.replace(", ", "\t"));
			} else if (field.equals("DEFINITION")) {
				polypeptide.setName(value);
			} else if (field.equals("ORTHOLOGY")) {
				Matcher matcher = ecPattern.matcher(value);
				while (matcher.find()) {
					for (String ecNumber : matcher.group(1).split(" ")) {
						Ecnumber ec = new Ecnumber();
						ec.setEcNumber(ecNumber);
						ec.getPolypeptides().add(polypeptide);
						polypeptide.getEcnumbers().add(ec);
					}
				}
			} else if (field.equals("DBLINKS")) {
				if (value.startsWith("NCBI-GeneID:")) {
					gene.setNcbiGeneId(value.substring("NCBI-GeneID:".length()).trim());
				} else if (value.startsWith("UniProt:")) {
					polypeptide.setUniprotId(value.substring("UniProt:".length()).trim().split(" ")[0]);
				}
			} else if (field.equals("AASEQ") && line.startsWith(" ")) {
				sequence.append(value);
			}
		}
		if (sequence.length() > 0) {
			polypeptide.setSequence(sequence.toString());
		}
		if (!polypeptide.hasName() && gene.hasName()) {
			polypeptide.setName(gene.getName());
		}
		gene.getPolypeptides().add(polypeptide);
		polypeptide.getGenes().add(gene);
		return polypeptide;
	}
}
