/*
 * Checks vertex normals two ways: a flat cloth must get unit normals along the y axis, and normals
 * from NormalComputerJOCL must match the Java result within 1e-5. The Java normals come from
 * computeJavaNormals, which calls updateNormals and then writeNormals on a NormalComputerJava that
 * writes into a plain array.
 */
package org.jocl.cloth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests of the vertex normals
 */
public class NormalComputerTest
{
    @Test
    public void javaNormalsOfAFlatClothAreUnitAndPerpendicular()
    {
        SimData simData = ClothSimulation.createSimData();
        float normals[] = computeJavaNormals(simData);
        
        for (int i = 0; i < simData.getParticleData().numParticles; i++)
        {
            // Normals use 4 floats per particle, with x, y and z at offsets 0 to 2; the y check
            // uses the absolute value, so either sign of (0, ±1, 0) passes.
            assertEquals(0, normals[i * 4 + 0], 1e-6f);
            assertEquals(1, Math.abs(normals[i * 4 + 1]), 1e-6f);
            assertEquals(0, normals[i * 4 + 2], 1e-6f);
        }
    }
    
    @Test
    public void joclNormalsEqualJavaNormals()
    {
        SimData simData = ClothSimulation.createSimData();
        ParticleData p = simData.getParticleData();
        // The particle data goes through shake before both computations, so the comparison does
        // not rest only on the flat case.
        ClothSimulationCoreJOCLTest.shake(p);
        
        CLU clu = new CLU(0, 0, null);
        float normals[] = new float[p.positions.length];
        NormalComputer normalComputer = new NormalComputerJOCL(clu, p, 
            new SimpleMemHandle(clu, p.positions), simData.getFaceData(), 
            simData.getNormalData(), new SimpleMemHandle(clu, normals));
        normalComputer.updateNormals();
        normalComputer.shutdown();
        clu.shutdown();
        
        assertArrayEquals(computeJavaNormals(simData), normals, 1e-5f);
    }
    
    /**
     * Compute the vertex normals of the given data with Java
     * 
     * @param simData The simulation data
     * @return The normals
     */
    private static float[] computeJavaNormals(SimData simData)
    {
        ParticleData p = simData.getParticleData();
        float normals[] = new float[p.positions.length];
        NormalComputer normalComputer = new NormalComputerJava(
            new SimpleFloatBufferHandle(normals), p, 
            simData.getFaceData(), simData.getNormalData());
        normalComputer.updateNormals();
        // The array is returned only after writeNormals, following updateNormals.
        normalComputer.writeNormals();
        return normals;
    }
}
