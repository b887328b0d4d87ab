/*
 * Provides static conversions used while loading data. Synonym sets are turned into tab-joined
 * text and back. CML structures are read with CDK into SMILES. BioPAX direction and spontaneity
 * values are mapped to the database's direction characters.
 */
package be.ac.valtevel.bigre.metabolicdatabase.util;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDatabaseConstants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemFile;
import org.openscience.cdk.io.CMLReader;
import org.openscience.cdk.silent.ChemFile;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.ChemFileManipulator;

/**
 * Conversions used while loading data: synonyms are stored tab-joined, and BioPAX directions
 * map onto the metabolic database direction characters.
 */
public class DataLoadingHelper {

	public static final String SEPARATOR = "\t";

	public static Set<String> stringToSet(String string) {
		// A TreeSet sorts the items and removes duplicates. For example, "b\ta\t\tb" gives [a, b].
		Set<String> set = new TreeSet<String>();
		// Null gives an empty set. An empty string splits into one empty item, which is skipped,
		// so it gives an empty set as well.
		if (string == null) {
			return set;
		}
		for (String item : string.split(SEPARATOR)) {
			// The empty item between two consecutive tabs is dropped.
			if (!item.isEmpty()) {
				set.add(item);
			}
		}
		return set;
	}

	public static String setToString(Set<String> set) {
		// Null becomes "". An item that itself contains a tab would be split apart when read back
		// by stringToSet.
		if (set == null) {
			return "";
		}
		return String.join(SEPARATOR, set);
	}

	/**
	 * Returns the SMILES of the first molecule in the CML text, or "" when it cannot be read.
	 */
	public static String getSmilesFromStructureDataString(String cml) {
		try {
			CMLReader reader = new CMLReader(new ByteArrayInputStream(cml.getBytes(StandardCharsets.UTF_8)));
			IChemFile file = reader.read(new ChemFile());
			reader.close();
			// Returns from inside the loop on the first container. A file with no molecules falls
			// through to "".
			for (IAtomContainer molecule : ChemFileManipulator.getAllAtomContainers(file)) {
				return new SmilesGenerator(SmiFlavor.Generic).create(molecule);
			}
		} catch (Exception e) {
			System.err.println(DataLoadingHelper.class.getName() + " Could not convert CML structure: " + e.getMessage());
		}
		return "";
	}

	/**
	 * BioPAX level 2 catalysis DIRECTION values.
	 */
	public static Character getMetabolicDBDirectionForBiopaxDirection(String biopaxDirection) {
		// Null input throws NullPointerException. Only the exact value "REVERSIBLE" maps to
		// reversible.
		if (biopaxDirection.equals("REVERSIBLE")) {
			return MetabolicDatabaseConstants.METABOLICDB_REVERSIBEL;
		} else if (biopaxDirection.endsWith("LEFT-TO-RIGHT")) {
			return MetabolicDatabaseConstants.METABOLICDB_LEFT_TO_RIGHT;
		} else if (biopaxDirection.endsWith("RIGHT-TO-LEFT")) {
			return MetabolicDatabaseConstants.METABOLICDB_RIGHT_TO_LEFT;
		}
		return MetabolicDatabaseConstants.METABOLICDB_UNKNOWN_DIRECTIONALITY;
	}

	public static String getBiopaxDirectionForMetabolicDBDirection(Character direction) {
		// The constant is the receiver, so a null direction does not throw and falls through to
		// "".
		if (MetabolicDatabaseConstants.METABOLICDB_REVERSIBEL.equals(direction)) {
			return "REVERSIBLE";
		} else if (MetabolicDatabaseConstants.METABOLICDB_LEFT_TO_RIGHT.equals(direction)) {
			// The reverse mapping always uses the PHYSIOL- prefix, whatever prefix the value was
			// read with.
			return "PHYSIOL-LEFT-TO-RIGHT";
		} else if (MetabolicDatabaseConstants.METABOLICDB_RIGHT_TO_LEFT.equals(direction)) {
			return "PHYSIOL-RIGHT-TO-LEFT";
		}
		return "";
	}

	/**
	 * BioPAX level 2 SPONTANEOUS values L-R, R-L and NOT-SPONTANEOUS.
	 */
	public static Character getMetabolicDBSpontaneousDirection(String spontaneous) {
		// Null input throws NullPointerException. "NOT-SPONTANEOUS" and any other value map to
		// unknown directionality.
		if (spontaneous.equals("L-R")) {
			return MetabolicDatabaseConstants.METABOLICDB_LEFT_TO_RIGHT;
		} else if (spontaneous.equals("R-L")) {
			return MetabolicDatabaseConstants.METABOLICDB_RIGHT_TO_LEFT;
		}
		return MetabolicDatabaseConstants.METABOLICDB_UNKNOWN_DIRECTIONALITY;
	}
}
