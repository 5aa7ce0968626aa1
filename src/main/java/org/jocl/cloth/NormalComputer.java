package org.jocl.cloth;

/**
 * Common interface for computing normals
 */
interface NormalComputer
{
    /**
     * Write the normals back to the handle
     */
    void writeNormals();
    
    /**
     * Update the normals
     */
    void updateNormals();
    
    /**
     * Release all resources
     */
    void shutdown();
    
}
