#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of NormalComputerJava#computeFaceNormals: the normal of
 * face i is (b-a) x (c-a) for its corners a, b, c (not normalized).
 * One work item per face.
 */
__kernel void computeFaceNormals(
    int numFaces,
    __global const float* positions,
    __global const int* faceVertexIndices,
    __global float* faceNormals)
{
    int i = get_global_id(0);
    if (i >= numFaces)
    {
        return;
    }
    int a = faceVertexIndices[i * 3 + 0] * 4;
    int b = faceVertexIndices[i * 3 + 1] * 4;
    int c = faceVertexIndices[i * 3 + 2] * 4;

    float d1x = positions[b + 0] - positions[a + 0];
    float d1y = positions[b + 1] - positions[a + 1];
    float d1z = positions[b + 2] - positions[a + 2];
    float d2x = positions[c + 0] - positions[a + 0];
    float d2y = positions[c + 1] - positions[a + 1];
    float d2z = positions[c + 2] - positions[a + 2];

    faceNormals[i * 4 + 0] = d1y * d2z - d1z * d2y;
    faceNormals[i * 4 + 1] = d1z * d2x - d1x * d2z;
    faceNormals[i * 4 + 2] = d1x * d2y - d1y * d2x;
}
