/*
 * Fills a ship info balloon from a JSON object: setDetails stores the ship id and data,
 * updateDetails(boolean) copies fields into the bound views and can start the photo download, and
 * updateDetails with speed and status refreshes only the speed line for the same ship. A click on
 * the photo opens the stored link in a browser, and a click on the main container passes the
 * parent to ViewHolder.slideView. setDetails must run before updateDetails(boolean), since
 * getValue reads the stored JSON.
 */
package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.android.shiptrax.R;
import com.draritia.android.shiptrax.web.DownloadImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BallonHelper implements View.OnClickListener {

	private static final int PROGRESS_MARGIN = 3; // pixels
	
	private View parent;
	private View destContainer;
	private View timeContainer;
	private View imageContainer;
	private View mainContainer;
	
	private ImageView infoImage;

	private TextView infoNameCallSign;
	private TextView infoDest;
	private TextView infoTimeDest;
	private TextView infoCountry;
	private TextView infoType;
	private TextView infoUSI;
	private TextView infoDraughtLen;
	private TextView infoSpeedStatus;
	
	private String  linkUrl;	
	private JSONObject infoObject;
	private Integer shipId;
	
	public BallonHelper(View parent) {		
		this.parent = parent;
		loadControls(parent);
		
		linkUrl = null;
	}

	//---------------- Privates -------------------------------------------------------------------------------
	
	private void loadControls(View v) {
		// Assumes the parent layout contains every id; the listener setup at the end fails if the
		// image or main container is missing.
		infoImage = v.findViewById(R.id.idBallonAircraftImage);
		
		infoNameCallSign = v.findViewById(R.id.idBallonNameCallSign);	
		infoDest = v.findViewById(R.id.idBallonDest);
		infoTimeDest = v.findViewById(R.id.idBallonTimeDest);
		infoCountry = v.findViewById(R.id.idBallonCountry);
		infoType = v.findViewById(R.id.idBallonType);
		infoUSI = v.findViewById(R.id.idBallonUSI);
		infoDraughtLen = v.findViewById(R.id.idBallonDraughtLen);
		infoSpeedStatus = v.findViewById(R.id.idBallonSpeedStatus);
	
		destContainer = v.findViewById(R.id.idBallonDestContainer);
		timeContainer = v.findViewById(R.id.idBallonTimeContainer);
		imageContainer = v.findViewById(R.id.idBallonImageContrainer);
		mainContainer = v.findViewById(R.id.idBallonMainContainer);
		
		infoImage.setOnClickListener(this);
		mainContainer.setOnClickListener(this);
	}
	
	/**
	 * Does nothing when no link is stored; the link comes from the "LK" field in updateDetails.
	 */
	protected void navigateLink(Context context) {		
		if (!StringUtils.isEmpty(linkUrl)) {

			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( linkUrl) );

			context.startActivity( browse );				
		}						
	}
	
	/**
	 * Returns "" when the key is absent or JSON null, and also when getString fails, so callers
	 * test with StringUtils.isEmpty rather than for null.
	 */
	private String getValue(String key) {
		String res = "";
		
		if (!infoObject.isNull(key)) {
			try {
				res = infoObject.getString(key);
			}
			catch (JSONException e) {
			}
		}
		
		return res;
	}
	

	/**
	 * Returns the text between the first "(" and the first ")", e.g. "Oslo (NO)" gives "NO";
	 * returns "" if either bracket is missing.
	 */
	private String getFromBrackets(String value) {
		String res = "";				
		int i1 = value.indexOf("(");
		int i2 = value.indexOf(")");		
		if ((i1 != -1) && (i2 !=-1)) {
			res = value.substring(i1 + 1, i2);
		}		
		return res;
	}
	
	//---------------- Publics ---------------------------------------------------------------------------------

	public void setDetails(Integer shipId, JSONObject data ) {
		// Stores a reference only; the views change only when updateDetails is called.
		this.shipId = shipId;
		this.infoObject = data;
		
		try {
			// toString(2) pretty-prints with a two-space indent for the debug log.
			Logger.debug("LOG", "Ballon helper: " + data.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void updateDetails(Integer shipId, Double speed, String status ) {
		String speedText = "";
		
		// Ignores updates for any ship other than the one shown; before setDetails this.shipId is
		// null and nothing changes.
		if ((this.shipId != null) && (this.shipId.equals(shipId))) {
		
			// A null speed leaves an empty speed part.
			if (speed != null) {
				speedText =  NumericUtils.formatSpd(speed, true);
			}
			
			infoSpeedStatus.setText(StringUtils.join(", ", speedText, NumericUtils.formatStatus(status)));
			
			Logger.debug("LOG", "Ballon speed: " + speedText);
		}
	}	
	
	public void updateDetails(boolean updateImages) {
		// Builds "NAME (CALLSIGN)"; with no call sign this shows "NAME ()".
		infoNameCallSign.setText(new StringBuilder(getValue("SNAM")).append(" (")
				.append(getValue("SCAL")).append(")").toString());		
		
		String dest = getValue("SDST");
		if (StringUtils.isEmpty(dest)) {
			destContainer.setVisibility(View.GONE);
		}
		else {
			destContainer.setVisibility(View.VISIBLE);
			infoDest.setText(dest);
		}
		
		String eta = getValue("SETA");
		if (StringUtils.isEmpty(eta)) {
			timeContainer.setVisibility(View.GONE);
		}
		else {
			timeContainer.setVisibility(View.VISIBLE);
			
			// drop the seconds part of "hh:mm:ss"
			String[] etas = eta.split(":");
			// e.g. "14:30:00" becomes "14:30"; values without exactly three parts are shown
			// unchanged.
			if (etas.length == 3) {
				eta = new StringBuilder(etas[0]).append(":").append(etas[1]).toString();
			}
			
			infoTimeDest.setText(eta);
		}
		
		infoCountry.setText(getValue("SAY"));
		infoType.setText(getValue("SCGTDEC"));
		infoUSI.setText("MMSI: " + getValue("SUSI"));
		
		String status = NumericUtils.formatStatus(getValue("SST"));
		String speed = getValue("SSOG");
		if (!StringUtils.isEmpty(speed)) {
			// A non-empty SSOG must be numeric or Double.valueOf throws NumberFormatException; the
			// same holds for SLEN below.
			speed =  NumericUtils.formatSpd(Double.valueOf(speed), true);
		} else {
			speed = "";
		}
		
		infoSpeedStatus.setText(StringUtils.join(", ", speed, status));
		
		String len = getValue("SLEN");
		if (!StringUtils.isEmpty(len)) {
			len =  NumericUtils.formatLen(Double.valueOf(len));
		} else {
			len = "";
		}
		
		String dra = getValue("SDRA");
		if (!StringUtils.isEmpty(dra)) {
			// Appends "t" to the raw value, e.g. "8.5" becomes "8.5t".
			dra += "t";
		} else {
			dra = "";
		}
		
		infoDraughtLen.setText(StringUtils.join(", ", dra, len));		
		
		linkUrl = getValue("LK");
	
		boolean basePhotoOk = !StringUtils.isEmpty(getValue("PTTN"));

		// Hidden on every refresh; only the download task receives the container, and with
		// updateImages false or no "PTTN" value it stays hidden.
		imageContainer.setVisibility(View.GONE);
		if (updateImages && basePhotoOk) {
			new DownloadImageTask(infoImage, imageContainer ).execute(getValue("PTTN"));
		}
	}

	public Integer getShipId() {
		return shipId;
	}	
	
	@Override
	public void onClick(View v) {
		// Dispatch compares view ids, so the image and main container need distinct ids.
		if (v.getId() == infoImage.getId()) {
			navigateLink(parent.getContext());
		}
		else if (v.getId() == mainContainer.getId()) {
			ViewHolder.slideView(parent, false);
		}
	}
}
