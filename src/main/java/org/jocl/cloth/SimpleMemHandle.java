package org.jocl.cloth;

import java.nio.FloatBuffer;

import org.jocl.cl_mem;
import org.jocl.utils.CommandQueues;

/**
 * A {@link ResourceHandle} for a cl_mem that mirrors an array: 
 * {@link #acquire()} writes the array into the memory object, 
 * and {@link #release()} reads it back into the array.
 */
class SimpleMemHandle implements ResourceHandle<cl_mem>
{
    /**
     * The {@link CLU} object
     */
    private final CLU clu;
    
    /**
     * The array
     */
    private final float array[];
    
    /**
     * The memory object
     */
    private final cl_mem mem;
    
    /**
     * Creates a new handle for a memory object that mirrors the 
     * given array
     * 
     * @param clu The {@link CLU} object
     * @param array The array
     */
    SimpleMemHandle(CLU clu, float array[])
    {
        this.clu = clu;
        this.array = array;
        this.mem = clu.createMem(array);
    }
    
    @Override
    public void acquire()
    {
        CommandQueues.enqueueWriteBuffer(
            clu.getCommandQueue(), mem, FloatBuffer.wrap(array));
    }

    @Override
    public cl_mem get()
    {
        return mem;
    }

    @Override
    public void release()
    {
        CommandQueues.enqueueReadBuffer(
            clu.getCommandQueue(), mem, FloatBuffer.wrap(array));
    }
}
