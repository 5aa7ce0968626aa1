package org.jocl.cloth;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.logging.Logger;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_event;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;
import org.jocl.cloth.utils.ArrayUtils;
import org.jocl.cloth.utils.CLSetup;
import org.jocl.cloth.utils.ProfilingUtils;
import org.jocl.utils.CommandQueues;
import org.jocl.utils.Kernels;
import org.jocl.utils.Mems;

/**
 * Implementation of a {@link Simulation} using JOCL.<br>
 * <br>
 * The actual execution of the kernels is done 
 * in the {@link #performTimeStep(float)} method.
 */
class ClothSimulationCoreJOCL2 implements Simulation
{
    /**
     * The logger used in this class 
     */
    private static final Logger logger =
        Logger.getLogger(ClothSimulationCoreJOCL2.class.getName());

    /**
     * The OpenCL setup, containing the context and command queues
     */
    private final CLSetup clSetup;

    /**
     * The kernel for computing the candidate state of the particles
     */
    private final cl_kernel computeCandidateStateKernel;

    /**
     * The kernel for enforcing the Constraints of the CLEdgeData
     */
    private final cl_kernel enforceConstraintsKernel;

    /**
     * The kernel for the collision detection
     */
    private final cl_kernel collisionDetectionKernel;

    /**
     * The kernel for enforcing the global Constraints
     */
    private final cl_kernel enforceGlobalConstraintsKernel;

    /**
     * The kernel for updating the velocities
     */
    private final cl_kernel updateVelocitiesKernel;

    /**
     * Handle for the positions cl_mem
     */
    private ResourceHandle<cl_mem> positions;

    /**
     * Handle for the candidate positions cl_mem
     */
    private ResourceHandle<cl_mem> candidatePositions;

    /**
     * The particle velocities
     */
    private final cl_mem velocities;

    /**
     * The particle accelerations
     */
    private final cl_mem accelerations;

    /**
     * The particle "invMasses"
     */
    private final cl_mem invMasses;

    /**
     * The Constraints
     */
    private final cl_mem constraints;
    
    /**
     * The positions of the Constraints
     */
    private final cl_mem constraintPositions;

    /**
     * The data of the edges (the neighborhood structure)
     */
    private final EdgeData edgeDatas[];

    /**
     * Data structure representing the EdgeData in an OpenCL-capable way
     */
    private static class CLEdgeData
    {
        /**
         * The indices of the first vertex of each edge
         */
        cl_mem edgeVertexIndices0;
        /**
         * The indices of the second vertex of each edge
         */
        cl_mem edgeVertexIndices1;
        
        /**
         * The array containing the rest length of the edges
         */
        cl_mem edgeRestLengths;
    }
    /**
     * cle[i] holds the device buffers for edgeDatas[i], so both arrays have the same length and
     * order.
     */
    private CLEdgeData cle[];

    
    /**
     * The particle data
     */
    private final ParticleData particleData;

    /**
     * The rendering positions. This is only a reference to the
     * memory that is given into this implementation. This
     * implementation will put the particle positions of
     * a time step into this Buffer when prepareRendering 
     * is called.<br> 
     * <br>
     * If this is <code>null</code>, nothing is copied.
     */
    private final ResourceHandle<FloatBuffer> renderingPositions;

    /**
     * damping goes to the candidate-state kernel, and deviation to the constraint kernel.
     * numIterations is the number of passes over all edge data per time step, and the radius goes
     * to the collision kernel.
     */
    private final float damping = 0.005f;
    private final float deviation = 0.001f;
    private final int numIterations = 20;
    private final float collisionSphereRadius = 0.35f;

