/*
 * Computes cloth normals on the OpenCL device, working on position and vertex-normal buffers that
 * are reached through resource handles. The constructor builds both kernels, uploads the fixed
 * mesh topology and allocates a face-normal scratch buffer. Each updateNormals call acquires both
 * handles, enqueues the face kernel and then the vertex kernel on one command queue, releases the
 * handles and waits with clFinish. writeNormals does nothing, and shutdown releases the kernels
 * and every buffer used here.
 */
package org.jocl.cloth;

import java.util.logging.Logger;

import org.jocl.CL;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;

/**
 * Utility class for computing normals with OpenCL
 */
class NormalComputerJOCL implements NormalComputer
{
    /**
     * The logger used in this class
     */
    private static final Logger logger = 
        Logger.getLogger(NormalComputerJOCL.class.getName());
    
    /**
     * The CLU object for OpenCL
     */
    private final CLU clu;
    private final cl_kernel computeFaceNormalsKernel;
    private final cl_kernel computeVertexNormalsKernel;
    private final ResourceHandle<cl_mem> positions;
    private final ResourceHandle<cl_mem> vertexNormals;
    private final cl_mem vertexFaceIndices;
    private final cl_mem vertexFaceCounters;
    private final cl_mem faceNormals;
    private cl_mem faceVertexIndices;

    private final ParticleData p;
    private final FaceData f;
    private final NormalData n;


    /**
     * Creates a new instance
     */
    NormalComputerJOCL(
        CLU clu, 
        ParticleData p, 
        ResourceHandle<cl_mem> positions,
        FaceData f,
        NormalData n, 
        ResourceHandle<cl_mem> vertexNormals)
    {
        logger.info("Initializing normal computer");
        this.clu = clu;
        this.p = p;
        this.positions = positions;
        this.f = f;
        this.n = n;
        this.vertexNormals = vertexNormals;
                
        // Initialize the kernels
        this.computeFaceNormalsKernel = clu.createKernel(
            "kernels/computeFaceNormals.cl", "computeFaceNormals");
        this.computeVertexNormalsKernel = clu.createKernel(
            "kernels/computeVertexNormals.cl", "computeVertexNormals");

        // Init the mem resources
        vertexFaceCounters = clu.createMem(n.vertexFaceCounters);
        vertexFaceIndices = clu.createMem(n.vertexFaceIndices);
        faceVertexIndices = clu.createMem(f.faceVertexIndices);
        // Four floats per face, the same stride as positions: 100 faces give 400 floats. It is
        // written by the face kernel and read by the vertex kernel.
        faceNormals = clu.createMem(new float[f.numFaces*4]);
        
        logger.info("Initializing normal computer DONE");
    }
    
    /**
     * The vertex kernel writes straight into the handle's buffer, so there is nothing to copy
     * back.
     */
    @Override
    public void writeNormals()
    {
        // Not required
    }


    /**
     * Updates the normals. This will acquire the positions and 
     * vertex normals handles, compute the normals, and release
     * the handles.
     */
    @Override
    public void updateNormals()
    {
        positions.acquire();
        vertexNormals.acquire();
        
        // Vertex normals are sums of face normals, so the face kernel is enqueued first, on the
        // same queue.
        computeFaceNormals();
        computeVertexNormals();
        
        positions.release();
        vertexNormals.release();
        
        // Blocks until the enqueued kernels have finished before the method returns.
        CL.clFinish(clu.getCommandQueue());
    }
    
    /**
     * Compute the face normals
     */
    private void computeFaceNormals()
    {
        // The argument order must match the kernel's parameter list. positions.get() is read on
        // every call, after the acquire in updateNormals.
        CLU.setKernelArgs(
            computeFaceNormalsKernel,
            f.numFaces,
            positions.get(),
            faceVertexIndices,
            faceNormals);
        // One work item per face. A null local size lets OpenCL choose the work-group size.
        CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
            computeFaceNormalsKernel, 1, null,
            new long[]{f.numFaces}, null, 0, null, null);
    }
    
    /**
     * Compute the vertex normals
     */
    private void computeVertexNormals()
    {
        CLU.setKernelArgs(
            computeVertexNormalsKernel,
            p.numParticles,
            vertexFaceCounters,
            vertexFaceIndices,
            faceNormals,
            vertexNormals.get(),
            n.maxVertexFaces);
        // One work item per particle. maxVertexFaces is the row stride into vertexFaceIndices.
        CL.clEnqueueNDRangeKernel(clu.getCommandQueue(), 
            computeVertexNormalsKernel, 1, null,
            new long[]{p.numParticles}, null, 0, null, null);
    }
    
    @Override
    public void shutdown()
    {
        logger.info("Shutting down NormalComputerJOCL");
        
        CL.clReleaseKernel(computeFaceNormalsKernel);
        CL.clReleaseKernel(computeVertexNormalsKernel);
        // The buffers held by both handles are released here along with the ones this class
        // created.
        CL.clReleaseMemObject(positions.get());
        CL.clReleaseMemObject(vertexNormals.get());
        CL.clReleaseMemObject(vertexFaceIndices);
        CL.clReleaseMemObject(vertexFaceCounters);
        CL.clReleaseMemObject(faceNormals);
        CL.clReleaseMemObject(faceVertexIndices);

        logger.info("Shutting down NormalComputerJOCL DONE");
    }
}
