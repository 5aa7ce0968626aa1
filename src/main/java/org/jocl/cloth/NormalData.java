package org.jocl.cloth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A collection of arrays describing the normals of the cloth
 */
class NormalData implements Serializable
{
    /**
     * The serial UID
     */
    private static final long serialVersionUID = 5028684863468516876L;

    /**
     * The number of faces that are adjacent to each vertex
     */
    int vertexFaceCounters[];

    /**
     * The maximum number of faces that are touching any vertex
     */
    int maxVertexFaces;

    /**
     * The vertex face indices, with maxVertexFaces entries per vertex
     */
    int vertexFaceIndices[];
    
    @Override
    public String toString()
    {
        // Both arrays must be set before calling this, because their lengths are always printed.
        String s = "";
        s += "maxVertexFaces " + maxVertexFaces + "\n";
        s += "vertexFaceCounters " + toString(vertexFaceCounters) + "\n";
        s += "vertexFaceIndices " + toString(vertexFaceIndices) + "\n";
        return s;
    }

    /**
     * When this is false, only the array lengths are printed. Setting it to true dumps every
     * entry, including the unused slots in vertexFaceIndices.
     */
    private static boolean printArrays = false;
    
    private static String toString(int array[])
    {
        String s = "";
        s += "(" + array.length + ")";
        if (printArrays)
        {
            s += ": " + Arrays.toString(array);
        }
        return s;
    }

}
