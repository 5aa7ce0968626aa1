/*
 * Checks the two steps that prepare a generated cloth: the partitioning of its simulation edges
 * into independent sets, and its optimization. The optimizer may reorder vertices and edges, so
 * the second test compares them by coordinates, turned into strings by the helper methods, instead
 * of by index or identity.
 */
package org.jocl.cloth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Face;
import de.javagl.simplemesh.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Tests of preparing the cloth: the optimization and the partitioning
 * into independent sets
 */
public class ClothPreparationTest
{
    @Test
    public void independentSetsHoldEachEdgeOnceAndNoAdjacentEdges()
    {
        List<Edge> edges = 
            ClothDataCreator.createClothData(9, 1, 0, 0, 0).getAllSimulationEdges();
        // Counts by identity, so each edge object is tallied on its own even if two edges compare
        // equal.
        Map<Edge, Integer> counts = new IdentityHashMap<Edge, Integer>();
        for (List<Edge> set : ClothPartitioner.computeIndependentSets(edges))
        {
            Set<Vertex> vertices = new HashSet<Vertex>();
            for (Edge edge : set)
            {
                // Set.add returns false for a vertex already seen in this set, so any two edges in
                // one set that share a vertex fail here.
                assertTrue(vertices.add(edge.getVertex(0)));
                assertTrue(vertices.add(edge.getVertex(1)));
                counts.merge(edge, 1, Integer::sum);
            }
        }
        // Together with the next check, that every count is 1, this requires as many distinct
        // edges over all sets as in the input, none of them repeated.
        assertEquals(edges.size(), counts.size());
        assertEquals(new HashSet<Integer>(Arrays.asList(1)), 
            new HashSet<Integer>(counts.values()));
    }
    
    @Test
    public void optimizedClothIsTheSameCloth()
    {
        ClothData clothData = ClothDataCreator.createClothData(9, 1, 0, 0, 0);
        ClothData optimized = ClothOptimizer.optimize(clothData);
        
        List<Vertex> vertices = optimized.getVertices();
        assertEquals(clothData.getVertices().size(), vertices.size());
        Set<String> positions = new HashSet<String>();
        for (int i = 0; i < vertices.size(); i++)
        {
            // Each optimized vertex must carry its list position as its index.
            assertEquals(i, vertices.get(i).getIndex());
            positions.add(position(vertices.get(i)));
        }
        // The positions helper also asserts that no two vertices share coordinates, so each
        // coordinate string names exactly one vertex.
        assertEquals(positions(clothData.getVertices()), positions);
        
        assertEquals(edgePositions(clothData.getEdges()), 
            edgePositions(optimized.getEdges()));
        assertEquals(edgePositions(clothData.getBendingEdges()), 
            edgePositions(optimized.getBendingEdges()));
        assertEquals(edgePositions(clothData.getAllSimulationEdges()), 
            edgePositions(optimized.getAllSimulationEdges()));
        // Faces are compared as ordered lists, so the optimizer must keep the face order and the
        // vertex order within each face; edges are only compared as unordered sets.
        assertEquals(facePositions(clothData.getFaces()), 
            facePositions(optimized.getFaces()));
        
        float restLengths[] = EdgeDataCreator.createEdgeData(
            clothData.getAllSimulationEdges()).edgeRestLengths;
        float optimizedRestLengths[] = EdgeDataCreator.createEdgeData(
            optimized.getAllSimulationEdges()).edgeRestLengths;
        // Sorted first because the edge order may change; the lengths must then match exactly,
        // with no tolerance.
        Arrays.sort(restLengths);
        Arrays.sort(optimizedRestLengths);
        assertTrue(Arrays.equals(restLengths, optimizedRestLengths));
    }
    
    private static String position(Vertex v)
    {
        // Equal float coordinates give equal strings, so exact positions can be hashed and
        // compared.
        return v.getCoordinate(0) + " " + v.getCoordinate(1) + " " + 
            v.getCoordinate(2);
    }
    
    private static Set<String> positions(List<Vertex> vertices)
    {
        Set<String> result = new HashSet<String>();
        for (Vertex v : vertices)
        {
            result.add(position(v));
        }
        assertEquals(vertices.size(), result.size());
        return result;
    }
    
    /**
     * Returns the positions of the vertices of each edge, independent 
     * of the order of the edges and of their vertices
     */
    private static Set<Set<String>> edgePositions(List<Edge> edges)
    {
        Set<Set<String>> result = new HashSet<Set<String>>();
        for (Edge e : edges)
        {
            result.add(new HashSet<String>(Arrays.asList(
                position(e.getVertex(0)), position(e.getVertex(1)))));
        }
        // Fails if two edges join the same pair of positions, which the set would otherwise merge
        // silently.
        assertEquals(edges.size(), result.size());
        return result;
    }
    
    /**
     * Returns the positions of the vertices of each face, in their order
     */
    private static List<List<String>> facePositions(List<Face> faces)
    {
        List<List<String>> result = new ArrayList<List<String>>();
        for (Face f : faces)
        {
            result.add(Arrays.asList(position(f.getVertex(0)), 
                position(f.getVertex(1)), position(f.getVertex(2))));
        }
        return result;
    }
}
