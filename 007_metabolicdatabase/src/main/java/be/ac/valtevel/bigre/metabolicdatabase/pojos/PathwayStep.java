package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;

import java.util.HashSet;
import java.util.Set;

/**
 * Java bean of the <i>transformation</i> class, when the <b>transformationType</b> field is set to PATHWAYSTEP. Contains the following additional fields:<br>
 * {@code direction}, the direction of the step ;<br>
 * {@code spontaneous}, set to true if the step can happen spontaneously ;<br>
 * {@code location}, which specifies where in the cell the step takes place (cytoplasm, ...) ;<br>
 * {@code reactions}, a set of all the reactions which are present in the pathway step ;<br>
 * {@code polypeptides}, a set of all the polypeptides which catalyse the pathway step ;<br>
 * {@code pathways}, the pathways to which the step belongs ;<br>
 * {@code successorSteps}, the steps following the step ;<br>
 * {@code predeccessorSteps}, the steps preceding the step ;<br>
 * {@code mainCompounds}, a set of all the compounds that are the "real" reactants of the step, i.e., excluding co-factors.
 * 
 **/
public class PathwayStep extends Transformation {
	private Character direction;
	private Boolean spontaneous;
	private String location;

	/**
	 * These flags start false and only the setters change them. isEmpty, clone and equals read the
	 * flags.
	 */
	private boolean _hasDirection = false;
	private boolean _hasSpontaneous = false;
	private boolean _hasLocation = false;

	private Set<Transformation> reactions = new HashSet<Transformation>(0);	
	private Set<Bioentity> polypeptides = new HashSet<Bioentity>(0);				
	private Set<Pathway> pathways = new HashSet<Pathway>(0);				
	private Set<Transformation> successorSteps = new HashSet<Transformation>(0);				
	private Set<Transformation> predeccessorSteps = new HashSet<Transformation>(0);					
	private Set<Bioentity> mainCompounds = new HashSet<Bioentity>(0);
	


	public PathwayStep() {
		super.setTransformationType("PATHWAYSTEP");
	}


	public PathwayStep(int unid, String transformationType, String name, String synonyms,
			String equation, String location, Character direction, Boolean spontaneous,
			Set<Transformation> reactions, Set<Bioentity> polypeptides, Set<Pathway> pathways, Set<Transformation> predeccessorSteps, 
			Set<Transformation> successorSteps, Set<Bioentity> mainCompounds) {
		super(unid, transformationType, name, synonyms, equation);

		this.setLocation(location);
		this.setDirection(direction);
		this.setSpontaneous(spontaneous);
		this.reactions				= reactions;
		this.setPolypeptides(polypeptides);
		this.pathways					= pathways;
		this.predeccessorSteps 	= predeccessorSteps;
		this.successorSteps 		= successorSteps;
		this.mainCompounds		= mainCompounds;
	}

	/**
	 * Only direction, location, name and spontaneous count. Synonyms, equation and all association
	 * sets are ignored.
	 */
	public boolean isEmpty () {
		if (!this.hasDirection() && 
				!this.hasLocation() &&
				!this.hasName() &&
					!this.hasSpontaneous())
		{
			return true;
		}
		else
			return false;
	}
	
	public Character getDirection() {
		return direction;
	}

	public void setDirection(Character direction) {
		this.direction = direction;
		// Any non-null direction counts as set, including a blank character. The string fields
		// also require a non-empty value.
		if (direction != null) {
			_hasDirection = true;
		}
	}

	public boolean hasDirection() {
		return _hasDirection;
	}
	
	public Boolean getSpontaneous() {
		return this.spontaneous;
	}

	public void setSpontaneous(Boolean spontaneous) {
		this.spontaneous = spontaneous;
		if (spontaneous != null) {
			_hasSpontaneous = true;
		}
	}

	public boolean hasSpontaneous() {
		return _hasSpontaneous;
	}
	
	public void setLocation(String location) {

		this.location = location;
		if (location != null && !location.isEmpty()) {
			_hasLocation = true;
		}
	}
	
	public String getLocation() {

		return this.location;
	}	

	public boolean hasLocation() {
		return _hasLocation;
	}

	public Set<Transformation> getReactions() {
		return this.reactions;
	}

	public void setReactions(Set<Transformation> reactions) {
		this.reactions = reactions;
	}

	public void setPolypeptides(Set<Bioentity> polypeptides) {
		this.polypeptides = polypeptides;
	}




	public Set<Bioentity> getPolypeptides() {
		return this.polypeptides;
	}
		
	public Set<Pathway> getPathways() {
		return this.pathways;
	}
	
	public void setPathways(Set<Pathway> pathways) {

		this.pathways = pathways;
	}
		
	public Set<Transformation> getSuccessorSteps() {
		return this.successorSteps;
	}
	
	public void setSuccessorSteps(Set<Transformation> successorSteps) {
		this.successorSteps = successorSteps;
	}
	public Set<Transformation> getPredeccessorSteps() {
		return this.predeccessorSteps;
	}
	
	public void setPredeccessorSteps(Set<Transformation> predeccessorSteps) {
		this.predeccessorSteps = predeccessorSteps;
	}
	
	public void setMainCompounds(Set<Bioentity> mainCompounds) {
		this.mainCompounds = mainCompounds ;
	}
	
