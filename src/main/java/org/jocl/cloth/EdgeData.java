package org.jocl.cloth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A collection of arrays describing edge data ("springs" for the
 * simulation)
 */
class EdgeData implements Serializable
{
    /**
     * The serial UID
     */
    private static final long serialVersionUID = 2777626541812419485L;
    
    /**
     * The number of edges
     */
    int numEdges;

    /**
     * The edge vertex indices
     */
    int edgeVertexIndices[];
    
    /**
     * The edge rest lengths
     */
    float edgeRestLengths[];
    
    @Override
    public String toString()
    {
        // Both arrays must be set before calling this, because their lengths are always printed.
        String s = "";
        s += "numEdges " + numEdges + "\n";
        s += "edgeVertexIndices " + toString(edgeVertexIndices) + "\n";
        s += "edgeRestLengths " + toString(edgeRestLengths) + "\n";
        return s;
    }
    

    /**
     * When this is false, only the length is printed, such as "(12)". Setting it to true dumps the
     * full arrays, which can be very long for large meshes.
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
    
    private static String toString(float array[])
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