    /**
     * Creates a new cloth simulation core.
     * 
     * @param clSetup The OpenCL setup
     * @param particleData The particle data 
     * @param positions An OpenCL reference for initialized positions
     * @param candidatePositions An OpenCL reference for uninitialized
     * candidate positions
     * @param edgeDatas The edge data
     * @param renderingPositions The rendering positions Buffer Object
     */
    ClothSimulationCoreJOCL2(
        CLSetup clSetup,
        ParticleData particleData,
        ResourceHandle<cl_mem> positions,
        ResourceHandle<cl_mem> candidatePositions,
        EdgeData edgeDatas[],
        ResourceHandle<FloatBuffer> renderingPositions)
    {
        logger.info("Initializing cloth simulation core ");
        this.clSetup = clSetup;
        this.particleData = particleData;
        this.positions = positions;
        this.candidatePositions = candidatePositions;
        this.edgeDatas = edgeDatas;
        this.renderingPositions = renderingPositions;

        // Initialize the Constraint masses and accelerations.
        ClothSimulationMethods.initConstraintMasses(
            particleData.numConstraints, 
            particleData.constraints, 
            particleData.invMasses);
        // Both initializations run before the buffers below are created from these arrays, so the
        // buffers start from initialized values.
        ClothSimulationMethods.initAccelerations(
            particleData.numParticles, 
            particleData.accelerations);

        // Create the kernels
        try
        {
            InputStream inputStream = null;

            // Kernel sources are loaded from the classpath root. The name passed with each one
            // must match the kernel function in that file, and each stream is closed once its
            // kernel is built.
            inputStream = getClass().getResourceAsStream(
                "/computeCandidateStateSimple.cl");
            computeCandidateStateKernel = Kernels.createFromStream(
                clSetup.getContext(),
                inputStream, "computeCandidateState");
            inputStream.close();

            inputStream = getClass().getResourceAsStream(
                "/enforceConstraintsSimple.cl");
            enforceConstraintsKernel = Kernels.createFromStream(
                clSetup.getContext(),
                inputStream, "enforceConstraints");
            inputStream.close();

            inputStream = getClass().getResourceAsStream(
                "/collisionDetectionSimple.cl");
            collisionDetectionKernel = Kernels.createFromStream(
                clSetup.getContext(),
                inputStream, "collisionDetection");
            inputStream.close();

            inputStream = getClass().getResourceAsStream(
                "/enforceGlobalConstraintsSimple.cl");
            enforceGlobalConstraintsKernel = Kernels.createFromStream(
                clSetup.getContext(),
                inputStream, "enforceGlobalConstraints");
            inputStream.close();

            inputStream = getClass().getResourceAsStream(
                "/updateVelocitiesSimple.cl");
            updateVelocitiesKernel = Kernels.createFromStream(
                clSetup.getContext(),
                inputStream, "updateVelocities");
            inputStream.close();

        }
        catch (IOException ex)
        {
            String message = "Could not load kernel: "+ex.getMessage();  
            logger.severe(message);
            ex.printStackTrace();
            // The failure is rethrown unchecked; otherwise the final kernel fields would be left
            // unassigned.
            throw new RuntimeException(message, ex);
        }




        // Create the cl_mem objects
        
        velocities = Mems.create(clSetup.getContext(),
            particleData.velocities);
        accelerations = Mems.create(clSetup.getContext(),
            particleData.accelerations);
        invMasses = Mems.create(clSetup.getContext(),
            particleData.invMasses);
        constraints = Mems.create(clSetup.getContext(),
            particleData.constraints);
        constraintPositions = Mems.create(clSetup.getContext(),
            particleData.constraintPositions);


        // Create and fill the memory for the edge data that does not
        // change over multiple calls to performTimeStep

        cle = new CLEdgeData[edgeDatas.length];
        for (int i=0; i<edgeDatas.length; i++)
        {
            cle[i] = new CLEdgeData();
            // edgeVertexIndices stores the two vertices of each edge interleaved. For example,
            // {3,5,4,7} gives e0={3,4} and e1={5,7}.
            int e0[] = ArrayUtils.deinterlace(edgeDatas[i].edgeVertexIndices, 2, 0);
            int e1[] = ArrayUtils.deinterlace(edgeDatas[i].edgeVertexIndices, 2, 1);
            cle[i].edgeVertexIndices0 = Mems.create(clSetup.getContext(), e0);
            cle[i].edgeVertexIndices1 = Mems.create(clSetup.getContext(), e1);
            cle[i].edgeRestLengths = Mems.create(clSetup.getContext(),
                edgeDatas[i].edgeRestLengths);
        }


        logger.info("Initializing cloth simulation core DONE");
    }

