/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.impl;

import de.javagl.simplemesh.Vertex;

/**
 * Default implementation of a {@link Vertex}
 */
public class DefaultVertex implements Vertex
{
    /**
     * The index
     */
    private final int index;
    
    /**
     * The coordinates
     */
    private final float coordinates[];
    
    /**
     * Creates a new vertex
     * 
     * @param index The index
     * @param x The x coordinate
     * @param y The y coordinate
     * @param z The z coordinate
     */
    public DefaultVertex(int index, float x, float y, float z)
    {
        this.index = index;
        this.coordinates = new float[]{ x, y, z };
    }
    
    /**
     * Creates a new vertex with the given index and the coordinates 
     * of the given vertex
     * 
     * @param index The index
     * @param vertex The vertex
     */
    public DefaultVertex(int index, Vertex vertex)
    {
        this(index, vertex.getCoordinate(0), 
            vertex.getCoordinate(1), vertex.getCoordinate(2));
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public float getCoordinate(int dimension)
    {
        return coordinates[dimension];
    }
    
    @Override
    public String toString()
    {
        return "Vertex " + index;
    }
}
