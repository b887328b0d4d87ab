/*
 * Represents one EC number as text, together with the polypeptides (stored as Bioentity) and
 * Transformation reactions linked to it. Identity is the EC text compared ignoring case. The sets
 * matter only when neither side has a number, and then both must be entirely empty to match. The
 * has-flags on unid and number are raised by their setters, and isEmpty, clone, equals and
 * hashCode read the number flag.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Ecnumber implements Serializable {

    private int unid;
    private String ecNumber;
    private boolean _hasUnid = false;
    private boolean _hasEcNumber = false;
    /**
     * These are not initialised here. The first two constructors create empty sets, while the full
     * constructor stores what it is given. A null there makes isEmpty and clone throw a
     * NullPointerException.
     */
    private Set<Bioentity> polypeptides;
    private Set<Transformation> reactions;

    public Ecnumber() {
        this.setPolypeptides(new HashSet<Bioentity>());
        this.setReactions(new HashSet<Transformation>());
    }

    public Ecnumber(int unid) {
        // Goes through setUnid, so hasUnid is true, unlike with Bioentity's unid constructor.
        this.setUnid(unid);
        this.setPolypeptides(new HashSet<Bioentity>());
        this.setReactions(new HashSet<Transformation>());
    }

    public Ecnumber(int unid, String ecNumber, Set<Bioentity> polypeptides, Set<Transformation> reactions) {
        this.setUnid(unid);
        this.setEcNumber(ecNumber);
        this.polypeptides = polypeptides;
        this.reactions = reactions;
    }

    /**
     * All three conditions must hold, so an entry with no number but one linked reaction is not
     * empty.
     */
    public boolean isEmpty() {
        return (this.getPolypeptides().isEmpty() && this.getReactions().isEmpty() && !this.hasEcNumber());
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

    public String getEcNumber() {
        return this.ecNumber;
    }

    public void setEcNumber(String ecNumber) {
        this.ecNumber = ecNumber;
        // The flag is only ever raised. Setting null after a real number clears the field, but
        // hasEcNumber stays true.
        if (!(ecNumber == null) && !(ecNumber.equals(""))) {
            _hasEcNumber = true;
        }
    }

    public boolean hasEcNumber() {
        return _hasEcNumber;
    }

    public Set<Bioentity> getPolypeptides() {
        return this.polypeptides;
    }

    public void setPolypeptides(Set<Bioentity> polypeptides) {
        this.polypeptides = polypeptides;
    }

    public Set<Transformation> getReactions() {
        return this.reactions;
    }

    public void setReactions(Set<Transformation> reactions) {
        this.reactions = reactions;
    }

    @Override
    public Ecnumber clone() {
        // The copy comes from the no-argument constructor, so it has unid 0 and hasUnid false.
        // Non-empty sets are shared with the original, not copied.
        Ecnumber ec = new Ecnumber();
        if (this.hasEcNumber()) {
            ec.setEcNumber(this.getEcNumber());
        }
        if (!this.getReactions().isEmpty()) {
            ec.setReactions(this.getReactions());
        }
        if (!this.getPolypeptides().isEmpty()) {
            ec.setPolypeptides(this.getPolypeptides());
        }
        return ec;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }

        Ecnumber ec = (Ecnumber) other;

        // When both numbers are set the sets are ignored. Two entries whose numbers differ only in
        // case are equal even if their reactions differ.
        if (ec.hasEcNumber() && this.hasEcNumber()) {
            if (this.getEcNumber().toLowerCase().equals(ec.getEcNumber().toLowerCase())) {
                return true;
            } else {
                return false;
            }
        } else if (this.isEmpty() && ec.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * hash = 961 + the String hash of the lower-case EC number text, or of nothing when it is unset. The sets
     * are ignored.
     */
    @Override
    public int hashCode() {
        int hash = 31;
        int varCode = 0;
        String contentFieldsString = "";
        if ((this.hasEcNumber())) {
            contentFieldsString += this.getEcNumber().toLowerCase();
        }
        varCode = contentFieldsString.hashCode();
        hash = 31 * hash + varCode;
        return hash;
    }

    @Override
    public String toString() {
        // An unset number prints as null.
        String ecString = "";
        String tab = "\t";
        ecString += "EC number:" + tab + this.getEcNumber() + "\n";
        return ecString;
    }
}
