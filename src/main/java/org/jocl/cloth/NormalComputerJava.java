package org.jocl.cloth;

import java.nio.FloatBuffer;

import org.jocl.cloth.utils.ArrayUtils;

/**
 * Utility class for computing normals with pure Java
 */
class NormalComputerJava implements NormalComputer
{
    private final float vertexNormals[];
    private final float faceNormals[];

    private final ResourceHandle<FloatBuffer> vertexNormalsHandle;

    private final ParticleData p;
    private final FaceData f;
    private final NormalData n;

    
    /**
     * Creates a new instance
     */
    NormalComputerJava(
        ResourceHandle<FloatBuffer> vertexNormalsHandle, 
        ParticleData p, 
        FaceData f,
        NormalData n)
    {
        this.vertexNormalsHandle = vertexNormalsHandle;
        this.p = p;
        this.f = f;
        this.n = n;
        
        // Uses the same 4-float-per-particle layout as the positions.
        vertexNormals = new float[p.positions.length];
        faceNormals = new float[f.numFaces * 4];
    }

    
    @Override
    public void writeNormals()
    {
        vertexNormalsHandle.acquire();
        FloatBuffer normalsBuffer = vertexNormalsHandle.get();
        // put writes starting at the buffer's current position and advances it. The buffer needs
        // room for the whole array, otherwise a BufferOverflowException is thrown.
        normalsBuffer.put(vertexNormals);
        vertexNormalsHandle.release();
    }
    
    @Override
    public void updateNormals()
    {
        // Face normals must be computed first, because the vertex pass sums them.
        computeFaceNormals(
            f.numFaces,
            p.positions,
            f.faceVertexIndices,
            faceNormals);
        
        computeVertexNormals(
            p.numParticles,
            vertexNormals,
            n.vertexFaceCounters,
            n.maxVertexFaces,
            n.vertexFaceIndices,
            faceNormals);
    }
    
    @Override
    public void shutdown()
    {
        // Nothing to do here
    }
    

    /**
     * Compute the normals for each face.
     * 
     * @param numFaces The number of faces
     * @param vertices The vertex positions
     * @param faceVertexIndices The vertex indices for each face
     * @param faceNormals The array where the face normals will be stored
     */
    private static void computeFaceNormals(
        int numFaces,
        float vertices[], 
        int faceVertexIndices[], 
        float faceNormals[])
    {
        int offset = 0;
        for (int i = 0; i < numFaces; i++)
        {
            // Face i writes to slot 4*i. Its three corner indices are at 3*i to 3*i+2, and each is
            // scaled by 4 to locate the vertex in the position array.
            ArrayUtils.cross(faceNormals, i * 4,
                vertices, faceVertexIndices[offset + 0] * 4,
                vertices, faceVertexIndices[offset + 1] * 4,
                vertices, faceVertexIndices[offset + 2] * 4);
            offset += 3;
        }
    }    

    /**
     * Compute the normals for each vertex, as the normalized sum
     * of the normals of all faces that contain the vertex. 
     * 
     * @param numVertices The number of vertices
     * @param vertexNormals The array where the vertex normals will be stored
     * @param vertexFaceCounters The number of faces that are adjacent to 
     * each vertex
     * @param maxVertexFaces The maximum number of faces adjacent to any vertex
     * @param vertexFaceIndices The array containing the face indices for
     * all vertices
     * @param faceNormals The face normals
     */
    private static void computeVertexNormals(
        int numVertices,
        float vertexNormals[], 
        int vertexFaceCounters[],
        int maxVertexFaces,
        int vertexFaceIndices[], 
        float faceNormals[])
    {
        int offset = 0;
        for (int i = 0; i < numVertices; i++)
        {
            // The normal is reset because the array is reused across updates and the sum below
            // accumulates into it.
            vertexNormals[offset + 0] = 0;
            vertexNormals[offset + 1] = 0;
            vertexNormals[offset + 2] = 0;
            
            int counter = vertexFaceCounters[i];
            for (int j = 0; j < counter; j++)
            {
                // Vertex i owns maxVertexFaces slots, and only the first counter of them are used.
                // With maxVertexFaces 6, vertex 2 uses slots 12 to 17.
                int faceIndex = 
                    vertexFaceIndices[i * maxVertexFaces + j];
                ArrayUtils.add(vertexNormals, offset, 
                    faceNormals, faceIndex * 4);
            }
            ArrayUtils.normalize(vertexNormals, offset);
            offset += 4;
        }
    }    
    
    
}
