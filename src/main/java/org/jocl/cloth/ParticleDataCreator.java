package org.jocl.cloth;

import de.javagl.simplemesh.Vertex;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Methods to create the particle data
 */
class ParticleDataCreator
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(ParticleDataCreator.class.getName());
    
    /**
     * Create the particle data for the given vertices, which rest at 
     * their current positions with unit masses. The constrained 
     * particles are held at their current positions.
     * 
     * @param vertices The vertices, each at the position of its index
     * @param constraints The indices of the constrained particles
     * @return The particle data
     */
    static ParticleData createParticleData(
        List<Vertex> vertices, int constraints[])
    {
        logger.info("Creating particle data");
        ParticleData p = new ParticleData();
        p.numParticles = vertices.size();
        p.positions = new float[p.numParticles * 4];
        for (Vertex vertex : vertices)
        {
            for (int j = 0; j < 3; j++)
            {
                p.positions[vertex.getIndex() * 4 + j] = 
                    vertex.getCoordinate(j);
            }
        }
        p.candidatePositions = p.positions.clone();
        p.velocities = new float[p.numParticles * 4];
        p.accelerations = new float[p.numParticles * 4];
        p.invMasses = new float[p.numParticles];
        Arrays.fill(p.invMasses, 1.0f);
        
        p.numConstraints = constraints.length;
        p.constraints = constraints.clone();
        p.constraintPositions = new float[p.numConstraints * 4];
        for (int i = 0; i < p.numConstraints; i++)
        {
            System.arraycopy(p.positions, constraints[i] * 4, 
                p.constraintPositions, i * 4, 4);
        }
        logger.info("Creating particle data DONE");
        return p;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private ParticleDataCreator()
    {
        // Private constructor to prevent instantiation
    }
}
