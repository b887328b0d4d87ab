/*
 * Stands in for REA, the outside k-shortest-paths program that the pathway-inference evaluation
 * launchers run from the REA directory (a script named "rea" there starts this class). It computes
 * the k lightest loopless paths between two nodes of a weighted directed graph for real
 * (Yen's algorithm over Dijkstra searches).
 *
 * Usage: rea.REA <graph file> <source> <target> <k>
 * Graph file: one arc a line, "tail<TAB>head<TAB>weight" (weights not negative).
 * Output: one path a line, lightest first, "rank<TAB>cost<TAB>node node ...". No line when the
 * target cannot be reached.
 */
package rea;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class REA {

	private final Map<String, Map<String, Double>> arcs = new LinkedHashMap<String, Map<String, Double>>();

	public void addArc(String tail, String head, double weight) {
		Map<String, Double> out = arcs.get(tail);
		if (out == null) {
			out = new LinkedHashMap<String, Double>();
			arcs.put(tail, out);
		}
		Double old = out.get(head);
		if (old == null || weight < old) {
			out.put(head, weight);
		}
	}

	/** @return up to k loopless paths from source to target, lightest first */
	public List<List<String>> shortestPaths(String source, String target, int k) {
		List<List<String>> found = new ArrayList<List<String>>();
		List<List<String>> candidates = new ArrayList<List<String>>();
		List<String> first = dijkstra(source, target, new HashSet<String>(), new HashSet<String>());
		if (first == null) {
			return found;
		}
		found.add(first);
		while (found.size() < k) {
			List<String> last = found.get(found.size() - 1);
			for (int i = 0; i < last.size() - 1; i++) {
				List<String> root = last.subList(0, i + 1);
				Set<String> removedArcs = new HashSet<String>();
				for (List<String> p : found) {
					if (p.size() > i + 1 && p.subList(0, i + 1).equals(root)) {
						removedArcs.add(p.get(i) + "\t" + p.get(i + 1));
					}
				}
				Set<String> removedNodes = new HashSet<String>(root.subList(0, i));
				List<String> spur = dijkstra(last.get(i), target, removedNodes, removedArcs);
				if (spur != null) {
					List<String> path = new ArrayList<String>(root.subList(0, i));
					path.addAll(spur);
					if (!candidates.contains(path) && !found.contains(path)) {
						candidates.add(path);
					}
				}
			}
			if (candidates.isEmpty()) {
				break;
			}
			List<String> best = candidates.get(0);
			for (List<String> c : candidates) {
				if (cost(c) < cost(best)) {
					best = c;
				}
			}
			candidates.remove(best);
			found.add(best);
		}
		return found;
	}

	public double cost(List<String> path) {
		double sum = 0;
		for (int i = 0; i < path.size() - 1; i++) {
			sum += arcs.get(path.get(i)).get(path.get(i + 1));
		}
		return sum;
	}

	private List<String> dijkstra(String source, String target, Set<String> removedNodes, Set<String> removedArcs) {
		final Map<String, Double> dist = new HashMap<String, Double>();
		Map<String, String> previous = new HashMap<String, String>();
		PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>(11, (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
		dist.put(source, 0.0);
		queue.add(new Object[] {source, 0.0});
		Set<String> done = new HashSet<String>();
		while (!queue.isEmpty()) {
			String node = (String) queue.poll()[0];
			if (!done.add(node)) {
				continue;
			}
			if (node.equals(target)) {
				List<String> path = new ArrayList<String>();
				for (String n = target; n != null; n = previous.get(n)) {
					path.add(0, n);
				}
				return path;
			}
			Map<String, Double> out = arcs.get(node);
			if (out == null) {
				continue;
			}
			for (Map.Entry<String, Double> e : out.entrySet()) {
				String next = e.getKey();
				if (removedNodes.contains(next) || removedArcs.contains(node + "\t" + next) || done.contains(next)) {
					continue;
				}
				double d = dist.get(node) + e.getValue();
				if (!dist.containsKey(next) || d < dist.get(next)) {
					dist.put(next, d);
					previous.put(next, node);
					queue.add(new Object[] {next, d});
				}
			}
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("Usage: rea.REA <graph file> <source> <target> <k>");
			System.exit(2);
		}
		REA rea = new REA();
		BufferedReader reader = new BufferedReader(new FileReader(args[0]));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] f = line.split("\t");
			if (f.length == 3) {
				rea.addArc(f[0], f[1], Double.parseDouble(f[2]));
			}
		}
		reader.close();
		int rank = 1;
		for (List<String> path : rea.shortestPaths(args[1], args[2], Integer.parseInt(args[3]))) {
			System.out.println(rank++ + "\t" + rea.cost(path) + "\t" + String.join(" ", path));
		}
	}
}
