package jp.co.evneren.tool.mgctaskkiller;

/**
 * Interface for receiving callbacks from the ShakeDetector.
 * 
 * Implement this interface to receive notifications about
 * device orientation changes and shake events.
 */
public interface ShakeListener {
    /**
     * Called when tilted upward.
     */
    void onTiltUp();

    /**
     * Called with the smoothed orientation angles in degrees.
     * 
     * @param yaw First smoothed angle
     * @param pitch Second smoothed angle
     * @param roll Third smoothed angle
     */
    void onOrientationChanged(float yaw, float pitch, float roll);

    /**
     * Called when tilted downward.
     */
    void onTiltDown();
    
    /**
     * Called when tilted to the right.
     */
    void onTiltRight();
    
    /**
     * Called when tilted to the left.
     */
    void onTiltLeft();
    
    /**
     * Called when device is placed face down.
     */
    void onFaceDown();
    
    /**
     * Called when a shake event is detected.
     */
    void onShake();
}
