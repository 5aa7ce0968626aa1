package org.jocl.cloth;

import de.javagl.simplemesh.Vertex;
import de.javagl.simplemesh.utils.Vertices;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The start of the cloth simulation: A square piece of cloth, held at 
 * two corners, falls onto a sphere. The chosen {@link Simulation} runs
 * without a renderer, and the final cloth is printed.
 */
public class ClothSimulation
{
    /**
     * The names of the simulations that can be chosen
     */
    private static final List<String> SIMULATIONS = 
        Arrays.asList("Java", "JOCL", "JOCL2");
    
    /**
     * The number of particles along each side of the cloth
     */
    private static final int RESOLUTION = 32;
    
    /**
     * The width of the cloth
     */
    private static final float WIDTH = 1.0f;
    
    /**
     * The position of the first held corner of the cloth. The held side
     * lies above the sphere, so that the cloth drapes over it.
     */
    private static final float CORNER[] = { -0.5f, 0.5f, -0.2f };
    
    /**
     * The radius of the collision sphere at the origin
     */
    static final float SPHERE_RADIUS = 0.35f;
    
    /**
     * The time step
     */
    private static final float TIME_STEP = 0.01f;
    
    /**
     * The entry point: ClothSimulation &lt;Java|JOCL|JOCL2&gt; &lt;steps&gt;
     * 
     * @param args The simulation and the number of steps
     */
    public static void main(String args[])
    {
        if (args.length != 2 || !SIMULATIONS.contains(args[0]) || 
            !args[1].matches("\\d{1,9}"))
        {
            System.err.println("Usage: ClothSimulation <Java|JOCL|JOCL2> <steps>");
            System.exit(1);
        }
        int steps = Integer.parseInt(args[1]);
        SimData simData = createSimData();
        Simulation simulation = createSimulation(args[0], simData);
        simulate(simulation, steps);
        System.out.println("The cloth after " + steps + " steps of " + 
            args[0] + ":");
        printCloth(simData.getParticleData());
        simulation.shutdown();
    }
    
    /**
     * Create the simulation data for the cloth: A grid lying flat above
     * the sphere, optimized, and held at the two corners of one side
     * 
     * @return The simulation data
     */
    static SimData createSimData()
    {
        ClothData grid = 
            ClothDataCreator.createClothData(RESOLUTION, WIDTH, 
                CORNER[0], CORNER[1], CORNER[2]);
        ClothData clothData = ClothOptimizer.optimize(grid);
        List<Vertex> vertices = clothData.getVertices();
        int constraints[] = new int[]{
            findVertex(vertices, grid.getVertices().get(0)),
            findVertex(vertices, grid.getVertices().get(RESOLUTION - 1))
        };
        return new SimData(clothData, constraints);
    }
    
    /**
     * Returns the index of the vertex in the given list that lies at 
     * the position of the given vertex
     * 
     * @param vertices The vertices
     * @param vertex The vertex
     * @return The index, or -1 if there is no such vertex
     */
    private static int findVertex(List<Vertex> vertices, Vertex vertex)
    {
        for (Vertex v : vertices)
        {
            if (Vertices.distance(v, vertex) == 0)
            {
                return v.getIndex();
            }
        }
        return -1;
    }
    
    /**
     * Create the simulation with the given name, without a renderer
     * 
     * @param name The name: Java, JOCL or JOCL2
     * @param simData The simulation data
     * @return The simulation
     */
    static Simulation createSimulation(String name, SimData simData)
    {
        switch (name)
        {
            case "Java":
                return new ClothSimulationJava(simData, null, null);
            case "JOCL":
                return new ClothSimulationJOCL(simData, null, null);
            default:
                return new ClothSimulationJOCL2(simData);
        }
    }
    
    /**
     * Perform the given number of time steps, each followed by the 
     * preparation for rendering
     * 
     * @param simulation The simulation
     * @param steps The number of steps
     */
    static void simulate(Simulation simulation, int steps)
    {
        for (int i = 0; i < steps; i++)
        {
            simulation.performTimeStep(TIME_STEP);
            simulation.prepareRendering();
        }
    }
    
    /**
     * Print the bounding box of the cloth, the smallest distance of a 
     * particle from the center of the sphere, and the positions of the
     * held particles
     * 
     * @param p The particle data
     */
    private static void printCloth(ParticleData p)
    {
        float min[] = new float[3];
        float max[] = new float[3];
        Arrays.fill(min, Float.MAX_VALUE);
        Arrays.fill(max, -Float.MAX_VALUE);
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < p.numParticles; i++)
        {
            float sum = 0;
            for (int j = 0; j < 3; j++)
            {
                float c = p.positions[i * 4 + j];
                min[j] = Math.min(min[j], c);
                max[j] = Math.max(max[j], c);
                sum += c * c;
            }
            minDistance = Math.min(minDistance, (float)Math.sqrt(sum));
        }
        System.out.println("Particles: " + p.numParticles);
        System.out.println("Bounding box: " + format(min, 0) + 
            " to " + format(max, 0));
        System.out.println(String.format(Locale.ROOT, 
            "Smallest distance from the sphere center: %.4f " + 
            "(sphere radius %.2f)", minDistance, SPHERE_RADIUS));
        for (int i = 0; i < p.numConstraints; i++)
        {
            System.out.println("Held particle " + p.constraints[i] + ": " + 
                format(p.positions, p.constraints[i] * 4) + ", held at " + 
                format(p.constraintPositions, i * 4));
        }
    }
    
    /**
     * Format the 3 components of the array that start at the given offset
     * 
     * @param array The array
     * @param offset The offset
     * @return The string
     */
    private static String format(float array[], int offset)
    {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", 
            array[offset], array[offset + 1], array[offset + 2]);
    }
}
