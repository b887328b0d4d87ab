/*
 * Converts in either direction between a BioPAX biochemicalReaction and a database Reaction. Each
 * constructor stores the object it is given, creates an empty counterpart and fills it at once, so
 * both getters return finished objects. Building a Reaction links each participant compound to it
 * through a ReactionVersusCompound marked L or R, and writes an equation string. Building the
 * BioPAX side maps name, synonyms, xrefs, EC numbers and participants back. Compounds cross over
 * through smallMoleculeAdapter in both directions.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultbiochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultphysicalEntityParticipant;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultxref;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.physicalEntity;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.physicalEntityParticipant;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.smallMolecule;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.xref;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts between a BioPAX biochemical reaction and a metabolic database reaction. A reaction
 * with a participant that is not a small molecule converts to an empty reaction.
 */
public class biochemicalReactionAdapter implements biopaxAdapter {

	/**
	 * One of these two fields is the constructor's input and the other is the result of the
	 * matching build method.
	 */
	private biochemicalReaction _biochemReaction;
	private Reaction _reaction;

	public biochemicalReactionAdapter(biochemicalReaction biochemReaction) {
		assert biochemReaction != null;
		_biochemReaction = biochemReaction;
		_reaction = new Reaction();
		buildReaction();
	}

	public biochemicalReactionAdapter(Reaction reaction) {
		assert reaction != null;
		_reaction = reaction;
		_biochemReaction = new DefaultbiochemicalReaction();
		buildBiochemicalReaction();
	}

	/**
	 * Sides are visited L then R, so equation.get(0) is the left side and get(1) the right. For
	 * example, left participants with coefficient 1 and ids C00001 and C00002, and a right
	 * participant C00003 without a coefficient, give "1 C00001 + 1 C00002 <=> C00003". Terms
	 * follow the participant set's iteration order.
	 */
	private void buildReaction() {
		List<String> equation = new ArrayList<String>();
		for (String side : new String[] {"L", "R"}) {
			Set participants = side.equals("L") ? _biochemReaction.getLEFT() : _biochemReaction.getRIGHT();
			List<String> names = new ArrayList<String>();
			for (Object participantObj : participants) {
				physicalEntityParticipant participant = (physicalEntityParticipant) participantObj;
				physicalEntity entity = participant.getPHYSICAL_ENTITY();
				// At the first participant that is not a small molecule, the partly built reaction
				// is replaced by a fresh Reaction. The method then returns before name, synonyms,
				// xrefs and EC numbers are read.
				if (entity == null || !entity.canAs(smallMolecule.class)) {
					LOGGER.warning("Reaction " + _biochemReaction.getName() + " has a participant that is not a small molecule.");
					_reaction = new Reaction();
					return;
				}
				Compound compound = new smallMoleculeAdapter((smallMolecule) entity.as(smallMolecule.class)).getMetabolicDBEntity();
				ReactionVersusCompound rvC = new ReactionVersusCompound();
				rvC.setCompound(compound);
				rvC.setReaction(_reaction);
				rvC.setSide(side);
				_reaction.getReactionVersusCompound().add(rvC);
				compound.getReactionVersusCompound().add(rvC);
				String coefficient = participant.hasSTOICHIOMETRIC_COEFFICIENT() ? participant.getSTOICHIOMETRIC_COEFFICIENT() + " " : "";
				// Each term is the coefficient, if present, followed by the KEGG id, else the
				// BioCyc id, else the compound name.
				names.add(coefficient + (compound.hasKeggId() ? compound.getKeggId() : compound.hasBiocycUniqueId() ? compound.getBiocycUniqueId() : compound.getName()));
			}
			equation.add(String.join(" + ", names));
		}
		_reaction.setEquation(equation.get(0) + " <=> " + equation.get(1));
		if (_biochemReaction.hasNAME()) {
			_reaction.setName(_biochemReaction.getNAME());
		}
		if (_biochemReaction.hasSYNONYMS()) {
			_reaction.setSynonyms(DataLoadingHelper.setToString(_biochemReaction.getSYNONYMS()));
		}
		for (Object xrefObj : _biochemReaction.getXREF()) {
			xref reference = (xref) xrefObj;
			if (!reference.hasID() || !reference.hasDB()) {
				continue;
			}
			// DB names are compared in lower case, so "LIGAND" and "Ligand" both set the KEGG id.
			// A later matching xref overwrites an earlier one, and xrefs of other databases are
			// ignored.
			String db = reference.getDB().toLowerCase();
			if (db.equals("ligand") || db.equals("kegg ligand") || db.equals("kegg")) {
				_reaction.setKeggId(reference.getID());
			} else if (db.equals("ecocyc") || db.equals("metacyc") || db.equals("biocyc") || db.equals("humancyc")) {
				_reaction.setBiocycUniqueId(reference.getID());
			}
		}
		for (Object ecNumber : _biochemReaction.getEC_NUMBER()) {
			Ecnumber ec = new Ecnumber();
			ec.setEcNumber(ecNumber.toString());
			ec.getReactions().add(_reaction);
			_reaction.getEcnumbers().add(ec);
		}
	}

	/**
	 * The KEGG id is written under DB "LIGAND" and the BioCyc id under "BioCyc". Once lowercased,
	 * buildReaction reads these back as KEGG and BioCyc ids.
	 */
	private void buildBiochemicalReaction() {
		if (_reaction.hasName()) {
			_biochemReaction.setNAME(_reaction.getName());
		}
		if (_reaction.hasSynonyms()) {
			_biochemReaction.setSYNONYMS(DataLoadingHelper.stringToSet(_reaction.getSynonyms()));
		}
		Set<xref> xrefs = new HashSet<xref>();
		if (_reaction.hasKeggId()) {
			Defaultxref reference = new Defaultxref();
			reference.setDB("LIGAND");
			reference.setID(_reaction.getKeggId());
			xrefs.add(reference);
		}
		if (_reaction.hasBiocycUniqueId()) {
			Defaultxref reference = new Defaultxref();
			reference.setDB("BioCyc");
			reference.setID(_reaction.getBiocycUniqueId());
			xrefs.add(reference);
		}
		_biochemReaction.setXREF(xrefs);
		Set<String> ecNumbers = new HashSet<String>();
		for (Ecnumber ec : _reaction.getEcnumbers()) {
			ecNumbers.add(ec.getEcNumber());
		}
		_biochemReaction.setEC_NUMBER(ecNumbers);
		Set<physicalEntityParticipant> left = new HashSet<physicalEntityParticipant>();
		Set<physicalEntityParticipant> right = new HashSet<physicalEntityParticipant>();
		// Any side other than "L", including null, goes to RIGHT. Stoichiometric coefficients are
		// not written to the participants.
		for (ReactionVersusCompound rvC : _reaction.getReactionVersusCompound()) {
			physicalEntityParticipant participant = new DefaultphysicalEntityParticipant();
			participant.setPHYSICAL_ENTITY(new smallMoleculeAdapter(rvC.getCompound()).getBioPaxEntity());
			("L".equals(rvC.getSide()) ? left : right).add(participant);
		}
		_biochemReaction.setLEFT(left);
		_biochemReaction.setRIGHT(right);
	}

	public biochemicalReaction getBioPaxEntity() {
		return _biochemReaction;
	}

	public Reaction getMetabolicDBEntity() {
		return _reaction;
	}
}
