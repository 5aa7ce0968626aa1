/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.impl;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Vertex;

/**
 * Default implementation of an {@link Edge}
 */
public class DefaultEdge implements Edge
{
    /**
     * The index
     */
    private final int index;
    
    /**
     * The vertices
     */
    private final Vertex vertices[];
    
    /**
     * Creates a new edge
     * 
     * @param index The index
     * @param v0 The first vertex
     * @param v1 The second vertex
     */
    public DefaultEdge(int index, Vertex v0, Vertex v1)
    {
        this.index = index;
        this.vertices = new Vertex[]{ v0, v1 };
    }

    @Override
    public Vertex getVertex(int i)
    {
        return vertices[i];
    }
    
    @Override
    public String toString()
    {
        return "Edge " + index + " (" + vertices[0] + ", " + vertices[1] + ")";
    }
}
