package org.jocl.cloth;

import de.javagl.simplemesh.Face;
import de.javagl.simplemesh.utils.MeshPrimitivesArrays;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * Methods to create the face data
 */
class FaceDataCreator
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(FaceDataCreator.class.getName());
    
    /**
     * Create the face data from the given collection of faces
     * 
     * @param faces The faces
     * 
     * @return The face data
     */
    static FaceData createFaceData(Collection<? extends Face> faces)
    {
        logger.info("Creating face data");
        FaceData f = new FaceData();
        // numFaces comes from the collection's size. FaceData reads the index array as three
        // entries per face, so the faces are expected to be triangles.
        f.numFaces = faces.size();
        f.faceVertexIndices = MeshPrimitivesArrays.createFaceVertexIndices(faces);
        logger.info("Creating face data DONE");
        return f;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private FaceDataCreator()
    {
        // Private constructor to prevent instantiation
    }
    
}
