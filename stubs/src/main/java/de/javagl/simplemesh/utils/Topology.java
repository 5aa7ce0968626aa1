/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.utils;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Vertex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods for the topology of meshes
 */
public class Topology
{
    /**
     * Returns a map from each vertex of the given edges to the edges 
     * that contain it
     * 
     * @param edges The edges
     * @return The map
     */
    public static Map<Vertex, List<Edge>> computeVertexEdges(
        Iterable<? extends Edge> edges)
    {
        Map<Vertex, List<Edge>> result = 
            new LinkedHashMap<Vertex, List<Edge>>();
        for (Edge edge : edges)
        {
            for (int i = 0; i < 2; i++)
            {
                result.computeIfAbsent(edge.getVertex(i), 
                    v -> new ArrayList<Edge>()).add(edge);
            }
        }
        return result;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private Topology()
    {
        // Private constructor to prevent instantiation
    }
}
