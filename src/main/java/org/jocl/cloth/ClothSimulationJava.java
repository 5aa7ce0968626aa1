package org.jocl.cloth;

import de.javagl.simplerenderer.SimpleObject;
import de.javagl.simplerenderer.SimpleObjectGL;
import de.javagl.simplerenderer.SimpleRenderer;

import java.nio.FloatBuffer;

/**
 * An implementation of the {@link Simulation} interface, 
 * using Java
 */
class ClothSimulationJava implements Simulation
{
    /**
     * The core simulation implementation
     */
    private final Simulation simulationCore;
    
    /**
     * The normal computer implementation
     */
    private final NormalComputer normalComputer;
    
    /**
     * Creates a new cloth simulation
     * 
     * @param simData The simulation data
     * @param renderer The renderer instance
     * @param clothObject The {@link SimpleObject} for the cloth
     */
    ClothSimulationJava(
        SimData simData, 
        SimpleRenderer renderer, SimpleObject clothObject)
    {
        ParticleData p = simData.getParticleData();
        EdgeData e[] = simData.getIndependentSets();
        FaceData f = simData.getFaceData();
        NormalData n = simData.getNormalData();
        
        ResourceHandle<FloatBuffer> positionsHandle = null; 
        ResourceHandle<FloatBuffer> vertexNormalsHandle = null; 
        // With a renderer, the handles map the GL buffers. Otherwise they wrap plain arrays.
        if (renderer != null)
        {
            SimpleObjectGL simpleObjectGL = 
                renderer.getSimpleObjectGL(clothObject);

            positionsHandle = 
                new VBOFloatBufferHandle(renderer, simpleObjectGL.getVerticesVBO0());
            vertexNormalsHandle = 
                new VBOFloatBufferHandle(renderer, simpleObjectGL.getNormalsVBO());
        }
        else
        {
            positionsHandle = new SimpleFloatBufferHandle(p.positions);
            // Same length as positions, one normal component per position component.
            vertexNormalsHandle = 
                new SimpleFloatBufferHandle(new float[p.positions.length]);
        }
        
        simulationCore = 
            new ClothSimulationCoreJava(positionsHandle, p, e);
        
        // Receives p, the same ParticleData the core updates and swaps.
        normalComputer = new NormalComputerJava(
            vertexNormalsHandle, p, f, n);
    }

    @Override
    public void performTimeStep(float timeStep)
    {
        simulationCore.performTimeStep(timeStep); 
    }

    @Override
    public void prepareRendering()
    {
        // Let the core prepare its data for rendering
        simulationCore.prepareRendering();
        
        // Update the normals (implicitly
        // using the positions from the core)
        normalComputer.updateNormals();
        
        // Write the normals into the vertex buffer
        normalComputer.writeNormals();
    }

    @Override
    public void shutdown()
    {
        // The core is shut down before the normal computer.
        simulationCore.shutdown();
        normalComputer.shutdown();
    }

}
