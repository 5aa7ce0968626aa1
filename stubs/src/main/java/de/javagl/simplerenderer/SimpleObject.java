/*
 * Stub: a plain stand-in for the OpenGL renderer, which is a host program
 * and not rebuilt here. It has no GL context: it holds a float buffer for
 * each vertex buffer object, so that the project's code runs against it.
 */
package de.javagl.simplerenderer;

/**
 * An object that is rendered, with the given number of vertices
 */
public class SimpleObject
{
    /**
     * The number of vertices
     */
    final int numVertices;
    
    /**
     * Creates a new object
     * 
     * @param numVertices The number of vertices
     */
    public SimpleObject(int numVertices)
    {
        this.numVertices = numVertices;
    }
}
