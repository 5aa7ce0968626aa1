package org.jocl.cloth;

import java.util.logging.Logger;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_event;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;
import org.jocl.cloth.utils.ProfilingUtils;

/**
 * An implementation of the {@link Simulation} interface, using OpenCL
 */
class ClothSimulationCoreJOCL implements Simulation
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(ClothSimulationCoreJOCL.class.getName());

    /**
     * The OpenCL utility instance
     */
    private final CLU clu;
    
    /**
     * The kernel for computing the candidate state
     */
    private final cl_kernel computeCandidateStateKernel;

    /**
     * The kernel for enforcing the constraints
     */
    private final cl_kernel enforceConstraintsKernel;
    
    /**
     * The kernel for detecting collisions
     */
    private final cl_kernel collisionDetectionKernel;
    
    /**
     * The kernel for enforcing global constraints
     */
    private final cl_kernel enforceGlobalConstraintsKernel;
    
    /**
     * The kernel for updating the velocities from the positions
     * in the current and candidate state
     */
    private final cl_kernel updateVelocitiesKernel;

    // Particle data
    
    private ResourceHandle<cl_mem> positions;
    /**
     * Not final because updateState swaps this handle with positions after every time step.
     */
    private ResourceHandle<cl_mem> candidatePositions;
    private final cl_mem velocities;
    private final cl_mem accelerations;
    private final cl_mem invMasses;
    private final cl_mem constraints;
    private final cl_mem constraintPositions;
    
    // Edge data
    private final EdgeData e[];
    /**
     * Device copies of one independent edge set. cle[i] is created from e[i], so both arrays share
     * the same index and length.
     */
    private static class CLEdgeData
    {
        cl_mem edgeVertexIndices;
        cl_mem edgeRestLengths;
    }
    private CLEdgeData cle[];
    
    /**
     * The particle data
     */
    private final ParticleData p;
    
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
     * Whether the += operations should go to local instead
     * of global memory 
     */
    private final boolean useLocal = true;

    /**
     * Creates a new cloth simulation with the given OpenCL object, 
     * particle data and independent sets that are used for resolving
     * edge constraints
     * 
     * @param clu The {@link CLU} object
     * @param p The {@link ParticleData}
     * @param positions The positions, as a resource handle
     * @param candidatePositions The candidate positions, as a resource handle
     * @param e The independent sets
     */
    ClothSimulationCoreJOCL(
        CLU clu, ParticleData p,
        ResourceHandle<cl_mem> positions, 
        ResourceHandle<cl_mem> candidatePositions, 
        EdgeData e[])
    {
        logger.info("Initializing cloth simulation core ");

        this.clu = clu;
        this.p = p;
        this.positions = positions;
        this.candidatePositions = candidatePositions;
        this.e = e;
        // Runs before invMasses and accelerations are uploaded below, so the device buffers are
        // created from the initialized host arrays.
        ClothSimulationMethods.initConstraintMasses(
            p.numConstraints, p.constraints, p.invMasses);
        ClothSimulationMethods.initAccelerations(p.numParticles, p.accelerations);

        // Selects the kernel source file: useLocal picks "enforceConstraintsSimpleLocal.cl",
        // otherwise "enforceConstraintsSimpleGlobal.cl".
        String local = "Local";
        if (!useLocal)
        {
            local = "Global";
        }
        
        computeCandidateStateKernel = clu.createKernel(
            "kernels/computeCandidateStateSimple.cl", 
            "computeCandidateState");
        enforceConstraintsKernel = clu.createKernel(
            "kernels/enforceConstraintsSimple"+local+".cl", 
            "enforceConstraints");
        collisionDetectionKernel = clu.createKernel(
            "kernels/collisionDetectionSimple.cl", 
            "collisionDetection");
        enforceGlobalConstraintsKernel = clu.createKernel(
            "kernels/enforceGlobalConstraintsSimple.cl", 
            "enforceGlobalConstraints");
        updateVelocitiesKernel = clu.createKernel(
            "kernels/updateVelocitiesSimple.cl", 
            "updateVelocities");
        
        velocities = clu.createMem(p.velocities);
        accelerations = clu.createMem(p.accelerations);
        invMasses = clu.createMem(p.invMasses);
        constraints = clu.createMem(p.constraints);
        constraintPositions = clu.createMem(p.constraintPositions);

        cle = new CLEdgeData[e.length];
        for (int i=0; i<e.length; i++)
        {
            cle[i] = new CLEdgeData();
            
            cle[i].edgeVertexIndices = clu.createMem(e[i].edgeVertexIndices);
            cle[i].edgeRestLengths = clu.createMem(e[i].edgeRestLengths); 
        }
        
        logger.info("Initializing cloth simulation core DONE");
    }
    
    @Override
    public void prepareRendering()
    {
        // Nothing to do here. (Since no updated positions were
        // copied from the GPU, writing them to a vertex buffer
        // is not required)
    }

    @Override
    public void performTimeStep(float dt)
    {
        // Both handles stay acquired while all kernels of this step are enqueued. They are
        // released only after the last kernel that uses them.
        positions.acquire();
        candidatePositions.acquire();
        computeCandidateState(dt);
        enforceConstraints();
        collisionDetection();
        // Velocities are derived after collision detection, so they reflect the corrected
        // candidate positions.
        updateVelocities(dt);
        enforceGlobalConstraints();
        positions.release();
        candidatePositions.release();
        // Waits for every enqueued kernel. Swapping the handles while kernels still run would
        // change which buffer the next step treats as current.
        CL.clFinish(clu.getCommandQueue());
        // After the swap, this step's candidate buffer becomes next step's positions buffer.
        updateState();
    }

    /**
     * Compute the candidate state for the given time step
     * 
     * @param dt The time step
     */
    private void computeCandidateState(float dt)
    {
        CLU.setKernelArgs(computeCandidateStateKernel, 
            p.numParticles, positions.get(), 
            candidatePositions.get(), velocities, 
            accelerations, damping, dt);

        boolean profile = false;
        if (!profile)
        {
            CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
                computeCandidateStateKernel, 1,
                null, new long[]{p.numParticles}, 
                null, 0, null, null);
        }
        else
        {
            cl_event event = new cl_event();
            CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
                computeCandidateStateKernel, 1,
                null, new long[]{p.numParticles}, 
                null, 0, null, event);
            CL.clFinish(clu.getCommandQueue());
            ProfilingUtils.printInfo("candidate   ", event);
        }
    }
    
    /**
     * Enforce the constraints, in the configured number of iterations
     */
    private void enforceConstraints()
    {
        for (int i=0; i<numIterations; i++)
        {
            // Each independent set is a separate launch on the same queue, so the sets are
            // processed one after another within an iteration.
            for (int b = 0; b < e.length; b++)
            {
                int argIndex = 0;
                // Argument indices must match the kernel's parameter order. argIndex increments
                // after each call, and the local-memory arguments below continue the same
                // sequence.
                CL.clSetKernelArg(
                    enforceConstraintsKernel, argIndex++, 
                    Sizeof.cl_int, Pointer.to(
                        new int[]{ e[b].numEdges }));
                CL.clSetKernelArg(
                    enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(cle[b].edgeVertexIndices));
                CL.clSetKernelArg(
                    enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(cle[b].edgeRestLengths));
                CL.clSetKernelArg(
                    enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(candidatePositions.get()));
                CL.clSetKernelArg(
                    enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(invMasses));
                CL.clSetKernelArg(
                    enforceConstraintsKernel, argIndex++, Sizeof.cl_float, 
                    Pointer.to(new float[]{ deviation }));

                // Used both as the work-group size and to size the local-memory arguments.
                // Changing it changes both.
                int localSize = 128;
                
                // A null pointer with a size allocates that many bytes of local memory per work
                // group. Here 4 * 128 * 2 = 1024 bytes. The float4 buffer below takes 16 * 128 * 2
                // = 4096 bytes.
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, 
                    Sizeof.cl_float * localSize * 2, null);
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, 
                    Sizeof.cl_uint * localSize, null);

                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, 
                    Sizeof.cl_float4 * localSize * 2, null);
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, 
                    Sizeof.cl_float * localSize * 2, null);

                long localWorkSize[] = new long[]{localSize}; 
                // The global size is rounded up to a multiple of 128 so it divides evenly by the
                // work-group size. For example, 1000 edges give 1024 work items; numEdges is
                // passed as the first argument.
                long globalWorkSize[] = new long[]{snap(
                    e[b].numEdges, localWorkSize[0])};

                boolean profile = false;
                if (!profile)
                {
                    CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
                        enforceConstraintsKernel, 1,
                        null, globalWorkSize,
                        localWorkSize, 0, null, null);
                }
                else
                {
                    cl_event event = new cl_event();
                    CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
                        enforceConstraintsKernel, 1,
                        null, globalWorkSize,
                        localWorkSize, 0, null, event);
                    CL.clFinish(clu.getCommandQueue());
                    ProfilingUtils.accumulate(
                        String.format("enforceConstraints%2d", b), event);
                    CL.clReleaseEvent(event);
                }
            }
            // Ends each iteration only after all its sets have finished on the device.
            CL.clFinish(clu.getCommandQueue());
        }
    }
    
    /**
     * Snap the given number to the next multiple of the given modulus
     * 
     * @param value The input value
     * @param modulus The modulus
     * @return The next multiple
     */
    private static long snap(long value, long modulus)
    {
        // Rounds up to a multiple of modulus. For 1000 and 128: 1000 % 128 = 104, and 1000 - 104 +
        // 128 = 1024. Exact multiples are returned unchanged. A modulus of 0 throws
        // ArithmeticException.
        return value % modulus == 0 ? 
            value : value - value % modulus + modulus;
    }

    /**
     * Apply collision detection with colliding objects
     */
    private void collisionDetection()
    {
        CLU.setKernelArgs(collisionDetectionKernel, 
            p.numParticles, candidatePositions.get(), 
            collisionSphereRadius);
        CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
            collisionDetectionKernel, 1,
            null, new long[]{p.numParticles}, 
            null, 0, null, null);
    }
    
    /**
     * Update the velocities from the current and candidate positions
     * 
     * @param dt The time step 
     */
    private void updateVelocities(float dt)
    {
        CLU.setKernelArgs(updateVelocitiesKernel, 
            p.numParticles, positions.get(), 
            candidatePositions.get(),
            velocities, dt);
        CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
            updateVelocitiesKernel, 1,
            null, new long[]{p.numParticles}, 
            null, 0, null, null);
    }

    /**
     * Enforce the global constraints
     */
    private void enforceGlobalConstraints()
    {
        // Update the positions of the constraints
        CL.clEnqueueWriteBuffer(clu.getCommandQueue(), constraintPositions, 
            true, 0, p.numConstraints * Sizeof.cl_float * 4, 
            Pointer.to(p.constraintPositions), 0, null, null);
        
        // Gets both position buffers and the velocities, so it runs after updateVelocities in
        // performTimeStep.
        CLU.setKernelArgs(enforceGlobalConstraintsKernel, 
            p.numConstraints, constraints, constraintPositions,
            positions.get(), candidatePositions.get(), velocities);
        CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
            enforceGlobalConstraintsKernel, 1,
            null, new long[]{p.numConstraints}, 
            null, 0, null, null);
    }
    
    /**
     * Swap the positions and candidate positions arrays
     */
    private void updateState()
    {
        // Only the two handles are exchanged; no buffer contents move.
        ResourceHandle<cl_mem> tmp = positions;
        positions = candidatePositions;
        candidatePositions = tmp;
    }

    @Override
    public void shutdown()
    {
        logger.info("Shutting down ClothSimulationCoreJOCL");

        // Releases whatever buffers the handles hold at this moment, which depends on how many
        // swaps have occurred.
        CL.clReleaseMemObject(positions.get());
        CL.clReleaseMemObject(candidatePositions.get());
        CL.clReleaseMemObject(velocities);
        CL.clReleaseMemObject(accelerations);
        CL.clReleaseMemObject(invMasses);
        CL.clReleaseMemObject(constraints);
        CL.clReleaseMemObject(constraintPositions);
        for (int i=0; i<cle.length; i++)
        {
            CL.clReleaseMemObject(cle[i].edgeVertexIndices);
            CL.clReleaseMemObject(cle[i].edgeRestLengths);
        }
        
        CL.clReleaseKernel(computeCandidateStateKernel);
        CL.clReleaseKernel(enforceConstraintsKernel);
        CL.clReleaseKernel(collisionDetectionKernel);
        CL.clReleaseKernel(enforceGlobalConstraintsKernel);
        CL.clReleaseKernel(updateVelocitiesKernel);

        logger.info("Shutting down ClothSimulationCoreJOCL DONE");

    }

}
