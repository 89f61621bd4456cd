package jp.co.evneren.tool.mgctaskkiller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects device orientation and shake events using sensor data.
 * 
 * This class provides functionality to:
 * - Detect shakes using accelerometer data
 * - Calculate device orientation using accelerometer and magnetometer
 * - Notify registered listeners of orientation and shake events
 */
public class ShakeDetector {

    /** Reference to the sensor manager service */
    private static SensorManager sensorManager;
    
    /** Accelerometer sensor */
    private static Sensor accelerometer;
    
    /** Magnetometer sensor */
    private static Sensor magnetometer;
    
    /** Listener to receive sensor events */
    static ShakeListener callback;
    
    /** Flag indicating if sensors are available on this device */
    private static Boolean sensorsAvailable;

    /** Flag indicating if detection is currently active */
    private static boolean running = false;

    /** Smoothing factor for the orientation angles */
    static float smoothingFactor = 0.3F;
    
    /** Filter factor for the acceleration values */
    static float filterStrength = 0.5F;

    /** Sensor event listener implementation */
    private static SensorEventListener sensorListener = new ShakeSensorListener();

    /**
     * Set the detection sensitivity.
     * 
     * @param sensitivity Sensitivity value
     */
    public static void setSensitivity(int sensitivity) {
        // For example, sensitivity 0 gives 0.05 and 0.27, and 10 gives 1.85 and 2.67. Before this
        // runs, the defaults 0.3 and 0.5 apply.
        smoothingFactor = sensitivity / 100.0F * 18.0F + 0.05F;
        filterStrength = (sensitivity + 1) * (sensitivity + 1) / 100.0F * 2.0F + 0.25F;
    }

    /**
     * Start listening for sensor events.
     * 
     * @param listener Listener to receive callbacks
     */
    public static void start(ShakeListener listener) {
        // init must have run first: sensorsAvailable is null until then, and unboxing null throws
        // NullPointerException.
        if (sensorsAvailable) {
            if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0 && 
                sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
                // Get sensors
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                // Register for sensor events
                sensorManager.registerListener(sensorListener, accelerometer, 
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(sensorListener, magnetometer, 
                        SensorManager.SENSOR_DELAY_NORMAL);

                // running and callback are set only when both sensors are present and were
                // registered.
                running = true;
                callback = listener;
            } else {
                accelerometer = magnetometer = null;
            }
        }
    }

    /** Getter for running state */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Initialize sensors and check availability.
     * 
     * @param context Application context for accessing system services
     * @return True if sensors are available
     */
    public static boolean init(Context context) {
        // Check if sensor manager is uninitialized
        if (sensorManager == null) {
            // Clearing the cached result forces the availability check to run again whenever no
            // sensor manager is held.
            sensorsAvailable = null;
        }

        // Check if sensors are available
        if (sensorsAvailable == null) {
            // The result starts as false, so a missing sensor manager or missing sensors leaves it
            // false. After the first check the answer is cached.
            sensorsAvailable = Boolean.FALSE;
            
            // Get sensor manager
            sensorManager = (SensorManager) context.getSystemService(
                    Context.SENSOR_SERVICE);
                    
            if (sensorManager != null) {
                // Check for required sensors
                if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0 && 
                    sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
                    // Get sensors
                    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    sensorsAvailable = Boolean.TRUE;
                } else {
                    accelerometer = magnetometer = null;
                }
            }
        }
        
        // Auto-unboxing is safe here because every path above leaves a non-null value.
        return sensorsAvailable;
    }

    /**
     * Stop listening for sensor events.
     * Cleans up sensor registrations and resources.
     */
    public static void stop() {
        // running is cleared first, so it reads false even if unregistering throws.
        running = false;
        
        // Exceptions while unregistering are swallowed, so stop never throws.
        try {
            // Unregister sensor listeners
            if (accelerometer != null) {
                sensorManager.unregisterListener(sensorListener, accelerometer);
            }
            
            if (magnetometer != null) {
                sensorManager.unregisterListener(sensorListener, magnetometer);
            }
            
            // Nulling both sensors makes a repeated stop() unregister nothing.
            accelerometer = magnetometer = null;
        } catch (Exception ignore) {
            // Ignore exceptions during cleanup
        }
    }

    /**
     * Load sensor sensitivity from saved settings.
     * 
     * @param context Application context
     */
    public static void loadSensitivity(Context context) {
        int sensitivity = AppSettings.getSeekBarValue(context);
        setSensitivity(sensitivity);
    }
}
