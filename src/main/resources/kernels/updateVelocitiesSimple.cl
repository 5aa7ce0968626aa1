#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of ClothSimulationMethods#updateVelocities.
 * One work item per particle.
 */
__kernel void updateVelocities(
    int numParticles,
    __global const float* positions,
    __global const float* candidatePositions,
    __global float* velocities,
    float dt)
{
    int i = get_global_id(0);
    if (i >= numParticles)
    {
        return;
    }
    float invDt = 1.0f / dt;
    int i0 = i * 4 + 0;
    int i1 = i * 4 + 1;
    int i2 = i * 4 + 2;
    float px = positions[i0];
    float py = positions[i1];
    float pz = positions[i2];
    float cx = candidatePositions[i0];
    float cy = candidatePositions[i1];
    float cz = candidatePositions[i2];
    velocities[i0] = (cx - px) * invDt;
    velocities[i1] = (cy - py) * invDt;
    velocities[i2] = (cz - pz) * invDt;
}
