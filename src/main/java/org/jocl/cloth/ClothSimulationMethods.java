package org.jocl.cloth;

/**
 * Contains methods to conduct the cloth simulation steps. These are the steps
 * that can be executed in a Java implementation, and in a corresponding OpenCL
 * kernel. Some methods accept arrays covering the whole set of particles,
 * and a sub-range indicating the bounds of the parts of the arrays that are
 * relevant. The latter are intended to be used for an OpenCL kernel.
 */
class ClothSimulationMethods
{
    /**
     * Compute the candidate state of the particles for the given simulation
     * data
     * 
     * @param numParticles
     *            The number of particles
     * @param positions
     *            The positions
     * @param candidatePositions
     *            The candidate positions
     * @param velocities
     *            The velocities
     * @param accelerations
     *            The accelerations
     * @param damping
     *            The damping value
     * @param dt
     *            The time step
     */
    static void computeCandidateState(
        int numParticles, 
        float positions[], 
        float candidatePositions[], 
        float velocities[], 
        float accelerations[], 
        float damping, float dt)
    {
        // Delegates with the range 0 to numParticles, so every particle is updated.
        computeCandidateState(
            numParticles, 0, numParticles,
            positions, candidatePositions, 
            velocities, accelerations, 
            damping, dt);
    }
    
    /**
     * Compute the candidate state of the particles for the given simulation
     * data. Only the entries in the given ranges will be affected.
     * 
     * @param numParticles
     *            The number of particles
     * @param minPositionIndex The minimum position index
     * @param maxPositionIndex The maximum position index
     * @param positions
     *            The positions
     * @param candidatePositions
     *            The candidate positions
     * @param velocities
     *            The velocities
     * @param accelerations
     *            The accelerations
     * @param damping
     *            The damping value
     * @param dt
     *            The time step
     */
    static void computeCandidateState(
        int numParticles, 
        int minPositionIndex, int maxPositionIndex,
        float positions[], 
        float candidatePositions[], 
        float velocities[], 
        float accelerations[], 
        float damping, float dt)
    {
        // Only the upper bound is clamped, so a range reaching past numParticles stops at the last
        // particle. The lower bound is used as given.
        maxPositionIndex = Math.min(maxPositionIndex, numParticles);
        // Damping scales only the acceleration's contribution, not the existing velocity. For
        // example, dt 0.01 and damping 0.1 give dampedDt 0.009.
        float dampedDt = dt * (1.0f - damping);
        // Each particle occupies 4 floats, and only the first three (x, y, z) are read or written.
        // Particle 5, for example, starts at index 20.
        int offset = minPositionIndex * 4;
        for (int i = minPositionIndex; i < maxPositionIndex; i++)
        {
            int i0 = offset + 0;
            int i1 = offset + 1;
            int i2 = offset + 2;
            
            // Obtain current state values
            float ax = accelerations[i0];
            float ay = accelerations[i1];
            float az = accelerations[i2];
            float vx = velocities[i0];
            float vy = velocities[i1];
            float vz = velocities[i2];
            
            // Update the velocity
            vx += ax * dampedDt;
            vy += ay * dampedDt;
            vz += az * dampedDt;

            // Update the candidate position
            candidatePositions[i0] = positions[i0] + vx * dt;
            candidatePositions[i1] = positions[i1] + vy * dt;
            candidatePositions[i2] = positions[i2] + vz * dt;
            
            // Store the velocity
            velocities[i0] = vx;
            velocities[i1] = vy;
            velocities[i2] = vz;
            
            offset += 4;
        }
    }
    
    /**
     * Enforce the given constraints on the given list of candidate positions
     * 
     * @param e The edge data
     * @param candidatePositions The candidate positions
     * @param invMasses The inverse masses of the particles
     * @param deviation The maximum allowed deviation
     * @param numIterations The number of iterations
     */
    static void enforceConstraints(
        EdgeData e[], 
        float candidatePositions[],
        float invMasses[],
        float deviation,
        int numIterations)
    {
        // Each iteration runs over all edge sets in array order. Corrections are applied in place,
        // so later edges see positions already moved by earlier ones.
        for (int j = 0; j < numIterations; j++)
        {
            for (int k = 0; k < e.length; k++)
            {
                enforceConstraintsSingleIteration(
                    e[k].numEdges, 
                    e[k].edgeVertexIndices, 
                    e[k].edgeRestLengths, 
                    candidatePositions,
                    invMasses, 
                    deviation);
            }
        }
    }

