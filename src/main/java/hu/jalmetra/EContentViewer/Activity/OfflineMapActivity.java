/*
 * Displays a map image for one content item and tracks the device on it. onResume loads the image
 * and its north-west and south-east corner coordinates, sizes every container to the image's
 * pixels, and registers for location, orientation-sensor and touch input. It must run before any
 * callback, because it creates the views, sensor and gesture detector they use. Location fixes
 * place the marker by linear interpolation inside the corner box. Sensor events rotate the map or
 * the marker. Drags pan by shifting layout2's padding, and pinches zoom absoluteLayout with
 * animations, all sharing preAngle, currScale and amIOffTheMap.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.rfmlib.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/***
 * Activity for offline map
 */
public class OfflineMapActivity extends Activity implements
		LocationListener, SensorEventListener, View.OnTouchListener {
	/**
	 * When true, onSensorChanged turns the map image; when false it turns only the marker.
	 */
	boolean mapmode = false;
	/**
	 * Set by onConfigurationChanged; in onOptionsItemSelected it decides whether dw or dh serves
	 * as the horizontal extent when centring.
	 */
	boolean landscape = false;
	private ImageView myLocationMarker;
	private ImageView imageView;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private AbsoluteLayout absoluteLayout;

	private SensorManager sensorManager;
	private Sensor orientation;

	/**
	 * Corner box of the map. Row 0 of the coordinate query supplies north and west, and row 1
	 * supplies south and east.
	 */
	double north;
	double east;
	double south;
	double west;
	private LocationManager locationManager;
	/**
	 * Starts true, so until a fix lands inside the box, rotation pivots and centring use the image
	 * centre.
	 */
	boolean amIOffTheMap = true;
	String bestProvider;
	/**
	 * Set to START_DRAGGING on ACTION_DOWN; ACTION_MOVE pans or zooms only while it holds.
	 */
	private int status;
	float pre_x;
	float pre_y;
	float curr_x;
	float curr_y;
	private final static int START_DRAGGING = 0;
	private final static int STOP_DRAGGING = 1;

	/**
	 * Angle left on screen by the previous rotation, used as the start of the next one so the
	 * turns chain. It stores -degree in map mode and degree otherwise.
	 */
	float preAngle = 0;
	float rotateX;
	float rotateY;
	boolean onScale = false;

	/**
	 * Zoom currently applied to absoluteLayout; it becomes mScaleFactor on each pinch move and is
	 * the start of the next zoom animation.
	 */
	private float currScale = 1;
	ScaleGestureDetector scaleGestureDetector;
	/**
	 * Running product of pinch factors, kept within 0.1 to 10.
	 */
	float mScaleFactor = 1f;

	/**
	 * Intrinsic pixel size of the displayed map drawable, also given to all four containers.
	 */
	int imgWInPx;
	int imgHInPx;
	Bitmap myBitmap;
	/**
	 * Display size in pixels, read once in onResume.
	 */
	float dw;
	float dh;
	// bejövő tartalom ID
	int contentId;
	// bejövő tartalom hozzátartozó térképimage
	String path;
	// térkép pixelre csúsztató faktor
	double lep_y;
	/**
	 * Pixels per degree. For example, an image 1000 px wide spanning 0.5° of longitude gives 2000
	 * px per degree.
	 */
	double lep_x;

	/**
	 * Focus point of the latest pinch, used as the zoom pivot.
	 */
	float scaleX;
	float scaleY;

	/**
	 * Only inflates the layout and registers as the active activity; view lookup and all listener
	 * setup run in onResume, so they repeat each time the activity returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("OfflineMapActivity", "onCreate");
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.offlinemap_layout);
	}

	@Override
	@SuppressLint("MissingPermission")
	protected void onResume() {
		super.onResume();
		imageView = (ImageView) findViewById(R.id.offlineMapImageView);// térkép
																		// image
		myLocationMarker = (ImageView) findViewById(R.id.pont);// jelenlegi
																// "pozícióm"

		layout1 = (RelativeLayout) findViewById(R.id.layout1);// külső layout
		layout2 = (RelativeLayout) findViewById(R.id.layout2);// ezt mozgatjuk
																// a padding-gal
		absoluteLayout = (AbsoluteLayout) findViewById(R.id.absoluteLayout);// maga
																			// a
																			// térkép
																			// és
																			// a
																			// "pozícióm"
																			// együtt
		// beérkező hozzátartozó tartalom id
		contentId = getIntent().getIntExtra("ContentID", 0);
		// térképhez tartozó file path
		path = FileDAO.getInstance(this).getPathByContentId(contentId);
		// selectByContentIds takes a list, so the single id is wrapped; a missing extra gives id
		// 0.
		ArrayList<Integer> al = new ArrayList<Integer>();
		al.add(contentId);

		/** GPS Koordinátákat lekérdezem a tartalom IDéja alapján **/
		GpsCoordinatesDAO gd = GpsCoordinatesDAO.getInstance(this);
		final List<GpsCoordinates> gpsCoord = gd.selectByContentIds(al,
				ApplicationContext.getContentLang());
		// The query must return at least two rows; with fewer, get(1) throws
		// IndexOutOfBoundsException.
		north = gpsCoord.get(0).getGpsLat();
		west = gpsCoord.get(0).getGpsLng();
		south = gpsCoord.get(1).getGpsLat();
		east = gpsCoord.get(1).getGpsLng();
		Log.d("OfflineMap", "north: " + north);
		Log.d("OfflineMap", "west: " + west);
		Log.d("OfflineMap", "south: " + south);
		Log.d("OfflineMap", "east: " + east);

		/***
		 * The map image file is loaded from the file system and set on the
		 * ImageView
		 **/

		Log.d("path", "" + path);
		// The stored path is parsed as a URI; if parsing fails, imgFile stays null and no bitmap
		// is decoded.
		File imgFile = null;
		try {
			imgFile = new File(new URI(path));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (imgFile != null && imgFile.exists()) {
			myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);
		}
		// Size comes from the ImageView's drawable rather than myBitmap, so it matches whatever
		// image is shown.
		imgHInPx = imageView.getDrawable().getIntrinsicHeight();
		imgWInPx = imageView.getDrawable().getIntrinsicWidth();
		/** képek methódusai által adott poziciók **/

		/**
		 * A kép méreteihez igazítjuk pl. az imageView méretét
		 **/

		// 1. Layout
		ViewGroup.LayoutParams params = layout1
				.getLayoutParams();
		// Giving every container the exact image size lets marker x/y in absoluteLayout map one to
		// one onto image pixels.
		params.height = imgHInPx;
		params.width = imgWInPx;
		layout1.setPadding(0, 0, 0, 0);
		// 2. Layout
		ViewGroup.LayoutParams params2 = layout2
				.getLayoutParams();
		params2.height = imgHInPx;
		params2.width = imgWInPx;
		layout2.setPadding(0, 0, 0, 0);
		// ImageView
		ViewGroup.LayoutParams params3 = imageView
				.getLayoutParams();
		params3.height = imgHInPx;
		params3.width = imgWInPx;
		// AbsoluteLayout
		ViewGroup.LayoutParams params4 = absoluteLayout
				.getLayoutParams();
		params4.height = imgHInPx;
		params4.width = imgWInPx;

		imageView.setPadding(0, 0, 0, 0);

		/** SensorService feliratkozás **/

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);// szenzor
																			// szerviz
																			// elkérése
		orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Math.abs makes the spans independent of which corner holds the larger value; identical
		// corners would give a zero span.
		double w = Math.abs(east - west);
		double h = Math.abs(north - south);
		lep_x = imgWInPx / w;
		lep_y = imgHInPx / h;

		Display display = getWindowManager().getDefaultDisplay();

		/** képernyő méret levezetésük **/

		dw = display.getWidth();
		// The layout2 padding below centres the image. For example, a 2000x1600 image on a
		// 1080x1920 screen gets left = -1000 + 540 = -460 and top = -800 + 960 = 160.
		dh = display.getHeight();

		/** Padding-ok rendezése **/

		layout2.setPadding(-(imgWInPx / 2) + (((int) dw) / 2),
				-(imgHInPx / 2) + (((int) dh) / 2), 0, 0);// inicializálom
															// hogy a padding-om
															// alapra kerüljön
		Animation myAnim = new ScaleAnimation(1, 0.5f, 1, 0.5f, imgWInPx / 2,
				imgHInPx / 2);
		// fillAfter keeps the image at half size around its centre after the animation; currScale
		// is not changed by it.
		myAnim.setFillAfter(true);
		imageView.startAnimation(myAnim);

		/** helymeghatározó szolgáltató felpakolása **/
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly true, getBestProvider may return null; requestLocationUpdates then
		// throws IllegalArgumentException, which is caught and logged.
		bestProvider = locationManager.getBestProvider(criteria, true);
		Log.d("bestProvider", "provider: " + bestProvider);

		try {
			// Asks for updates at least 10 s apart, with no minimum distance.
			locationManager.requestLocationUpdates(bestProvider, 10000, 0, this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Only the map image receives touches; the same event stream drives both panning and the
		// pinch detector.
		imageView.setOnTouchListener(this);
		sensorManager.registerListener(this, orientation,
				SensorManager.SENSOR_DELAY_NORMAL);

		/** ScaleGestureDetector **/
		scaleGestureDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.OnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Factors multiply, then are clamped; for example, 8 × 1.5 = 12 becomes
						// 10.
						mScaleFactor *= detector.getScaleFactor();
						// Don't let the object get too small or too large.
						mScaleFactor = Math.max(0.1f,
								Math.min(mScaleFactor, 10f));

						scaleX = detector.getFocusX();
						scaleY = detector.getFocusY();

						return true;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						// While this flag is set, ACTION_MOVE in onTouch zooms instead of panning.
						onScale = true;
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						onScale = false;

					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with registerListener in onResume; location updates are removed here and again in
		// onStop.
		sensorManager.unregisterListener(this);

		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		// The bitmap is recycled on stop; onResume decodes a fresh one when the file exists.
		if (myBitmap != null) {
			myBitmap.recycle();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.offlinemap, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@SuppressLint("MissingPermission")
	public boolean onOptionsItemSelected(MenuItem item) {
		// Leaving map mode animates the image from -preAngle back to 0. Entering it animates the
		// marker back to 0 and shrinks it by 1/currScale; at currScale 2 the marker is drawn at
		// half size and so keeps its apparent size.
		if (item.getItemId() == R.id.mapmode) {
			if (mapmode) {
				mapmode = false;
				AnimationSet animSet = new AnimationSet(true);
				animSet.setFillAfter(true);// az animáció végén állj meg
				RotateAnimation rotateAnim = new RotateAnimation(-preAngle, 0f,
						rotateX, rotateY);
				animSet.addAnimation(rotateAnim);
				imageView.clearAnimation();
				imageView.startAnimation(animSet);
				imageView.invalidate();
			} else if (!mapmode) {
				mapmode = true;
				AnimationSet animSet = new AnimationSet(true);
				animSet.setFillAfter(true);// az animáció végén állj meg
				animSet.addAnimation(new RotateAnimation(-preAngle, 0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f));

				animSet.addAnimation(new ScaleAnimation(1f, 1f / currScale, 1f,
						1f / currScale, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f));
				myLocationMarker.clearAnimation();
				myLocationMarker.startAnimation(animSet);
				myLocationMarker.invalidate();
			}
		} else if (item.getItemId() == R.id.showMyLocation) {
			try {
				// Each press requests location updates again before centring.
				locationManager.requestLocationUpdates(bestProvider, 10000, 0, this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			float cPointX = 0;
			float cPointY = 0;

			// Off the map, a short toast is shown and the image centre is used; otherwise the
			// marker's layout position is used.
			if (amIOffTheMap) {
				String text = "Messze vagy!";
				try {
					// The text's ISO-8859-1 bytes are re-read as UTF-8 for display; if either
					// charset is unsupported, the plain text is shown instead.
					byte[] utf8Bytes = text.getBytes("ISO-8859-1");
					Toast.makeText(this, new String(utf8Bytes, "UTF-8"),
							Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				}
				// center point.
				cPointX = imgWInPx / 2;
				cPointY = imgHInPx / 2;
			} else {
				// marker point
				AbsoluteLayout.LayoutParams myLocationLP = (AbsoluteLayout.LayoutParams) myLocationMarker
						.getLayoutParams();
				cPointX = myLocationLP.x;
				cPointY = myLocationLP.y;
			}
			// Padding puts the chosen point at the screen centre. For example, a marker at
			// (700,900) on a 1080x1920 screen gives left 540 - 700 = -160, top 960 - 900 = 60,
			// right 160 and bottom -60.
			if (!landscape) {
				Animation scaleAnim = new ScaleAnimation(currScale, 0.1f,
						currScale, 0.1f, cPointX, cPointY);
				scaleAnim.setFillAfter(true);
				absoluteLayout.clearAnimation();
				absoluteLayout.startAnimation(scaleAnim);
				absoluteLayout.invalidate();

				layout2.setPadding(-(int) cPointX + ((int) (dw / 2)),
						-(int) cPointY + ((int) (dh / 2)), -(-((int) cPointX) + ((int) dw / 2)),
						-(-((int) cPointY) + ((int) dh / 2)));
				
				
				/** visszacsinálás **/
				Animation revertScaleAnim = new ScaleAnimation(0.1f, currScale,
						0.1f, currScale, cPointX, cPointY);
				// clearAnimation drops the zoom-out, and this animation grows back to currScale
				// around the same pivot, so the net zoom stays currScale.
				revertScaleAnim.setFillAfter(true);
				absoluteLayout.clearAnimation();
				absoluteLayout.startAnimation(revertScaleAnim);
				absoluteLayout.invalidate();
			} else {
				// Same steps as the portrait branch, but dh serves as the horizontal extent and dw
				// as the vertical.
				landscape = true;
				Animation scaleAnim = new ScaleAnimation(currScale, 0.1f,
						currScale, 0.1f, cPointX, cPointY);
				scaleAnim.setFillAfter(true);
				absoluteLayout.clearAnimation();
				absoluteLayout.startAnimation(scaleAnim);
				absoluteLayout.invalidate();
		
				layout2.setPadding(-(int) cPointX + ((int) (dh / 2)),
						-(int) cPointY + ((int) (dw / 2)), -(-((int) cPointX) + ((int) dh / 2)),
						-(-((int) cPointY) + ((int) dw / 2)));
				
				/** visszacsinálás **/
				Animation revertScaleAnim = new ScaleAnimation(0.1f, currScale,
						0.1f, currScale, cPointX, cPointY);
				revertScaleAnim.setFillAfter(true);
				absoluteLayout.clearAnimation();
				absoluteLayout.startAnimation(revertScaleAnim);
				absoluteLayout.invalidate();
			}
		}

		// Every item is reported as handled, including unknown ids.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than these two leave landscape unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscape = false;
		}
	}

	/** LocationListener Methods **/

	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			// amIOffTheMap is true when the fix lies outside the north/south/west/east box, and
			// false when the fix is inside it.
			if (loc.getLatitude() < south || loc.getLatitude() > north
					|| loc.getLongitude() < west || loc.getLongitude() > east)
				amIOffTheMap = true;
			else {
				// Pixel offsets are measured from the north (top) and west (left) edges. For
				// example, north 47.6, latitude 47.5 and lep_y 2000 give pixel_y 200.
				amIOffTheMap = false;
				myLocationMarker.setVisibility(android.view.View.VISIBLE);
				/** koordinátákból pixel pozíció **/
				double pixel_y = (Math.abs(north - loc.getLatitude())) * lep_y;
				double pixel_x = (Math.abs(west - loc.getLongitude())) * lep_x;
				AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) myLocationMarker
						.getLayoutParams();
				// Truncated to whole pixels; AbsoluteLayout x/y place the marker's top-left corner
				// there.
				p.x = (int) pixel_x;
				p.y = (int) pixel_y;
				myLocationMarker.setLayoutParams(p);
			}
		}
	}

	/**
	 * The provider and status callbacks are required by LocationListener and left empty.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/** SensorEventListener Methods **/

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * values[0] is the azimuth in degrees; adding 360 and taking the remainder maps it into
	 * [0,360), so -30 becomes 330.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Get the angle around the Z-axis rotated
		float degree = (event.values[0] + 360) % 360;

		// The rotation pivot is the marker's position when on the map, otherwise the image centre.
		if (!amIOffTheMap) {
			AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) myLocationMarker
					.getLayoutParams();
			rotateX = p.x;
			rotateY = p.y;
		} else if (amIOffTheMap) {
			rotateX = imgWInPx / 2;
			rotateY = imgHInPx / 2;

		}

		// The map turns by -degree around the pivot, counter to the heading; storing -degree lets
		// the next event continue from this angle.
		if (mapmode) {
			AnimationSet animSet = new AnimationSet(true);
			animSet.setFillAfter(true);// az animáció végén állj meg

			animSet.addAnimation(new RotateAnimation(preAngle, -degree, rotateX,
					rotateY));
			imageView.setAnimation(animSet);
			imageView.invalidate();
			preAngle = -degree;
		} else if (!mapmode) {
			AnimationSet animSet = new AnimationSet(true);
			animSet.setFillAfter(true);// az animáció végén állj meg
			// Outside map mode, the marker turns by degree about its own centre and is scaled by
			// 1/currScale so it keeps its size under the layout zoom.
			animSet.addAnimation(new RotateAnimation(preAngle, degree,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			animSet.addAnimation(new ScaleAnimation(1f, 1f / currScale, 1f,
					1f / currScale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			myLocationMarker.setAnimation(animSet);
			myLocationMarker.invalidate();

			preAngle = degree;
		}

	}

	/**
	 * The scale detector sees every event first, so onScale is current before the move is handled.
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		scaleGestureDetector.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			status = START_DRAGGING;
			pre_x = event.getX();
			pre_y = event.getY();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			status = STOP_DRAGGING;
			curr_x = 0;
			curr_y = 0;
			pre_x = 0;
			pre_y = 0;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (status == START_DRAGGING) {
				curr_x = event.getX();
				curr_y = event.getY();

				// For example, pre_x 100 and curr_x 130 give dx -30. Left padding rises by 30 and
				// right falls by 30, so the content follows the finger and the padded width stays
				// the same.
				float dx = pre_x - curr_x;
				float dy = pre_y - curr_y;

				// padding-ot húzással állítjuk.
				if (!onScale) {

					layout2.setPadding(layout2.getPaddingLeft() - (int) dx,
							layout2.getPaddingTop() - (int) dy,
							layout2.getPaddingRight() + (int) dx,
							layout2.getPaddingBottom() + (int) dy);
				} else {
					// Zooms from the previous scale to the new factor around the pinch focus; the
					// zoom is kept because of fillAfter.
					Animation scalePadding = new ScaleAnimation(currScale,
							mScaleFactor, currScale, mScaleFactor, scaleX,
							scaleY);
					scalePadding.setFillAfter(true);
					absoluteLayout.clearAnimation();
					absoluteLayout.startAnimation(scalePadding);
					absoluteLayout.invalidate();

					// In map mode the marker is counter-scaled by 1/mScaleFactor about its centre
					// so its size stays constant.
					if (mapmode) {
						Animation revertScaleAnim = new ScaleAnimation(1f,
								1f / (mScaleFactor), 1f, 1f / (mScaleFactor),
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						revertScaleAnim.setFillAfter(true);
						myLocationMarker.clearAnimation();
						myLocationMarker.startAnimation(revertScaleAnim);
						myLocationMarker.invalidate();
					}

					// Updating currScale here makes the next zoom, and the counter-scaling in
					// other methods, start from this value.
					currScale = mScaleFactor;
				}
			}
		}

		// Returning true consumes the event, so the view keeps receiving the gesture's later MOVE
		// and UP events.
		return true;
	}

	/***
	 * The method that sets the padding for the draggable ImageView basic
	 * element is Layout2
	 * 
	 * @param sF_x
	 *            - horizontal position the bounds are computed from
	 * @param sF_y
	 *            - vertical position the bounds are computed from
	 */
	public void setPadding(int sF_x, int sF_y) {

		// balra
		if ((layout2.getPaddingLeft() > (int) (-(sF_x - (dw / 2) - (sF_x * currScale))))
				&& currScale < 1) {
			// When zoomed out, the left padding is capped at dw/2 - sF_x·(1 - currScale). For
			// example, sF_x 500, dw 1080 and currScale 0.5 give 290; right gets the negative.
			layout2.setPadding((int) (-(sF_x - (dw / 2) - (currScale * sF_x))),
					layout2.getPaddingTop(),
					-(int) (-(sF_x - (dw / 2) - (currScale * sF_x))),
					layout2.getPaddingBottom());
		} else if (layout2.getPaddingLeft() > ((int) dw / 2) && currScale >= 1) {
			// At zoom 1 or more, the left padding is capped at half the screen width.
			layout2.setPadding((int) dw / 2, layout2.getPaddingTop(),
					-(int) dw / 2, layout2.getPaddingBottom());
		}

		// fel
		if ((layout2.getPaddingTop() > (int) (-(sF_y - ((dh) / 2) - (sF_y * currScale))))
				&& currScale < 1) {
			// Same cap as the left edge, applied to top and bottom using dh and sF_y.
			layout2.setPadding(layout2.getPaddingLeft(),
					(int) (-(sF_y - dh / 2 - (currScale * sF_y))),
					layout2.getPaddingRight(), -(int) (-(sF_y - dh / 2 - (currScale * sF_y))));

		} else if (layout2.getPaddingTop() > ((int) dh / 2) - 50
				&& currScale >= 1) {
			// At zoom 1 or more, top is capped at dh/2 - 50, leaving a 50 px margin.
			layout2.setPadding(layout2.getPaddingLeft(), ((int) dh / 2) - 50,
					layout2.getPaddingRight(), (int) ((-(dh / 2) + 50)));
		}

		// lent
		if (layout2.getPaddingBottom() > (int) (((imgHInPx - (sF_y)) * currScale)
				+ sF_y - ((dh / 2) - 50))
				&& currScale < 1) {
			// Bottom is capped at (imgHInPx - sF_y)·currScale + sF_y - (dh/2 - 50); top receives
			// the negative.
			layout2.setPadding(layout2.getPaddingLeft(),
					-(int) (((imgHInPx - (sF_y)) * currScale) + sF_y - ((dh / 2) - 50)),
					layout2.getPaddingRight(),
					(int) (sF_y + ((imgHInPx - (sF_y)) * currScale) - ((dh / 2) - 50)));

		} else if (layout2.getPaddingBottom() > ((imgHInPx) - (((int) dh / 2) + 50))
				&& currScale >= 1) {
			// At zoom 1 or more, bottom is capped at imgHInPx - (dh/2 + 50).
			layout2.setPadding(layout2.getPaddingLeft(), -((imgHInPx)
					- (((int) dh / 2) + 50)), layout2.getPaddingRight(),
					(int) ((imgHInPx) - (((int) dh / 2) + 50)));
		}

		// jobbra
		if (layout2.getPaddingRight() > (int) (((imgWInPx - (sF_x)) * currScale)
				+ sF_x - (dw / 2))
				&& currScale < 1) {
			// This right-edge check runs last and rewrites left too, so it overrides the left cap
			// when both apply.
			layout2.setPadding(
					-(int) (((imgWInPx - (sF_x)) * currScale) + sF_x - (dw / 2)),
					layout2.getPaddingTop(),
					(int) (sF_x + ((imgWInPx - (sF_x)) * currScale) - (dw / 2)),
					layout2.getPaddingBottom());

		} else if (layout2.getPaddingRight() > ((imgWInPx) - (((int) dw / 2)))
				&& currScale >= 1) {
			// At zoom 1 or more, right is capped at imgWInPx - dw/2, and left is set to its
			// negative.
			layout2.setPadding(-((imgWInPx) - (((int) dw / 2))),
					layout2.getPaddingTop(), (imgWInPx) - ((int) dw / 2),
					layout2.getPaddingBottom());
		}
	}
}
