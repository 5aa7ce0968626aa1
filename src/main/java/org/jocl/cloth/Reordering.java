package org.jocl.cloth;

import de.javagl.simplemesh.Edge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

/**
 * Methods for computing a vertex ordering that reduces the bandwidth
 * of the adjacency of a mesh
 */
class Reordering
{
    /**
     * Compute a permutation of the vertices of the given edges, in the
     * Cuthill-McKee order: Starting at a vertex with the smallest 
     * degree, the vertices are numbered in breadth-first order, visiting
     * the neighbors of each vertex in the order of their degree.
     * 
     * @param edges The edges
     * @return The permutation, where permutation[oldIndex] = newIndex
     */
    static int[] computeVertexPermutation(List<Edge> edges)
    {
        int numVertices = 0;
        for (Edge edge : edges)
        {
            numVertices = Math.max(numVertices, 1 + Math.max(
                edge.getVertex(0).getIndex(), edge.getVertex(1).getIndex()));
        }
        List<List<Integer>> neighbors = new ArrayList<List<Integer>>();
        for (int i = 0; i < numVertices; i++)
        {
            neighbors.add(new ArrayList<Integer>());
        }
        for (Edge edge : edges)
        {
            int i0 = edge.getVertex(0).getIndex();
            int i1 = edge.getVertex(1).getIndex();
            neighbors.get(i0).add(i1);
            neighbors.get(i1).add(i0);
        }
        Comparator<Integer> byDegree = Comparator.comparingInt(
            (Integer i) -> neighbors.get(i).size()).thenComparingInt(i -> i);
        List<Integer> startCandidates = new ArrayList<Integer>();
        for (int i = 0; i < numVertices; i++)
        {
            startCandidates.add(i);
        }
        startCandidates.sort(byDegree);
        
        int permutation[] = new int[numVertices];
        Arrays.fill(permutation, -1);
        int newIndex = 0;
        Queue<Integer> queue = new ArrayDeque<Integer>();
        for (int start : startCandidates)
        {
            // Each unvisited vertex starts the search in another component
            if (permutation[start] != -1)
            {
                continue;
            }
            permutation[start] = newIndex++;
            queue.add(start);
            while (!queue.isEmpty())
            {
                List<Integer> next = new ArrayList<Integer>(
                    neighbors.get(queue.remove()));
                next.sort(byDegree);
                for (int neighbor : next)
                {
                    if (permutation[neighbor] == -1)
                    {
                        permutation[neighbor] = newIndex++;
                        queue.add(neighbor);
                    }
                }
            }
        }
        return permutation;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private Reordering()
    {
        // Private constructor to prevent instantiation
    }
}
