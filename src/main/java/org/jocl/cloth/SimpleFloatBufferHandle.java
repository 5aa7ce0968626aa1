package org.jocl.cloth;

import java.nio.FloatBuffer;

/**
 * A {@link ResourceHandle} for a FloatBuffer over an array
 */
class SimpleFloatBufferHandle implements ResourceHandle<FloatBuffer>
{
    /**
     * The buffer
     */
    private final FloatBuffer buffer;
    
    /**
     * Creates a new handle for a buffer over the given array
     * 
     * @param array The array
     */
    SimpleFloatBufferHandle(float array[])
    {
        this.buffer = FloatBuffer.wrap(array);
    }
    
    @Override
    public void acquire()
    {
        buffer.rewind();
    }

    @Override
    public FloatBuffer get()
    {
        return buffer;
    }

    @Override
    public void release()
    {
        // Nothing to do here
    }
}
