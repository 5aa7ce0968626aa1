/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.impl;

import de.javagl.simplemesh.Face;
import de.javagl.simplemesh.Vertex;

/**
 * Default implementation of a {@link Face}
 */
public class DefaultFace implements Face
{
    /**
     * The vertices
     */
    private final Vertex vertices[];
    
    /**
     * Creates a new face
     * 
     * @param index The index
     * @param vertices The vertices
     */
    public DefaultFace(int index, Vertex vertices[])
    {
        this.vertices = vertices.clone();
    }

    @Override
    public Vertex getVertex(int i)
    {
        return vertices[i];
    }
}
