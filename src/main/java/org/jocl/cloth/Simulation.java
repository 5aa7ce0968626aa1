package org.jocl.cloth;

/**
 * Common interface for the cloth simulations
 */
interface Simulation
{
    /**
     * Perform a single time step of the simulation
     * 
     * @param dt The time step
     */
    void performTimeStep(float dt);
    
    /**
     * Prepare the current state of the simulation for rendering
     */
    void prepareRendering();
    
    /**
     * Release all resources
     */
    void shutdown();
    
}
