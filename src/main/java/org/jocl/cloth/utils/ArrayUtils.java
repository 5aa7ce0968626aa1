package org.jocl.cloth.utils;

/**
 * Utility methods for arrays. The vector methods work on the 3 
 * components that start at the given offsets.
 */
public class ArrayUtils
{
    /**
     * Compute the cross product of (b-a) and (c-a), and store it in 
     * the result
     * 
     * @param result The result array
     * @param ro The offset in the result array
     * @param a The array of the first point
     * @param ao The offset of the first point
     * @param b The array of the second point
     * @param bo The offset of the second point
     * @param c The array of the third point
     * @param co The offset of the third point
     */
    public static void cross(float result[], int ro, 
        float a[], int ao, float b[], int bo, float c[], int co)
    {
        float bx = b[bo + 0] - a[ao + 0];
        float by = b[bo + 1] - a[ao + 1];
        float bz = b[bo + 2] - a[ao + 2];
        float cx = c[co + 0] - a[ao + 0];
        float cy = c[co + 1] - a[ao + 1];
        float cz = c[co + 2] - a[ao + 2];
        result[ro + 0] = by * cz - bz * cy;
        result[ro + 1] = bz * cx - bx * cz;
        result[ro + 2] = bx * cy - by * cx;
    }
    
    /**
     * Add the vector from the second array to the vector in the first
     * 
     * @param result The result array
     * @param ro The offset in the result array
     * @param a The array of the summand
     * @param ao The offset of the summand
     */
    public static void add(float result[], int ro, float a[], int ao)
    {
        result[ro + 0] += a[ao + 0];
        result[ro + 1] += a[ao + 1];
        result[ro + 2] += a[ao + 2];
    }
    
    /**
     * Normalize the vector in the given array
     * 
     * @param a The array
     * @param ao The offset of the vector
     */
    public static void normalize(float a[], int ao)
    {
        float x = a[ao + 0];
        float y = a[ao + 1];
        float z = a[ao + 2];
        float length = (float)Math.sqrt(x * x + y * y + z * z);
        a[ao + 0] = x / length;
        a[ao + 1] = y / length;
        a[ao + 2] = z / length;
    }
    
    /**
     * Returns a new array containing every stride-th element of the 
     * given array, starting at the given offset
     * 
     * @param array The array
     * @param stride The stride
     * @param offset The offset
     * @return The new array
     */
    public static int[] deinterlace(int array[], int stride, int offset)
    {
        int result[] = new int[array.length / stride];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = array[i * stride + offset];
        }
        return result;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private ArrayUtils()
    {
        // Private constructor to prevent instantiation
    }
}
