/*
 * Names an image source (a file path, content URI, asset path, raw resource id or lookup key) and
 * opens it as an InputStream chosen by its type. PFileJSON stores src and type as JSON so a PFile
 * can be written out and rebuilt, but the resource id is not part of it. The caller owns the
 * returned stream and must close it.
 */
package com.fenrero.pfclient.module.test.data.imp;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PFile{
	private String src;
	private int type;

    private int resID;

	/**
	 * GUESS is also what the no-argument constructor leaves, sending src through ImageManager.
	 */
	public static final int GUESS = 0;
	public static final int RESOURCE = 1;
	public static final int ASSET = 2;
	public static final int LIBRARY = 3;
	public static final int LOCAL = 4;

	public PFile(){
		
	}

    public PFile(int resID){
        this.resID = resID;
        this.type = RESOURCE;
    }

	public PFile(String src){
		this.src = src;
		this.type = GUESS;
	}

	public PFile(String src, int type){
		this.src = src;
		this.type = type;
	}

	/**
	 * A JSONException is swallowed: a missing src leaves src null and type GUESS, while a missing
	 * type keeps src with type GUESS.
	 */
	public PFile(PFileJSON json){
		try{
			this.src = json.getSrc();
			this.type = json.getType();
		}catch (JSONException jsone){

		}
	}

	public void setSrc(String src){
		this.src = src;
	}

    public void setResID(int resID){
        this.resID = resID;
    }

	public void setType(int type){
		this.type = type;
	}

	public String getSrc(){
		return src;
	}

	public int getType(){
		return type;
	}

	/**
	 * LIBRARY parses src as a URI for the ContentResolver, RESOURCE ignores src and opens resID,
	 * and GUESS or any unknown type looks src up through ImageManager.
	 */
	public InputStream getInputStream(Context c) 
			throws IOException{
		InputStream toReturn;

		if(type == LOCAL){
			File src_file = new File(src);
			toReturn = new FileInputStream(src_file);
		}else if(type == LIBRARY){
			Uri uri = Uri.parse(src);
			toReturn = c.getContentResolver().openInputStream(uri);
		}else if(type == ASSET){
			AssetManager am = c.getAssets();
			toReturn = am.open(src);
        }else if(type == RESOURCE){
            toReturn  = c.getResources().openRawResource(resID);
		}else{
			toReturn = ImageManager.getImageInputStream(c, src);
		}

		return toReturn;
	}
	
	public static class PFileJSON extends JSONObject{
		public static final String SRC = "src";
		public static final String TYPE = "type";

		public PFileJSON(String json) throws JSONException{
			super(json);
		}

		public PFileJSON(JSONObject json)throws JSONException{
			super(json.toString());
		}

		/**
		 * Starts from an empty object and adds only src and type.
		 */
		public PFileJSON(PFile pfile)throws JSONException{
			setSrc(pfile.getSrc());
			setType(pfile.getType());			
		}

		public void setSrc(String src)throws JSONException{
			put(SRC, src);
		}

		public void setType(int type)throws JSONException{
			put(TYPE, type);
		}

		public String getSrc() throws JSONException{
			return getString(SRC);
		}

		/**
		 * getInt throws when the type key is absent, which the PFile constructor absorbs.
		 */
		public int getType()throws JSONException{
			return getInt(TYPE);
		}
	}
}
