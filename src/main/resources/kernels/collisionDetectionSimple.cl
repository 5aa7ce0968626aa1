#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of ClothSimulationMethods#collisionDetection: pushes
 * particles inside the sphere at the origin onto its surface.
 * One work item per particle.
 */
__kernel void collisionDetection(
    int numParticles,
    __global float* candidatePositions,
    float sphereRadius)
{
    int i = get_global_id(0);
    if (i >= numParticles)
    {
        return;
    }
    int i0 = i * 4 + 0;
    int i1 = i * 4 + 1;
    int i2 = i * 4 + 2;
    float x = candidatePositions[i0];
    float y = candidatePositions[i1];
    float z = candidatePositions[i2];
    float distance = sqrt(x * x + y * y + z * z);
    if (distance < sphereRadius)
    {
        float scale = sphereRadius / distance;
        candidatePositions[i0] = x * scale;
        candidatePositions[i1] = y * scale;
        candidatePositions[i2] = z * scale;
    }
}