	public Set<Bioentity> getMainCompounds() {
		return this.mainCompounds ;
	}	
	
	
	/** Returns a new PathwayStep with the filled fields copied;
	 * non-empty association sets are shared by reference.
	 *  */
	@Override
	public PathwayStep clone () {
		// The copy gets its type from new PathwayStep(), so it is always "PATHWAYSTEP".
		PathwayStep step = new PathwayStep ();
		if (this.hasName())
			step.setName(this.getName());
		if (this.hasSynonyms()) {
			step.setSynonyms(this.getSynonyms());
		}
		if (this.hasEquation()) {
			step.setEquation(this.getEquation());
		}
		if (this.hasDirection()) {
			step.setDirection(this.getDirection());
		}
		if (this.hasLocation()) {
			step.setLocation(this.getLocation());
		}
		if (this.hasSpontaneous()) {
			step.setSpontaneous(this.getSpontaneous());
		}
		if (!this.getPolypeptides().isEmpty()) {
			step.setPolypeptides(this.getPolypeptides());
		}
		if (!this.getPathways().isEmpty()) {
			step.setPathways(this.getPathways());
		}
		if (!this.getReactions().isEmpty()) {
			step.setReactions(this.getReactions());
		}
		if (!this.getPredeccessorSteps().isEmpty()) {
			step.setPredeccessorSteps(this.getPredeccessorSteps());
		}
		if (!this.getSuccessorSteps().isEmpty()) {
			step.setSuccessorSteps(this.getSuccessorSteps());
		}
		if (!this.mainCompounds.isEmpty()) {
			step.setMainCompounds(getMainCompounds());
		}

		return step;
	}
	
	@Override
	public boolean equals(Object other) {
		// The result starts false. Only a matching spontaneous value on both sides can make it
		// true. Every later check can only turn it back to false. So steps where either side lacks
		// spontaneous are equal only when both are empty.
		boolean equal = false;
		Set<String> thisNames = new HashSet<String>();
		Set<String> otherNames = new HashSet<String>();
		if ((this == other)) return true;
		if ((other == null) || !(other.getClass() == this.getClass())) return false;

		PathwayStep step = (PathwayStep)other;
		if ((this.hasSpontaneous()) && (step.hasSpontaneous())) {
			if (this.getSpontaneous().equals(step.getSpontaneous()))
				equal = true;
		}
		if (this.hasName() && step.hasName()) {
			if (!this.getName().equals(step.getName()))
				equal = false;
		}
		if (this.hasDirection() && step.hasDirection()) {
			if (!this.getDirection().equals(step.getDirection()))
				equal = false;
		}
		// Each set check runs only when both sides are non-empty, and the two steps must then have
		// the same names. For example, {a, b} against {a, b, c} fails either way round.
		if (!this.getMainCompounds().isEmpty() && !step.getMainCompounds().isEmpty()) {
			thisNames = MetabolicDBHelperTools.compoundSetToStringSet(this.getMainCompounds(), false);
			otherNames = MetabolicDBHelperTools.compoundSetToStringSet(step.getMainCompounds(), false);
			if (!thisNames.equals(otherNames))
				equal = false;
		}
		if (!this.getPolypeptides().isEmpty() && !step.getPolypeptides().isEmpty()) {
			thisNames = MetabolicDBHelperTools.polypeptideSetToStringSet(this.getPolypeptides(), "name");
			otherNames = MetabolicDBHelperTools.polypeptideSetToStringSet(step.getPolypeptides(), "name");
			if (!thisNames.equals(otherNames))
				equal = false;
		}
		if (!this.getPathways().isEmpty() && !step.getPathways().isEmpty()) {
			thisNames = MetabolicDBHelperTools.pathwaySetToString(this.getPathways(), "name");
			otherNames = MetabolicDBHelperTools.pathwaySetToString(step.getPathways(), "name");
			if (!thisNames.equals(otherNames))
				equal = false;
		}

		// Two empty steps are equal even if an earlier set comparison found a mismatch, since
		// isEmpty ignores the sets.
		if (this.isEmpty() && step.isEmpty()) {
			equal = true;
		}

		return equal;
	}


	@Override
	public int hashCode() {
		// Equal steps share only their spontaneous value: name, direction and the sets count only
		// when both steps have them, and location not at all. So only that value is hashed, and a
		// step without it hashes to 31 * 23 = 713.
		int hash = 23;
		int varCode = 0;
		if (this.hasSpontaneous())
			varCode += this.getSpontaneous().hashCode();
		hash = 31 * hash + varCode;
		return hash;
	}	

	@Override
	public String toString() {
		String pathwayStepString = "";
		String tab = "\t";

		pathwayStepString += "Name:" + tab + this.getName() + "\n";
		pathwayStepString += "Synonyms:" + tab + this.getSynonyms() + "\n";
		pathwayStepString += "Equation:" + tab + this.getEquation() + "\n";
		pathwayStepString += "Direction:" + tab + this.getDirection() + "\n";
		pathwayStepString += "Location:" + tab + this.getLocation() + "\n";
		pathwayStepString += "Spontaneous:" + tab + this.getSpontaneous() + "\n";

		return pathwayStepString;

	}


}
