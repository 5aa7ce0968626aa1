package org.jocl.cloth;

import de.javagl.simplemesh.Edge;
import de.javagl.simplemesh.Face;
import de.javagl.simplemesh.Vertex;

import java.util.List;

/**
 * The mesh of a cloth: its vertices, the edges and faces, the bending
 * edges and all edges that take part in the simulation
 */
class ClothData
{
    /**
     * The vertices, each at the position of its index
     */
    private final List<Vertex> vertices;
    
    /**
     * The edges of the faces
     */
    private final List<Edge> edges;
    
    /**
     * The triangle faces
     */
    private final List<Face> faces;
    
    /**
     * The bending edges
     */
    private final List<Edge> bendingEdges;
    
    /**
     * The edges and the bending edges
     */
    private final List<Edge> allSimulationEdges;
    
    /**
     * Creates new cloth data
     * 
     * @param vertices The vertices
     * @param edges The edges
     * @param faces The faces
     * @param bendingEdges The bending edges
     * @param allSimulationEdges All simulation edges
     */
    ClothData(List<Vertex> vertices, List<Edge> edges, List<Face> faces, 
        List<Edge> bendingEdges, List<Edge> allSimulationEdges)
    {
        this.vertices = vertices;
        this.edges = edges;
        this.faces = faces;
        this.bendingEdges = bendingEdges;
        this.allSimulationEdges = allSimulationEdges;
    }
    
    /**
     * Returns the vertices
     * 
     * @return The vertices
     */
    List<Vertex> getVertices()
    {
        return vertices;
    }
    
    /**
     * Returns the edges
     * 
     * @return The edges
     */
    List<Edge> getEdges()
    {
        return edges;
    }
    
    /**
     * Returns the faces
     * 
     * @return The faces
     */
    List<Face> getFaces()
    {
        return faces;
    }
    
    /**
     * Returns the bending edges
     * 
     * @return The bending edges
     */
    List<Edge> getBendingEdges()
    {
        return bendingEdges;
    }
    
    /**
     * Returns all simulation edges
     * 
     * @return All simulation edges
     */
    List<Edge> getAllSimulationEdges()
    {
        return allSimulationEdges;
    }
}
