/*
 * Rewrites tab-delimited network tables row by row, treating each row as an edge or a node
 * depending on the edge-table flag. parse loads a node-to-domain map only for node tables, sets
 * tab as the input delimiter, and then hands control to the inherited line loop, which calls
 * processLine for each row. For edges it merges a bracketed list of interaction types into one and
 * derives an environmental status column. For nodes it writes the node with a domain, preferring
 * the mapped one. The flag, domain file and append option are read inside parse, so their setters
 * must be called before it.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GlobalTaxonNetworkTableModifier extends GenericDelimFlatFileParser {

    private String _domainAttributeFile = "";
    private boolean _edgeTable = false;
    private boolean _appendEnvStatus = false;
    /**
     * Stays empty for edge tables; parse fills it only when node rows are processed.
     */
    private Map<String, String> _nodeVsDomain = new HashMap<String, String>();

    public GlobalTaxonNetworkTableModifier() {
        super.init();
    }

    @Override
    public void parse() {
        if (!isEdgeTable()) {
            // The domain file is read with column 0 as the node key and column 1 as its domain.
            TwoColumnHashMapParser parser = new TwoColumnHashMapParser(_domainAttributeFile);
            parser.setKeyColumn(0);
            parser.setValueColumn(1);
            _nodeVsDomain = parser.parse();
        }
        super.setInputDelimiter("\t");
        super.goThroughLines();
    }

    @Override
    protected String processLine(String line) {
        String[] splitted = line.split("\t");
        if (_edgeTable) {
            String envStatus = "";
            // Column 6 holds the environmental drivers; the literal "none" gives status "false",
            // and any other value gives "true".
            String envDrivers = splitted[6];
            if (envDrivers.equals("none")) {
                envStatus = "false";
            } else {
                envStatus = "true";
            }
            if (isAppendEnvStatus()) {
                // For example, "[temperature, depth]" becomes "temperature_depth", which keeps the
                // list in a single field.
                envDrivers = envDrivers.replace("[", "").replace("]", "").replace(", ", "_");
            }

            // a list of interaction types is merged into one; conflicting types become "unknown"
            String interactionType = splitted[2];
            // For example, "[copresence, copresence]" becomes "copresence". A list holding neither
            // known type keeps its stripped text, so "[x]" becomes "x".
            if (interactionType.contains("[")) {
                interactionType = interactionType.replace("[", "").replace("]", "");
                Set<String> interactionTypeSet = DiverseTools.stringToSet(interactionType, ", ");
                if (interactionTypeSet.contains("copresence") && interactionTypeSet.contains("mutualExclusion")) {
                    interactionType = "unknown";
                } else if (interactionTypeSet.contains("copresence") && !interactionTypeSet.contains("mutualExclusion")) {
                    interactionType = "copresence";
                } else if (!interactionTypeSet.contains("copresence") && interactionTypeSet.contains("mutualExclusion")) {
                    interactionType = "mutualExclusion";
                }
            }
            // Input column 3 is dropped, and the output keeps columns 0, 1, the merged type, 4 and
            // 5, followed by the status.
            String outLine = splitted[0] + "\t" + splitted[1] + "\t" + interactionType + "\t" + splitted[4] + "\t" + splitted[5] + "\t" + envStatus + "\n";
            if (isAppendEnvStatus()) {
                // In append mode the cleaned drivers column is inserted just before the status
                // column.
                outLine = splitted[0] + "\t" + splitted[1] + "\t" + interactionType + "\t" + splitted[4] + "\t" + splitted[5] + "\t" + envDrivers + "\t" + envStatus + "\n";
            }
            // A conflicting row yields an empty string in place of its output line.
            if (interactionType.equals("unknown")) {
                System.out.println("Skipping edge " + splitted[0] + "->" + splitted[1] + ", because it has conflicting interaction type.");
                outLine = "";
            }
            // Prints the inherited line counter once for each edge row as progress output.
            System.out.println(super.getLineCounter());
            return outLine;
        } else {
            String node = splitted[0];
            String domain = splitted[4];
            String parsedDomain = "";
            // The mapped domain overrides input column 4, and nodes absent from the map fall back
            // to column 4.
            if (_nodeVsDomain.containsKey(node)) {
                parsedDomain = _nodeVsDomain.get(node);
            } else {
                parsedDomain = domain;
            }
            return splitted[0] + "\t" + parsedDomain + "\n";
        }
    }

    public String getDomainAttributeFile() {
        return _domainAttributeFile;
    }

    public void setDomainAttributeFile(String _domainAttributeFile) {
        this._domainAttributeFile = _domainAttributeFile;
    }

    public boolean isEdgeTable() {
        return _edgeTable;
    }

    public void setEdgeTable(boolean _edgeTable) {
        this._edgeTable = _edgeTable;
    }

    public boolean isAppendEnvStatus() {
        return _appendEnvStatus;
    }

    public void setAppendEnvStatus(boolean _appendEnvStatus) {
        this._appendEnvStatus = _appendEnvStatus;
    }

    public static void main(String[] args) {
        String nodeTableLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/IndirectEdgeFigure/Hairball/globalNetwork_nointerfrac_nodeTable.txt";
        String edgeTableLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/GlobalTaxonNetworks/Networks/globalNetwork_edgeTable.txt";
        String domainAttributeLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/IndirectEdgeFigure/Hairball/DomainAttributes.tab";
        // This local flag chooses which of the two runs is configured; the edge run also turns on
        // driver appending.
        boolean edge = true;

        GlobalTaxonNetworkTableModifier tableModifier = new GlobalTaxonNetworkTableModifier();
        if (edge) {
            tableModifier.setInputLocation(edgeTableLocation);
            tableModifier.setAppendEnvStatus(true);
            tableModifier.setOutputLocation("/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/Supplement/globalNetwork_edgeTable_modif.txt");
            tableModifier.setEdgeTable(true);
        } else {
            tableModifier.setInputLocation(nodeTableLocation);
            tableModifier.setDomainAttributeFile(domainAttributeLocation);
            tableModifier.setEdgeTable(false);
            tableModifier.setOutputLocation("/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/IndirectEdgeFigure/Hairball/globalNetwork_nointerfrac_nodeTable_modif.txt");
        }
        tableModifier.parse();
    }
}
