package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

/**
 * A hierarchy of named groups. A group may be member of another group;
 * layer 0 holds the groups that belong to no group, layer i+1 the groups
 * that are members of layer i groups.
 */
public class Groups {

	private final Map<String, Set<String>> groupVsMembers = new LinkedHashMap<>();

	/**
	 * Reads a tab-delimited file of "member, group" lines ("#" lines skipped).
	 * @param header if true, the first line is a header and skipped
	 */
	public void parseGroupsFile(String file, boolean header) {
		boolean first = true;
		for (String line : IOTools.fileContentToString(file).split("\r?\n")) {
			if ((first && header) || line.trim().isEmpty() || line.startsWith("#")) {
				first = false;
				continue;
			}
			first = false;
			String[] fields = line.split("\t");
			if (fields.length < 2) {
				throw new IllegalArgumentException("Groups file " + file + ": no group in line " + line);
			}
			addGroupMember(fields[0].trim(), fields[1].trim());
		}
	}

	public void addGroupMember(String member, String group) {
		Set<String> members = groupVsMembers.get(group);
		if (members == null) {
			members = new LinkedHashSet<>();
			groupVsMembers.put(group, members);
		}
		members.add(member);
	}

	/** @return the groups of the given layer (0 = top level) */
	public Set<String> getLayer(int layer) {
		Set<String> current = new LinkedHashSet<>(groupVsMembers.keySet());
		for (Set<String> members : groupVsMembers.values()) {
			current.removeAll(members);
		}
		for (int i = 0; i < layer; i++) {
			Set<String> next = new LinkedHashSet<>();
			for (String group : current) {
				for (String member : groupVsMembers.get(group)) {
					if (groupVsMembers.containsKey(member)) {
						next.add(member);
					}
				}
			}
			current = next;
		}
		return current;
	}

	/** @return the members of the group and, recursively, of its member groups */
	public HashSet<String> getMembersOfSuperGroup(String group) {
		HashSet<String> result = new HashSet<>();
		collect(group, result);
		return result;
	}

	private void collect(String group, Set<String> result) {
		Set<String> members = groupVsMembers.get(group);
		if (members != null) {
			for (String member : members) {
				if (result.add(member)) {
					collect(member, result);
				}
			}
		}
	}
}
