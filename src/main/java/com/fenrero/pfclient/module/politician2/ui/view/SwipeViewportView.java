/*
 * Declares an empty class with no fields or methods.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

public class SwipeViewportView{
}
