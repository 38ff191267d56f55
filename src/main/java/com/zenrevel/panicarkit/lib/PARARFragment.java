/*
 * Hosts an augmented reality camera screen: it inflates a layout, overlays a radar of points of
 * interest and runs two repeating loops. A Timer fires every 66 ms and posts a radar redraw to a
 * Handler. That redraw clears the old dots and renders each visible POI that PARController
 * returns. A separate Handler loop runs every 50 ms: it sizes and rotates the AR container to the
 * screen orientation, builds the projection matrix once the camera view reports a size, and then
 * labels and draws every POI. The resource ids and rootLayoutId must be set before onCreateView;
 * onPause and onStop halt the render loop, onResume restarts it, and onDestroy cancels the radar
 * timer.
 */
package com.zenrevel.panicarkit.lib;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevel.panicsensorkit.PSKDeviceAttitude;
import com.zenrevel.panicsensorkit.PSKDeviceProperties;
import com.zenrevel.panicsensorkit.PSKMath;
import com.zenrevel.panicsensorkit.PSKSensorManager;
import com.zenrevel.panicsensorkit.enums.PSKDeviceOrientation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class PARARFragment extends Fragment {
	
	// #############################################################
	// Properties
	protected int contentViewResourceId;
	/**
	 * These layout and view ids are read in onCreateView, so they must hold valid ids before the
	 * view is created, or the lookups find no view.
	 */
	protected int cameraViewResourceId;
	protected int arScreenResourceId;
	public int arRadarScreenResourceId;
	protected int arRadarViewLayoutResourceId;
	protected int poiTitleStyleResourceId;
	protected int poiDescriptionStyleResourceId;
	/**
	 * This is the background drawable given to each radar dot when not in debug mode.
	 */
	public int radarDotResourceId;
	
	private String TAG = "PARARFragment";
	/**
	 * These style ids are copied onto each label that createPoi makes, so set them before creating
	 * POIs.
	 */
	private int poiTitleStyle;
	private int poiDescriptionStyle;

	protected PARCameraView _cameraView;
	protected RelativeLayout _arContainer;
	private TextView _headingText;
	private TextView _rotationText;
	private TextView _watermark;

	/**
	 * Drives the 50 ms render loop. It is nulled in onPause and onStop, and onResume takes a null
	 * handler as the signal to restart the loop.
	 */
	private Handler _renderLoopHandler = new Handler();
	private Runnable _updateTimeTask;
	/**
	 * Zero means onCreateView still has to build the render loop. onResume resets it, so the next
	 * onCreateView builds a fresh loop.
	 */
	private long _renderLoopStartTime = 0;
	
	/**
	 * These are the near and far clipping distances passed to the projection matrix.
	 */
	private final float RENDER_PLANE_NEAR = 0.25f;
	private final float RENDER_PLANE_FAR = 10000.0f;
	
	private PSKDeviceAttitude _deviceAttitude;
	
	/**
	 * Built once by setupProjectionMatrix. On each tick, drawLabels multiplies it by the device
	 * rotation matrix into _perspectiveCameraMatrix, a 4x4 column-major array as
	 * android.opengl.Matrix expects.
	 */
	private float[] _perspectiveMatrix;
	private float[] _perspectiveCameraMatrix = new float[16];
	private boolean _hasProjectionMatrix = false;
	/**
	 * -1 marks that the AR container has not been resized yet; otherwise this holds the long side
	 * minus the short side of the screen.
	 */
	private int _screenMargin = -1;
	/**
	 * Stays (0,0) until the first render tick reads the camera view size, which keeps
	 * setupProjectionMatrix from running before a size exists.
	 */
	private Point _screenSize = new Point (0,0);
	
	/**
	 * Must be the id of a RelativeLayout in the content view; -1 makes addWatermark end the
	 * process.
	 */
	protected int rootLayoutId = -1;

	private PARRadarView arRadarView;
	public float[] getPerspectiveCameraMatrix() {
		return _perspectiveCameraMatrix;
	}
	
	public int getScreenMargin(){
		return _screenMargin;
	}

	public Point getScreenSize() {
		return _screenSize;
	}

	/**
	 * Builds the radar from views already attached to the activity and does nothing if a radar
	 * exists. Removing the view before adding it ensures it is not already a child of that layout
	 * when added.
	 */
	public void createRadarView() {
		if (arRadarView == null) {
			Context thisContext = getActivity().getApplicationContext();
			arRadarView = new PARRadarView(thisContext, null,getActivity().findViewById(arRadarViewLayoutResourceId), arRadarScreenResourceId);
			RelativeLayout radarLayout = getActivity().findViewById(arRadarViewLayoutResourceId);
			radarLayout.removeView(arRadarView);
			radarLayout.addView(arRadarView);
			arRadarView.setArViewController(this);
			arRadarView.setRadarToThumbnail();
		}
	}

	/**
	 * Created with the fragment, so it posts to the thread that constructed it, normally the UI
	 * thread. The Timer thread uses it to hand radar work to that thread, because views may only
	 * be changed there.
	 */
	final Handler arRadarViewUpdateHandler = new Handler();
	
	public void updateRadarView() {
		arRadarViewUpdateHandler.post(arRadarViewRunnable);
	}
	
	final Runnable arRadarViewRunnable = new Runnable() {
		
		@Override
		public void run () {
			arRadarView.isHidden = false;
	    // A redraw still in progress makes this tick do nothing, so overlapping posts from the
	    // timer do not render at the same time.
	    if (arRadarView.isRendering()) {
	    } else {
				// Render the POI dots on the radar
				float[] gravity = PSKDeviceAttitude.sharedDeviceAttitude().getIosEquivalentGravity();
				// set rendering process to true
		    arRadarView.setIsRendering(true);
		    // renderId counts the dots drawn in this pass, starting from 0; with three visible
		    // POIs it ends at 3.
		    int renderId = 0;
		    arRadarView.setRenderId(renderId);
			// Gravity and heading are loaded before any POI renders, so every dot in one pass uses
			// the same attitude.
			PARPoi.setDeviceGravity(gravity);
			arRadarView.radarMatrix.load(PSKDeviceAttitude.sharedDeviceAttitude().getHeadingMatrix());
			ArrayList<PARPoi> pois = PARController.getInstance().getPois();
			int viewCount = arRadarView.superView.getChildCount();
			// remove all dots but one from the radar
			if (viewCount > 1 ){
				// Child 0 is kept and each later child is removed, walking backwards so the
				// indices stay valid; with 5 children it removes indices 4, 3, 2 and 1.
				for (int i = viewCount - 1; i >= 1; i-- ) {
					arRadarView.superView.removeView(arRadarView.superView.getChildAt(i));
				}
			}

			// put all available dots on the radarview
			ListIterator<PARPoi> litr = pois.listIterator();
			while( litr.hasNext() ) {
				PARPoi poi = litr.next();
				// Hidden or distance-clipped POIs get no dot and do not advance renderId.
				if (poi.isHidden) { continue; } 
				if (poi.isClippedByDistance) { 
					continue; 
				} 
				// A distance of exactly 0 is taken as not yet computed, so the location is
				// refreshed before rendering.
				if (poi.distanceToUser == 0) { 
					poi.updateLocation(); 
				}
				poi.renderInRadar(arRadarView);
				
				// In debug mode the dot drawable shows the distance band: over 600000 m, under 700
				// m, or in between.
				if (PARController.DEBUG) {
					if (poi.distanceToUser > 600000) {
						poi.radarView.setBackgroundResource(R.drawable.radar_dot_debug);
					} else if (poi.distanceToUser < 700){
						poi.radarView.setBackgroundResource(R.drawable.radar_dot_debug_reg);
					} else {
						poi.radarView.setBackgroundResource(R.drawable.radar_dot_debug_berlin);
					}
				} else {
					poi.radarView.setBackgroundResource(radarDotResourceId);
				}

				renderId++;
				arRadarView.setRenderId(renderId);
			}
			// Cleared at the end so that the next timer tick can render again.
			arRadarView.setIsRendering(false);
			arRadarView.refreshDrawableState();
	    } 
		}
	};

	/**
	 * Gates the view lookups, radar creation and timer setup in onCreateView.
	 */
	boolean startApp = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(contentViewResourceId, container, false);
		// addWatermark runs before anything else and ends the process if rootLayoutId was never
		// set.
		addWatermark(contentView);
		
		// Get reference to the camera view
		if (startApp) {
			_cameraView = contentView.findViewById(cameraViewResourceId);
			_arContainer = contentView.findViewById(arScreenResourceId);

			if (PARController.DEBUG) {
				_headingText = contentView.findViewById(R.id.headingText);
				_rotationText = contentView.findViewById(R.id.rotationText);
			}

			Context thisContext = getActivity().getApplicationContext();

			// Same steps as createRadarView, but the views are looked up in the freshly inflated
			// content, which is not attached to the activity yet.
			arRadarView = new PARRadarView(thisContext, null,contentView.findViewById(arRadarViewLayoutResourceId), arRadarScreenResourceId);
			RelativeLayout radarLayout = contentView.findViewById(arRadarViewLayoutResourceId);
			radarLayout.removeView(arRadarView);
			radarLayout.addView(arRadarView);
			arRadarView.setArViewController(this);
			arRadarView.setRadarToThumbnail();

			PSKDeviceProperties.sharedDeviceProperties();
			PARController.getInstance().registerRadar(arRadarView);
			// add a new timer and update the radarview every 66 milliseconds
			if (arRadarViewTimer == null) {
				arRadarViewTimer = new Timer();
				// The first tick comes after 500 ms and then every 66 ms, about 15 redraws per
				// second. The null check keeps a recreated view from starting a second timer.
				arRadarViewTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						updateRadarView();
					}
				}, 500, 66);
			}
		}



		_deviceAttitude = PSKDeviceAttitude.sharedDeviceAttitude();
		// Turns every sensor update off, then enables only rotation vector, location and gravity
		// before attitude updates start.
		PSKSensorManager.getSharedSensorManager().setShouldUpdateAllSensors(false);
		PSKSensorManager.getSharedSensorManager().setShouldUpdateRotationVector(true);
		PSKSensorManager.getSharedSensorManager().setShouldUpdateLocation(true);
		PSKSensorManager.getSharedSensorManager().setShouldUpdateGravity(true);
		PSKSensorManager.getSharedSensorManager().setUpdateFrequencies(3);
		PSKDeviceAttitude.sharedDeviceAttitude().startUpdating();
		// A fake location is stored but switched off, so real location data is used.
		_deviceAttitude.setFakeLocation(49.01826858520508, 12.096141815185547, 360);
		_deviceAttitude.setUseFakeLocation(false);
		
		// The render loop is built and started only when none exists. Because onResume sets the
		// start time to 0, a view recreated after a resume builds a new loop.
		if (_renderLoopStartTime == 0) {
			
			_renderLoopHandler = new Handler();
			
			_updateTimeTask = new Runnable() {

				public void run() {
					
					// Tick order: the first tick has no screen size and takes the else branch to
					// read it, the next tick builds the projection matrix, and later ticks fall
					// back to the else branch.
					if (!_hasProjectionMatrix && _screenSize.x != 0){
						setupProjectionMatrix();
					} else {
						_screenSize = _cameraView.getViewSize();
						int screenOrientationCurrent = _deviceAttitude.getCurrentScreenOrientationFromOrientationEvent();
						int screenOrientationPrevious = _deviceAttitude.getPreviousScreenOrientationFromOrientationEvent();
						
						// Resizing happens only on the first pass or when the screen orientation
						// changed between orientation events.
						if (_screenMargin == -1 || screenOrientationCurrent != screenOrientationPrevious){
							ViewGroup.LayoutParams arscreenparams = _arContainer.getLayoutParams();
							RelativeLayout.LayoutParams arScreenbigParams = new RelativeLayout.LayoutParams(0,0);
							switch (screenOrientationCurrent) {
							case Configuration.ORIENTATION_LANDSCAPE:
								// The margin is the long side minus the short side; for a 1080 x
								// 1920 screen it is 840.
								_screenMargin = Math.max(_screenSize.x, _screenSize.y) - Math.min(_screenSize.x, _screenSize.y);
								 // The container becomes a square whose side is the larger of its
								 // width and height, so a 90 degree rotation leaves its footprint
								 // unchanged.
								 arScreenbigParams = new RelativeLayout.LayoutParams(Math.max(arscreenparams.width,arscreenparams.height),Math.max(arscreenparams.width,arscreenparams.height));
								_arContainer.setRotation(90);
								break;
							case Configuration.ORIENTATION_PORTRAIT:
								 arScreenbigParams = new RelativeLayout.LayoutParams(Math.max(arscreenparams.width,arscreenparams.height),Math.max(arscreenparams.width,arscreenparams.height));
								_screenMargin = Math.max(_screenSize.x, _screenSize.y) - Math.min(_screenSize.x, _screenSize.y);
								_arContainer.setRotation(0);
								break;
							default:
								_screenMargin = Math.max(_screenSize.x, _screenSize.y) - Math.min(_screenSize.x, _screenSize.y);
								 arScreenbigParams = new RelativeLayout.LayoutParams(Math.max(arscreenparams.width,arscreenparams.height),Math.max(arscreenparams.width,arscreenparams.height));
								break;
							}
							// Negative margins on the short axis let the square extend past both
							// edges; on a 1080 x 1920 portrait screen it overflows 840 px to the
							// left and right.
							if (_screenSize.x < _screenSize.y){
								arScreenbigParams.leftMargin = -_screenMargin;
								arScreenbigParams.rightMargin = -_screenMargin;
							} else {
								arScreenbigParams.topMargin = -_screenMargin;
								arScreenbigParams.bottomMargin = -_screenMargin;
							}
							if (PARController.DEBUG) {
								// A translucent green background shows the container bounds in
								// debug mode.
								_arContainer.setBackgroundColor(0x4000FF00);
							} else {
								_arContainer.setBackgroundColor(Color.TRANSPARENT);
							}
							_arContainer.setLayoutParams(arScreenbigParams);
							_arContainer.requestLayout();
						} 
						
					}
					
					float rotationCurrent = _arContainer.getRotation();
					
					// The container is re-rotated only when its rotation differs from the roll by
					// more than 10 degrees, so small sensor jitter does not rotate it on every
					// tick.
					if (Math.abs(rotationCurrent - _deviceAttitude.getOrientationRollFromOrientationEventListener()) > 10) {
						
						_arContainer.setRotation(-_deviceAttitude.getOrientationRollFromOrientationEventListener());
						
						// In landscape the container turns a further 180 degrees, one way for left
						// and the other way for right.
						if (_deviceAttitude.getCurrentScreenOrientationFromOrientationEvent() == Configuration.ORIENTATION_LANDSCAPE){
							if (_deviceAttitude.getCurrentPSKDeviceOrientation() == PSKDeviceOrientation.PSKDeviceOrientationLandscapeLeft){
								_arContainer.setRotation(_arContainer.getRotation() - 180);
							} else if (_deviceAttitude.getCurrentPSKDeviceOrientation() == PSKDeviceOrientation.PSKDeviceOrientationLandscapeRight) {
								_arContainer.setRotation(_arContainer.getRotation() + 180);
							}
						}
					}
					
					// Labels are drawn only once the projection matrix exists.
					if (_hasProjectionMatrix){
						drawLabels();
					}
					
					// The task reschedules itself every 50 ms; removing its callbacks from
					// _renderLoopHandler ends the loop.
					_renderLoopHandler.postDelayed(this, 50);
				}
			};

			// Start the render loop
			
			_renderLoopStartTime = System.currentTimeMillis();
			// Removing the callbacks first ensures the task is queued only once; the first tick
			// follows after 100 ms.
			_renderLoopHandler.removeCallbacks(_updateTimeTask);
			_renderLoopHandler.postDelayed(_updateTimeTask, 100);

		}
		
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    // Nulling the handler is what tells onResume to restart the loop.
	    if (_renderLoopHandler != null) {
	        _renderLoopHandler.removeCallbacks(_updateTimeTask);
	        _renderLoopHandler = null;
	    }
	    
	    // The camera and attitude updates stop along with the loop; onResume restarts attitude
	    // updates.
	    _cameraView.stopCamera();
	    _deviceAttitude.stopUpdating();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets the activity follow the device orientation freely.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		_renderLoopStartTime = 0;
		_deviceAttitude.startUpdating();
		// onPause and onStop end the render loop: start it again
		if (_renderLoopHandler == null) {
			_renderLoopHandler = new Handler();
			// Reuses the task built in onCreateView, with the same 100 ms delay as the first
			// start.
			_renderLoopHandler.postDelayed(_updateTimeTask, 100);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the radar timer thread that onCreateView created.
		if (arRadarViewTimer != null) {
			arRadarViewTimer.cancel();
			arRadarViewTimer = null;
		}
	}
	
	/**
	 * Simple helper to create a POI.
	 */
	public PARPoiLabel createPoi(String title, String description, float lat, float lon){
		
		// The provider name is only a label. This overload sets no altitude.
		Location poiLocation = new Location("Poi");
		poiLocation.setLatitude(lat);
		poiLocation.setLongitude(lon);
		
		PARPoiLabel parPoiLabel = new PARPoiLabel(poiLocation, title, description);	
		// The style ids are copied at the time of the call, so later setter calls do not change
		// existing labels.
		parPoiLabel.titleStyleResource = poiTitleStyle;
		parPoiLabel.descriptionStyleResource = poiDescriptionStyle;
		
		// The POI is registered with the shared PARController instance, which the radar and
		// drawLabels query for POIs.
		PARController.getInstance().addPoi(parPoiLabel);
		
		return parPoiLabel;
	}
	public PARPoiLabelAdvanced createPoi(String title, String description, float lat, float lon, float alt){

		Location poiLocation = new Location("Poi");
		poiLocation.setLatitude(lat);
		poiLocation.setLongitude(lon);
		poiLocation.setAltitude(alt);

		PARPoiLabelAdvanced parPoiLabel = new PARPoiLabelAdvanced(poiLocation, title, description);	
		parPoiLabel.titleStyleResource = poiTitleStyle;
		parPoiLabel.descriptionStyleResource = poiDescriptionStyle;
		PARController.getInstance().addPoi(parPoiLabel);
		// Altitude is enabled after registration, unlike the plain overload, which never sets it.
		parPoiLabel.setIsAltitudeEnabled(true);
		return parPoiLabel;
	}
	
	private void setupProjectionMatrix(){
		_screenSize = _cameraView.getViewSize();
		Point viewPort = new Point();
		// The viewport always takes the longer side as its width, so the aspect ratio is at least
		// 1; 1920 x 1080 gives about 1.78 in either orientation.
		if (_screenSize.x > _screenSize.y){
			viewPort.set(_screenSize.x, _screenSize.y);
		} else {
			viewPort.set(_screenSize.y, _screenSize.x);
		}
		double d = PSKDeviceProperties.sharedDeviceProperties().getBackFacingCameraFieldOfView()[1];
		// The field of view used is 40 degrees in radians, 40 / 180 x pi, about 0.698.
		d = 40.0 * 1.0 / 180 * 3.141592653589793;
		_perspectiveMatrix = PSKMath.PSKMatrixCreateProjection((float) d, (float)viewPort.x / (float)viewPort.y, RENDER_PLANE_NEAR, RENDER_PLANE_FAR);
		// Setting this flag switches the render loop from setup to drawing labels.
		_hasProjectionMatrix = true;

	}
	
	private void drawLabels() {
		// Multiplies the projection by the current rotation-vector attitude (projection times
		// attitude) into the matrix exposed by getPerspectiveCameraMatrix.
		Matrix.multiplyMM(_perspectiveCameraMatrix, 0, _perspectiveMatrix, 0, _deviceAttitude.getRotationVectorAttitudeMatrix(), 0);
		
		// The pattern suffixes append the unit, and grouping follows the default locale; 850 shows
		// as 850 m and 3000 as 3 km.
		DecimalFormat formatterKM = new DecimalFormat("###,###.## km");
		DecimalFormat formatterM = new DecimalFormat("###,###.## m");

		ArrayList<PARPoi> pois = PARController.getInstance().getPois();
		
		// Update each POI's labels and draw it
		for (PARPoi arPoi : pois) {
			// Every POI gets a location refresh and is drawn whatever its type; only the text
			// updates depend on the type.
			arPoi.updateLocation();
			if (arPoi instanceof PARPoiLabel) {
				TextView tv = ((PARPoiLabel) arPoi).getPoiDistanceTextView();
				if (tv != null) {

					// Distances of 1000 and above switch to kilometres.
					String unit =  (arPoi.distanceToUser >= 1000) ? "km" : "m";

					if (unit.equals("km")) {
						tv.setText("" + formatterKM.format(arPoi.distanceToUser / 1000));
					} else {
						tv.setText("" + formatterM.format(arPoi.distanceToUser));
					}	
				}
			} else if (arPoi instanceof PARPoiLabelAdvanced) {
				TextView tv = ((PARPoiLabel) arPoi).getPoiDistanceTextView();
				if (tv != null) {

					String unit =  (arPoi.distanceToUser >= 1000) ? "km" : "m";

					if (unit.equals("km")) {
						tv.setText("" + formatterKM.format(arPoi.distanceToUser / 1000));
					} else {
						tv.setText("" + formatterM.format(arPoi.distanceToUser));
					}	
				}
				// The altitude label reads "Alt:", then the stored altitude, then "m".
				TextView altitudeTextView = ((PARPoiLabelAdvanced) arPoi).getPoiAltitudeTextView();
				if (altitudeTextView != null) {
					altitudeTextView.setText("Alt: " + ((PARPoiLabelAdvanced) arPoi).getAltitude() + " m");
				}
			}
			arPoi.drawInView(this);			
		}
		
	}
	
	@Override
	public void onStop () {
		// Attitude updates stop before super.onStop here, whereas onPause stops them after
		// super.onPause; both also end the render loop.
		_deviceAttitude.stopUpdating();
		super.onStop();
	    if (_renderLoopHandler != null) {
	        _renderLoopHandler.removeCallbacks(_updateTimeTask);
	        _renderLoopHandler = null;
	    }
	}

	/**
	 * Created in onCreateView and cancelled in onDestroy.
	 */
	private Timer arRadarViewTimer;
	
	private boolean addWatermark(View view)
	{
		boolean ok = true;
		// Without a root layout, System.exit(0) ends the whole process, so the lines after it
		// normally never run.
		if (rootLayoutId == -1)
		{
			Log.wtf(TAG, "************************************************************");
			Log.wtf(TAG, "******* Please set the rootLayoutId (RelativeLayout) *******");
			Log.wtf(TAG, "************************************************************");
			System.exit(0);
			ok = false;
		} 
		else
		{
			// Any failure, such as a missing root layout that leaves mainView null, is printed,
			// and the method still returns true.
			try
			{
				RelativeLayout mainView = view.findViewById(rootLayoutId);
				
				_watermark = new TextView(view.getContext());
				_watermark.setText("PanicAR Demo");
				_watermark.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				_watermark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				_watermark.setBackgroundColor(Color.TRANSPARENT);
				_watermark.setTextColor(Color.WHITE);
				_watermark.setRotation(-45);
				_watermark.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
				_watermark.setSingleLine();
				_watermark.setIncludeFontPadding(false);
				
				// The watermark is added in both cases but is visible only when the controller
				// reports no valid API key.
				if (PARController.getInstance().hasValidApiKey())
				{
					_watermark.setVisibility(View.INVISIBLE);
				}
				else
				{
					_watermark.setVisibility(View.VISIBLE);
				}
				
				mainView.addView(_watermark);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return ok;
	}
	
	// #############################################################
	// Setter and getter
		
	public PARCameraView getCameraView() {
		return _cameraView;
	}
	
	public RelativeLayout getARContainer() {
		return _arContainer;
	}
	
	public TextView getHeadingText() {
		return _headingText;
	}
	
	public TextView getRotationText() {
		return _rotationText;
	}
	
	public void setCameraView(PARCameraView cameraView) {
		// onCreateView replaces this value with its own lookup when the view is inflated.
		_cameraView	= cameraView;
	}
	
	public void setPoiTitleStyle(int poiTitleStyle) {
		this.poiTitleStyle = poiTitleStyle;
	}
	
	public void setPoiDescriptionStyle(int poiDescriptionStyle) {
		this.poiDescriptionStyle = poiDescriptionStyle;
	}
	
	public void setARContainer(RelativeLayout arContainer) {
		_arContainer	= arContainer;
	}
	
	public void setHeadingText(TextView headingText) {
		_headingText = headingText;
	}
	
	public void setRotationText(TextView rotationText) {
		_rotationText = rotationText;
	}
	
}
