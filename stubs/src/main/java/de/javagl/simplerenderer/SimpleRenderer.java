/*
 * Stub: a plain stand-in for the OpenGL renderer, which is a host program
 * and not rebuilt here. It has no GL context: it holds a float buffer for
 * each vertex buffer object, so that the project's code runs against it.
 */
package de.javagl.simplerenderer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The renderer
 */
public class SimpleRenderer
{
    /**
     * The buffers, where the index of each buffer is its VBO
     */
    private final List<FloatBuffer> buffers = new ArrayList<FloatBuffer>();
    
    /**
     * The {@link SimpleObjectGL} of each {@link SimpleObject}
     */
    private final Map<SimpleObject, SimpleObjectGL> objects = 
        new HashMap<SimpleObject, SimpleObjectGL>();
    
    /**
     * Returns the properties for an OpenCL context that shares its 
     * objects with the GL context. This stand-in has no GL context,
     * and returns no properties.
     * 
     * @return The context properties
     */
    public long[] getCLContextProperties()
    {
        return new long[0];
    }
    
    /**
     * Returns the {@link SimpleObjectGL} for the given object, creating
     * its buffers with 4 floats per vertex when it is first requested
     * 
     * @param simpleObject The object
     * @return The {@link SimpleObjectGL}
     */
    public SimpleObjectGL getSimpleObjectGL(SimpleObject simpleObject)
    {
        return objects.computeIfAbsent(simpleObject, o -> new SimpleObjectGL(
            createBuffer(o), createBuffer(o), createBuffer(o)));
    }
    
    /**
     * Create a buffer for the given object, returning its VBO
     * 
     * @param simpleObject The object
     * @return The VBO
     */
    private int createBuffer(SimpleObject simpleObject)
    {
        buffers.add(FloatBuffer.allocate(simpleObject.numVertices * 4));
        return buffers.size() - 1;
    }
    
    /**
     * Map the buffer of the given VBO
     * 
     * @param vbo The VBO
     * @return The buffer, at position 0
     */
    public FloatBuffer mapBuffer(int vbo)
    {
        FloatBuffer buffer = buffers.get(vbo);
        buffer.rewind();
        return buffer;
    }
    
    /**
     * Unmap the buffer of the given VBO
     * 
     * @param vbo The VBO
     */
    public void unmapBuffer(int vbo)
    {
        buffers.get(vbo).rewind();
    }
}
