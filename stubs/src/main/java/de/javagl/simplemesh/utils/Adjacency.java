/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.utils;

import de.javagl.simplemesh.Edge;

import java.util.Collection;

/**
 * Methods for the adjacency of mesh primitives
 */
public class Adjacency
{
    /**
     * Returns whether the given collection contains an edge other than 
     * the given one that shares a vertex with it
     * 
     * @param edges The edges
     * @param edge The edge
     * @return Whether an adjacent edge is contained
     */
    public static boolean containsAdjacent(
        Collection<? extends Edge> edges, Edge edge)
    {
        for (Edge other : edges)
        {
            if (other != edge && 
                (shares(other, edge.getVertex(0)) || 
                 shares(other, edge.getVertex(1))))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns whether the given edge contains the given vertex
     * 
     * @param edge The edge
     * @param vertex The vertex
     * @return Whether the vertex is contained
     */
    private static boolean shares(Edge edge, Object vertex)
    {
        return edge.getVertex(0) == vertex || edge.getVertex(1) == vertex;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private Adjacency()
    {
        // Private constructor to prevent instantiation
    }
}
