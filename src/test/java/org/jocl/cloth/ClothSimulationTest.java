package org.jocl.cloth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests of the simulations, created and run as the start does
 */
public class ClothSimulationTest
{
    @Test
    public void javaSimulationDrapesTheClothOverTheSphere()
    {
        assertDraped("Java");
    }
    
    @Test
    public void javaSimulationStepsEqualSequentialSteps()
    {
        float dt = 0.01f;
        SimData simData = ClothSimulation.createSimData();
        ParticleData p = simData.getParticleData();
        ClothSimulationCoreJOCLTest.shake(p);
        Simulation simulation = ClothSimulation.createSimulation("Java", simData);
        // Copied after the core initialized the masses and accelerations
        float positions[] = p.positions.clone();
        float candidates[] = p.candidatePositions.clone();
        float velocities[] = p.velocities.clone();
        for (int i = 0; i < 20; i++)
        {
            simulation.performTimeStep(dt);
            ClothSimulationCoreJOCLTest.sequentialStep(p, 
                simData.getIndependentSets(), positions, candidates, 
                velocities, 0.8f, 10, dt);
            float t[] = positions;
            positions = candidates;
            candidates = t;
        }
        simulation.shutdown();
        assertArrayEquals(positions, p.positions, 0.0f);
        assertArrayEquals(velocities, p.velocities, 0.0f);
    }
    
    @Test
    public void joclSimulationDrapesTheClothOverTheSphere()
    {
        assertDraped("JOCL");
    }
    
    @Test
    public void jocl2SimulationDrapesTheClothOverTheSphere()
    {
        assertDraped("JOCL2");
    }
    
    /**
     * Run the given simulation for 300 steps, and check that the held 
     * particles stay where they are held, the cloth has fallen onto the
     * sphere and not into it, and the edges are near their rest lengths,
     * on average within 3 percent
     * 
     * @param name The name of the simulation
     */
    private static void assertDraped(String name)
    {
        SimData simData = ClothSimulation.createSimData();
        ParticleData p = simData.getParticleData();
        float startY = p.positions[1];
        Simulation simulation = ClothSimulation.createSimulation(name, simData);
        ClothSimulation.simulate(simulation, 300);
        simulation.shutdown();
        
        for (int i = 0; i < p.numConstraints; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                assertEquals(p.constraintPositions[i * 4 + j], 
                    p.positions[p.constraints[i] * 4 + j], 1e-6f);
            }
        }
        float minY = Float.MAX_VALUE;
        for (int i = 0; i < p.numParticles; i++)
        {
            float x = p.positions[i * 4 + 0];
            float y = p.positions[i * 4 + 1];
            float z = p.positions[i * 4 + 2];
            minY = Math.min(minY, y);
            assertTrue("Particle " + i + " inside the sphere", 
                Math.sqrt(x * x + y * y + z * z) > 
                ClothSimulation.SPHERE_RADIUS - 1e-4);
        }
        assertTrue("Lowest point " + minY, minY < startY - 0.5f);
        float sumStretch = 0;
        int numEdges = 0;
        for (EdgeData e : simData.getIndependentSets())
        {
            for (int i = 0; i < e.numEdges; i++)
            {
                float length = distance(p.positions, 
                    e.edgeVertexIndices[i * 2], e.edgeVertexIndices[i * 2 + 1]);
                sumStretch += Math.abs(length / e.edgeRestLengths[i] - 1);
                numEdges++;
            }
        }
        float meanStretch = sumStretch / numEdges;
        assertTrue("Edges stretched by " + meanStretch, meanStretch < 0.03f);
    }
    
    /**
     * Returns the distance between the given particles
     * 
     * @param positions The positions
     * @param i0 The first particle
     * @param i1 The second particle
     * @return The distance
     */
    static float distance(float positions[], int i0, int i1)
    {
        float sum = 0;
        for (int j = 0; j < 3; j++)
        {
            float d = positions[i1 * 4 + j] - positions[i0 * 4 + j];
            sum += d * d;
        }
        return (float)Math.sqrt(sum);
    }
}
