/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh;

/**
 * A vertex of a mesh
 */
public interface Vertex
{
    /**
     * Returns the index of this vertex
     * 
     * @return The index
     */
    int getIndex();
    
    /**
     * Returns the coordinate of this vertex in the given dimension
     * 
     * @param dimension The dimension, 0, 1 or 2
     * @return The coordinate
     */
    float getCoordinate(int dimension);
}
