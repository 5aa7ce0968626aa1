package org.jocl.cloth;

/**
 * The data that a {@link Simulation} is created from
 */
class SimData
{
    /**
     * The particle data
     */
    private final ParticleData particleData;
    
    /**
     * The independent sets of edges
     */
    private final EdgeData independentSets[];
    
    /**
     * The face data
     */
    private final FaceData faceData;
    
    /**
     * The normal data
     */
    private final NormalData normalData;
    
    /**
     * Creates the simulation data for the given {@link ClothData}
     * 
     * @param clothData The cloth data
     * @param constraints The indices of the particles whose positions 
     * are constrained
     */
    SimData(ClothData clothData, int constraints[])
    {
        particleData = ParticleDataCreator.createParticleData(
            clothData.getVertices(), constraints);
        independentSets = 
            IndependentSetsCreator.createIndependentSets(clothData);
        faceData = FaceDataCreator.createFaceData(clothData.getFaces());
        normalData = NormalDataCreator.createNormalData(
            particleData.numParticles, faceData);
    }
    
    /**
     * Returns the particle data
     * 
     * @return The particle data
     */
    ParticleData getParticleData()
    {
        return particleData;
    }
    
    /**
     * Returns the independent sets of edges
     * 
     * @return The independent sets
     */
    EdgeData[] getIndependentSets()
    {
        return independentSets;
    }
    
    /**
     * Returns the face data
     * 
     * @return The face data
     */
    FaceData getFaceData()
    {
        return faceData;
    }
    
    /**
     * Returns the normal data
     * 
     * @return The normal data
     */
    NormalData getNormalData()
    {
        return normalData;
    }
}
