package org.jocl.cloth.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_event;

/**
 * Utility methods for printing the durations of profiled events
 */
public class ProfilingUtils
{
    /**
     * The accumulated durations, in nanoseconds, for each name
     */
    private static final Map<String, Long> accumulatedNs = 
        new LinkedHashMap<String, Long>();
    
    /**
     * Print the duration of the given event, with the given name
     * 
     * @param name The name
     * @param event The event
     */
    public static void printInfo(String name, cl_event event)
    {
        System.out.println(name + ": " + (durationNs(event) / 1e6) + " ms");
    }
    
    /**
     * Add the duration of the given event to the sum for the given 
     * name, and print the sum
     * 
     * @param name The name
     * @param event The event
     */
    public static synchronized void accumulate(String name, cl_event event)
    {
        long sumNs = accumulatedNs.merge(name, durationNs(event), Long::sum);
        System.out.println(name + ": " + (sumNs / 1e6) + " ms in total");
    }
    
    /**
     * Returns the duration of the given event, in nanoseconds
     * 
     * @param event The event
     * @return The duration
     */
    private static long durationNs(cl_event event)
    {
        long start[] = new long[1];
        long end[] = new long[1];
        CL.clGetEventProfilingInfo(event, CL.CL_PROFILING_COMMAND_START, 
            Sizeof.cl_ulong, Pointer.to(start), null);
        CL.clGetEventProfilingInfo(event, CL.CL_PROFILING_COMMAND_END, 
            Sizeof.cl_ulong, Pointer.to(end), null);
        return end[0] - start[0];
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private ProfilingUtils()
    {
        // Private constructor to prevent instantiation
    }
}
