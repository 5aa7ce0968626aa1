/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh;

/**
 * An edge of a mesh, between two vertices
 */
public interface Edge
{
    /**
     * Returns the vertex with the given index, 0 or 1
     * 
     * @param index The index
     * @return The vertex
     */
    Vertex getVertex(int index);
}
