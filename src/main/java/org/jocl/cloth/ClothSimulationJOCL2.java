package org.jocl.cloth;

import java.nio.FloatBuffer;

import org.jocl.cl_mem;

/**
 * An implementation of the {@link Simulation} interface, 
 * using OpenCL with the {@link ClothSimulationCoreJOCL2}
 */
class ClothSimulationJOCL2 implements Simulation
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
     */
    ClothSimulationJOCL2(SimData simData)
    {
        ParticleData p = simData.getParticleData();
        
        clu = new CLU(0, 0, null);
        ResourceHandle<cl_mem> positions = 
            new SimpleMemHandle(clu, p.positions);
        ResourceHandle<cl_mem> candidatePositions = 
            new SimpleMemHandle(clu, p.candidatePositions);
        // prepareRendering copies the newest positions into this array
        ResourceHandle<FloatBuffer> renderingPositions = 
            new SimpleFloatBufferHandle(p.positions);
        simulationCore = new ClothSimulationCoreJOCL2(clu, p, positions, 
            candidatePositions, simData.getIndependentSets(), 
            renderingPositions);
        
        normalComputer = new NormalComputerJOCL(clu, p, 
            new SimpleMemHandle(clu, p.positions), simData.getFaceData(), 
            simData.getNormalData(), 
            new SimpleMemHandle(clu, new float[p.positions.length]));
    }
    
    @Override
    public void performTimeStep(float timeStep)
    {
        simulationCore.performTimeStep(timeStep); 
    }

    @Override
    public void prepareRendering()
    {
        // The core brings the newest positions home, from which the
        // normals are computed
        simulationCore.prepareRendering();
        normalComputer.updateNormals();
        normalComputer.writeNormals();
    }

    @Override
    public void shutdown()
    {
        simulationCore.shutdown();
        normalComputer.shutdown();
        clu.shutdown();
    }

}
