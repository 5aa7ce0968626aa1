package org.jocl.cloth;

import de.javagl.simplerenderer.SimpleObject;
import de.javagl.simplerenderer.SimpleObjectGL;
import de.javagl.simplerenderer.SimpleRenderer;

import org.jocl.cl_mem;

/**
 * An implementation of the {@link Simulation} interface, 
 * using OpenCL
 */
class ClothSimulationJOCL implements Simulation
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
     * The {@link CLU} object
     */
    private final CLU clu;
    
    /**
     * Creates a new cloth simulation
     * 
     * @param simData The simulation data
     * @param renderer The renderer instance
     * @param clothObject The {@link SimpleObject} for the cloth
     */
    ClothSimulationJOCL(
        SimData simData, 
        SimpleRenderer renderer, SimpleObject clothObject)
    {
        ParticleData p = simData.getParticleData();
        EdgeData e[] = simData.getIndependentSets();
        FaceData f = simData.getFaceData();
        NormalData n = simData.getNormalData();
        
        int platformIndex = 0;
        
        ResourceHandle<cl_mem> positions = null;
        ResourceHandle<cl_mem> candidatePositions = null;
        
        ResourceHandle<cl_mem> vertices = null;
        ResourceHandle<cl_mem> vertexNormals = null;
        // With a renderer, the CL context uses the renderer's context properties, so the vertex
        // and normal VBOs can be shared with OpenCL.
        if (renderer != null)
        {
            long clContextProperties[] = renderer.getCLContextProperties();
            clu = new CLU(platformIndex, 0, clContextProperties);

            SimpleObjectGL simpleObjectGL = 
                renderer.getSimpleObjectGL(clothObject);
            // The two vertex VBOs serve as the position and candidate buffers that the core swaps
            // each step.
            positions = 
                new SharedMemHandle(clu, simpleObjectGL.getVerticesVBO0());
            candidatePositions = 
                new SharedMemHandle(clu, simpleObjectGL.getVerticesVBO1());
            // Wraps VBO0 again, the same GL buffer the positions handle starts with.
            vertices = 
                new SharedMemHandle(clu, simpleObjectGL.getVerticesVBO0());
            vertexNormals = 
                new SharedMemHandle(clu, simpleObjectGL.getNormalsVBO());
        }
        else
        {
            clu = new CLU(platformIndex, 0, null);
            positions = new SimpleMemHandle(clu, p.positions);
            candidatePositions = new SimpleMemHandle(clu, p.candidatePositions);
            // Wraps the same host array as the positions handle.
            vertices = new SimpleMemHandle(clu, p.positions);
            // One normal component per position component.
            vertexNormals = 
                new SimpleMemHandle(clu, new float[p.positions.length]);
        }
        
        simulationCore = new ClothSimulationCoreJOCL(
            clu, p, positions, candidatePositions, e);
        
        normalComputer = new NormalComputerJOCL(
            clu, p, vertices, f, n, vertexNormals);
    }
    
    @Override
    public void performTimeStep(float timeStep)
    {
        // Let the simulation core perform a single time step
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
        simulationCore.shutdown();
        normalComputer.shutdown();
        // Shut down last, after the core and the normal computer have released their objects.
        clu.shutdown();
    }

}
