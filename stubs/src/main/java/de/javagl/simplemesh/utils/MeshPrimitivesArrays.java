/*
 * Stub: a small working replacement of the simple mesh library, written
 * for this project with only the members that it calls.
 */
package de.javagl.simplemesh.utils;

import de.javagl.simplemesh.Face;

import java.util.Collection;

/**
 * Methods for creating arrays from mesh primitives
 */
public class MeshPrimitivesArrays
{
    /**
     * Returns the vertex indices of the given triangles, 3 per face, 
     * in the order of the faces
     * 
     * @param faces The faces
     * @return The vertex indices
     */
    public static int[] createFaceVertexIndices(
        Collection<? extends Face> faces)
    {
        int result[] = new int[faces.size() * 3];
        int i = 0;
        for (Face face : faces)
        {
            for (int j = 0; j < 3; j++)
            {
                result[i++] = face.getVertex(j).getIndex();
            }
        }
        return result;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private MeshPrimitivesArrays()
    {
        // Private constructor to prevent instantiation
    }
}
