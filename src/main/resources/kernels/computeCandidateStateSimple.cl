#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of ClothSimulationMethods#computeCandidateState.
 * One work item per particle.
 */
__kernel void computeCandidateState(
    int numParticles,
    __global const float* positions,
    __global float* candidatePositions,
    __global float* velocities,
    __global const float* accelerations,
    float damping,
    float dt)
{
    int i = get_global_id(0);
    if (i >= numParticles)
    {
        return;
    }
    float dampedDt = dt * (1.0f - damping);
    int i0 = i * 4 + 0;
    int i1 = i * 4 + 1;
    int i2 = i * 4 + 2;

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
}
