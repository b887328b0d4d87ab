/*
 * Collects the nodes within a weighted distance of a set of start nodes by a best-first expansion
 * like Dijkstra's search. A priority queue of (distance, node) entries is polled in increasing
 * distance, each polled node joins the context, and its neighbours are enqueued at the summed
 * distance. Subclasses choose which arcs count as incident, so the walk can follow out-arcs,
 * in-arcs or both.
 */
package be.ac.teltetia.info.bioedge.graphutilities.algorithms.context;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A class for context extraction procedures
 * 
 */
public abstract class AbstractContextExtractor {
    private class Entry implements Comparable<Entry> {
        public Node n;
        public double value;

        public Entry(double value, Node n) {
            this.n = n;
            this.value = value;
        }

        public double getValue() {
            return this.value;
        }

        public Node getNode() {
            return this.n;
        }

        public int compareTo(Entry e) {
            // Takes the sign of the difference rather than casting it, so a gap such as 0.3 still
            // orders entries instead of truncating to 0.
            return (int) Math.signum(this.getValue()-e.getValue());
        }
    }
    
    public Set<Node> getContext(Graph g, Data weightsData, Set<Node> interestNodes, double maxLength, double maxDegree) {

        assert (g != null);
        assert (weightsData != null);
        assert (interestNodes != null);

        for (Node n : interestNodes) {
            if (!g.hasNode(n.getIdentifier())) {
                throw new InvalidParameterException("the graph " + g.getIdentifier() + " does not contains node " + n);
            }
        }
        if (maxLength < 0) {
            throw new InvalidParameterException("maxLength must be >=0. Value of maxLength: " + maxLength);
        }

        Set<Node> context = new HashSet<Node>();
        PriorityQueue<Entry> pqueue = new PriorityQueue<Entry>();
        
        for (Node n1 : interestNodes) {
            pqueue.add(new Entry(0, n1));
        }
        Entry e = pqueue.poll();
        // The queue yields distances in increasing order, so the first entry beyond maxLength ends
        // the search; an empty interest set ends it at once with an empty context.
        while (e != null && e.getValue() <= maxLength) {
            Node n1 = g.getNode(e.getNode().getIdentifier());
            context.add(n1);

            Collection<Arc> incidents = this.getIncidentArcs(g, n1);
            
            for (Arc a : incidents) {
                Node n_ = g.opposite(a, n1);
                if (!context.contains(n_) &&
                        (maxDegree < 0 || g.getDegree(n_) < maxDegree)) {
                    // Neighbours already in the context are skipped; others are enqueued only when
                    // their degree is below maxDegree, and a negative maxDegree turns this filter
                    // off. Start nodes are never degree-filtered.
                    pqueue.add(new Entry(e.getValue() + (Double)weightsData.getAnnotation(a.getIdentifier(), "weight"),n_));
                }
            }
            e = pqueue.poll();
        }

        return context;
    }

    protected abstract Collection<Arc> getIncidentArcs(Graph G, Node n);
}
