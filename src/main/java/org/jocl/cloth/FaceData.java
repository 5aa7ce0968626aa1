package org.jocl.cloth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A container for face vertex indices.
 */
class FaceData implements Serializable
{
    /**
     * The serial UID
     */
    private static final long serialVersionUID = -7713713081418432783L;

    /**
     * The number of faces
     */
    int numFaces;
    
    /**
     * The vertex indices, in the form
     * [v0, v1, v2, ...], 
     * where v0, v1, v2 are the vertex indices of the first
     * triangle, etc.
     */
    int faceVertexIndices[]; 
    
    @Override
    public String toString()
    {
        String s = "";
        s += "numFaces " + numFaces + "\n";
        // faceVertexIndices must be set before calling this, because its length is always printed.
        s += "faceVertexIndices " + toString(faceVertexIndices) + "\n";
        return s;
    }
    
    /**
     * When this is false, only the array length is printed. Setting it to true dumps every index.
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
