package org.jocl.cloth;

import org.jocl.CL;
import org.jocl.cl_mem;

/**
 * A {@link ResourceHandle} for a cl_mem that is created from an 
 * OpenGL buffer object, and acquired for OpenCL between 
 * {@link #acquire()} and {@link #release()}
 */
class SharedMemHandle implements ResourceHandle<cl_mem>
{
    /**
     * The {@link CLU} object
     */
    private final CLU clu;
    
    /**
     * The memory object
     */
    private final cl_mem mem;
    
    /**
     * Creates a new handle for the given OpenGL buffer object
     * 
     * @param clu The {@link CLU} object
     * @param vbo The vertex buffer object
     */
    SharedMemHandle(CLU clu, int vbo)
    {
        this.clu = clu;
        this.mem = CL.clCreateFromGLBuffer(
            clu.getContext(), CL.CL_MEM_READ_WRITE, vbo, null);
    }
    
    @Override
    public void acquire()
    {
        CL.clEnqueueAcquireGLObjects(clu.getCommandQueue(), 
            1, new cl_mem[]{ mem }, 0, null, null);
    }

    @Override
    public cl_mem get()
    {
        return mem;
    }

    @Override
    public void release()
    {
        CL.clEnqueueReleaseGLObjects(clu.getCommandQueue(), 
            1, new cl_mem[]{ mem }, 0, null, null);
    }
}
