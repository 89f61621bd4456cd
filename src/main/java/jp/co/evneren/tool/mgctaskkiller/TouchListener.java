/*
 * Routes the raw screen coordinates of each touch to the config's drag logic: down starts a drag
 * on the view, move tracks it, up updates the hover item.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener
{
	final MgcTaskKillerConfig config;
	
	
	TouchListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		float x = event.getRawX();
		float y = event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			config.startDrag(view, x, y);
			break;
		case MotionEvent.ACTION_UP:
			config.updateHoverItem(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			config.moveDrag(x, y);
			break;
		}
		
		// The event is never consumed, so the view's own touch handling still runs.
		return false;
	}
}
