package org.jocl.cloth;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Vertex;
import de.javagl.simplemesh.utils.Vertices;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * Methods to create the edge data
 */
class EdgeDataCreator
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(EdgeDataCreator.class.getName());
    
    /**
     * Create the edge data from the given collection of edges
     * 
     * @param edges The edges
     * 
     * @return The edge data
     */
    static EdgeData createEdgeData(Collection<? extends Edge> edges)
    {
        logger.info("Creating edge data");
        EdgeData e = new EdgeData();

        // The arrays are sized from the collection's size, so the collection must not change while
        // it is being iterated.
        e.numEdges = edges.size();
        e.edgeVertexIndices = new int[e.numEdges * 2];
        e.edgeRestLengths = new float[e.numEdges];
        
        int i = 0;
        for (Edge edge : edges)
        {
            Vertex ev0 = edge.getVertex(0);
            Vertex ev1 = edge.getVertex(1);
            // The indices of edge i go to slots 2*i and 2*i+1, the layout that
            // enforceConstraintsSingleIteration reads.
            e.edgeVertexIndices[i * 2 + 0] = ev0.getIndex();
            e.edgeVertexIndices[i * 2 + 1] = ev1.getIndex();
            // The rest length is measured from the vertices now, so the mesh's current shape
            // becomes the rest shape.
            e.edgeRestLengths[i] = Vertices.distance(ev0, ev1);
            i++;
        }
        logger.info("Creating edge data DONE");
        return e;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private EdgeDataCreator()
    {
        // Private constructor to prevent instantiation
    }
    
    
}
