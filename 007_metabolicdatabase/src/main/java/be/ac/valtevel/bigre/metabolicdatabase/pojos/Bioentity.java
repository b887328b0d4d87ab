/*
 * Holds one bioentity record: an integer unid, a type label, name and synonyms text, and two sets
 * linking it to child and parent bioentities. The setters for unid, name and synonyms raise
 * matching has-flags, so callers can tell a supplied value from a default. Nothing in the class
 * lowers a flag again. Compound reads the name and synonyms flags when it clones itself.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Bioentity implements Serializable {

    private int unid;
    private String bioentityType;
    private String name;
    private String synonyms;
    /**
     * Both sets start empty, so their getters return a non-null set unless a constructor or setter
     * stores null.
     */
    private Set<Bioentity> childBioentities = new HashSet<Bioentity>(0);
    private Set<Bioentity> parentBioentities = new HashSet<Bioentity>(0);

    private boolean _hasUnid = false;
    private boolean _hasName = false;
    private boolean _hasSynonyms = false;

    public Bioentity() {
    }

    /**
     * Assigns the field directly instead of calling setUnid, so hasUnid stays false. The four- and
     * six-argument constructors do the same.
     */
    public Bioentity(int unid) {
        this.unid = unid;
    }

    public Bioentity(int unid, String bioentityType, String name, String synonyms) {
        this.unid = unid;
        this.bioentityType = bioentityType;
        setName(name);
        setSynonyms(synonyms);
    }

    public Bioentity(int unid, String bioentityType, String name, String synonyms, Set<Bioentity> childBioentities, Set<Bioentity> parentBioentities) {
        this.unid = unid;
        this.bioentityType = bioentityType;
        setName(name);
        setSynonyms(synonyms);
        // The sets are stored as passed, so the caller and this entity share the same set objects.
        setChildBioentities(childBioentities);
        setParentBioentities(parentBioentities);
    }

    public int getUnid() {
        return this.unid;
    }

    public void setUnid(int unid) {
        this.unid = unid;
        _hasUnid = true;
    }

    public boolean hasUnid() {
        return _hasUnid;
    }

    public String getBioentityType() {
        return this.bioentityType;
    }

    public void setBioentityType(String bioentityType) {
        this.bioentityType = bioentityType;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        // Null and the empty string leave the flag alone. If either comes after a real name, the
        // field is cleared but hasName keeps returning true.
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

    /**
     * Returns the live set, so adding to it changes this entity's links.
     */
    public Set<Bioentity> getChildBioentities() {
        return this.childBioentities;
    }

    public void setChildBioentities(Set<Bioentity> bioentities) {
        this.childBioentities = bioentities;
    }

    public void setParentBioentities(Set<Bioentity> parentBioentities) {
        this.parentBioentities = parentBioentities;
    }

    public Set<Bioentity> getParentBioentities() {
        return this.parentBioentities;
    }
}
