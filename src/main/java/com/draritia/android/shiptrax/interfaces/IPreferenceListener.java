/*
 * Declares nine parameterless change notifications, one for each setting, so an implementer can
 * react to each setting separately.
 */
package com.draritia.android.shiptrax.interfaces;

public interface IPreferenceListener {
	void onMapTypeChange();
	void onOptionChangedFree();
	void onTitleImageChange();
	void onDeviceSleepOptionChange();
	void onTimeZoneChange();
	void onUnitsMeasureChange();
	void onLocationRequestChange();
	void onImageScaleChange();
	void onDataRequestPeriodChange();
}
