#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of ClothSimulationMethods#enforceGlobalConstraints.
 * One work item per constraint.
 */
__kernel void enforceGlobalConstraints(
    int numConstraints,
    __global const int* constraints,
    __global const float* constraintPositions,
    __global float* positions,
    __global float* candidatePositions,
    __global float* velocities)
{
    int i = get_global_id(0);
    if (i >= numConstraints)
    {
        return;
    }
    // constraints[i] is a particle index, constraintPositions is
    // packed by constraint order
    int offset = constraints[i] * 4;
    int i0 = offset + 0;
    int i1 = offset + 1;
    int i2 = offset + 2;
    float cx = constraintPositions[i * 4 + 0];
    float cy = constraintPositions[i * 4 + 1];
    float cz = constraintPositions[i * 4 + 2];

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
