package org.jocl.cloth;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Vertex;
import de.javagl.simplemesh.utils.Adjacency;
import de.javagl.simplemesh.utils.Topology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jocl.cloth.utils.CollectionUtils;

/**
 * Methods for computing the independent set partitioning of a cloth
 */
class ClothPartitioner
{
    /**
     * The logger used in this class 
     */
    private static final Logger logger =
        Logger.getLogger(ClothPartitioner.class.getName());
    
    /**
     * Compute the independent sets of the given edges
     * 
     * @param edges The edges
     * @return The independent sets
     */
    public static <T extends Edge> List<List<T>> computeIndependentSets(
        Collection<T> edges)
    {
        logger.info("Computing independent sets for "+edges.size()+" edges");
        long beforeNs = System.nanoTime();
        // The result is null if the thread is interrupted while the sets are being computed.
        List<List<T>> independentSets = 
            computeIndependentSetsGreedyEqual(edges);
        
        long afterNs = System.nanoTime();
        // The duration is divided by 1e9, so this value is in seconds.
        logger.info("Computing independent sets DONE - took "+
            ((afterNs-beforeNs)/1e9)+"");
        
        // When enabled, each set is checked for adjacent edges; this only logs warnings and never
        // changes the returned sets.
        boolean verify = false;
        if (verify)
        {
            for (int i=0; i<independentSets.size(); i++)
            {
                List<T> independentSet = independentSets.get(i);
                verifyIndependentSet(independentSet);
            }
        }
        
        return independentSets;
    }
    
    /**
     * Verify that the edges in the given collection do not have
     * any adjacent edge that is in the collection
     * 
     * @param independentSet The independent set
     */
    private static <T extends Edge> void verifyIndependentSet(
        Collection<T> independentSet)
    {
        logger.info("Verifying independent set");
        for (Edge edge : independentSet)
        {
            // Only the first conflict in a set is reported, because the loop stops after the first
            // warning.
            if (Adjacency.containsAdjacent(independentSet, edge))
            {
                logger.warning("Found an edge adjacent to "+edge+
                    " in "+independentSet);
                break;
            }
        }
        logger.info("Verifying independent set DONE");
    }
    
    /**
     * Compute the independent sets of the given edges by a greedy
     * approach that creates as many independent sets as necessary,
     * and that fills the edges into the most empty set possible
     * (to make the sets as equally-sized as possible)
     * 
     * @param edges The edges
     * @return The independent sets
     */
    private static <T extends Edge> List<List<T>> 
        computeIndependentSetsGreedyEqual(Collection<T> edges)
    {
        // Obtain the edges as a list
        List<T> edgeList = new ArrayList<T>(edges);

        // Sort the edges
        MeshUtils.sortEdges(edgeList);
        
        // Compute the map from vertices to the adjacent edges
        Map<Vertex, List<Edge>> vertexEdgeMap = 
            Topology.computeVertexEdges(edgeList);
     
        // Compute the initial guess for the number of independent sets,
        // as the maximum number of edges that can be adjacent to a vertex
        int numIndependentSets = CollectionUtils.maxSize(vertexEdgeMap.values());
        
        // Repeat until a valid independent set partition was found,
        // increasing the number of independent sets if necessary
        while (true)
        {
            // The initial count is the largest number of edges at one vertex, a lower bound, since
            // edges sharing a vertex must all go to different sets.
            logger.info("Creating greedy equal independent sets "+numIndependentSets);
            List<List<T>> sets = computeIndependentSetsGreedyEqual(
                edgeList, numIndependentSets, vertexEdgeMap);
            if (sets != null)
            {
                return sets;
            }
            // The greedy pass can fail even at the lower bound, so each failure retries from
            // scratch with one more set until an assignment succeeds.
            numIndependentSets++;
            // Interruption is checked between attempts, because the retry loop has no other exit.
            if (Thread.currentThread().isInterrupted())
            {
                return null;
            }
        }
        
    }
    
    /**
     * Compute the independent sets of the given edges by a greedy
     * approach that creates the fixed number of independent sets,
     * and that fills the edges into the most empty set possible
     * (to make the sets as equally-sized as possible)
     * 
     * @param edgeList The edges
     * @param numIndependentSets The number of independent sets
     * @param vertexEdgeMap The map from vertices to adjacent edges
     * @return The independent sets, or <code>null</code> if the edges
     * could not be distributed to the given number of sets
     */
    private static <T extends Edge> List<List<T>> 
        computeIndependentSetsGreedyEqual(
            List<T> edgeList, 
            int numIndependentSets, 
            Map<Vertex, List<Edge>> vertexEdgeMap)
    {
        // Create the individual sets 
        List<Set<T>> sets = new ArrayList<Set<T>>(numIndependentSets);
        // This is only a capacity hint with 30% headroom over an even share; for example, 1000
        // edges in 4 sets gives 325.
        int approximateSize = (int)((1.3*edgeList.size()) / numIndependentSets);
        for (int i = 0; i < numIndependentSets; i++)
        {
            sets.add(new LinkedHashSet<T>(approximateSize));
        }
        
        // Put the individual edges into the sets
        for (int i=0; i<edgeList.size(); i++)
        {
            T edge = edgeList.get(i);
            Vertex v0 = edge.getVertex(0);
            Vertex v1 = edge.getVertex(1);
            List<Edge> adjacent0 = vertexEdgeMap.get(v0);
            List<Edge> adjacent1 = vertexEdgeMap.get(v1);

            // Sort the sets by their size, starting with the smallest one
            Collections.sort(sets, 
                CollectionUtils.<T>collectionBySizeComparator());
            
            // Find the smallest set that does not contain any adjacent edge
            Set<T> smallestSet = null;
            // The sets are sorted by size before each edge, so the first set without a conflict is
            // also the smallest one. Collections.sort is stable, so sets of equal size keep their
            // relative order.
            for (Set<T> set : sets)
            {
                // An edge conflicts with a set if the set holds any edge that touches either of
                // its two vertices.
                if (!CollectionUtils.containsAny(set, adjacent0) &&
                    !CollectionUtils.containsAny(set, adjacent1))
                {
                    smallestSet = set;
                    break;
                }
            }
            if (smallestSet == null)
            {
                // A null result tells the caller to retry with more sets. Sets that were already
                // partly filled are discarded.
                return null;
            }
            
            // Put the edge into the determined set
            smallestSet.add(edge);
            
            // Interruption is checked after every edge, so a long attempt can be abandoned midway.
            if (Thread.currentThread().isInterrupted())
            {
                return null;
            }
        }
        // The LinkedHashSets keep insertion order, so each list holds its edges in the sorted edge
        // order.
        return CollectionUtils.<T>asListList(sets);
    }
    
    /**
     * Private constructor to prevent instantiation 
     */
    private ClothPartitioner()
    {
        // Private constructor to prevent instantiation
    }
}
