package org.jocl.cloth;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Face;
import de.javagl.simplemesh.Vertex;
import de.javagl.simplemesh.impl.DefaultEdge;
import de.javagl.simplemesh.impl.DefaultFace;
import de.javagl.simplemesh.impl.DefaultVertex;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Methods for optimizing {@link ClothData}, by reordering the vertices
 * with a permutation computed from the simulation edges, and creating
 * new edges and faces that refer to the reordered vertices.
 */
class ClothOptimizer
{
    /**
     * The logger used in this class
     */
    private static final Logger logger =
        Logger.getLogger(ClothOptimizer.class.getName());
    
    /**
     * Optimize the given cloth data
     * 
     * @param clothData The original cloth data
     * @return The optimized cloth data
     */
    public static ClothData optimize(ClothData clothData)
    {
        // Progress is logged at info level and the list sizes at fine level, so the sizes appear
        // only when fine logging is enabled.
        logger.info("Optimizing cloth data");
        long beforeNs = System.nanoTime();
        
        // Obtain the mesh data from the ClothData
        List<Vertex> vertices = clothData.getVertices();
        List<Edge> edges = clothData.getEdges();
        List<Face> faces = clothData.getFaces();
        List<Edge> bendingEdges = clothData.getBendingEdges(); 
        List<Edge> allSimulationEdges = clothData.getAllSimulationEdges(); 
        
        // Print some debug info
        logger.fine("vertices "+vertices.size());
        logger.fine("edges "+edges.size());
        logger.fine("faces "+faces.size());
        logger.fine("bendingEdges "+bendingEdges.size());
        logger.fine("allSimulationEdges "+allSimulationEdges.size());
        
        // Compute the vertex permutation
        int permutation[] = 
            Reordering.computeVertexPermutation(allSimulationEdges);
        
        // Permute the vertices
        List<Vertex> newVertices = permuteVertices(vertices, permutation);
        
        // Permute the edges
        List<Edge> newEdges = permuteEdges(edges, permutation, newVertices);
        // permuteEdges numbers edges in their unsorted order, so after sorting the edges are
        // enumerated again to match their new positions.
        MeshUtils.sortEdges(newEdges);
        newEdges = MeshUtils.enumerateEdges(newEdges);
        
        // Permute the faces
        List<Face> newFaces = permuteFaces(faces, permutation, newVertices);
        
        // Permute the bending edges
        List<Edge> newBendingEdges = 
            permuteEdges(bendingEdges, permutation, newVertices);
        MeshUtils.sortEdges(newBendingEdges);
        newBendingEdges = MeshUtils.enumerateEdges(newBendingEdges);

        // Permute all simulation edges
        List<Edge> newAllSimulationEdges = 
            permuteEdges(allSimulationEdges, permutation, newVertices);
        MeshUtils.sortEdges(newAllSimulationEdges);
        newAllSimulationEdges = MeshUtils.enumerateEdges(newAllSimulationEdges);
        
        // Create the optimized ClothData
        ClothData optimizedClothData = new ClothData(
            newVertices, 
            newEdges, 
            newFaces, 
            newBendingEdges, 
            newAllSimulationEdges);
        
        long afterNs = System.nanoTime();
        // The nanosecond difference divided by 1e6 gives milliseconds, e.g. 2,500,000 ns is logged
        // as 2.5 ms.
        logger.info("Optimizing cloth data DONE - took "+
            ((afterNs-beforeNs)/1e6)+" ms");

        
        return optimizedClothData;
    }
    
    /**
     * Permute the given vertices with the given permutation, returning
     * a new list that contains the permuted vertices
     * 
     * @param vertices The original vertices
     * @param permutation The permutation
     * @return The permuted vertices
     */
    private static List<Vertex> permuteVertices(
        List<Vertex> vertices, int permutation[])
    {
        // Permute the vertices
        List<Vertex> newVertices = new ArrayList<Vertex>();
        // The list is filled with nulls first, because ArrayList.set only accepts indices below
        // the current size, and vertices are placed out of order.
        for (int i=0; i<vertices.size(); i++)
        {
            newVertices.add(null);
        }
        for (int i=0; i<vertices.size(); i++)
        {
            // permutation[i] is the new index of old vertex i. For example, with {2,0,1}, old
            // vertex 0 goes to slot 2 and old vertex 1 goes to slot 0.
            Vertex vertex = new DefaultVertex(permutation[i],
                vertices.get(i));
            // Every slot is filled only if the permutation hits each index in 0..size-1 exactly
            // once; otherwise a null stays in the list.
            newVertices.set(permutation[i], vertex);
        }
        return newVertices;
    }
    
    /**
     * Permute the given edges with the given permutation, returning
     * a new list containing the permuted edges that reference the
     * given list of new vertices
     * 
     * @param edges The original edges
     * @param permutation The permutation
     * @param newVertices The permuted vertices that the new edges will
     * reference
     * @return The new edges
     */
    private static List<Edge> permuteEdges(
        List<Edge> edges, int permutation[], List<Vertex> newVertices)
    {
        List<Edge> newEdges = new ArrayList<Edge>();
        for (Edge edge : edges)
        {
            Vertex oldV0 = edge.getVertex(0);
            Vertex oldV1 = edge.getVertex(1);
            
            // The old vertex index is used as a position in the permutation, so it must equal the
            // vertex's position in the original vertex list.
            int oldI0 = oldV0.getIndex();
            int oldI1 = oldV1.getIndex();
            
            int newI0 = permutation[oldI0];
            int newI1 = permutation[oldI1];
            
            // The edges take the vertex objects from newVertices instead of creating new ones, so
            // edges and faces share the same vertex instances.
            Vertex newV0 = newVertices.get(newI0);
            Vertex newV1 = newVertices.get(newI1);
            
            // Each edge's index is its position in the returned list, before any sorting.
            newEdges.add(new DefaultEdge(newEdges.size(), newV0, newV1));
        }
        return newEdges;
    }
    
    /**
     * Permute the given faces with the given permutation, returning
     * a new list containing the permuted faces that reference the
     * given list of new vertices
     * 
     * @param faces The original faces
     * @param permutation The permutation
     * @param newVertices The permuted vertices that the new faces will
     * reference
     * @return The new faces
     */
    private static List<Face> permuteFaces(
        List<Face> faces, int permutation[], List<Vertex> newVertices)
    {
        // Faces are taken as triangles, since only vertices 0 to 2 are read. They keep their
        // original order, and their index equals their position.
        List<Face> newFaces = new ArrayList<Face>();
        for (Face face : faces)
        {
            Vertex oldV0 = face.getVertex(0);
            Vertex oldV1 = face.getVertex(1);
            Vertex oldV2 = face.getVertex(2);
            
            int oldI0 = oldV0.getIndex();
            int oldI1 = oldV1.getIndex();
            int oldI2 = oldV2.getIndex();
            
            int newI0 = permutation[oldI0];
            int newI1 = permutation[oldI1];
            int newI2 = permutation[oldI2];
            
            Vertex newV0 = newVertices.get(newI0);
            Vertex newV1 = newVertices.get(newI1);
            Vertex newV2 = newVertices.get(newI2);
            
            newFaces.add(new DefaultFace(
                newFaces.size(), new Vertex[]{newV0, newV1, newV2}));
        }
        return newFaces;
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private ClothOptimizer()
    {
        // Private constructor to prevent instantiation
    }
}
