package org.jocl.cloth;

import de.javagl.simplerenderer.SimpleRenderer;

import java.nio.FloatBuffer;

/**
 * A {@link ResourceHandle} for the FloatBuffer of a vertex buffer 
 * object, which is mapped through the renderer between 
 * {@link #acquire()} and {@link #release()}
 */
class VBOFloatBufferHandle implements ResourceHandle<FloatBuffer>
{
    /**
     * The renderer
     */
    private final SimpleRenderer renderer;
    
    /**
     * The vertex buffer object
     */
    private final int vbo;
    
    /**
     * The mapped buffer
     */
    private FloatBuffer buffer;
    
    /**
     * Creates a new handle for the given vertex buffer object
     * 
     * @param renderer The renderer
     * @param vbo The vertex buffer object
     */
    VBOFloatBufferHandle(SimpleRenderer renderer, int vbo)
    {
        this.renderer = renderer;
        this.vbo = vbo;
    }
    
    @Override
    public void acquire()
    {
        buffer = renderer.mapBuffer(vbo);
    }

    @Override
    public FloatBuffer get()
    {
        return buffer;
    }

    @Override
    public void release()
    {
        renderer.unmapBuffer(vbo);
        buffer = null;
    }
}
