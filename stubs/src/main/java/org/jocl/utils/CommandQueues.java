/*
 * Stub: a small working replacement of the JOCL utility classes, which no
 * registry serves, written for this project with only the members that it
 * calls. Reads and writes are blocking, since they take heap buffers.
 */
package org.jocl.utils;

import java.nio.FloatBuffer;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_command_queue;
import org.jocl.cl_event;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;

/**
 * Methods for command queues
 */
public class CommandQueues
{
    /**
     * Enqueue the given kernel with the given global size
     * 
     * @param commandQueue The command queue
     * @param kernel The kernel
     * @param globalSize The global size
     */
    public static void enqueueKernel1D(cl_command_queue commandQueue, 
        cl_kernel kernel, long globalSize)
    {
        enqueueKernel1D(commandQueue, kernel, globalSize, null, null);
    }
    
    /**
     * Enqueue the given kernel with the given global size
     * 
     * @param commandQueue The command queue
     * @param kernel The kernel
     * @param globalSize The global size
     * @param waitEvents The events to wait for, or <code>null</code>
     * @param event The event for the kernel, or <code>null</code>
     */
    public static void enqueueKernel1D(cl_command_queue commandQueue, 
        cl_kernel kernel, long globalSize, cl_event waitEvents[], 
        cl_event event)
    {
        CL.clEnqueueNDRangeKernel(commandQueue, kernel, 1, null, 
            new long[]{ globalSize }, null, 
            waitEvents == null ? 0 : waitEvents.length, waitEvents, event);
    }
    
    /**
     * Read the given memory object into the remaining part of the 
     * given buffer, blocking until the read is finished
     * 
     * @param commandQueue The command queue
     * @param mem The memory object
     * @param buffer The buffer
     */
    public static void enqueueReadBuffer(cl_command_queue commandQueue, 
        cl_mem mem, FloatBuffer buffer)
    {
        CL.clEnqueueReadBuffer(commandQueue, mem, true, 0, 
            (long)buffer.remaining() * Sizeof.cl_float, 
            Pointer.to(buffer), 0, null, null);
    }
    
    /**
     * Write the remaining part of the given buffer into the given 
     * memory object, blocking until the write is finished
     * 
     * @param commandQueue The command queue
     * @param mem The memory object
     * @param buffer The buffer
     */
    public static void enqueueWriteBuffer(cl_command_queue commandQueue, 
        cl_mem mem, FloatBuffer buffer)
    {
        CL.clEnqueueWriteBuffer(commandQueue, mem, true, 0, 
            (long)buffer.remaining() * Sizeof.cl_float, 
            Pointer.to(buffer), 0, null, null);
    }
    
    /**
     * Wait until all commands in the given queue are finished
     * 
     * @param commandQueue The command queue
     */
    public static void finish(cl_command_queue commandQueue)
    {
        CL.clFinish(commandQueue);
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private CommandQueues()
    {
        // Private constructor to prevent instantiation
    }
}
