package org.jocl.cloth;

/**
 * A handle for a resource that has to be acquired before it is used
 * and released afterwards
 * 
 * @param <T> The type of the resource
 */
interface ResourceHandle<T>
{
    /**
     * Acquire the resource
     */
    void acquire();
    
    /**
     * Returns the resource. It may only be used between 
     * {@link #acquire()} and {@link #release()}
     * 
     * @return The resource
     */
    T get();
    
    /**
     * Release the resource
     */
    void release();
    
}
