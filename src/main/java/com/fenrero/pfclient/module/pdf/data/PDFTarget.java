package com.fenrero.pfclient.module.pdf.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.util.PLog;

import org.json.JSONObject;

/**
 * A PDFTarget holds the data specific to a PDF display for configuration from
 * the server. It can be considered the middle person between the CMSButton and
 * the PDFFragment as it is a bundle of data that is ferried from one end of the
 * application flow to another.
 */
public class PDFTarget extends JSONBackedObject {

	/* public variables for the PDFTarget object*/
	public Boolean allow_rotation = false;
	public String name, preamble;
	public GroupObject[] groups;
	public PDFObject[] pdfs;

	/**
	 * allow_rotation is initialised to false before this body runs, so it stays false unless
	 * loadValues sets it. The other fields start null.
	 */
	public PDFTarget(JSONObject jObj) {
		super.loadValues(jObj);
		PLog.t("PDFTarget generated");
		return;
	}
}
