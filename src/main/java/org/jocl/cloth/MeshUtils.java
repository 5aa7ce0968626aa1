package org.jocl.cloth;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Vertex;
import de.javagl.simplemesh.impl.DefaultEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Mesh utility methods
 */

public class MeshUtils
{
    /**
     * Create a list of new edges, with consecutive indices, connecting
     * the same vertices as the given edges.
     * 
     * @param edges The edges
     * @return The enumerated edges
     */
    public static <T extends Edge> List<Edge> enumerateEdges(
        Iterable<T> edges)
    {
        List<Edge> result = new ArrayList<Edge>();
        for (T edge : edges)
        {
            Vertex v0 = edge.getVertex(0);
            Vertex v1 = edge.getVertex(1);
            // The new index is the edge's position in the result, starting at 0; the input edge's
            // index is ignored. The same vertex objects are reused.
            result.add(new DefaultEdge(result.size(), v0, v1));
        }
        return result;
    }
    
    
    /**
     * Create a list of new edges, with consecutive indices, connecting
     * the same vertices as the first and then the second given edges.
     * 
     * @param edges0 The first edges
     * @param edges1 The second edges
     * @return The enumerated edges
     */
    static <T extends Edge> List<Edge> enumerateEdges(
        Iterable<T> edges0,
        Iterable<T> edges1)
    {
        List<Edge> result = new ArrayList<Edge>();
        for (T edge : edges0)
        {
            Vertex v0 = edge.getVertex(0);
            Vertex v1 = edge.getVertex(1);
            result.add(new DefaultEdge(result.size(), v0, v1));
        }
        // Numbering continues after the first group. If edges0 has 3 edges, the first edge of
        // edges1 gets index 3.
        for (T edge : edges1)
        {
            Vertex v0 = edge.getVertex(0);
            Vertex v1 = edge.getVertex(1);
            result.add(new DefaultEdge(result.size(), v0, v1));
        }
        return result;
    }

    
    /**
     * A comparator that determines the relative order of two edges from the
     * average of their vertex indices
     */
    private static final Comparator<Edge> EDGE_BY_CENTER_COMPARATOR;
    static
    {
        EDGE_BY_CENTER_COMPARATOR = new Comparator<Edge>()
        {
            @Override
            public int compare(Edge e0, Edge e1)
            {
                int e0i0 = e0.getVertex(0).getIndex();
                int e0i1 = e0.getVertex(1).getIndex();
                int e1i0 = e1.getVertex(0).getIndex();
                int e1i1 = e1.getVertex(1).getIndex();
                // The average is truncated by integer division. Vertex pairs (3,4) and (2,4) both
                // give center 3 and compare as equal.
                int c0 = (e0i0 + e0i1) / 2;
                int c1 = (e1i0 + e1i1) / 2;
                return c0 - c1;
            }
        };
    }
    
    
    /**
     * Sort the given edges according to the average of their vertex indices
     * 
     * @param edges The edges to sort
     */
    public static void sortEdges(List<? extends Edge> edges)
    {
        // Sorts in place, so the list must be modifiable. Collections.sort is stable, so edges
        // with equal centers keep their input order.
        Collections.sort(edges, EDGE_BY_CENTER_COMPARATOR);
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private MeshUtils()
    {
        // Private constructor to prevent instantiation
    }
}
