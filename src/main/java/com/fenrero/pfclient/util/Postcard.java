/*
 * Holds one postcard: an id, five PFile slots (photo, theme, background, stamp, postage), a
 * message, a photo pan Matrix with rotation, and text colour, size and typeface. The nested
 * PostcardJSON converts it to and from JSON. PostcardJSON(Postcard) writes each field through its
 * setters, and Postcard(PostcardJSON) reads the same keys back through the getters, so the two
 * constructors mirror each other. Each PFile is stored as a nested object built by PFileJSON,
 * while the matrix is stored as JSON array text inside a string value.
 */
package com.fenrero.pfclient.util;

import android.graphics.Matrix;

import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.module.test.data.imp.PFile.PFileJSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Postcard {
	private long id;
	
	private PFile photo;
	private PFile theme;
	private PFile background;
	private PFile stamp;
	private String message;
	private PFile postage;
	
	private Matrix photo_pan_matrix;
	private int photo_rotation;
	
	private int text_color;
	private float text_size;
	private int text_typeface;
	
	/**
	 * The key constants are the JSON field names shared by every getter and setter. Because the
	 * class extends JSONObject, an instance can be passed wherever a JSONObject is expected.
	 */
	public static class PostcardJSON extends JSONObject{
		public static final String ID="id";
		public static final String PHOTO="photo";
		public static final String THEME="theme";
		public static final String BACKGROUND="background";
		public static final String STAMP="stamp";
		public static final String MESSAGE="message";
		public static final String POSTAGE="postage";
		public static final String PHOTO_PAN_MATRIX="photo_pan_matrix";
		public static final String PHOTO_ROTATION="photo_rotation";
		
		public static final String TEXT_COLOR="text_color";
		public static final String TEXT_SIZE="text_size";
		public static final String TEXT_TYPEFACE="text_typeface";
		
		/**
		 * Copies by serialising j to text and parsing it again, so later changes to j do not reach
		 * this object.
		 */
		public PostcardJSON(JSONObject j) throws JSONException{
			super(j.toString());
		}
		
		public PostcardJSON(String s) throws JSONException{
			super(s);
		}
		
		public PostcardJSON(){
			super();
		}
		
		/**
		 * Each setter puts one key. A repeated put replaces the earlier value.
		 */
		public PostcardJSON(Postcard p) throws JSONException{
			super();
			
			this.setID(p.getID());
			this.setTheme(p.getTheme());
			this.setPhoto(p.getPhoto());
			this.setPostage(p.getPostage());
			this.setStamp(p.getStamp());
			this.setBackground(p.getBackground());
			this.setMessage(p.getMessage());
			this.setPhotoPanMatrix(p.getPhotoPanMatrix());
			this.setPhotoRotation(p.getPhotoRotation());
			this.setTextColor(p.getText_color());
			this.setTextSize(p.getText_size());
			this.setTextTypeface(p.getText_typeface());
		}
		
		public long getID() throws JSONException{
			long toReturn=this.getLong(ID);
			return toReturn;
		}
		
		/**
		 * The stored value is a string holding a JSON array of number strings. It is parsed into
		 * the 9 values of the 3x3 matrix. For example,
		 * "[\"1.0\",\"0.0\",\"0.0\",\"0.0\",\"1.0\",\"0.0\",\"0.0\",\"0.0\",\"1.0\"]" becomes the
		 * identity matrix.
		 */
		public Matrix getPhotoPanMatrix() throws JSONException{
			float[] values=new float[9];
			
			String matrix_jsonarray_string=this.getString(PHOTO_PAN_MATRIX);
			JSONArray matrix_jsonarray=new JSONArray(matrix_jsonarray_string);
			
			for(int x=0;x<matrix_jsonarray.length();x++){
				values[x]=Float.valueOf(matrix_jsonarray.getString(x));
			}
			
			Matrix toReturn=new Matrix();
			toReturn.setValues(values);
			
			return toReturn;
		}
		public float getTextSize() throws JSONException{
			return this.getFloat(TEXT_SIZE);
		}
		
		public int getTextColor() throws JSONException{
			return this.getInt(TEXT_COLOR);
		}
		
		public int getTextTypeface() throws JSONException{
			return this.getInt(TEXT_TYPEFACE);
		}
		
		public int getPhotoRotation() throws JSONException{
			return this.getInt(PHOTO_ROTATION);
		}

		/**
		 * Reads the value as text and parses it, which accepts the double stored by setTextSize.
		 * For example, 0.1f is stored as 0.10000000149011612 and parses back to 0.1f. Text that is
		 * not a number throws NumberFormatException.
		 */
		public float getFloat(String key) throws JSONException{
			String val=this.getString(key);
			
			float toReturn=Float.valueOf(val);
			return toReturn;
		}
		
		/**
		 * The nested object is wrapped in PFileJSON and then turned into a PFile. A missing key
		 * throws JSONException. The four PFile getters below work the same way with their own
		 * keys.
		 */
		public PFile getPhoto() throws JSONException{
			JSONObject jObj=this.getJSONObject(PHOTO);
			PFileJSON pJson=new PFileJSON(jObj);
			PFile toReturn=new PFile(pJson);
			
			return toReturn;
		}
		
		public PFile getTheme() throws JSONException{
			JSONObject jObj=this.getJSONObject(THEME);
			PFileJSON pJson=new PFileJSON(jObj);
			PFile toReturn=new PFile(pJson);
			
			return toReturn;
		}
		
		public PFile getStamp() throws JSONException{
			JSONObject jObj=this.getJSONObject(STAMP);
			PFileJSON pJson=new PFileJSON(jObj);
			PFile toReturn=new PFile(pJson);
			
			return toReturn;
		}
		
		public PFile getBackground() throws JSONException{
			JSONObject jObj=this.getJSONObject(BACKGROUND);
			PFileJSON pJson=new PFileJSON(jObj);
			PFile toReturn=new PFile(pJson);
			
			return toReturn;
		}
		
		public PFile getPostage() throws JSONException{
			JSONObject jObj=this.getJSONObject(POSTAGE);
			PFileJSON pJson=new PFileJSON(jObj);
			PFile toReturn=new PFile(pJson);
			
			return toReturn;
		}
		
		public String getMessage() throws JSONException{
			String toReturn=this.getString(MESSAGE);
			return toReturn;
		}
		
		/**
		 * A null matrix writes nothing, so any value already stored under the key stays.
		 */
		public void setPhotoPanMatrix(Matrix m) throws JSONException{
			if(m!=null){
				JSONArray values_ja=new JSONArray();
				
				float[] values=new float[9];
				m.getValues(values);
				
				for(int i=0;i<values.length;i++){
					// Values are written as strings, and getPhotoPanMatrix reads them back the
					// same way.
					values_ja.put(String.valueOf(values[i]));
				}
				this.put(PHOTO_PAN_MATRIX,values_ja.toString());
			}
		}
		
		public void setTextSize(float f) throws JSONException{
			// The float widens to double for JSONObject.put, which throws JSONException for NaN or
			// infinite values.
			this.put(TEXT_SIZE, f);
		}
		
		public void setTextColor(int i) throws JSONException{
			this.put(TEXT_COLOR, i);
		}
		
		public void setTextTypeface(int i) throws JSONException{
			this.put(TEXT_TYPEFACE, i);
		}
		
		public void setPhotoRotation(int r) throws JSONException{
			this.put(PHOTO_ROTATION, r);
		}
		
		public void setID(long l) throws JSONException{
			this.put(ID, l);
		}
		
		/**
		 * The PFile is converted to its own JSON object and nested under the key rather than
		 * flattened into this object. The other PFile setters do the same.
		 */
		public void setPhoto(PFile p) throws JSONException{
			PFileJSON pJson=new PFileJSON(p);
			this.put(PHOTO, pJson);
		}
		
		public void setTheme(PFile p) throws JSONException{
			PFileJSON pJson=new PFileJSON(p);
			this.put(THEME, pJson);
		}
		
		public void setStamp(PFile p) throws JSONException{
			PFileJSON pJson=new PFileJSON(p);
			this.put(STAMP, pJson);
		}
		
		public void setBackground(PFile p) throws JSONException{
			PFileJSON pJson=new PFileJSON(p);
			this.put(BACKGROUND, pJson);
		}
		
		public void setPostage(PFile p) throws JSONException{
			PFileJSON pJson=new PFileJSON(p);
			this.put(POSTAGE, pJson);
		}
		
		public void setMessage(String s) throws JSONException{
			this.put(MESSAGE, s);
		}
	}

	/*
	 * Default constructor, mainly for creating Postcard from scratch
	 */
	public Postcard(){
		// A blank postcard: every PFile and the message are null, the id is -1, and new Matrix()
		// gives the identity matrix, so the photo starts with no pan.
		id=-1;
		photo=null;
		theme=null;
		background=null;
		stamp=null;
		message=null;
		postage=null;
		photo_pan_matrix=new Matrix();
		photo_rotation=0;
		
		text_color=0;
		text_typeface=0;
		text_size=0;
	}
	
	/**
	 * Every getter except getMessage throws JSONException when its key is absent, which aborts
	 * construction.
	 */
	public Postcard(PostcardJSON p) throws JSONException{
		this.id=p.getID();
		this.photo=p.getPhoto();
		this.theme=p.getTheme();
		this.background=p.getBackground();
		this.stamp=p.getStamp();
		this.postage=p.getPostage();
		this.photo_pan_matrix=p.getPhotoPanMatrix();
		this.photo_rotation=p.getPhotoRotation();
		
		this.text_color=p.getTextColor();
		this.text_size=p.getTextSize();
		this.text_typeface=p.getTextTypeface();
		
		// Only the message is optional. When it is absent, the postcard gets an empty string
		// instead of failing.
		try {
			this.message=p.getMessage();
		} catch (JSONException e) {
			this.message="";
		}
	}
	
	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PFile getPhoto() {
		return photo;
	}

	public void setPhoto(PFile photo) {
		this.photo = photo;
	}

	public PFile getTheme() {
		return theme;
	}

	public void setTheme(PFile theme) {
		this.theme = theme;
	}

	public PFile getBackground() {
		return background;
	}

	public void setBackground(PFile background) {
		this.background = background;
	}

	public PFile getStamp() {
		return stamp;
	}

	public void setStamp(PFile stamp) {
		this.stamp = stamp;
	}

	public PFile getPostage() {
		return postage;
	}

	public void setPostage(PFile postage) {
		this.postage = postage;
	}

	/**
	 * Returns the stored instance, not a copy, so changes the caller makes to it change this
	 * postcard.
	 */
	public Matrix getPhotoPanMatrix() {
		return photo_pan_matrix;
	}

	public void setPhotoPanMatrix(Matrix pan_matrix) {
		this.photo_pan_matrix = pan_matrix;
	}

	public int getPhotoRotation() {
		return photo_rotation;
	}

	public void setPhotoRotation(int rotation) {
		this.photo_rotation = rotation;
	}

	public float getText_size() {
		return text_size;
	}

	public void setText_size(float text_size) {
		this.text_size = text_size;
	}

	public int getText_color() {
		return text_color;
	}

	public void setText_color(int text_color) {
		this.text_color = text_color;
	}

	public int getText_typeface() {
		return text_typeface;
	}

	public void setText_typeface(int text_typeface) {
		this.text_typeface = text_typeface;
	}

	
	
}
