/*
 * Stub: a small working replacement of the JOCL utility classes, which no
 * registry serves, written for this project with only the members that it
 * calls. Reads and writes are blocking, since they take heap buffers.
 */
package org.jocl.utils;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_context;
import org.jocl.cl_mem;

/**
 * Methods for memory objects
 */
public class Mems
{
    /**
     * Create a memory object that is initialized with the given array
     * 
     * @param context The context
     * @param array The array
     * @return The memory object
     */
    public static cl_mem create(cl_context context, float array[])
    {
        return CL.clCreateBuffer(context, 
            CL.CL_MEM_READ_WRITE | CL.CL_MEM_COPY_HOST_PTR, 
            (long)array.length * Sizeof.cl_float, Pointer.to(array), null);
    }
    
    /**
     * Create a memory object that is initialized with the given array
     * 
     * @param context The context
     * @param array The array
     * @return The memory object
     */
    public static cl_mem create(cl_context context, int array[])
    {
        return CL.clCreateBuffer(context, 
            CL.CL_MEM_READ_WRITE | CL.CL_MEM_COPY_HOST_PTR, 
            (long)array.length * Sizeof.cl_int, Pointer.to(array), null);
    }
    
    /**
     * Release the given memory objects
     * 
     * @param mems The memory objects
     */
    public static void release(cl_mem mems[])
    {
        for (cl_mem mem : mems)
        {
            CL.clReleaseMemObject(mem);
        }
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private Mems()
    {
        // Private constructor to prevent instantiation
    }
}
