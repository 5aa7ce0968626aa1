package org.jocl.cloth;

import de.javagl.simplemesh.Edge;

import java.util.List;
import java.util.logging.Logger;

/**
 * Methods to create the independent sets of edges
 */
class IndependentSetsCreator
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(IndependentSetsCreator.class.getName());

    /**
     * Create the independent sets of edges from the mesh data in the 
     * given ClothData
     * 
     * @param clothData The ClothData
     * @return The independent sets
     */
    static EdgeData[] createIndependentSets(ClothData clothData)
    {
        logger.info("Creating independent set data");
        
        // Each returned set becomes its own EdgeData. enforceConstraints processes them in this
        // list order, so the set order is also the order of the constraint passes.
        List<List<Edge>> independentSets = 
            ClothPartitioner.computeIndependentSets(
                clothData.getAllSimulationEdges());
        
        logger.fine("Extracting independent set data");
        // An empty result gives an empty array, and enforceConstraints then changes nothing.
        EdgeData independentSetEdgeData[] = new EdgeData[independentSets.size()];
        for (int i = 0; i < independentSets.size(); i++)
        {
            List<Edge> independentSet = independentSets.get(i);
            independentSetEdgeData[i] = 
                EdgeDataCreator.createEdgeData(independentSet);
        }
        
        logger.info("Creating independent set data DONE");
        return independentSetEdgeData;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private IndependentSetsCreator()
    {
        // Private constructor to prevent instantiation
    }
}
