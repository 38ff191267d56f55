/*
 * Stand-in for the AR SDK's device orientation enum (the SDK itself can't be had here): how the
 * device is held, by the rotation of its screen from the natural portrait.
 */
package com.zenrevel.panicsensorkit.enums;

public enum PSKDeviceOrientation {
	PSKDeviceOrientationPortrait,
	PSKDeviceOrientationLandscapeLeft,
	PSKDeviceOrientationPortraitUpsideDown,
	PSKDeviceOrientationLandscapeRight
}
