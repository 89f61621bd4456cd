package jp.co.evneren.tool.mgctaskkiller;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Implementation of SensorEventListener for detecting shakes and orientation.
 * 
 * This class:
 * - Processes accelerometer and magnetometer sensor data
 * - Detects device orientation (up, down, left, right)
 * - Detects shake gestures
 * - Notifies callback of orientation changes and shake events
 */
class ShakeSensorListener implements SensorEventListener {
    
    /** First smoothed angle */
    private float tiltX;
    
    /** Second smoothed angle */
    private float tiltY;
    
    /** Third smoothed angle */
    private float tiltZ;

    /** Last accelerometer values */
    private float[] gravity;
    
    /** Last magnetometer values */
    private float[] geomagnetic;

    /** Current device orientation */
    private TiltDirection currentDirection = null;
    
    /** Previous orientation for detecting changes */
    private TiltDirection previousDirection = null;

    /** Current orientation angles */
    private float[] angles = new float[3];

    /** Orientation from the first remapped matrix */
    private float[] orientationA = new float[3];
    
    /** Orientation from the second remapped matrix */
    private float[] orientationB = new float[3];

    /** Size of rotation matrix */
    private final int matrixSize = 16;
    
    /** Matrix for sensor rotation */
    private float[] rotationMatrix = new float[matrixSize];
    
    /** Remapped coordinate system A */
    private float[] remappedA = new float[matrixSize];
    
    /** Remapped coordinate system B */
    private float[] remappedB = new float[matrixSize];

    /** Smoothed angle values */
    private float[] smoothedAngles = new float[]{0f, 0f, 0f};
    
    /** Smoothed acceleration values */
    private float[] smoothedGravity = new float[]{0f, 0f, 0f};
    
    /** Change of the smoothed acceleration values */
    private float[] gravityDelta = new float[]{0f, 0f, 0f};

    /** Whether shake is currently active */
    private boolean shakeActive = false;

    /** Base value of the tilt threshold */
    private final float rangeLimit = 7.5f;
    
    /** Conversion factor from radians to degrees */
    private final float radToDeg = 57.29578f;
    
    /** Threshold for shake detection */
    private final float shakeThreshold = 6.4f;

