package org.jocl.cloth;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import org.jocl.cl_mem;
import org.junit.Test;

/**
 * Tests that a time step of each OpenCL core equals a time step made 
 * with the sequential methods of {@link ClothSimulationMethods}
 */
public class ClothSimulationCoreJOCLTest
{
    @Test
    public void stepOfCoreJOCLEqualsSequentialStep()
    {
        assertStepEqualsSequential(false, 0.8f, 10);
    }
    
    @Test
    public void stepOfCoreJOCL2EqualsSequentialStep()
    {
        assertStepEqualsSequential(true, 0.005f, 20);
    }
    
    /**
     * Make one time step with the chosen core and with the sequential 
     * methods, from a cloth that is moved into the sphere, with random
     * offsets and velocities, and compare the results
     * 
     * @param core2 Whether the core of the second part is used
     * @param damping The damping of the core
     * @param numIterations The number of iterations of the core
     */
    private static void assertStepEqualsSequential(
        boolean core2, float damping, int numIterations)
    {
        float dt = 0.01f;
        SimData simData = ClothSimulation.createSimData();
        ParticleData p = simData.getParticleData();
        EdgeData e[] = simData.getIndependentSets();
        shake(p);
        
        CLU clu = new CLU(0, 0, null);
        ResourceHandle<cl_mem> positions = 
            new SimpleMemHandle(clu, p.positions);
        ResourceHandle<cl_mem> candidatePositions = 
            new SimpleMemHandle(clu, p.candidatePositions);
        Simulation core = core2 ? 
            new ClothSimulationCoreJOCL2(clu, p, positions, candidatePositions, e, null) :
            new ClothSimulationCoreJOCL(clu, p, positions, candidatePositions, e);
        // Copied after the core initialized the masses and accelerations
        float expectedPositions[] = p.positions.clone();
        float expectedCandidates[] = p.candidatePositions.clone();
        float velocities[] = p.velocities.clone();
        core.performTimeStep(dt);
        core.shutdown();
        clu.shutdown();
        
        sequentialStep(p, e, expectedPositions, expectedCandidates, 
            velocities, damping, numIterations, dt);
        
        assertArrayEquals(expectedCandidates, p.candidatePositions, 1e-4f);
        assertArrayEquals(expectedPositions, p.positions, 1e-4f);
    }
    
    /**
     * Make one time step with the sequential methods, on the given arrays
     * and the masses, accelerations and constraints of the particle data
     * 
     * @param p The particle data
     * @param e The independent edge sets
     * @param positions The positions
     * @param candidates The candidate positions
     * @param velocities The velocities
     * @param damping The damping
     * @param numIterations The number of iterations
     * @param dt The time step
     */
    static void sequentialStep(ParticleData p, EdgeData e[], 
        float positions[], float candidates[], float velocities[], 
        float damping, int numIterations, float dt)
    {
        ClothSimulationMethods.computeCandidateState(p.numParticles, 
            positions, candidates, velocities, p.accelerations, damping, dt);
        ClothSimulationMethods.enforceConstraints(
            e, candidates, p.invMasses, 0.001f, numIterations);
        ClothSimulationMethods.collisionDetection(
            p.numParticles, candidates, 0.35f);
        ClothSimulationMethods.updateVelocities(p.numParticles, 
            positions, candidates, velocities, dt);
        ClothSimulationMethods.enforceGlobalConstraints(p.numConstraints, 
            p.constraints, p.constraintPositions, 
            positions, candidates, velocities);
    }
    
    /**
     * Move the cloth down into the sphere, and add random offsets to 
     * the positions and random velocities
     * 
     * @param p The particle data
     */
    static void shake(ParticleData p)
    {
        Random random = new Random(0);
        for (int i = 0; i < p.numParticles * 4; i++)
        {
            p.positions[i] += 0.02f * (random.nextFloat() - 0.5f);
            p.velocities[i] = random.nextFloat() - 0.5f;
        }
        for (int i = 0; i < p.numParticles; i++)
        {
            p.positions[i * 4 + 1] -= 0.2f;
        }
    }
}
