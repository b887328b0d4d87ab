/*
 * Extends Bioentity with external identifiers (KEGG, BioCyc, CAS, PubChem), a formula, and sets
 * tying the compound to ReactionVersusCompound and Transformation objects. Each identifier setter
 * records whether a non-blank value was given. isEmpty, clone, equals and hashCode all read those
 * flags rather than the raw fields. Two compounds are judged the same by the first identifier both
 * carry, so records from different sources can match on whichever id they share.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

public class Compound extends Bioentity {

    private String keggId;
    private String biocycUniqueId;
    private String casId;
    private String pubchemId;
    private String formula;
    private boolean _hasKeggId = false;
    private boolean _hasPubChemId = false;
    private boolean _hasCasId = false;
    private boolean _hasBioCycUnid = false;
    private boolean _hasFormula = false;
    /**
     * These start empty. The no-argument constructor replaces them with fresh empty sets, while
     * the full constructor stores whatever it is given, including null.
     */
    private Set<ReactionVersusCompound> reactionVersusCompound = new HashSet<ReactionVersusCompound>(0);
    private Set<Transformation> pathwaySteps = new HashSet<Transformation>(0);

    public Compound() {
        // Only the no-argument constructor fixes the type label. The full constructor passes on
        // whatever type the caller supplies.
        this.setBioentityType("COMPOUND");
        this.setChildBioentities(new HashSet<Bioentity>());
        this.setParentBioentities(new HashSet<Bioentity>());
        this.setReactionVersusCompound(new HashSet<ReactionVersusCompound>());
        this.setPathwaySteps(new HashSet<Transformation>());
    }

    public Compound(int unid, String bioentityType, String name, String synonyms, String keggId, String biocycUniqueId,
            String casId, String pubchemId, String formula,
            Set<ReactionVersusCompound> reactionVersusCompound, Set<Transformation> pathwaySteps) {
        // Bioentity's four-argument constructor assigns unid directly, so hasUnid is false on a
        // compound built this way.
        super(unid, bioentityType, name, synonyms);
        this.setKeggId(keggId);
        this.setBiocycUniqueId(biocycUniqueId);
        this.setCasId(casId);
        this.setPubchemId(pubchemId);
        this.setFormula(formula);
        // Both sets are stored as passed. If either is null, clone throws a NullPointerException
        // when it calls isEmpty on it.
        this.reactionVersusCompound = reactionVersusCompound;
        this.pathwaySteps = pathwaySteps;
    }

    /**
     * Only the four identifiers count. A compound with just a name and formula is empty, and
     * equals treats any two such compounds as equal.
     */
    public boolean isEmpty() {
        return (!this.hasBiocycUniqueId() && !this.hasCasId() && !this.hasKeggId() && !this.hasPubchemId());
    }

    public String getKeggId() {
        return this.keggId;
    }

    public void setKeggId(String keggId) {
        this.keggId = keggId;
        // Unlike the other setters, this one recomputes the flag, so passing null or the empty
        // string clears hasKeggId.
        _hasKeggId = !(keggId == null) && !(keggId.equals(""));
    }

    public boolean hasKeggId() {
        return _hasKeggId;
    }

    public String getBiocycUniqueId() {
        return this.biocycUniqueId;
    }

    public void setBiocycUniqueId(String biocycUniqueId) {
        this.biocycUniqueId = biocycUniqueId;
        // The flag is only ever raised here, and the CAS, PubChem and formula setters work the
        // same way. Passing null after a real id nulls the field, but the has-flag stays true.
        if (!(biocycUniqueId == null) && !(biocycUniqueId.equals(""))) {
            _hasBioCycUnid = true;
        }
    }

    public boolean hasBiocycUniqueId() {
        return _hasBioCycUnid;
    }

    public String getCasId() {
        return this.casId;
    }

    public void setCasId(String casId) {
        this.casId = casId;
        if (!(casId == null) && !(casId.equals(""))) {
            _hasCasId = true;
        }
    }

    public boolean hasCasId() {
        return _hasCasId;
    }

    public String getPubchemId() {
        return this.pubchemId;
    }

    public void setPubchemId(String pubchemId) {
        this.pubchemId = pubchemId;
        if (!(pubchemId == null) && !(pubchemId.equals(""))) {
            _hasPubChemId = true;
        }
    }

    public boolean hasPubchemId() {
        return _hasPubChemId;
    }

    public String getFormula() {
        return this.formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
        if (!(formula == null) && !(formula.equals(""))) {
            _hasFormula = true;
        }
    }

    public boolean hasFormula() {
        return _hasFormula;
    }

    public Set<ReactionVersusCompound> getReactionVersusCompound() {
        return this.reactionVersusCompound;
    }

    public void setReactionVersusCompound(Set<ReactionVersusCompound> reactionVersusCompound) {
        this.reactionVersusCompound = reactionVersusCompound;
    }

    public void setPathwaySteps(Set<Transformation> pathwaySteps) {
        this.pathwaySteps = pathwaySteps;
    }

    public Set<Transformation> getPathwaySteps() {
        return this.pathwaySteps;
    }

    @Override
    public Compound clone() {
        // Because the copy starts from the no-argument constructor, it is typed COMPOUND and keeps
        // unid 0 whatever this object held.
        Compound compound = new Compound();
        if (this.hasName()) {
            compound.setName(this.getName());
        }
        if (this.hasSynonyms()) {
            compound.setSynonyms(this.getSynonyms());
        }
        if (this.hasKeggId()) {
            compound.setKeggId(this.getKeggId());
        }
        if (this.hasBiocycUniqueId()) {
            compound.setBiocycUniqueId(this.getBiocycUniqueId());
        }
        if (this.hasCasId()) {
            compound.setCasId(this.getCasId());
        }
        if (this.hasPubchemId()) {
            compound.setPubchemId(this.getPubchemId());
        }
        if (this.hasFormula()) {
            compound.setFormula(this.getFormula());
        }
        // Non-empty sets are shared by reference, not copied, so adding to a set on the copy also
        // changes the original. Empty sets leave the copy with its own fresh ones.
        if (!this.getReactionVersusCompound().isEmpty()) {
            compound.setReactionVersusCompound(this.getReactionVersusCompound());
        }
        if (!this.getChildBioentities().isEmpty()) {
            compound.setChildBioentities(this.getChildBioentities());
        }
        if (!this.getParentBioentities().isEmpty()) {
            compound.setParentBioentities(this.getParentBioentities());
        }
        if (!this.getPathwaySteps().isEmpty()) {
            compound.setPathwaySteps(this.getPathwaySteps());
        }
        return compound;
    }

    /**
     * Compares the CAS ids first if both are set, then Pubchem, then Kegg
     * (ignoring case), then BioCyc; if none of these is set on both sides,
     * both compounds are equal only when both are empty.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }

        Compound compound = (Compound) other;

        // The first identifier set on both sides decides, even if later ones disagree. For
        // example, two compounds with the same CAS id but different KEGG ids are equal. If one has
        // only a CAS id and the other only a KEGG id, no identifier branch applies and the
        // emptiness test fails, so they differ.
        if (compound.hasCasId() && this.hasCasId()) {
            if (compound.getCasId().equals(this.getCasId())) {
                return true;
            } else {
                return false;
            }
        } else if (compound.hasPubchemId() && this.hasPubchemId()) {
            if (compound.getPubchemId().equals(this.getPubchemId())) {
                return true;
            } else {
                return false;
            }
        } else if (compound.hasKeggId() && this.hasKeggId()) {
            // Only KEGG ids are compared ignoring case. CAS, PubChem and BioCyc ids must match
            // exactly.
            if (compound.getKeggId().toLowerCase().equals(this.getKeggId().toLowerCase())) {
                return true;
            } else {
                return false;
            }
        } else if (compound.hasBiocycUniqueId() && this.hasBiocycUniqueId()) {
            if (compound.getBiocycUniqueId().equals(this.getBiocycUniqueId())) {
                return true;
            } else {
                return false;
            }
        } else if (compound.isEmpty() && this.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Concatenates the set identifiers in BioCyc, CAS, Kegg (lower case, as equals compares it),
     * Pubchem order, so hash = 155 + the String hash of that text, with int overflow wrapping.
     * Formula and names are ignored.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        int varCode = 0;
        String concatFieldsString = "";
        if (this.hasBiocycUniqueId()) {
            concatFieldsString += this.getBiocycUniqueId();
        }
        if (this.hasCasId()) {
            concatFieldsString += this.getCasId();
        }
        if (this.hasKeggId()) {
            concatFieldsString += this.getKeggId().toLowerCase();
        }
        if (this.hasPubchemId()) {
            concatFieldsString += this.getPubchemId();
        }
        varCode = concatFieldsString.hashCode();
        hash = 31 * hash + varCode;
        return hash;
    }

    @Override
    public String toString() {
        // Unset fields print as the word null, because Java string concatenation renders a null
        // reference that way. Each field gets its own tab-separated label line ending in a
        // newline.
        String compoundString = "";
        String tab = "\t";
        compoundString += "Name:" + tab + this.getName() + "\n";
        compoundString += "Synonyms:" + tab + this.getSynonyms() + "\n";
        compoundString += "Kegg id:" + tab + this.getKeggId() + "\n";
        compoundString += "Biocyc id:" + tab + this.getBiocycUniqueId() + "\n";
        compoundString += "CAS id:" + tab + this.getCasId() + "\n";
        compoundString += "Pubchem id:" + tab + this.getPubchemId() + "\n";
        compoundString += "Formula:" + tab + this.getFormula() + "\n";
        return compoundString;
    }
}