    /**
     * Called when sensor accuracy changes.
     * Not used in this implementation.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No action needed
    }

    /**
     * Called when sensor values change.
     * Processes accelerometer and magnetometer data to detect orientation and shakes.
     * 
     * @param event The sensor event containing sensor data
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copy sensor values based on sensor type
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Each reading is kept as its own copy, and the newest value of each sensor type
                // is combined below.
                gravity = event.values.clone();
                break;
                
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                break;
                
            default:
                break;
        }

        // Process sensor data when both sensors have reported
        if (geomagnetic == null || gravity == null) {
            // Nothing is computed until both sensor types have reported at least once.
            return;
        }
        
        // Calculate device orientation using accelerometer and magnetometer data
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            // If getRotationMatrix fails, orientationA and orientationB keep their previous
            // values, which are zeros before the first success.
            SensorManager.remapCoordinateSystem(rotationMatrix, 
                    SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedA);
            SensorManager.getOrientation(remappedA, orientationA);
        }
        
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            // The second remap maps the device Y and Z axes, so its angles differ from those of
            // the unremapped first matrix.
            SensorManager.remapCoordinateSystem(rotationMatrix, 
                    SensorManager.AXIS_Y, SensorManager.AXIS_Z, remappedB);
            SensorManager.getOrientation(remappedB, orientationB);
        }

        // Pick the angles from both orientations
        angles[0] = orientationB[2];
        // The angles are the roll from B and the pitch from A and from B. getOrientation yields
        // azimuth, pitch and roll in radians at indices 0, 1 and 2.
        angles[1] = orientationA[1];
        angles[2] = orientationB[1];

        // Sum over all three axes of the absolute change in smoothed acceleration, which is
        // compared to shakeThreshold below.
        float gravityChange = 0f;

        // Apply exponential smoothing filter to angles and acceleration
        for (int i = 0; i < 3; i++) {
            // Convert radians to degrees
            angles[i] = angles[i] * radToDeg;
            
            // Smooth angles
            angles[i] = (angles[i] * smoothingFactorValue()) + 
                    ((1f - smoothingFactorValue()) * smoothedAngles[i]);
            // Exponential smoothing: new = f*current + (1-f)*previous. For example, with f 0.3, a
            // previous 0 and a current 10 degrees give 3 degrees. Acceleration uses
            // filterStrength/2 as its weight, 0.25 by default.
            smoothedAngles[i] = angles[i];

            // Smooth acceleration values
            float filtered = gravity[i] * (ShakeDetector.filterStrength / 2f) + 
                    smoothedGravity[i] * (1f - ShakeDetector.filterStrength / 2f);

            // Calculate change of the smoothed value
            gravityDelta[i] = filtered - smoothedGravity[i];
            
            // Store smoothed value
            smoothedGravity[i] = filtered;
            
            // Add absolute change to total
            gravityChange += Math.abs(gravityDelta[i]);
        }

        // Get smoothed tilt values
        tiltX = smoothedAngles[0];
        tiltY = smoothedAngles[1];
        tiltZ = smoothedAngles[2];

        // Determine device orientation
        if (tiltY < -rangeLimit * 7f) {
            // The limit is 7.5 * 7 = 52.5 degrees. Y is tested before Z, and Z before X, so the
            // first match wins. Face down needs X between 52.5 and 127.5. Anything else counts as
            // neutral and clears previousDirection, so re-entering the same direction fires again.
            currentDirection = TiltDirection.TOP;
        } else if (tiltY > rangeLimit * 7f) {
            currentDirection = TiltDirection.BOTTOM;
        } else if (tiltZ < -rangeLimit * 7f) {
            currentDirection = TiltDirection.RIGHT;
        } else if (tiltZ > rangeLimit * 7f) {
            currentDirection = TiltDirection.LEFT;
        } else if (tiltX > rangeLimit * 7f && tiltX < 127.5f) {
            // Face down
            currentDirection = TiltDirection.DOWN;
        } else {
            // Neutral position
            previousDirection = currentDirection = null;
        }

        // Notify callback of orientation changes
        if (currentDirection != null && !currentDirection.equals(previousDirection)) {
            // A callback fires only when the direction differs from the last one reported.
            // ShakeDetector.callback must be non-null, which only start() ensures.
            switch (currentDirection) {
                case TOP:
                    ShakeDetector.callback.onTiltUp();
                    break;
                    
                case LEFT:
                    ShakeDetector.callback.onTiltLeft();
                    break;
                    
                case RIGHT:
                    ShakeDetector.callback.onTiltRight();
                    break;
                    
                case BOTTOM:
                    ShakeDetector.callback.onTiltDown();
                    break;
                    
                case DOWN:
                    ShakeDetector.callback.onFaceDown();
                    break;
                    
                default:
                    break;
            }
            
            // Remembering the reported direction suppresses repeat callbacks while the device
            // stays tilted.
            previousDirection = currentDirection;
        }

        // Detect shake events
        if (gravityChange > shakeThreshold) {
            // Shake detected
            if (!shakeActive) {
                // onShake fires once when the total passes 6.4. It re-arms only after the total
                // drops below 3.2, and values in between change nothing.
                shakeActive = true;
                ShakeDetector.callback.onShake();
            }
        } else if (gravityChange < shakeThreshold / 2f) {
            // Shake has ended
            shakeActive = false;
        }
        
        // Notify callback of orientation angles
        ShakeDetector.callback.onOrientationChanged(tiltX, tiltY, tiltZ);
    }

    /** Current smoothing factor of the detector */
    private static float smoothingFactorValue() {
        // Read on every event, so a setSensitivity call takes effect on the next sensor reading.
        return ShakeDetector.smoothingFactor;
    }
}