    @Override
    public void prepareRendering()
    {
        // If the "rendering positions" have been specified for this
        // implementation, the current positions are copied into them
        if (renderingPositions != null)
        {
            // renderingPositions is acquired before positions and released in reverse order.
            renderingPositions.acquire();

            positions.acquire();
            FloatBuffer renderingPositionsBuffer = renderingPositions.get();
            cl_mem positionsClMem = positions.get();

            // Copy the OpenCL Buffer into the renderingPositionsBuffer
            CommandQueues.enqueueReadBuffer(clSetup.getCommandQueues().get(0), 
                positionsClMem, renderingPositionsBuffer);
            // The queue is finished before the handles are released, so the read into the buffer
            // has completed when others use it.
            CommandQueues.finish(clSetup.getCommandQueues().get(0));

            positions.release();
            renderingPositions.release();
        }
    }


    
    @Override
    public void performTimeStep(float dt)
    {
        positions.acquire();
        candidatePositions.acquire();
        
        // The order matters. The candidates are computed from positions; the edge constraints and
        // collisions then adjust the candidates; velocities come from positions and candidates;
        // and the global constraints use all three.
        computeCandidateState(dt);
        
        enforceConstraints();

        collisionDetection();

        updateVelocities(dt);

        enforceGlobalConstraints();

        positions.release();
        candidatePositions.release();

        // The swap happens only after the release, so release is called on the same handles that
        // were acquired.
        updateState();

        // Just to be sure that all operations are finished:
        clSetup.finishCommandQueues();
    }
    

    /**
     * Compute the candidate positions of the particles
     * 
     * @param dt The time step
     */
    private void computeCandidateState(float dt)
    {
        Kernels.setArgs(computeCandidateStateKernel,
            particleData.numParticles, // int numParticles
            positions.get(), // __global const float* positions
            candidatePositions.get(), // __global float* positionsAfter
            velocities, // __global const float* velocities
            accelerations, // __global const float* accelerations
            damping, // float damping
            dt); // float dt

        boolean profile = false;
        if (!profile)
        {
            // The candidate kernel runs over all particles on the first command queue.
            CommandQueues.enqueueKernel1D(
                clSetup.getCommandQueues().get(0),
                computeCandidateStateKernel,
                particleData.numParticles);
        }
        else
        {
            // In profiling mode, each launch waits for the queue to finish before printing, so
            // steps become synchronous.
            cl_event profilingEvent = new cl_event();

            CommandQueues.enqueueKernel1D(
                clSetup.getCommandQueues().get(0),
                computeCandidateStateKernel,
                particleData.numParticles, 
                null, 
                profilingEvent);

            CommandQueues.finish(clSetup.getCommandQueues().get(0));
            ProfilingUtils.printInfo("candidate   ", profilingEvent);
        }
    }

