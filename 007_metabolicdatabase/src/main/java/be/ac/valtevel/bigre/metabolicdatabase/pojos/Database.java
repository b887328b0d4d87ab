/*
 * Describes a source database by name, synonyms, URL and version, with sets of the genes,
 * reactions, pathways and organisms it holds. Each text setter records whether a non-blank value
 * was given, and isEmpty, clone, equals and hashCode read those flags. Identity rests on the URL,
 * and a version mismatch can veto a URL match. hashCode uses the lower-cased URL alone.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Database implements Serializable {

    private int unid;
    private String version;
    private String name;
    private String synonyms;
    private String url;
    private boolean _hasName = false;
    private boolean _hasVersion = false;
    private boolean _hasSynonyms = false;
    private boolean _hasUrl = false;
    /**
     * These start empty. The full constructor replaces them with the passed sets unchanged, so a
     * null there makes clone throw when it calls isEmpty.
     */
    private Set<Bioentity> genes = new HashSet<Bioentity>(0);
    private Set<Transformation> reactions = new HashSet<Transformation>(0);
    private Set<Pathway> pathways = new HashSet<Pathway>(0);
    private Set<Organism> organisms = new HashSet<Organism>(0);

    public Database() {
    }

    /**
     * Unlike Bioentity and Ecnumber, this class has no has-flag for unid.
     */
    public Database(int unid) {
        this.unid = unid;
    }

    public Database(int unid, String name, String synonyms, String url, String version, Set<Bioentity> genes,
            Set<Transformation> reactions, Set<Pathway> pathways, Set<Organism> organisms) {
        this.unid = unid;
        this.setName(name);
        this.setSynonyms(synonyms);
        this.setUrl(url);
        this.setVersion(version);
        this.genes = genes;
        this.reactions = reactions;
        this.pathways = pathways;
        this.organisms = organisms;

    }

    /**
     * Synonyms and the four sets do not count, so a database with only synonyms is empty.
     */
    public boolean isEmpty() {
        return (!this.hasUrl() && !this.hasVersion() && !this.hasName());
    }

    public int getUnid() {
        return this.unid;
    }

    public void setUnid(int unid) {
        this.unid = unid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
        // The flag is only ever raised, and the other text setters here behave the same way. A
        // later null or empty version clears the field but leaves hasVersion true.
        if (!(version == null) && !(version.equals(""))) {
            _hasVersion = true;
        }
    }

    public boolean hasVersion() {
        return _hasVersion;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        if (!(name == null) && !(name.equals(""))) {
            _hasName = true;
        }
    }

    public boolean hasName() {
        return _hasName;
    }

    public String getSynonyms() {
        return this.synonyms;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
        if (!(synonyms == null) && !(synonyms.equals(""))) {
            _hasSynonyms = true;
        }
    }

    public boolean hasSynonyms() {
        return _hasSynonyms;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
        if (!(url == null) && !(url.equals(""))) {
            _hasUrl = true;
        }
    }

    public boolean hasUrl() {
        return _hasUrl;
    }

    public Set<Bioentity> getGenes() {
        return this.genes;
    }

    public void setGenes(Set<Bioentity> genes) {
        this.genes = genes;
    }

    public Set<Transformation> getReactions() {
        return this.reactions;
    }

    public void setReactions(Set<Transformation> reactions) {
        this.reactions = reactions;
    }

    public Set<Pathway> getPathways() {
        return this.pathways;
    }

    public void setPathways(Set<Pathway> pathways) {
        this.pathways = pathways;
    }

    public void setOrganisms(Set<Organism> organisms) {
        this.organisms = organisms;
    }

    public Set<Organism> getOrganisms() {
        return this.organisms;
    }

    @Override
    public Database clone() {
        // The copy keeps unid 0, since it is built with the no-argument constructor and unid is
        // not copied.
        Database db = new Database();
        if (this.hasName()) {
            db.setName(this.getName());
        }
        if (this.hasSynonyms()) {
            db.setSynonyms(this.getSynonyms());
        }
        if (this.hasUrl()) {
            db.setUrl(this.getUrl());
        }
        if (this.hasVersion()) {
            db.setVersion(this.getVersion());
        }
        // Non-empty sets are shared by reference with the copy, so changes through either object
        // show in both.
        if (!this.getGenes().isEmpty()) {
            db.setGenes(this.getGenes());
        }
        if (!this.getReactions().isEmpty()) {
            db.setReactions(this.getReactions());
        }
        if (!this.getPathways().isEmpty()) {
            db.setPathways(this.getPathways());
        }
        if (!this.getOrganisms().isEmpty()) {
            db.setOrganisms(this.getOrganisms());
        }
        return db;
    }

    /**
     * Equal when both URLs are set and match (ignoring case), unless both
     * versions are set and differ. Two empty databases are also equal.
     */
    @Override
    public boolean equals(Object other) {
        // The steps run in order and each can overwrite the result. A URL match sets true, a
        // version mismatch resets it to false, and two empty databases end true regardless. For
        // example, URLs differing only in case with versions 1 and 2 give false. The same URLs
        // with a version on only one side give true.
        boolean equal = false;
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }

        Database db = (Database) other;

        if (db.hasUrl() && this.hasUrl()) {
            if (this.getUrl().toLowerCase().equals(db.getUrl().toLowerCase())) {
                equal = true;
            }
        }
        // The version veto applies only when both sides carry a version, and it can never turn a
        // non-match into a match.
        if (db.hasVersion() && this.hasVersion()) {
            if (!this.getVersion().equals(db.getVersion())) {
                equal = false;
            }
        }
        // Names are never compared. Without URLs on both sides, only two empty databases are
        // equal; two that share only a name are not.
        if (this.isEmpty() && db.isEmpty()) {
            equal = true;
        }
        return equal;
    }

    /**
     * Hashes the lower-cased URL, so hash = 341 + the String hash of that text. Version, name
     * and synonyms are ignored.
     */
    @Override
    public int hashCode() {
        int hash = 11;
        int varCode = 0;
        String contentFieldsString = "";
        // An unset URL adds nothing, so every database without a URL gets the same hash.
        if (this.hasUrl()) {
            contentFieldsString += this.getUrl().toLowerCase();
        }
        varCode = contentFieldsString.hashCode();
        hash = 31 * hash + varCode;
        return hash;
    }

    @Override
    public String toString() {
        // Unset fields print as null, because string concatenation renders a null reference that
        // way.
        String dbString = "";
        String tab = "\t";
        dbString += "Name:" + tab + this.getName() + "\n";
        dbString += "Synonyms:" + tab + this.getSynonyms() + "\n";
        dbString += "Version:" + tab + this.getVersion() + "\n";
        dbString += "Url:" + tab + this.getUrl() + "\n";
        return dbString;

    }
}
