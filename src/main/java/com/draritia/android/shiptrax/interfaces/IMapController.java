/*
 * Declares one lookup that maps a Google Maps Marker back to its ShipEntity.
 */
package com.draritia.android.shiptrax.interfaces;

import com.draritia.android.shiptrax.entity.ShipEntity;
import com.google.android.gms.maps.model.Marker;

public interface IMapController{
	ShipEntity findShipByMarker(Marker m);
}
