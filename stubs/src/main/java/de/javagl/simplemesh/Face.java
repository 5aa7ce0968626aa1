/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh;

/**
 * A face of a mesh
 */
public interface Face
{
    /**
     * Returns the vertex with the given index
     * 
     * @param index The index
     * @return The vertex
     */
    Vertex getVertex(int index);
}
