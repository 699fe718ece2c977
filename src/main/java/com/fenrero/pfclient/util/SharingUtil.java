/*
 * Declares an empty utility class with no members.
 */
package com.fenrero.pfclient.util;

public class SharingUtil {
}