    /**
     * Enforce the edge constraints, in numIterations passes over
     * all edge data
     */
    private void enforceConstraints()
    {
        for (int i=0; i<numIterations; i++)
        {
            for (int edgeDataIndex = 0; edgeDataIndex < edgeDatas.length; edgeDataIndex++)
            {
                // The arguments are set again for each edge data set, because one kernel object is
                // shared by all of them. The argument order must match the kernel's parameter
                // order.
                int argIndex = 0;

                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_int, 
                    Pointer.to(new int[]{edgeDatas[edgeDataIndex].numEdges}));

                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(cle[edgeDataIndex].edgeVertexIndices0));            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(cle[edgeDataIndex].edgeVertexIndices1));            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(cle[edgeDataIndex].edgeRestLengths));            

                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(candidatePositions.get()));            


                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_mem, 
                    Pointer.to(invMasses));            

                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, Sizeof.cl_float, 
                    Pointer.to(new float[]{deviation}));            

                // localSize defines both the work-group size and the size of every local memory
                // argument below, so all of them change together.
                int localSize = 32;

                // The local work group memory: one element per work item
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_int, null);            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_float, null);            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_float, null);            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_float4, null);            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_float4, null);            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_float, null);            
                CL.clSetKernelArg(enforceConstraintsKernel, argIndex++, localSize * Sizeof.cl_float, null);            

                long localWorkSize[] = new long[] { localSize };
                // The global size must be a multiple of the local size. For example, 100 edges run
                // as 128 work items, and the real count is passed as the first argument.
                long globalWorkSize[] = 
                    new long[]{ snap(edgeDatas[edgeDataIndex].numEdges, localWorkSize[0])};
                boolean profile = false;

                if (!profile)
                {
                    CL.clEnqueueNDRangeKernel(
                        clSetup.getCommandQueues().get(0),
                        enforceConstraintsKernel,    // cl_kernel kernel, 
                        1,                // cl_uint work_dim, 
                        null,             // const size_t *global_work_offset, 
                        globalWorkSize,   // const size_t *global_work_size
                        localWorkSize,    // const size_t *local_work_size
                        0,                // cl_uint num_events_in_wait_list, 
                        null,             // const cl_event *event_wait_list, 
                        null);            // cl_event *event
                }
                else
                {
                    cl_event profilingEvent = new cl_event();

                    CL.clEnqueueNDRangeKernel(
                        clSetup.getCommandQueues().get(0),
                        enforceConstraintsKernel,    // cl_kernel kernel, 
                        1,                // cl_uint work_dim, 
                        null,             // const size_t *global_work_offset, 
                        globalWorkSize,   // const size_t *global_work_size
                        localWorkSize,    // const size_t *local_work_size
                        0,                // cl_uint num_events_in_wait_list, 
                        null,             // const cl_event *event_wait_list, 
                        profilingEvent);            // cl_event *event

                    CL.clFinish(clSetup.getCommandQueues().get(0));
                    ProfilingUtils.accumulate(
                        String.format("enforceConstraints%2d", edgeDataIndex),
                        profilingEvent);
                    // The profiling event is released after each launch, so no events pile up
                    // across iterations.
                    CL.clReleaseEvent(profilingEvent);
                }
            }
        }
    }



    /**
     * Return the smallest multiple of "multiple" that is not smaller
     * than the given number
     * @param number The number
     * @param multiple The multiple
     * @return The snapped value
     */
    private static long snap(long number, long multiple)
    {
        // Here, 100 and 32 give 100 - 4 + 32 = 128, and exact multiples are returned unchanged.
        // multiple must not be zero.
        if (number % multiple == 0)
            return number;

        return number - (number % multiple) + multiple;
    }



    /**
     * Perform the collision detection
     */
    private void collisionDetection()
    {
        Kernels.setArgs(collisionDetectionKernel,
            particleData.numParticles, // int numParticles, 
            candidatePositions.get(), // __global float* positions, 
            collisionSphereRadius); // float sphereRadius

        CommandQueues.enqueueKernel1D(
            clSetup.getCommandQueues().get(0),
            collisionDetectionKernel, particleData.numParticles);
    }


    /**
     * Update the particle velocities
     * 
     * @param dt The time step
     */
    private void updateVelocities(float dt)
    {
        Kernels.setArgs(updateVelocitiesKernel,
            particleData.numParticles, // int numParticles, 
            positions.get(), // __global float* positions,
            candidatePositions.get(), // __global float* positionsAfter,
            velocities, // __global float* velocities,
            dt); // float dt

        CommandQueues.enqueueKernel1D(
            clSetup.getCommandQueues().get(0), 
            updateVelocitiesKernel,
            particleData.numParticles); 
    }


    /**
     * Enforce the global Constraints
     */
    private void enforceGlobalConstraints()
    {
        // The constraint positions are written again each step from the host array, so changes
        // made to particleData.constraintPositions take effect in the next step.
        CommandQueues.enqueueWriteBuffer(clSetup.getCommandQueues().get(0), 
            constraintPositions, FloatBuffer.wrap(particleData.constraintPositions));

        Kernels.setArgs(enforceGlobalConstraintsKernel,
            particleData.numConstraints, // int numConstraints, 
            constraints, // __global float* constraints, 
            constraintPositions, // __global float* constraintPositions, 
            positions.get(), // __global float* positions, 
            candidatePositions.get(), // __global float* positionsAfter,
            velocities); // __global float* velocities)

        // This kernel runs once per constraint, not once per particle.
        CommandQueues.enqueueKernel1D(
            clSetup.getCommandQueues().get(0),
            enforceGlobalConstraintsKernel,
            particleData.numConstraints);
    }


    /**
     * Swap the handles for the positions and candidate
     * positions
     */
    private void updateState()
    {
        // The candidate buffer becomes the current positions, and the old positions buffer is
        // reused for the next candidates, so no data is copied.
        ResourceHandle<cl_mem> tmp = positions;
        positions = candidatePositions;
        candidatePositions = tmp;
    }

    @Override
    public void shutdown()
    {
        logger.info("Shutting down ClothSimulationCoreJOCL");
        
        // Both position buffers are released through the current handles; after any number of
        // swaps they are still the same two buffers.
        Mems.release(new cl_mem[]{
            positions.get(),
            candidatePositions.get(),
            velocities,
            accelerations,
            invMasses,
            constraints,
            constraintPositions
        });
        
        for (int i=0; i<cle.length; i++)
        {
            Mems.release(new cl_mem[]{
                cle[i].edgeVertexIndices0,
                cle[i].edgeVertexIndices1,
                cle[i].edgeRestLengths
            });
        }

        Kernels.release(new cl_kernel[]{
            computeCandidateStateKernel,
            enforceConstraintsKernel,
            collisionDetectionKernel,
            enforceGlobalConstraintsKernel,
            updateVelocitiesKernel
        });

        
        logger.info("Shutting down ClothSimulationCoreJOCL DONE");
    }

    
    
}
