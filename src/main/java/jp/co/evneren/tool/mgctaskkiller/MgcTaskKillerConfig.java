/*
 * Runs the main task-killer screen, listing the service's running apps and letting a chosen app
 * icon be dragged onto one of four target blocks that launch it, kill it, flag it or open its
 * settings page. onCreate binds the views, applies the saved theme and starts the entry fade.
 * onResume starts a 33 ms Timer, a message handler and a monitor thread, and onPause stops them
 * and finishes the activity. Frame animations share the animMode, animPhase, animFrame and fade*
 * fields and move forward one frame per runAnimStep call. The drag entry points need startDrag
 * first, because it sets the offset that beginItemAnimation and endDrag subtract.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;

import jp.co.evneren.tool.mgctaskkiller.admin.AdminUtils;

public class MgcTaskKillerConfig extends Activity implements OnDismissListener{
	private LinearLayout configLayout;
	private ListView mainList;

	LayoutInflater inflater;
	ArrayAdapter listAdapter;
	private LinearLayout topPane, sidePane, ddLayout;
	LinearLayout helpLayout, ddItem;
	HorizontalScrollView actScroll;

	private ImageView ddItemIcon;

	
	/**
	 * Screen position of configLayout, filled by startDrag; every later layout coordinate is a
	 * global coordinate minus this offset.
	 */
	private Point offset;

	private AdController adController;
	static Handler uiHandler;
	
	private final int stateIdle = 0;
	private final int stateStarting = 1;
	private final int stateRunning = 2;
	private final int stateDone = 3;
	

	private static final int DIALOG_ADMIN_REQUEST = 1;

	private static final String marketUrl = "market://search?q=pub:ExamplePublisher";
	static final int animStepMessage = 99;
	private static final int timerPeriod = 33;
	private int orientation = 0;
	private Resources resources;

	
	/**
	 * Set by waitForTick and expected to be cleared by the tick side; the busy wait loops on it.
	 */
	boolean waitingForTick = false;

	int tickCount = 4; 


	boolean monitorActive = false;
	int currentPage = 0;

	private int themeIndex = 0;
	
	public static boolean activityAlive = false;
	private int animMode = -1;
	private static final int[] normalBlockRes = new int[]{
			R.drawable.block_corners,
			R.drawable.block_corners2,
			R.drawable.block_corners3,
			R.drawable.block_corners4,
			R.drawable.block_corners5,
			R.drawable.block_corners6,
			R.drawable.block_corners7,
			R.drawable.block_corners8,
	};
	private static final int[] onBlockRes = new int[]{
		R.drawable.block_corners_on,
		R.drawable.block_corners2_on,
		R.drawable.block_corners3_on,
		R.drawable.block_corners4_on,
		R.drawable.block_corners5_on,
		R.drawable.block_corners6_on,
		R.drawable.block_corners7_on,
		R.drawable.block_corners8_on,
	};
	private static final int[] blockTransRes = new int[]{
		R.drawable.block_corners_tr,
		R.drawable.block_corners2_tr,
		R.drawable.block_corners3_tr,
		R.drawable.block_corners4_tr,
		R.drawable.block_corners5_tr,
		R.drawable.block_corners6_tr,
		R.drawable.block_corners7_tr,
		R.drawable.block_corners8_tr,
	};
	private static final int[] colorRes = new int[]{
		R.color.col_1_green,
		R.color.col_2_orange,
		R.color.col_3_blue,
		R.color.col_4_red,
		R.color.col_5_yellow,
		R.color.col_6_purple,
		R.color.col_7_white,
		R.color.col_7_white,
	};
	

	OnClickListener screenOffClick = new AdminToggleClickListener(
			this);
	OnClickListener autoOffClick = new AutoOffToggleListener(this);
	OnClickListener autoOnClick = new AutoOnToggleListener(this);
	OnClickListener killClick = new ResetTasksClickListener(this);

	OnClickListener autoBatteryClick = new AutoBatteryClickListener(this);

	
	private int dragStartX = 0, dragStartY = 0;
	/**
	 * Current top-left of the floating ddItem in configLayout coordinates, while dragStartX/Y hold
	 * where the drag began.
	 */
	int dragX = 0, dragY = 0;

	/**
	 * hoverIndex is the target block under the finger when released, and selectedIndex is the list
	 * position being dragged; -1 means none, and most drag methods do nothing while selectedIndex
	 * is -1.
	 */
	private int hoverIndex = -1;
	private int selectedIndex = -1;
	
	/**
	 * Top-left the floating icon slides toward: the list row in beginItemAnimation, or the hovered
	 * block in endDrag.
	 */
	private int ddCenterX, ddCenterY;
	private static final int[] ddItemIds = new int[] { R.id.dd_0, R.id.dd_1, R.id.dd_2, R.id.dd_3 };
	

	private Thread monitorThread;
	private Runnable monitorTask = new TaskPollRunnable(this);

	private View pendingView;

	private float touchDownX, touchDownY;
	

	Animation labelFadeIn;
	private int animFrame = 0;
	private int animPhase = 0;
	/**
	 * Frame counts per animation stage; at one step per tick they set how many ticks each stage
	 * lasts.
	 */
	private final int dragFrames = 12, blinkFrames = 8, finishFrames = 8;
	private Animation[] ddAnims;
	Animation ddStartAnim;
	private Animation ddEndAnim;

	int pageWidth;
	
	private static final int pageCount = 7;
	private static final int lastPage = pageCount - 1;
	private static final int firstPage = 0;
	private final float zeroOffset = 0f;
	private final int pageDelta = 3;

	private float scrollPos;

	int ddSize;

	float swipeDistance;
	float lastTouchX;
	private View fadeTarget;
	private int fadeFrom, fadeTo;
	private int fadeStep = 0, fadeSteps = 0;
	private final int bgFadeSteps = 50;
	private final int ddFadeSteps = 10;

	String[] actLabels;
	TextView actLabel;

	PackageManager packageManager;
	
	int iconWidth, iconHeight;

	/**
	 * Needs resources and currentPage to be set already, as onCreate does. It must also run before
	 * applyTheme, because setupDdItems fills the ddItems array that applyTheme loops over.
	 */
	private void bindViews(){
		configLayout = (LinearLayout) findViewById(R.id.config_layout);
		topPane = (LinearLayout) findViewById(R.id.top_pane);
		mainList = (ListView) findViewById(R.id.main_list);

		sidePane = (LinearLayout) findViewById(R.id.side_pane);
		helpLayout = (LinearLayout) findViewById(R.id.help_layout);
		((ViewGroup)helpLayout.getParent()).removeView(helpLayout);
		ddLayout = (LinearLayout) findViewById(R.id.dd_layout);
		ddItem = (LinearLayout) findViewById(R.id.dd_item);
		ddItemIcon = (ImageView) findViewById(R.id.dd_item_icon);
		View scrOff = findViewById(R.id.scr_off);
		View autoOn = findViewById(R.id.auto_on);
		View autoOff = findViewById(R.id.auto_off);
		View autoBatt = findViewById(R.id.auto_batt);
		// Each option box starts out showing the saved setting, using the enabled or disabled
		// selector.
		setOptionBackground(autoOn, AppSettings.isAutoOn(this));
		setOptionBackground(autoOff, AppSettings.isAutoOff(this));
		setOptionBackground(autoBatt, AppSettings.isAutoBatt(this));
		Button killBtn = (Button) findViewById(R.id.btn_kill);
		
		// Without admin support the screen-off option is disabled and keeps its layout background,
		// so only supported devices show the admin state.
		if(!AdminUtils.isSupported())
			scrOff.setEnabled(false);
		else
			setOptionBackground(scrOff, AdminUtils.isAdminActive(this));

		updateTopRight(false);
		
		setupDdItems();
		
		iconWidth = (int) resources.getDimension(R.dimen.dsp_icon_width);
		iconHeight = (int) resources.getDimension(R.dimen.dsp_icon_height);
		
		packageManager = getPackageManager();


		setupScroll();
		
		scrOff.setOnClickListener(screenOffClick);
		autoOn.setOnClickListener(autoOnClick);
		autoOff.setOnClickListener(autoOffClick);
		autoBatt.setOnClickListener(autoBatteryClick);
		killBtn.setOnClickListener(killClick);

		
	}
	
	private void applyTheme(){
		// themeIndex picks one of eight entries in each drawable and colour table, so a saved
		// frame colour outside 0..7 would throw here.
		findViewById(R.id.act_sel_layout).setBackgroundResource(normalBlockRes[themeIndex]);
		findViewById(R.id.top_right_off).setBackgroundResource(normalBlockRes[themeIndex]);
		findViewById(R.id.top_right_btn).setBackgroundResource(normalBlockRes[themeIndex]);
		mainList.setBackgroundResource(normalBlockRes[themeIndex]);
		findViewById(R.id.mem_layout).setBackgroundResource(normalBlockRes[themeIndex]);
		findViewById(R.id.auto_set_layout).setBackgroundResource(normalBlockRes[themeIndex]);
		findViewById(R.id.transparent_layout).setBackgroundResource(blockTransRes[themeIndex]);
		for(int i = 0; i < ddItems.length; i++)
			ddItems[i].setBackgroundResource(blockTransRes[themeIndex]);

		// One text colour from colorRes is used for every label, so all block labels match the
		// frame drawables.
		int color = resources.getColor(colorRes[themeIndex]);
		((TextView)findViewById(R.id.act_sel_label)).setTextColor(color);
		((TextView)findViewById(R.id.top_right_off_label)).setTextColor(color);
		((TextView)findViewById(R.id.top_right_btn_label)).setTextColor(color);
		((TextView)findViewById(R.id.mem_label)).setTextColor(color);
		((TextView)findViewById(R.id.auto_set_label)).setTextColor(color);
		((TextView)findViewById(R.id.dd0_label)).setTextColor(color);
		((TextView)findViewById(R.id.dd1_label)).setTextColor(color);
		((TextView)findViewById(R.id.dd2_label)).setTextColor(color);
		((TextView)findViewById(R.id.dd3_label)).setTextColor(color);
	}
	
	private void startEntryAnims(){
		Animation topPaneIn = AnimationUtils.loadAnimation(this, R.anim.top_pane_in);
		Animation sidePaneLIn = AnimationUtils.loadAnimation(this, R.anim.side_pane_l_in);
		Animation sidePaneRIn = AnimationUtils.loadAnimation(this, R.anim.side_pane_r_in);
		Animation listPaneIn = AnimationUtils.loadAnimation(this, R.anim.list_pane_in);


		if(AppSettings.isAnimationEnabled(this)){
			topPane.startAnimation(topPaneIn);
			// Orientation index 0 slides the list in from the side and index 1 uses the list pane
			// animation; the background fade below runs whether or not animations are enabled.
			if(orientation == 0){
				mainList.startAnimation(sidePaneLIn);
			}else{
				mainList.startAnimation(listPaneIn);
			}
			sidePane.startAnimation(sidePaneRIn);
		} 
		
		// Fades configLayout from colour 0 to bg_image_col over 50 steps. Setting animMode to 0
		// makes each runAnimStep call one more step through runStartAnim.
		startFade(configLayout, 0, resources.getColor(R.color.bg_image_col), bgFadeSteps);
		animMode = 0;
		animPhase = 0;
	}
	

	final void updateMemory() {
		TextView memText = (TextView) findViewById(R.id.mem_text);
		memText.setText(freeMemory());
	}

	/** The free memory as the screen and the widget show it. */
	static String freeMemory() {
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		MgcTaskKillerService.activityManager.getMemoryInfo(mem);
		// availMem is in bytes, and it is divided by 1048576 and rounded to one decimal. For
		// 123456789 bytes: 117.737 * 10 = 1177.37, rounded to 1177, giving 117.7 and the text
		// "117.7M".
		float memMb = Math.round(mem.availMem / 1048576.0f * 10.0f) / 10.0f;
		return memMb + "M";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Only the five menu ids are marked handled; any other id returns false so the framework
		// can handle it. Exit goes through releaseViews, which also finishes the activity.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			handled = true;
			Intent i = new Intent(this, AppSettings.class);
			this.startActivity(i);
			break;

		case R.id.menu_exclude:
			handled = true;
			showExcludeList();
			break;

		case R.id.menu_help:
			handled = true;
			showHelp();
			break;

		case R.id.menu_more:
			handled = true;
			openMarket();
			break;

		case R.id.menu_exit:
			handled = true;
			releaseViews();
			break;
		default:
			break;
		}
		return handled;
	}

	private void setupList() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter is backed directly by the service's static packageNames list, so the drop
		// animation removes entries from that list and then calls notifyDataSetChanged.
		mainList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listAdapter = new TaskListAdapter(this, this,
				R.layout.task_list_item, MgcTaskKillerService.packageNames);
		mainList.setAdapter(listAdapter);
		mainList.setOnItemClickListener(new PinItemClickListener(this));
		mainList.setOnItemLongClickListener(new ItemLongClickListener(this));
		mainList.setOnTouchListener(new TouchListener(this));
	}
	
	private LinearLayout[] ddItems;


	private void setupDdItems(){
		// The dd overlay starts fully hidden and the floating item invisible; beginItemAnimation
		// shows them and resetDrag hides them again.
		ddLayout.setVisibility(View.GONE);
		ddItem.setVisibility(View.INVISIBLE);
		// Side length in pixels of the square floating icon; drag positions subtract half of it so
		// the icon is centred on the point.
		ddSize = resources.getDimensionPixelSize(R.dimen.dd_layout_size);
		

		ddItems = new LinearLayout[ddItemIds.length];
		for(int i = 0; i < ddItems.length; i++){
			ddItems[i] = (LinearLayout) findViewById(ddItemIds[i]);
		}
		
	}
	

	private Timer refreshTimer;

	private void startMonitor() {
		// A new Thread is created on every resume because a finished Thread cannot be started
		// again; monitorActive set just before controls how long waitForTick lets it keep waiting.
		monitorThread = new Thread(monitorTask);
		monitorThread.start();

	}
	
	/**
	 * Bit 0 is flipped with XOR, and other bits such as the kill bit 2 are kept. A stored flag of
	 * 2 becomes 3, and toggling again gives back 2. A package with no entry starts from 0.
	 */
	final int toggleAppFlag(int selectedIndex){
		String pn = MgcTaskKillerService.appInfos.get(selectedIndex).packageName;
		int flag = 0;
		if(MgcTaskKillerService.packageFlags.containsKey(pn))
			flag = MgcTaskKillerService.packageFlags.get(pn);
		flag ^= 1;
		MgcTaskKillerService.packageFlags.put(pn, flag);
		// The new flag is saved under the package name as its key, so the in-memory map and the
		// saved setting stay the same.
		AppSettings.setIntSetting(this, pn, flag);
		
		return flag;
	}
	
	void startDrag(View view, float x, float y){
		touchDownX = x;
		touchDownY = y;
		Rect r = new Rect();
		offset = new Point();
		// Gets configLayout's screen origin into offset so touch coordinates can be turned into
		// layout coordinates for ddItem.layout.
		configLayout.getGlobalVisibleRect(r, offset);
		// Centres the icon square on the finger: with x 400, offset.x 0 and ddSize 80, the left
		// edge is 360.
		dragStartX = dragX = (int) x - offset.x - ddSize / 2;
		dragStartY = dragY = (int) y - offset.y - ddSize / 2;
		ddItem.layout(dragX, dragY, dragX + ddSize, dragY + ddSize);
	}
	
	void moveDrag(float x, float y){
		if(selectedIndex != -1){
			float diffX = touchDownX - x;
			float diffY = touchDownY - y;
			// The icon follows the finger by the same delta it has moved since startDrag, so a
			// grab point off centre keeps its distance.
			dragX = (int) (dragStartX - diffX);
			dragY = (int) (dragStartY - diffY);
			ddItem.layout(dragX, dragY, dragX + ddSize, dragY + ddSize);
			// updates the highlight of the item under the finger
			findItemAt((int)x, (int)y);
		}
	}
	
	void beginItemAnimation(View v, int idx){
		selectedIndex = idx;
		this.pendingView = v;
		Rect r = new Rect();
		pendingView.getGlobalVisibleRect(r);
		// Saves the row's centre, in the same layout coordinates, as the point the icon slides
		// back to if it is dropped on no target.
		ddCenterX = r.centerX() - offset.x - ddSize / 2;
		ddCenterY = r.centerY() - offset.y - ddSize / 2;
		v.setVisibility(View.INVISIBLE);
		
		ApplicationInfo appInfo = MgcTaskKillerService.appInfos.get(idx);
		Drawable d = packageManager.getApplicationIcon(appInfo);
		// mutate gives the floating copy its own drawable state, so changing it does not change
		// the icon drawn in the list.
		ddItemIcon.setBackgroundDrawable(d.mutate());
		ddLayout.setVisibility(View.VISIBLE);
		ddLayout.setClickable(true);
		
		Handler h = new Handler();
		h.postDelayed(new ShowViewRunnable(this), 10);
		// animMode 0 reuses runStartAnim to drive the background fade started just below over
		// ddFadeSteps steps.
		animMode = 0;
		animPhase = 0;
		startFade(ddLayout, 0, resources.getColor(R.color.dd_mode_bg_col), ddFadeSteps);
		
		for(int i = 0; i < ddItems.length; i++){
			// Each block gets the slide-in animation chosen for its position in the current
			// orientation.
			ddItems[i].startAnimation(ddAnims[animMatrix[orientation][0][i]]);
		}
	}
	

	
	private int findItemAt(int x, int y){
		int hitIdx = -1;
		// Every block is tested, not just until the first hit, because the test also resets the
		// backgrounds of the blocks not hit; if rectangles overlapped, the highest index would
		// win.
		for(int i = 0; i < ddItems.length; i++){
			boolean isPointIn = isPointInItem(i, x, y);
			if(isPointIn)
				hitIdx = i;
		}
		return hitIdx;
	}

	/**
	 * Only one fade can run at a time: a new call replaces the target and restarts the count. The
	 * start colour is drawn at once, and fadeStepTo draws the steps after it.
	 */
	private void startFade(View target, int from, int to, int steps){
			fadeTarget = target;
			fadeSteps = steps;
			fadeStep = 0;
			fadeFrom = from;
			fadeTo = to;
			fadeTarget.setBackgroundColor(fadeFrom);
			
	}
	
	void setOptionBackground(View label, boolean enabled){
		if(enabled)
			label.setBackgroundResource(R.drawable.selector_optbox_en);
		else
			label.setBackgroundResource(R.drawable.selector_optbox_dis);
	}


	private void updateTopRight(boolean applyAnimation){
		LinearLayout off = (LinearLayout) findViewById(R.id.top_right_off);
		LinearLayout onBtn = (LinearLayout) findViewById(R.id.top_right_btn);

		// On the last page the top_right_btn layout is shown and on every other page top_right_off
		// is shown. Nothing changes if the right one is already visible, so the fade-in only plays
		// on a real switch.
		LinearLayout hiddenLayout = currentPage == lastPage ? off : onBtn;
		LinearLayout visibleLayout = currentPage != lastPage ? off : onBtn;

		if(visibleLayout.getVisibility() != View.VISIBLE){
			hiddenLayout.setVisibility(View.GONE);
			visibleLayout.setVisibility(View.VISIBLE);

			if(applyAnimation)
				visibleLayout.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.top_right_fade_in));
		}
		
		
	}
	
	private boolean isPointInItem(int i, int x, int y){
		boolean isIn = false;
		Rect r = new Rect();
		ddItems[i].getGlobalVisibleRect(r);
		// Hit testing uses the block's global visible rectangle, so x and y must be raw screen
		// coordinates and not layout coordinates.
		if(r.contains(x, y)){
			isIn = true;
			ddItems[i].setBackgroundResource(onBlockRes[themeIndex]);
		}else{
			ddItems[i].setBackgroundResource(normalBlockRes[themeIndex]);
		}
		return isIn;
	}
	
	void updateHoverItem(float x, float y){
		if(selectedIndex != -1){
			// Checks which block is under the release point and then picks the drop or return
			// animation.
			hoverIndex = findItemAt((int)x, (int)y);
			endDrag((int)x, (int)y);
		}

	}
	
	private void endDrag(int x, int y){
		if(selectedIndex != -1){
			if(hoverIndex != -1){
				Rect r = new Rect();
				ddItems[hoverIndex].getGlobalVisibleRect(r);
				// Moves the slide destination to the hovered block's centre, in the layout
				// coordinates used by ddItem.layout.
				ddCenterX = r.centerX() - offset.x - ddSize / 2;
				ddCenterY = r.centerY() - offset.y - ddSize / 2;

				animMode = 1;
			}else{
				animMode = 2;
			}
			animPhase = 0;
		}
	}

	// Animation indices per orientation: [orientation][0] slide in, [orientation][1] slide out
	private final static int[][][] animMatrix = new int[][][]{
			new int[][]{
					new int[]{0, 1, 2, 3},
					new int[]{4, 5, 6, 7},
			},
			new int[][]{
					new int[]{2, 3, 0, 1}, 
					new int[]{6, 7, 4, 5},
			},
	};
	
	/**
	 * Dispatches one animation tick on the animMode value: -1 is idle, 0 is the background
	 * fade-in, 1 is a drop onto a target, 2 is a return to the list row. Each tick moves its
	 * sequence forward by one frame.
	 */
	final void runAnimStep(){
		if(animMode == 0){
			runStartAnim(); 
		}else if(animMode == 1){
			runDropAnim();
		}else if(animMode == 2){
			runReturnAnim();
		}
	}
	
	private void runStartAnim(){
		++fadeStep;
		fadeStepTo(fadeStep);
		// runStartAnim ends the mode only when fadeStep reaches fadeSteps; fadeStepTo also clears
		// fadeTarget on that step.
		if(fadeStep >= fadeSteps){
			animMode = -1;
		}
	}
	
	private void runReturnAnim(){
		// Phase 0 runs once to start the fade-out and the slide-out animations; phase 1 then
		// repeats until the icon is back over the row.
		if(animPhase == 0){
			startFade(ddLayout, resources.getColor(R.color.dd_mode_bg_col), 0, ddFadeSteps);
			for(int i = 0; i < ddItems.length; i++){
				ddItems[i].startAnimation(ddAnims[animMatrix[orientation][1][i]]);
			}
			ddItem.startAnimation(ddEndAnim);
			++animPhase;
			animFrame = 0;
		}else if(animPhase == 1){
			// The fade has ddFadeSteps (10) steps and the slide has dragFrames (12) frames, so the
			// fade finishes two frames before the slide.
			if(fadeStep < fadeSteps) 
				fadeStepTo(++fadeStep);
			
			
			++animFrame;
			// The product is taken in int before the division, so it truncates. With ddCenterX
			// 300, dragX 120 and frame 5: 180 * 5 / 12 = 75, so the icon is at 195; frame 12 lands
			// exactly on 300.
			float diffX = (ddCenterX - dragX) * animFrame / dragFrames;
			float diffY = (ddCenterY - dragY) * animFrame / dragFrames;
			dragStartX = (int) diffX + dragX;
			dragStartY = (int) diffY + dragY;
			ddItem.layout(dragStartX, dragStartY, dragStartX + ddSize, dragStartY + ddSize);
			
			if(animFrame >= dragFrames){
				animMode = -1;
				// Shows the hidden row again and refreshes memory, then hides the overlay and
				// clears both indices.
				restoreItem();
				resetDrag();
			}
		}
	}
	
	// Drop sequence: fade out, move the icon onto the target, blink the target, then run its action
	private void runDropAnim(){
		if(animPhase == 0){
			startFade(ddLayout, resources.getColor(R.color.dd_mode_bg_col), 0, ddFadeSteps);
			for(int i = 0; i < ddItems.length; i++){
				// The hovered block does not slide out yet, so it can blink in phase 2 and leave
				// at the end of that phase.
				if(i == hoverIndex) continue;
				ddItems[i].startAnimation(ddAnims[animMatrix[orientation][1][i]]);
			}
			ddItem.startAnimation(ddEndAnim);
			++animPhase;
			animFrame = 0;
		}else if(animPhase == 1){
			if(fadeStep < fadeSteps) 
				fadeStepTo(++fadeStep);
			
			
			++animFrame;
			float diffX = (ddCenterX - dragX) * animFrame / dragFrames;
			float diffY = (ddCenterY - dragY) * animFrame / dragFrames;
			dragStartX = (int) diffX + dragX;
			dragStartY = (int) diffY + dragY;
			ddItem.layout(dragStartX, dragStartY, dragStartX + ddSize, dragStartY + ddSize);
			
			if(animFrame >= dragFrames){
				++animPhase;
				// Phase 2 counts animFrame down from blinkFrames (8) to 0.
				animFrame = blinkFrames;
			}
		}else if(animPhase == 2){
			// animFrame / 3 picks the background: values 8, 7, 6 give normal, 5, 4, 3 give on, and
			// 2, 1 give normal, so the block lights once for three ticks.
			if((animFrame / 3 & 1) == 0){
				ddItems[hoverIndex].setBackgroundResource(normalBlockRes[themeIndex]);
			}else{
				ddItems[hoverIndex].setBackgroundResource(onBlockRes[themeIndex]);
			}
			--animFrame;
			if(animFrame == 0){
				ddItems[hoverIndex].startAnimation(ddAnims[animMatrix[orientation][1][hoverIndex]]);
				++animPhase;
				// animFrame is reset to 0 so phase 4's first tick, which tests animFrame++ == 0,
				// does the row removal exactly once.
				animFrame = 0;
			}
		}else if(animPhase == 3){
			// Launch and details add an extra step and go to phase 5, which only restores the row.
			// Kill and the flag target go to phase 4, which removes the row from the list.
			if(hoverIndex == 0){
				MgcTaskKillerService.launchTask(this, selectedIndex);
				++animPhase;
			}else if(hoverIndex == 1){
				MgcTaskKillerService.killProcess(this, selectedIndex);
			}else if(hoverIndex == 2){
				setKillFlag(selectedIndex);
			}else if(hoverIndex == 3){
				openAppDetails(selectedIndex);
				++animPhase;
			}
			++animPhase;
		}else if(animPhase == 4){
			if(animFrame++ == 0){
				// Both static lists are trimmed at the same index so appInfos and packageNames
				// stay lined up for later index lookups.
				MgcTaskKillerService.appInfos.remove(selectedIndex);
				MgcTaskKillerService.packageNames.remove(selectedIndex);
				restoreItem();
			}
			// Phase 4 lasts finishFrames ticks: removal on the first tick and the overlay reset
			// once animFrame reaches 8.
			if(animFrame >= finishFrames){
				animMode = -1;
				resetDrag();
			}
		}else if(animPhase == 5){
			animMode = -1;
			restoreItem();
			resetDrag();
		}
	}
	
	private void restoreItem(){
		// pendingView is only set by beginItemAnimation, so before any drag this only refreshes
		// the memory text.
		if(pendingView != null){
			pendingView.setVisibility(View.VISIBLE);
			listAdapter.notifyDataSetChanged();
		}
		updateMemory();
	}
	
	private void resetDrag(){
		ddLayout.setVisibility(View.GONE);
		ddItem.setVisibility(View.INVISIBLE);
		selectedIndex = -1;
		hoverIndex = -1;
	}

	private void setKillFlag(int selectedIndex){
		String pn = MgcTaskKillerService.appInfos.get(selectedIndex).packageName;
		int flag = 0;
		if(MgcTaskKillerService.packageFlags.containsKey(pn))
			flag = MgcTaskKillerService.packageFlags.get(pn);
		// OR sets bit 1 (value 2) and keeps bit 0, so a flag of 1 becomes 3; calling again leaves
		// it unchanged.
		flag |= 2;
		MgcTaskKillerService.packageFlags.put(pn, flag);
		AppSettings.setIntSetting(this, pn, flag);
	}
	
	private void openAppDetails(int selectedIndex){
		
		String pn = MgcTaskKillerService.packageNames.get(selectedIndex);
		// An empty package name opens nothing.
		if(pn.length() == 0) return;
		Intent i;
		
		// Newer SDKs use the public details-settings action with a package: URI. FROYO and older
		// open the settings class directly and pass the package under an extra key that depends on
		// the version.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
					.parse("package:" + pn));

		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				i.putExtra("pkg", pn);
			} else {
				i.putExtra("com.android.settings.ApplicationPkgName", pn);

			}

		}
		
		startActivity(i);
		
	}
	
	/**
	 * zeroOffset is 0, so only the scroll position plus pageDelta times distance decides the page.
	 * With pageWidth 200, scrollX 350 and distance 20, this gives 410/200 = 2.05, which rounds to
	 * page 2. The result is clamped to 0..6 and saved under "opt_upper_nb".
	 */
	final void scrollPage(float x, float distance){
		scrollPos = actScroll.getScrollX();
		// With zeroOffset 0 this subtraction and the + zeroOffset in smoothScrollTo change
		// nothing.
		scrollPos -= pageWidth * zeroOffset;
		scrollPos += pageDelta * distance;

		targetPage = Math.round(scrollPos / pageWidth);

		
		if(targetPage < firstPage) targetPage = firstPage;
		// A negative scroll clamps to page 0, and anything at or past pageCount clamps to lastPage
		// (6).
		if(targetPage >= pageCount) targetPage = lastPage;
		currentPage = targetPage;
		
		AppSettings.setIntSetting(this, "opt_upper_nb", currentPage);
		
		actScroll.smoothScrollTo((int) ((targetPage + zeroOffset) * pageWidth), 0);
		updateTopRight(true);
	}
	
	
	private void fadeStepTo(int step){
		if(fadeTarget != null){
			// Each ARGB channel is taken out and blended on its own, so a channel falling toward
			// its target cannot borrow from the next byte.
			int fa = (fadeFrom >>> 24) & 0xff;
			int fr = (fadeFrom >>> 16) & 0xff;
			int fg = (fadeFrom >>>  8) & 0xff;
			int fb = (fadeFrom >>>  0) & 0xff;
			int ta = ((fadeTo  >>> 24) & 0xff) - fa;
			int tr = ((fadeTo  >>> 16) & 0xff) - fr;
			int tg = ((fadeTo  >>>  8) & 0xff) - fg;
			int tb = ((fadeTo  >>>  0) & 0xff) - fb;
			// Linear blend with integer division: alpha from 0 to 255 over 10 steps gives 0 + 255
			// * 4 / 10 = 102 at step 4. Fading down works too, because the difference is negative.
			int alpha = fa + ta * step / fadeSteps;
			int red   = fr + tr * step / fadeSteps;
			int green = fg + tg * step / fadeSteps;
			int blue  = fb + tb * step / fadeSteps;
			int colorPixel = alpha << 24 | red << 16 | green << 8 | blue;
			fadeTarget.setBackgroundColor(colorPixel);
					
			// Clearing fadeTarget makes later calls do nothing until startFade sets a new target.
			if(step >= fadeSteps) {
				fadeTarget = null;
			}
		}
	}

	
	private void setupScroll(){
		// pageWidth is the width of one top block; scrollPage divides the scroll offset by it to
		// find the page.
		pageWidth = resources.getDimensionPixelSize(R.dimen.top_block_width);
		actLabels = resources.getStringArray(R.array.act_label_table);

		
		actScroll = (HorizontalScrollView) findViewById(R.id.act_scrl);
		actLabel = (TextView) findViewById(R.id.act_label);
		labelFadeIn = AnimationUtils.loadAnimation(this, R.anim.action_label_fade_in);
		
		for(int i = 0; i < pageCount; i++){
			pageFlags[i] = -1;
		}
		actScroll.setVisibility(View.VISIBLE);
		actScroll.setOnTouchListener(scrollListener);
		
		targetPage = currentPage;
		actLabel.setText(actLabels[currentPage]);
		// The scroll to the saved page is posted so it runs after layout, when the scroll view can
		// move.
		actScroll.post(new ScrollRunnable(this));
	}

	
	private int[] pageFlags = new int[pageCount];
	
	int targetPage = 0;
	OnTouchListener scrollListener = new SwipeTouchListener(this);

	private Dialog buildAdminDialog() {
		return new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_info).setTitle(
				R.string.off_admin_title).setMessage(
				R.string.off_admin_message).setPositiveButton(
			android.R.string.yes, new AdminRequestListener(this))
		.setNegativeButton(android.R.string.no, new NoOpDialogListener(this))
		.show();
	}
	
	
	private int[] animResIds = new int[]{
			R.anim.opt_block_r_in,
			R.anim.opt_block_r2_in,
			R.anim.opt_block_u_in,
			R.anim.opt_block_u2_in,
			R.anim.opt_block_r_out,
			R.anim.opt_block_r_out,
			R.anim.opt_block_u_out,
			R.anim.opt_block_u_out,
	};
	

	private void loadAnims(){
		ddStartAnim = AnimationUtils.loadAnimation(this, R.anim.dd_item_start);
		ddEndAnim = AnimationUtils.loadAnimation(this, R.anim.dd_item_end);
		
		// The order of animResIds matches the indices in animMatrix: 0..3 slide in and 4..7 slide
		// out.
		ddAnims = new Animation[animResIds.length];
		for(int i = 0; i < animResIds.length; i++){
			ddAnims[i] = AnimationUtils.loadAnimation(this, animResIds[i]);
		}
	}
	
	
	
	private void openMarket() {
		Uri u = Uri.parse(marketUrl);
		Intent i = new Intent(Intent.ACTION_VIEW, u);
		// With no app to handle the market URI, the exception is caught and the menu item does
		// nothing.
		try {
			this.startActivity(i);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	
	private void showHelp() {
		((ViewGroup)ddLayout.getParent()).addView(helpLayout);
		helpLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		findViewById(R.id.btn_help_close).setOnClickListener(new RemoveViewListener(this));
	}


	private void showExcludeList() {
		ExcludeListDialog.show(this);
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	
	private void initUiHandler() {
		uiHandler = new MessageHandler(this);
	}
	
	public static void initServices(Context context){
		// If the direct widget calls throw NullPointerException, the service is started with
		// extra_init set to 1 instead.
		try{
			MgcTaskKillerService.initWidget(context);
			MgcTaskKillerService.clearWidgetState(context);
			MgcTaskKillerService.updateWidget(context);
		}catch(NullPointerException e){
			Intent intent = new Intent(context, MgcTaskKillerService.class);
			intent.putExtra("extra_init", 1);

			context.startService(intent);
		}

	}
	
	public static boolean isActivityAlive(){
		return activityAlive;
	}
	public void releaseViews(){
		// Tells the service to refresh the widget before the view fields are set to null.
		initServices(this);

		ddItems = null;
		ddItemIcon = null;
		ddItem = null;
		ddLayout = null;
		actScroll = null;
		topPane = null;
		sidePane = null;
		listAdapter = new ArrayAdapter(this, R.layout.task_list_item);
		mainList = null;
		listAdapter = null;
		helpLayout = null;
		configLayout = null;
		packageManager = null;
		
		// Runs one service tick after the views are released, then finishes the activity unless it
		// is already finishing.
		MgcTaskKillerService.onTick();
		
		if(!this.isFinishing()) finish();
	}
	
	public void reloadTasks(){
		MgcTaskKillerService.refreshRunningApps(this, true);

		setupList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		resources = getResources();

		activityAlive = true;
		// Portrait becomes index 0 and any other orientation 1. The requested orientation is then
		// locked to the one the activity started in, so it is not recreated by rotation.
		orientation = this.getResources().getConfiguration().orientation;
		orientation = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
		
		if(orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		

		// xlarge landscape resources force index 0, so those screens use the portrait list
		// animation and the portrait animMatrix row.
		if(resources.getString(R.string.screen_size).equals("xlarge")
				&& resources.getString(R.string.screen_orientation).equals("land")){
			orientation = 0;
		}

			

		AppSettings.initDefaults(this);

		setContentView(R.layout.config);
		// The saved page and theme must be read before bindViews, because setupScroll and
		// updateTopRight read currentPage and applyTheme reads themeIndex.
		currentPage = AppSettings.getUpperCount(this);
		themeIndex = AppSettings.getFrameColor(this);
		
		bindViews();
		applyTheme();
		
		
		loadAnims();

		
		startEntryAnims();
    	adController = new AdController(this);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
		// Only DIALOG_ADMIN_REQUEST builds a dialog; any other id returns null.
		switch (id) {
		case DIALOG_ADMIN_REQUEST:
			dialog = buildAdminDialog();
            break;

		default:
			break;
		}
		return dialog;

    }
    @Override
    protected void onDestroy() {
		if(adController != null)
    		adController.destroy();
    	
    	releaseViews();
    	activityAlive = false;
    	
    	super.onDestroy();
    }

	private void startRefreshTimer() {
		TickTask timerTask = new TickTask(this);
		// A new Timer is made on each resume because onPause cancels the old one, and a cancelled
		// java.util.Timer cannot schedule again. A 33 ms period is about 30 ticks per second,
		// starting at once.
		refreshTimer = new Timer();
		refreshTimer.schedule(timerTask, 0, timerPeriod);
	}

	/**
	 * Blocks the caller, polling every 20 ms, until TickTask clears waitingForTick or monitorActive
	 * turns false. It returns at once if the monitor is not active.
	 */
	final void waitForTick() {
		waitingForTick = true;
		while (waitingForTick) {
			if (!monitorActive) {
				break;
			}
			try {
				Thread.sleep(monitorSleepTimer);
			} catch (Exception e) {
			}
		}
	}


	private static final int monitorSleepTimer = 20;
    

    
	@Override
	protected void onResume() {
		super.onResume();	
		startRefreshTimer();
		initUiHandler();
		reloadTasks();
		updateMemory();
		if(adController != null)
			adController.refresh();
		// waitForTick waits on this flag, so it is set before the thread starts.
		monitorActive = true;
		startMonitor();
	}
    

	@Override
	protected void onPause() {
		// Clearing monitorActive first lets any waitForTick in the monitor thread return before
		// the timer is cancelled.
		monitorActive = false;
		refreshTimer.cancel();
		
		if(adController != null)
			adController.pause();
		// The admin dialog is removed so it is not restored with a destroyed activity.
		removeDialog(DIALOG_ADMIN_REQUEST);
		
		// The screen is closed whenever it leaves the foreground, so the next visit goes through
		// onCreate again.
		if(!this.isFinishing()) finish();

		super.onPause();
	}


	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a boolean entry before calling super, so the saved bundle is never left empty.
		outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(adController != null)
			adController.onIdle();
		
	}

}
