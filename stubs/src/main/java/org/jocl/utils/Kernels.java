/*
 * Stub: a small working replacement of the JOCL utility classes, which no
 * registry serves, written for this project with only the members that it
 * calls. Reads and writes are blocking, since they take heap buffers.
 */
package org.jocl.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jocl.CL;
import org.jocl.CLException;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_context;
import org.jocl.cl_device_id;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;
import org.jocl.cl_program;

/**
 * Methods for kernels
 */
public class Kernels
{
    /**
     * Create the kernel with the given name from the source code that 
     * is read from the given stream
     * 
     * @param context The context
     * @param inputStream The stream of the source code
     * @param kernelName The kernel name
     * @return The kernel
     * @throws IOException If the stream cannot be read
     */
    public static cl_kernel createFromStream(cl_context context, 
        InputStream inputStream, String kernelName) throws IOException
    {
        String source = new String(
            inputStream.readAllBytes(), StandardCharsets.UTF_8);
        cl_program program = CL.clCreateProgramWithSource(
            context, 1, new String[]{ source }, null, null);
        try
        {
            CL.clBuildProgram(program, 0, null, null, null, null);
        }
        catch (CLException e)
        {
            throw new CLException(e.getMessage() + 
                " building " + kernelName + ":\n" + buildLog(program), 
                e.getStatus());
        }
        cl_kernel kernel = CL.clCreateKernel(program, kernelName, null);
        CL.clReleaseProgram(program);
        return kernel;
    }
    
    /**
     * Returns the build log of the given program for its first device
     * 
     * @param program The program
     * @return The build log
     */
    private static String buildLog(cl_program program)
    {
        cl_device_id devices[] = new cl_device_id[1];
        CL.clGetProgramInfo(program, CL.CL_PROGRAM_DEVICES, 
            Sizeof.cl_device_id, Pointer.to(devices), null);
        long size[] = new long[1];
        CL.clGetProgramBuildInfo(program, devices[0], 
            CL.CL_PROGRAM_BUILD_LOG, 0, null, size);
        byte log[] = new byte[(int)size[0]];
        CL.clGetProgramBuildInfo(program, devices[0], 
            CL.CL_PROGRAM_BUILD_LOG, log.length, Pointer.to(log), null);
        return new String(log, StandardCharsets.UTF_8).trim();
    }
    
    /**
     * Set the given values as the arguments of the given kernel, in 
     * their order. Each value is an Integer, a Float or a cl_mem.
     * 
     * @param kernel The kernel
     * @param args The arguments
     */
    public static void setArgs(cl_kernel kernel, Object ... args)
    {
        for (int i = 0; i < args.length; i++)
        {
            Object arg = args[i];
            if (arg instanceof cl_mem)
            {
                CL.clSetKernelArg(kernel, i, Sizeof.cl_mem, 
                    Pointer.to((cl_mem)arg));
            }
            else if (arg instanceof Integer)
            {
                CL.clSetKernelArg(kernel, i, Sizeof.cl_int, 
                    Pointer.to(new int[]{ (Integer)arg }));
            }
            else if (arg instanceof Float)
            {
                CL.clSetKernelArg(kernel, i, Sizeof.cl_float, 
                    Pointer.to(new float[]{ (Float)arg }));
            }
            else
            {
                throw new IllegalArgumentException(
                    "Invalid kernel argument " + i + ": " + arg);
            }
        }
    }
    
    /**
     * Release the given kernels
     * 
     * @param kernels The kernels
     */
    public static void release(cl_kernel kernels[])
    {
        for (cl_kernel kernel : kernels)
        {
            CL.clReleaseKernel(kernel);
        }
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private Kernels()
    {
        // Private constructor to prevent instantiation
    }
}
