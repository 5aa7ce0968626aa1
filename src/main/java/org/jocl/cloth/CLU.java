package org.jocl.cloth;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.logging.Logger;

import org.jocl.CL;
import org.jocl.cl_command_queue;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;
import org.jocl.cloth.utils.CLSetup;
import org.jocl.utils.Kernels;
import org.jocl.utils.Mems;

/**
 * The OpenCL utility instance: the {@link CLSetup} with methods for
 * creating kernels and memory objects in its context
 */
class CLU extends CLSetup
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(CLU.class.getName());

    /**
     * Creates a new instance
     * 
     * @param platformIndex The platform index
     * @param deviceIndex The device index
     * @param contextProperties Additional context properties, or 
     * <code>null</code>
     */
    CLU(int platformIndex, int deviceIndex, long contextProperties[])
    {
        super(platformIndex, deviceIndex, contextProperties);
    }
    
    /**
     * Returns the command queue
     * 
     * @return The command queue
     */
    cl_command_queue getCommandQueue()
    {
        return getCommandQueues().get(0);
    }
    
    /**
     * Create the kernel with the given name from the source file 
     * with the given resource name
     * 
     * @param resourceName The resource name of the source file
     * @param kernelName The kernel name
     * @return The kernel
     */
    cl_kernel createKernel(String resourceName, String kernelName)
    {
        try (InputStream inputStream = 
            CLU.class.getClassLoader().getResourceAsStream(resourceName))
        {
            return Kernels.createFromStream(
                getContext(), inputStream, kernelName);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(
                "Could not load kernel " + resourceName, e);
        }
    }
    
    /**
     * Create a memory object that is initialized with the given array
     * 
     * @param array The array
     * @return The memory object
     */
    cl_mem createMem(float array[])
    {
        return Mems.create(getContext(), array);
    }
    
    /**
     * Create a memory object that is initialized with the given array
     * 
     * @param array The array
     * @return The memory object
     */
    cl_mem createMem(int array[])
    {
        return Mems.create(getContext(), array);
    }
    
    /**
     * Set the given arguments for the given kernel
     * 
     * @param kernel The kernel
     * @param args The arguments
     */
    static void setKernelArgs(cl_kernel kernel, Object ... args)
    {
        Kernels.setArgs(kernel, args);
    }
    
    /**
     * Release the command queues and the context
     */
    void shutdown()
    {
        logger.info("Shutting down CLU");
        for (cl_command_queue commandQueue : getCommandQueues())
        {
            CL.clReleaseCommandQueue(commandQueue);
        }
        CL.clReleaseContext(getContext());
        logger.info("Shutting down CLU DONE");
    }
}
