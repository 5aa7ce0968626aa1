package org.jocl.cloth;

import java.io.Serializable;

/**
 * A collection of arrays describing the particles of the cloth. 
 * The positions, candidate positions, velocities and accelerations
 * hold 4 floats per particle, the constraint positions hold 4
 * floats per constraint.
 */
class ParticleData implements Serializable
{
    /**
     * The serial UID
     */
    private static final long serialVersionUID = -4406335307405745716L;

    /**
     * The number of particles
     */
    int numParticles;
    
    /**
     * The positions
     */
    float positions[];
    
    /**
     * The candidate positions
     */
    float candidatePositions[];
    
    /**
     * The velocities
     */
    float velocities[];
    
    /**
     * The accelerations
     */
    float accelerations[];
    
    /**
     * The inverse masses, one per particle
     */
    float invMasses[];
    
    /**
     * The number of constraints
     */
    int numConstraints;
    
    /**
     * The indices of the particles whose positions are constrained
     */
    int constraints[];
    
    /**
     * The positions of the constrained particles
     */
    float constraintPositions[];

}
