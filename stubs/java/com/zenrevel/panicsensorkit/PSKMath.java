/*
 * Stand-in for the AR SDK's math helpers (the SDK itself can't be had here): the perspective
 * projection the AR view projects its POIs with.
 */
package com.zenrevel.panicsensorkit;

public class PSKMath {

	/**
	 * A perspective projection as a column-major 4x4 matrix (the layout of android.opengl.Matrix):
	 * fovy is the vertical field of view in radians, aspect the width over the height.
	 */
	public static float[] PSKMatrixCreateProjection(float fovy, float aspect, float near, float far) {
		float f = (float) (1.0 / Math.tan(fovy / 2.0));
		float[] m = new float[16];
		m[0] = f / aspect;
		m[5] = f;
		m[10] = (far + near) / (near - far);
		m[11] = -1.0f;
		m[14] = 2.0f * far * near / (near - far);
		return m;
	}
}
