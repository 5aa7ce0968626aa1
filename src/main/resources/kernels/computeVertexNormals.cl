#pragma OPENCL FP_CONTRACT OFF

/**
 * Counterpart of NormalComputerJava#computeVertexNormals: the normalized
 * sum of the normals of all faces adjacent to the vertex.
 * One work item per vertex.
 */
__kernel void computeVertexNormals(
    int numVertices,
    __global const int* vertexFaceCounters,
    __global const int* vertexFaceIndices,
    __global const float* faceNormals,
    __global float* vertexNormals,
    int maxVertexFaces)
{
    int i = get_global_id(0);
    if (i >= numVertices)
    {
        return;
    }
    float nx = 0;
    float ny = 0;
    float nz = 0;

    // Vertex i owns maxVertexFaces slots, the first counter are used
    int counter = vertexFaceCounters[i];
    for (int j = 0; j < counter; j++)
    {
        int faceIndex = vertexFaceIndices[i * maxVertexFaces + j];
        nx += faceNormals[faceIndex * 4 + 0];
        ny += faceNormals[faceIndex * 4 + 1];
        nz += faceNormals[faceIndex * 4 + 2];
    }

    // Normalize (no check for zero length)
    float length = sqrt(nx * nx + ny * ny + nz * nz);
    vertexNormals[i * 4 + 0] = nx / length;
    vertexNormals[i * 4 + 1] = ny / length;
    vertexNormals[i * 4 + 2] = nz / length;
}
