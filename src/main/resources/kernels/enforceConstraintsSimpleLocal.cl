#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of one pass of ClothSimulationMethods#enforceConstraintsSingleIteration
 * over one independent edge set: no two edges share a vertex, so each work item
 * corrects its own edge. Work items past numEdges change nothing, but reach
 * every barrier.
 * Local memory, per work item: the two inverse masses, a flag whether the edge
 * is corrected, the two vertex positions and the two weights w0, w1.
 */
__kernel void enforceConstraints(
    int numEdges,
    __global const int* edgeVertexIndices,
    __global const float* edgeRestLengths,
    __global float* candidatePositions,
    __global const float* invMasses,
    float deviation,
    __local float* localInvMasses,
    __local uint* localFlags,
    __local float4* localPositions,
    __local float* localWeights)
{
    int i = get_global_id(0);
    int l = get_local_id(0);
    bool active = i < numEdges;

    // Stage the positions and inverse masses of the two vertices
    int offset0 = 0;
    int offset1 = 0;
    if (active)
    {
        int pi0 = edgeVertexIndices[i + i + 0];
        int pi1 = edgeVertexIndices[i + i + 1];
        offset0 = pi0 * 4;
        offset1 = pi1 * 4;
        localPositions[l + l + 0] = (float4)(
            candidatePositions[offset0 + 0],
            candidatePositions[offset0 + 1],
            candidatePositions[offset0 + 2], 0.0f);
        localPositions[l + l + 1] = (float4)(
            candidatePositions[offset1 + 0],
            candidatePositions[offset1 + 1],
            candidatePositions[offset1 + 2], 0.0f);
        localInvMasses[l + l + 0] = invMasses[pi0];
        localInvMasses[l + l + 1] = invMasses[pi1];
    }
    barrier(CLK_LOCAL_MEM_FENCE);

    // Compute the relative length error, and the weights if the
    // edge has to be corrected
    uint flag = 0;
    float sdx = 0;
    float sdy = 0;
    float sdz = 0;
    if (active)
    {
        float4 p0 = localPositions[l + l + 0];
        float4 p1 = localPositions[l + l + 1];
        float dx = p1.x - p0.x;
        float dy = p1.y - p0.y;
        float dz = p1.z - p0.z;

        float restLength = edgeRestLengths[i];

        float currentLength = sqrt(dx * dx + dy * dy + dz * dz);
        float scale = (1 - restLength / currentLength);
        if (fabs(scale) > deviation)
        {
            flag = 1;
            sdx = scale * dx;
            sdy = scale * dy;
            sdz = scale * dz;

            float im0 = localInvMasses[l + l + 0];
            float im1 = localInvMasses[l + l + 1];
            float iim = 1.0f / (im0 + im1);

            // Each particle is weighted by the other particle's value
            localWeights[l + l + 0] = im1 * iim;
            localWeights[l + l + 1] = im0 * iim;
        }
    }
    localFlags[l] = flag;
    barrier(CLK_LOCAL_MEM_FENCE);

    // Apply the correction
    if (localFlags[l] != 0)
    {
        float w0 = localWeights[l + l + 0];
        float w1 = localWeights[l + l + 1];
        candidatePositions[offset0 + 0] += sdx * w0;
        candidatePositions[offset0 + 1] += sdy * w0;
        candidatePositions[offset0 + 2] += sdz * w0;
        candidatePositions[offset1 + 0] -= sdx * w1;
        candidatePositions[offset1 + 1] -= sdy * w1;
        candidatePositions[offset1 + 2] -= sdz * w1;
    }
}
