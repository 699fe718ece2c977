/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package org.welvorio.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="org.welvorio.android.permission.C2D_MESSAGE";
	}
}
