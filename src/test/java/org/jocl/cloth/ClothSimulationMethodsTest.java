/*
 * Runs single steps of the sequential simulation methods on hand-made positions, four floats per
 * particle, and checks the results against values worked out by hand.
 */
package org.jocl.cloth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests of the simulation steps in {@link ClothSimulationMethods}
 */
public class ClothSimulationMethodsTest
{
    @Test
    public void constraintStepRestoresTheRestLengthAndKeepsHeldParticle()
    {
        // Particles at x = 0 and x = 2 with rest length 1: the step must bring them to distance 1
        // without moving particle 0.
        float positions[] = { 0, 0, 0, 0,  2, 0, 0, 0 };
        float invMasses[] = { 1e10f, 1 };
        ClothSimulationMethods.enforceConstraintsSingleIteration(
            1, new int[]{ 0, 1 }, new float[]{ 1 }, positions, invMasses, 0.001f);
        
        assertEquals(1, ClothSimulationTest.distance(positions, 0, 1), 1e-6f);
        assertArrayEquals(new float[]{ 0, 0, 0 }, 
            new float[]{ positions[0], positions[1], positions[2] }, 1e-6f);
    }
    
    @Test
    public void collisionStepMovesParticlesInsideTheSphereOntoItsSurface()
    {
        // Particle 0 lies 0.2236 from the centre, inside radius 0.35, and is expected at 0.1565,
        // 0.3130; particle 1 lies 1.118 away and must stay unchanged bit for bit.
        float positions[] = { 0.1f, 0.2f, 0, 0,  1, 0.5f, 0, 0 };
        ClothSimulationMethods.collisionDetection(2, positions, 0.35f);
        
        float inside[] = { positions[0], positions[1], positions[2] };
        float length = (float)Math.sqrt(0.1 * 0.1 + 0.2 * 0.2);
        assertArrayEquals(new float[]{ 0.1f * 0.35f / length, 
            0.2f * 0.35f / length, 0 }, inside, 1e-6f);
        assertArrayEquals(new float[]{ 1, 0.5f, 0, 0 }, 
            new float[]{ positions[4], positions[5], positions[6], positions[7] }, 0);
    }
}
