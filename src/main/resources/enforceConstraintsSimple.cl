#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of one pass of ClothSimulationMethods#enforceConstraintsSingleIteration
 * over one independent edge set: no two edges share a vertex, so each work item
 * corrects its own edge. Work items past numEdges change nothing, but reach
 * every barrier.
 * Local memory, one element per work item: a flag whether the edge is
 * corrected, the two inverse masses, the two vertex positions and the
 * two weights w0, w1.
 */
__kernel void enforceConstraints(
    int numEdges,
    __global const int* edgeVertexIndices0,
    __global const int* edgeVertexIndices1,
    __global const float* edgeRestLengths,
    __global float* candidatePositions,
    __global const float* invMasses,
    float deviation,
    __local int* localFlags,
    __local float* localInvMasses0,
    __local float* localInvMasses1,
    __local float4* localPositions0,
    __local float4* localPositions1,
    __local float* localWeights0,
    __local float* localWeights1)
{
    int i = get_global_id(0);
    int l = get_local_id(0);
    bool active = i < numEdges;

    // Stage the positions and inverse masses of the two vertices
    int offset0 = 0;
    int offset1 = 0;
    if (active)
    {
        int pi0 = edgeVertexIndices0[i];
        int pi1 = edgeVertexIndices1[i];
        offset0 = pi0 * 4;
        offset1 = pi1 * 4;
        localPositions0[l] = (float4)(
            candidatePositions[offset0 + 0],
            candidatePositions[offset0 + 1],
            candidatePositions[offset0 + 2], 0.0f);
        localPositions1[l] = (float4)(
            candidatePositions[offset1 + 0],
            candidatePositions[offset1 + 1],
            candidatePositions[offset1 + 2], 0.0f);
        localInvMasses0[l] = invMasses[pi0];
        localInvMasses1[l] = invMasses[pi1];
    }
    barrier(CLK_LOCAL_MEM_FENCE);

    // Compute the relative length error, and the weights if the
    // edge has to be corrected
    int flag = 0;
    float sdx = 0;
    float sdy = 0;
    float sdz = 0;
    if (active)
    {
        float4 p0 = localPositions0[l];
        float4 p1 = localPositions1[l];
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

            float im0 = localInvMasses0[l];
            float im1 = localInvMasses1[l];
            float iim = 1.0f / (im0 + im1);

            // Each particle is weighted by the other particle's value
            localWeights0[l] = im1 * iim;
            localWeights1[l] = im0 * iim;
        }
    }
    localFlags[l] = flag;
    barrier(CLK_LOCAL_MEM_FENCE);

    // Apply the correction
    if (localFlags[l] != 0)
    {
        float w0 = localWeights0[l];
        float w1 = localWeights1[l];
        candidatePositions[offset0 + 0] += sdx * w0;
        candidatePositions[offset0 + 1] += sdy * w0;
        candidatePositions[offset0 + 2] += sdz * w0;
        candidatePositions[offset1 + 0] -= sdx * w1;
        candidatePositions[offset1 + 1] -= sdy * w1;
        candidatePositions[offset1 + 2] -= sdz * w1;
    }
}
