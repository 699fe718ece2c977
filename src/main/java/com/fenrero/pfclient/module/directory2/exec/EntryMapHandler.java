/*
 * Registered for ENTRY_MAP, but all three steps are empty, so that flow shows nothing.
 */
package com.fenrero.pfclient.module.directory2.exec;

public class EntryMapHandler extends D2DHandler {
	@Override
	public void forPreExecute() { }

	@Override
	public void forBackground() { }

	@Override
	public void forPostExecute() { }
}
