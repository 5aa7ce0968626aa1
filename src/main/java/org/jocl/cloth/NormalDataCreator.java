package org.jocl.cloth;

import java.util.logging.Logger;

/**
 * Methods to create the normal data
 */
class NormalDataCreator
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(NormalDataCreator.class.getName());
    
    /**
     * Create the normal data, listing the faces that are adjacent to 
     * each vertex
     * 
     * @param numVertices The number of vertices
     * @param f The face data
     * @return The normal data
     */
    static NormalData createNormalData(int numVertices, FaceData f)
    {
        logger.info("Creating normal data");
        NormalData n = new NormalData();
        n.vertexFaceCounters = new int[numVertices];
        for (int vertexIndex : f.faceVertexIndices)
        {
            n.vertexFaceCounters[vertexIndex]++;
        }
        for (int counter : n.vertexFaceCounters)
        {
            n.maxVertexFaces = Math.max(n.maxVertexFaces, counter);
        }
        n.vertexFaceIndices = new int[numVertices * n.maxVertexFaces];
        int counters[] = new int[numVertices];
        for (int i = 0; i < f.numFaces * 3; i++)
        {
            int vertexIndex = f.faceVertexIndices[i];
            n.vertexFaceIndices[vertexIndex * n.maxVertexFaces + 
                counters[vertexIndex]++] = i / 3;
        }
        logger.info("Creating normal data DONE");
        return n;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private NormalDataCreator()
    {
        // Private constructor to prevent instantiation
    }
}
