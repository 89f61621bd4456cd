package jp.co.evneren.tool.mgctaskkiller;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for ad management operations.
 */
class AdHandler extends Handler {
    /** Reference to the ad controller */
    final AdController owner;

    /**
     * Constructor.
     * 
     * @param owner The AdController instance to control
     */
    AdHandler(AdController owner) {
        this.owner = owner;
    }

    /**
     * Process incoming messages.
     * 
     * @param msg The message to process
     */
    @Override
    public void handleMessage(Message msg) {
        // Only code 1 is handled; every other message code is ignored.
        switch (msg.what) {
            case 1:  // Rotate to next ad
                owner.rotateAd();
                break;
        }
    }
}
