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
 * Methods to create the cloth data
 */
class ClothDataCreator
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(ClothDataCreator.class.getName());
    
    /**
     * Create the cloth data for a square grid of particles that lies 
     * flat in a plane of constant y. The vertex at row r and column c 
     * has the index r*resolution+c, and its x and z coordinates grow 
     * with c and r, starting at the given corner.
     * 
     * @param resolution The number of vertices along each side
     * @param width The width of the cloth
     * @param x The x coordinate of the corner
     * @param y The y coordinate of the cloth
     * @param z The z coordinate of the corner
     * @return The cloth data
     */
    static ClothData createClothData(
        int resolution, float width, float x, float y, float z)
    {
        logger.info("Creating cloth data");
        float spacing = width / (resolution - 1);
        List<Vertex> vertices = new ArrayList<Vertex>();
        for (int r = 0; r < resolution; r++)
        {
            for (int c = 0; c < resolution; c++)
            {
                vertices.add(new DefaultVertex(vertices.size(),
                    x + c * spacing, y, z + r * spacing));
            }
        }
        
        List<Edge> edges = new ArrayList<Edge>();
        List<Face> faces = new ArrayList<Face>();
        List<Edge> bendingEdges = new ArrayList<Edge>();
        for (int r = 0; r < resolution; r++)
        {
            for (int c = 0; c < resolution; c++)
            {
                Vertex v = vertices.get(r * resolution + c);
                if (c + 1 < resolution)
                {
                    addEdge(edges, v, vertices.get(r * resolution + c + 1));
                }
                if (r + 1 < resolution)
                {
                    addEdge(edges, v, vertices.get((r + 1) * resolution + c));
                }
                if (c + 2 < resolution)
                {
                    addEdge(bendingEdges, v, 
                        vertices.get(r * resolution + c + 2));
                }
                if (r + 2 < resolution)
                {
                    addEdge(bendingEdges, v, 
                        vertices.get((r + 2) * resolution + c));
                }
                if (c + 1 < resolution && r + 1 < resolution)
                {
                    // Two triangles per cell, both with normals along +y
                    Vertex right = vertices.get(r * resolution + c + 1);
                    Vertex up = vertices.get((r + 1) * resolution + c);
                    Vertex upRight = vertices.get((r + 1) * resolution + c + 1);
                    addEdge(edges, up, right);
                    faces.add(new DefaultFace(faces.size(), 
                        new Vertex[]{ v, up, right }));
                    faces.add(new DefaultFace(faces.size(), 
                        new Vertex[]{ right, up, upRight }));
                }
            }
        }
        List<Edge> allSimulationEdges = 
            MeshUtils.enumerateEdges(edges, bendingEdges);
        logger.info("Creating cloth data DONE");
        return new ClothData(
            vertices, edges, faces, bendingEdges, allSimulationEdges);
    }
    
    /**
     * Add a new edge between the given vertices to the given list, 
     * with the size of the list as its index
     * 
     * @param edges The edges
     * @param v0 The first vertex
     * @param v1 The second vertex
     */
    private static void addEdge(List<Edge> edges, Vertex v0, Vertex v1)
    {
        edges.add(new DefaultEdge(edges.size(), v0, v1));
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private ClothDataCreator()
    {
        // Private constructor to prevent instantiation
    }
}
