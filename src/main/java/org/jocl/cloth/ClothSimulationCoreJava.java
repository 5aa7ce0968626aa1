package org.jocl.cloth;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An implementation of the {@link Simulation} interface, using Java
 */
class ClothSimulationCoreJava implements Simulation
{
    /**
     * The positions of the vertices, as a resource handle
     */
    private final ResourceHandle<FloatBuffer> positionsHandle;
    
    /** The particle data */
    private final ParticleData p;

    /** The independent edge sets */
    private final EdgeData e[];
    
    /** The executor service */
    private final ExecutorService executorService;
    
    /** The number of processors */
    private final int numProcessors;
    
    /** The particle batch size */
    private final int particleBatchSize;
    
    /**
     * The damping factor for the velocity
     */
    private final float damping = 0.8f;
    
    /**
     * The allowed deviation of vertices from the independent sets
     */
    private final float deviation = 0.001f;
    
    /**
     * The number of iterations for solving the constraints
     */
    private final int numIterations = 10;
    
    /**
     * The radius of the collision sphere
     */
    private final float collisionSphereRadius = 0.35f;


    /**
     * Creates a new cloth simulation with the given particle data 
     * and independent sets that are used for resolving edge constraints
     * 
     * @param positionsHandle The positions, as a resource handle
     * @param p The {@link ParticleData}
     * @param e The independent sets
     */
    ClothSimulationCoreJava(
        ResourceHandle<FloatBuffer> positionsHandle,
        ParticleData p,
        EdgeData e[])
    {
        this.positionsHandle = positionsHandle;
        this.p = p;
        this.e = e;

        ClothSimulationMethods.initConstraintMasses(
            p.numConstraints, p.constraints, p.invMasses);
        ClothSimulationMethods.initAccelerations(
            p.numParticles, p.accelerations);

        executorService = Executors.newCachedThreadPool();
        numProcessors = Runtime.getRuntime().availableProcessors();
        // Rounded up so every particle falls in some batch. For 10 particles on 4 processors the
        // size is 3, giving ranges 0-3, 3-6, 6-9 and 9-12. The last range can pass numParticles,
        // which is passed along with every range.
        particleBatchSize = 
            (int)Math.ceil((double)p.numParticles/numProcessors);        
    }
    
    @Override
    public void prepareRendering()
    {
        // Copies the host positions into the handle's buffer between acquire and release.
        positionsHandle.acquire();
        FloatBuffer verticesBuffer = positionsHandle.get();
        verticesBuffer.put(p.positions);
        positionsHandle.release();
    }

    @Override
    public void performTimeStep(final float dt)
    {
        List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();

        // One task per processor, each covering its own particle range.
        for (int i=0; i<numProcessors; i++)
        {
            final int minIndex = i * particleBatchSize;
            final int maxIndex = minIndex + particleBatchSize;

            Callable<Void> callable = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    ClothSimulationMethods.computeCandidateState(p.numParticles, 
                        minIndex, maxIndex, p.positions, 
                        p.candidatePositions, 
                        p.velocities, p.accelerations, damping, dt);
                    return null;
                }
            };
            tasks.add(callable);
        }
        try
        {
            // Blocks until every task has completed, so the constraint phase only sees finished
            // candidate positions.
            executorService.invokeAll(tasks);
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag. The step still continues with the remaining phases.
            Thread.currentThread().interrupt();
        }

        tasks.clear();

        // Called from this thread after the candidate phase. It submits its own per-iteration
        // tasks.
        enforceConstraints(
            e, p.candidatePositions, p.invMasses, deviation, numIterations);

        for (int i=0; i<numProcessors; i++)
        {
            final int minIndex = i * particleBatchSize;
            final int maxIndex = minIndex + particleBatchSize;

            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception
                {
                    // Collision detection and the velocity update run in the same task on the same
                    // range. Velocities are therefore computed from the collision-corrected
                    // candidates of that range.
                    ClothSimulationMethods.collisionDetection(p.numParticles, 
                        minIndex, maxIndex, p.candidatePositions, 
                        collisionSphereRadius);
                    ClothSimulationMethods.updateVelocities(p.numParticles,
                        minIndex, maxIndex,
                        p.positions, p.candidatePositions, 
                        p.velocities, dt);
                    return null;
                }
            };
            tasks.add(callable);
        }
        try
        {
            executorService.invokeAll(tasks);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }

        // Runs on the calling thread after all parallel work of the step has completed.
        ClothSimulationMethods.enforceGlobalConstraints(p.numConstraints, 
            p.constraints, p.constraintPositions, 
            p.positions, p.candidatePositions, p.velocities);

        // Swaps positions and candidatePositions so the next step starts from this step's result.
        updateState();
    }

    /**
     * Enforce the constraints for the particles in the given arrays, 
     * modifying the given arrays in-place, in the given number of iterations
     * 
     * @param e The independent edge sets
     * @param candidatePositions The candidate positions
     * @param invMasses The inverse masses
     * @param deviation The allowed deviation
     * @param numIterations The number of iterations
     */
    private void enforceConstraints(
        final EdgeData e[], 
        final float candidatePositions[],
        final float invMasses[],
        final float deviation,
        final int numIterations)
    {
        for (int i=0; i<numIterations; i++)
        { 
            // One task per independent set. The sets share vertices, so each set 
            // is submitted only after the previous one has finished.
            for (int s=0; s<e.length; s++)
            {
                List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
                final int numEdges = e[s].numEdges;
                final int edgeVertexIndices[] = e[s].edgeVertexIndices;
                final float edgeRestLengths[] = e[s].edgeRestLengths; 
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception
                    {
                        ClothSimulationMethods.enforceConstraintsSingleIteration(
                            numEdges, edgeVertexIndices, edgeRestLengths, 
                            candidatePositions, invMasses, deviation);
                        return null;
                    }
                };
                tasks.add(callable);
                try
                {
                    executorService.invokeAll(tasks);
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Swap the positions and candidate positions arrays
     */
    private void updateState()
    {
        // Only the array references are exchanged; other holders of either array keep their
        // reference.
        float t[] = p.positions;
        p.positions = p.candidatePositions;
        p.candidatePositions = t;
    }

    @Override
    public void shutdown()
    {
        // Stops the threads of the executor, so that they do not keep the JVM running
        executorService.shutdown();
    }

}