    /**
     * Enforce the given constraints on the given list of candidate positions,
     * in a single iteration.
     * 
     * @param numEdges The number of edges
     * @param edgeVertexIndices The edge vertex indices
     * @param edgeRestLengths The rest lengths of the edges
     * @param candidatePositions The candidate positions
     * @param invMasses The inverse masses of the particles
     * @param deviation The maximum allowed deviation
     */
    static void enforceConstraintsSingleIteration(
        int numEdges, 
        int edgeVertexIndices[], 
        float edgeRestLengths[], 
        float candidatePositions[],
        float invMasses[],
        float deviation)
    {
        for (int i = 0; i < numEdges; i++)
        {
            // The two vertex indices of edge i are stored at 2*i and 2*i+1.
            int pi0 = edgeVertexIndices[i + i + 0];
            int pi1 = edgeVertexIndices[i + i + 1];
            int offset0 = pi0 * 4;
            int offset1 = pi1 * 4;

            // Compute the spring direction
            float x0 = candidatePositions[offset0 + 0];
            float y0 = candidatePositions[offset0 + 1];
            float z0 = candidatePositions[offset0 + 2];
            float x1 = candidatePositions[offset1 + 0];
            float y1 = candidatePositions[offset1 + 1];
            float z1 = candidatePositions[offset1 + 2];
            float dx = x1 - x0;
            float dy = y1 - y0;
            float dz = z1 - z0;
            
            float restLength = edgeRestLengths[i];
            
            float currentLength = 
                (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
            // This is the relative length error: rest length 1 and current length 1.25 give 0.2.
            // It is positive when stretched and negative when compressed.
            float scale = (1 - restLength / currentLength);
            // The tolerance is compared with the relative error, not an absolute length. Edges
            // within it are left untouched.
            if (Math.abs(scale) > deviation)
            {
                float sdx = scale * dx;
                float sdy = scale * dy;
                float sdz = scale * dz;
                
                float im0 = invMasses[pi0];
                float im1 = invMasses[pi1];
                // The weights w0 and w1 sum to 1, so the total shift equals scale times the edge
                // vector. That shift brings the distance back to exactly restLength.
                float iim = 1.0f / (im0 + im1);
                
                // Each particle is weighted by the other particle's value. With 1e10 against 1,
                // the first particle gets a share of about 1e-10, and the second takes nearly the
                // whole correction.
                float w0 = im1 * iim;
                float w1 = im0 * iim;
                
                candidatePositions[offset0 + 0] += sdx * w0;
                candidatePositions[offset0 + 1] += sdy * w0;
                candidatePositions[offset0 + 2] += sdz * w0;
                candidatePositions[offset1 + 0] -= sdx * w1;
                candidatePositions[offset1 + 1] -= sdy * w1;
                candidatePositions[offset1 + 2] -= sdz * w1;
            }
        }
    }


    /**
     * Perform collision detection against a sphere centered at the origin
     * 
     * @param numParticles the number of particles
     * @param candidatePositions The candidate positions
     * @param sphereRadius The sphere radius
     */
    static void collisionDetection(
        int numParticles, float candidatePositions[], float sphereRadius)
    {
        // Delegates with the range 0 to numParticles, so every particle is checked.
        collisionDetection(
            numParticles, 0, numParticles, candidatePositions, sphereRadius);
    }
    
    
    /**
     * Perform collision detection against a sphere centered at the origin.
     * Only the entries in the given ranges will be affected.
     * 
     * @param numParticles the number of particles
     * @param minPositionIndex The minimum position index
     * @param maxPositionIndex The maximum position index
     * @param candidatePositions The candidate positions
     * @param sphereRadius The sphere radius
     */
    static void collisionDetection(
        int numParticles, 
        int minPositionIndex, int maxPositionIndex, 
        float candidatePositions[], float sphereRadius)
    {
        // Only the upper bound is clamped, as in computeCandidateState.
        maxPositionIndex = Math.min(maxPositionIndex, numParticles);
        int offset = minPositionIndex * 4;
        for (int i = minPositionIndex; i < maxPositionIndex; i++)
        {
            int i0 = offset + 0;
            int i1 = offset + 1;
            int i2 = offset + 2;
            float x = candidatePositions[i0];
            float y = candidatePositions[i1];
            float z = candidatePositions[i2];
            float distance = (float) Math.sqrt(x * x + y * y + z * z);
            // A point inside the sphere is pushed out along the ray from the origin onto the
            // surface. With radius 2 and distance 1.5, the scale is about 1.33. Points on or
            // outside the surface are not moved.
            if (distance < sphereRadius)
            {
                float scale = sphereRadius / distance;
                candidatePositions[i0] = x * scale;
                candidatePositions[i1] = y * scale;
                candidatePositions[i2] = z * scale;
            }
            offset += 4;
        }
    }
    

    /**
     * Updates the velocities from the difference between the candidate
     * positions and the positions
     * 
     * @param numParticles the number of particles
     * @param positions The positions
     * @param candidatePositions The candidate positions
     * @param velocities The velocities
     * @param dt The time step
     */
    static void updateVelocities(
        int numParticles,
        float positions[], float candidatePositions[], 
        float velocities[], float dt)
    {
        // Delegates with the range 0 to numParticles, so every velocity is recomputed.
        updateVelocities(
            numParticles, 0, numParticles, 
            positions, candidatePositions, velocities, dt);
    }
    
    /**
     * Updates the velocities from the difference between the candidate
     * positions and the positions.
     * Only the entries in the given ranges will be affected.
     * 
     * @param numParticles the number of particles
     * @param minPositionIndex The minimum position index
     * @param maxPositionIndex The maximum position index
     * @param positions The positions
     * @param candidatePositions The candidate positions
     * @param velocities The velocities
     * @param dt The time step
     */
    static void updateVelocities(
        int numParticles, 
        int minPositionIndex, int maxPositionIndex,
        float positions[], float candidatePositions[], 
        float velocities[], float dt)
    {
        maxPositionIndex = Math.min(maxPositionIndex, numParticles);
        // The velocity is the displacement over dt: moving 0.02 in dt 0.01 gives 2. It overwrites
        // the stored velocity, so constraint and collision corrections end up in the velocity.
        float invDt = 1.0f / dt;
        int offset = minPositionIndex * 4;
        for (int i = minPositionIndex; i < maxPositionIndex; i++)
        {
            int i0 = offset + 0;
            int i1 = offset + 1;
            int i2 = offset + 2;
            float px = positions[i0];
            float py = positions[i1];
            float pz = positions[i2];
            float cx = candidatePositions[i0];
            float cy = candidatePositions[i1];
            float cz = candidatePositions[i2];
            velocities[i0] = (cx - px) * invDt;
            velocities[i1] = (cy - py) * invDt;
            velocities[i2] = (cz - pz) * invDt;
            offset += 4;
        }
    }
    
    /**
     * Enforce the given global constraints by overwriting both the candidate
     * positions and the actual positions of the specified vertices, emulating
     * a position constraint with infinite mass. Also set the corresponding
     * velocities to 0.
     *
     * @param numConstraints The number of constraints
     * @param constraints The constraints
     * @param constraintPositions The positions of the constraint vertices 
     * @param positions The positions
     * @param candidatePositions The candidate positions
     * @param velocities The velocities
     */
    static void enforceGlobalConstraints(
        int numConstraints, 
        int constraints[], float constraintPositions[], 
        float positions[], 
        float candidatePositions[], float velocities[])
    {
        for (int i = 0; i < numConstraints; i++)
        {
            // constraints[i] is a particle index. constraintPositions is packed by constraint
            // order, with 4 floats per entry, not by particle index.
            int offset = constraints[i] * 4;
            int i0 = offset + 0;
            int i1 = offset + 1;
            int i2 = offset + 2;
            float cx = constraintPositions[i * 4 + 0];
            float cy = constraintPositions[i * 4 + 1];
            float cz = constraintPositions[i * 4 + 2];

            // Both arrays get the same value, so the candidate-minus-position difference used for
            // the velocity is zero for this particle.
            candidatePositions[i0] = cx;
            candidatePositions[i1] = cy;
            candidatePositions[i2] = cz;
            
            positions[i0] = cx;
            positions[i1] = cy;
            positions[i2] = cz;

            velocities[i0] = 0;
            velocities[i1] = 0;
            velocities[i2] = 0;
        }
    }


    /**
     * Implement the global constraints by assigning a very large value
     * to the inverse masses of the constrained particles
     *
     * @param numConstraints The number of constraints
     * @param constraints The constraints
     * @param invMasses The inverse masses
     */
    static void initConstraintMasses(
        int numConstraints, int constraints[], float invMasses[])
    {
        for (int i = 0; i < numConstraints; i++)
        {
            // Against an ordinary particle's value, 1e10 gives the constrained particle a share of
            // about 1e-10 of each edge correction in enforceConstraintsSingleIteration.
            invMasses[constraints[i]] = 1e10f;
        }
    }

    
    /**
     * Initialize the accelerations with a constant "gravity" acceleration
     * 
     * @param numParticles The number of particles
     * @param accelerations The accelerations
     */
    static void initAccelerations(int numParticles, float accelerations[])
    {
        int offset = 0;
        // The array must hold 4 floats per particle. Every particle gets -9.81 in y and 0 in x and
        // z; the fourth slot is not written.
        for (int i = 0; i < numParticles; i++)
        {
            accelerations[offset + 0] = 0.0f;
            accelerations[offset + 1] = -9.81f;
            accelerations[offset + 2] = 0.0f;
            offset += 4;
        }
    }
    
    


    /**
     * Private constructor to prevent instantiation
     */
    private ClothSimulationMethods()
    {
        // Private constructor to prevent instantiation
    }

    
    // Debugging only
    static float debugDistance(ParticleData s, int pi0, int pi1)
    {
        // This reads candidate positions, not positions, so it can be compared against the edge
        // rest lengths during constraint solving.
        int offset0 = pi0 * 4;
        int offset1 = pi1 * 4;

        // Compute the spring direction
        float x0 = s.candidatePositions[offset0 + 0];
        float y0 = s.candidatePositions[offset0 + 1];
        float z0 = s.candidatePositions[offset0 + 2];
        float x1 = s.candidatePositions[offset1 + 0];
        float y1 = s.candidatePositions[offset1 + 1];
        float z1 = s.candidatePositions[offset1 + 2];
        float dx = x1 - x0;
        float dy = y1 - y0;
        float dz = z1 - z0;
        
        float currentLength = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
        return currentLength;
    }
    
    static String debugPosition(ParticleData s, int i)
    {
        int offset = i * 4;
        int i0 = offset + 0;
        int i1 = offset + 1;
        int i2 = offset + 2;
        float px = s.positions[i0];
        float py = s.positions[i1];
        float pz = s.positions[i2];
        // Prints two decimals per coordinate, so small corrections may not be visible.
        return String.format("         position %d: %2.2f %2.2f %2.2f", i,px,py,pz);
    }
    
    static String debugCandidatePosition(ParticleData s, int i)
    {
        int offset = i * 4;
        int i0 = offset + 0;
        int i1 = offset + 1;
        int i2 = offset + 2;
        float px = s.candidatePositions[i0];
        float py = s.candidatePositions[i1];
        float pz = s.candidatePositions[i2];
        return String.format("candidatePositions %d: %2.2f %2.2f %2.2f", i,px,py,pz);
    }
    
}
