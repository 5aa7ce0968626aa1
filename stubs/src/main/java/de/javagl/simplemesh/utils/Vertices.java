/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.utils;

import de.javagl.simplemesh.Vertex;

/**
 * Methods for vertices
 */
public class Vertices
{
    /**
     * Returns the distance between the given vertices
     * 
     * @param v0 The first vertex
     * @param v1 The second vertex
     * @return The distance
     */
    public static float distance(Vertex v0, Vertex v1)
    {
        float sum = 0;
        for (int i = 0; i < 3; i++)
        {
            float d = v1.getCoordinate(i) - v0.getCoordinate(i);
            sum += d * d;
        }
        return (float)Math.sqrt(sum);
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private Vertices()
    {
        // Private constructor to prevent instantiation
    }
}
