/*
 * Stub: a plain stand-in for the OpenGL renderer, which is a host program
 * and not rebuilt here. It has no GL context: it holds a float buffer for
 * each vertex buffer object, so that the project's code runs against it.
 */
package de.javagl.simplerenderer;

/**
 * The vertex buffer objects of a {@link SimpleObject}
 */
public class SimpleObjectGL
{
    /**
     * The vertex buffer objects for the vertices and the normals
     */
    private final int verticesVBO0;
    private final int verticesVBO1;
    private final int normalsVBO;
    
    /**
     * Creates a new instance
     * 
     * @param verticesVBO0 The first vertices VBO
     * @param verticesVBO1 The second vertices VBO
     * @param normalsVBO The normals VBO
     */
    SimpleObjectGL(int verticesVBO0, int verticesVBO1, int normalsVBO)
    {
        this.verticesVBO0 = verticesVBO0;
        this.verticesVBO1 = verticesVBO1;
        this.normalsVBO = normalsVBO;
    }
    
    /**
     * Returns the first vertices VBO
     * 
     * @return The VBO
     */
    public int getVerticesVBO0()
    {
        return verticesVBO0;
    }
    
    /**
     * Returns the second vertices VBO
     * 
     * @return The VBO
     */
    public int getVerticesVBO1()
    {
        return verticesVBO1;
    }
    
    /**
     * Returns the normals VBO
     * 
     * @return The VBO
     */
    public int getNormalsVBO()
    {
        return normalsVBO;
    }
}
