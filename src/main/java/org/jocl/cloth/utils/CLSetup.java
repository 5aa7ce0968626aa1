package org.jocl.cloth.utils;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.jocl.CL;
import org.jocl.cl_command_queue;
import org.jocl.cl_context;
import org.jocl.cl_context_properties;
import org.jocl.cl_device_id;
import org.jocl.cl_platform_id;

/**
 * The OpenCL setup, containing the context and the command queues
 */
public class CLSetup
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(CLSetup.class.getName());

    /**
     * The context
     */
    private final cl_context context;
    
    /**
     * The command queues
     */
    private final List<cl_command_queue> commandQueues;
    
    /**
     * Creates a context for the device with the given index on the 
     * platform with the given index, and a command queue for it
     * 
     * @param platformIndex The platform index
     * @param deviceIndex The device index
     * @param contextProperties Additional context properties, as pairs 
     * of property names and values, or <code>null</code>
     */
    @SuppressWarnings("deprecation")
    public CLSetup(int platformIndex, int deviceIndex, 
        long contextProperties[])
    {
        logger.info("Initializing OpenCL");
        CL.setExceptionsEnabled(true);
        
        int numPlatforms[] = new int[1];
        CL.clGetPlatformIDs(0, null, numPlatforms);
        cl_platform_id platforms[] = new cl_platform_id[numPlatforms[0]];
        CL.clGetPlatformIDs(platforms.length, platforms, null);
        cl_platform_id platform = platforms[platformIndex];

        cl_context_properties properties = new cl_context_properties();
        properties.addProperty(CL.CL_CONTEXT_PLATFORM, platform);
        if (contextProperties != null)
        {
            for (int i = 0; i < contextProperties.length; i += 2)
            {
                properties.addProperty(
                    contextProperties[i], contextProperties[i + 1]);
            }
        }
        
        int numDevices[] = new int[1];
        CL.clGetDeviceIDs(platform, CL.CL_DEVICE_TYPE_ALL, 0, null, numDevices);
        cl_device_id devices[] = new cl_device_id[numDevices[0]];
        CL.clGetDeviceIDs(platform, CL.CL_DEVICE_TYPE_ALL, 
            devices.length, devices, null);
        cl_device_id device = devices[deviceIndex];
        
        context = CL.clCreateContext(
            properties, 1, new cl_device_id[]{ device }, null, null, null);
        // Profiling is enabled so that ProfilingUtils can read the events
        commandQueues = Collections.singletonList(CL.clCreateCommandQueue(
            context, device, CL.CL_QUEUE_PROFILING_ENABLE, null));
        logger.info("Initializing OpenCL DONE");
    }
    
    /**
     * Returns the context
     * 
     * @return The context
     */
    public cl_context getContext()
    {
        return context;
    }
    
    /**
     * Returns the command queues
     * 
     * @return The command queues
     */
    public List<cl_command_queue> getCommandQueues()
    {
        return commandQueues;
    }
    
    /**
     * Wait until all commands in all command queues are finished
     */
    public void finishCommandQueues()
    {
        for (cl_command_queue commandQueue : commandQueues)
        {
            CL.clFinish(commandQueue);
        }
    }
}
