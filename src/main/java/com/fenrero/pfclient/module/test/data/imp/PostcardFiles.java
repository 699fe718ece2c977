package com.fenrero.pfclient.module.test.data.imp;

import android.content.Context;
import android.content.res.AssetManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Postcard asset file retrieval facility. Centralizes where the
 * Postcard assets are (i.e. what folder do they reside in, what are their names)
 * 
 */
public class PostcardFiles {
	
	/*  * POSTCARD LOCATION * */
	private static final String ASSETS_PLIST_PATH = "postcard/postcard/assets plist";
	private static final String ASSETS_GRAPHICS_PATH = "postcard/postcard/graphics";
	
	
	/*  * KNOWN PLIST FILE NAMES * */
	private static final String STYLES_ASSETS_PLIST = "styles.plist";
	private static final String STAMPS_ASSETS_PLIST = "stamps.plist";
	
	/**
	 * Both defaults take the first plist entry, so each plist must hold at least one entry, or
	 * getDefaultStyle and getDefaultStamp throw IndexOutOfBoundsException.
	 */
	private static final int STYLES_PLIST_DEFAULT_INDEX = 0;
	private static final int STAMPS_PLIST_DEFAULT_INDEX = 0;

	
	
	/*  * IMAGE FOLDER NAMES * */
	private static final String BACKGROUNDS_FOLDER = "Backgrounds";
	private static final String STYLES_FOLDER = "Styles";
	private static final String STAMPS_FOLDER = "Stamps";
	private static final String PHOTOS_FOLDER = "Photos";
	private static final String POSTMARK_FOLDER = "Postmarks";
	
	
	/*  * KNOWN IMAGE NAMES * */
	private static final String BACKGROUND_FILENAME = "postcardBG.png";
	private static final String POSTMARK_SQUARE = "postmark_square.png";
	private static final String POSTMARK_RECTANGLE = "postmark_rect.png";
	private static final String IMAGE_INSTRUCTIONS = "imageInstructions.png";
	private static final String DEFAULT_IMAGE = "defaultImage.jpg";
	
	/**
	 * Fetched once from the given context and used for every plist read.
	 */
	private AssetManager am;
	
	public PostcardFiles(Context context) {
		am = context.getAssets();
	}
	
	
	
	/* *** PLIST COMMON PROCESSING FUNCTIONS *** */
	
	/**
	 * Parse the given input stream as a plist file. The input stream must be
	 * open before input to this function, and the stream must therefore be
	 * closed by you
	 * 
	 * @param plist
	 * @return The parsed array, or an empty array if parsing failed
	 */
	private NSArray parsePList(InputStream plist) {
		// Starts empty, so callers get an empty array rather than null when the stream cannot be
		// parsed.
		NSArray toReturn = new NSArray();

		try {
			// Only the exceptions below are caught; a root that is not an array throws
			// ClassCastException to the caller.
			toReturn = (NSArray) PropertyListParser.parse(plist);
		} 
		catch (SAXException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (PropertyListFormatException e) {
			e.printStackTrace();
			
		} catch (ParseException e) {
			e.printStackTrace();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			
		} 
		return toReturn;
	}
	
	
	
	/* *** PUBLIC ASSET RETRIEVAL FUNCTIONS *** */
	
	/**
	 * Get the custom images, which are parsed from the assets plist directory
	 * in the ASSETS_PLIST_PATH folder, indexed by the first element in the 
	 * data array.
	 * <br><br>Example complex mapping:<br><i>Hats<br>hat1.png<br>hat2.png</i><br>Simple index mapping:<br><i>Scarves</i>
	 * @return The mapping from first element to its data, where the first element is the folder (folder title=data.get(0))<br>
	 * and the rest are image file names in that folder (folder image=path "postcard/postcard/graphics/Photos/[folder_name]/[data.get(1...n)]")
	 * <br>(Note the example above)
	 */
	public HashMap<String, ArrayList<PFile>> getCustomImages() {
		
		HashMap<String, ArrayList<PFile>> toReturn = new HashMap<String, ArrayList<PFile>>();
		
		// Any IOException ends the scan, and the folders collected so far are still returned.
		try {
			// Every plist here except the styles and stamps lists describes one photo folder.
			String[] folder_contents = am.list(ASSETS_PLIST_PATH);
			
			for (int i=0; i<folder_contents.length; i++) {
				String cur_name = folder_contents[i];
				// Styles and stamps plists are flat image lists with no folder name at index 0, so
				// they are read by their own methods.
				if ( !( cur_name.equals(STYLES_ASSETS_PLIST) || cur_name.equals(STAMPS_ASSETS_PLIST) ) ) {
					
					//XXX Current plist file does not denote a repeating image (style or stamps)
					//FIRST: open the file designated by the folder contents i-iterator field
					InputStream cur_plist = am.open(ASSETS_PLIST_PATH+"/"+cur_name);
					NSArray array_list = parsePList(cur_plist);
					cur_plist.close();
					// An empty or unparseable plist adds no entry to the map.
					if (array_list.count() > 0) {
						
						//XXX Current plist file designated a custom image folder
						
						ArrayList<PFile> current_list = new ArrayList<PFile>();
						
						//GET THE FOLDER NAME as the object at index 0 (as an NSObject)
						//CAST to an NSString
						NSString folder_name = (NSString) array_list.objectAtIndex(0);
						
						//ITERATE from index 1 through n
						for (int j=1; j<array_list.count(); j++) {
							//GET the image name as above
							NSString image_name = (NSString) array_list.objectAtIndex(j);
							
							//BUILD the full path from the assets graphics path, the photos folder,
							//the folder name, and the current image name
							String image_path = pathPhotosDir()+"/"+folder_name.toString()+"/"+image_name.toString();
							
							// For folder "Hats" and image "hat1.png" this gives
							// "postcard/postcard/graphics/Photos/Hats/hat1.png".
							current_list.add(new PFile(image_path, 2));		
						}
						
						// A one-entry plist maps its folder to an empty list; if two plists name
						// the same folder, the one listed later replaces the earlier.
						toReturn.put(folder_name.toString(), current_list);
						
					}
				}
			}
			
		}
		catch (IOException e) {
		}
		
		//RETURN a map between the name of a custom folder and an array of
		//assets in that array
		return toReturn;
		
	}
	
	/**
	 * Parse the plist file housing the style assets, and build a list of the
	 * PFile's found as the parsed styles data
	 * 
	 * @return All the PFile objects for style images
	 */
	public ArrayList<PFile> getStyleImages() {
		
		ArrayList<PFile> toReturn = new ArrayList<PFile>();
		
		// A missing or unreadable styles plist yields an empty list.
		try {
			//XXX GET stream for reading styles plist file
			InputStream styles_plist = am.open(ASSETS_PLIST_PATH+"/"+STYLES_ASSETS_PLIST);
			NSArray array_list = parsePList(styles_plist);
			styles_plist.close();
			//XXX FILE CLOSED
		
			//XXX ITERATE, begin from index 0
			for (int j=0; j<array_list.count(); j++) {
				//XXX Similar logic to above, construct all the assets for the parsed styles
				NSString image_name = (NSString) array_list.objectAtIndex(j);
				// Entries are file names only, resolved under the Styles folder, e.g.
				// "postcard/postcard/graphics/Styles/" plus the name.
				String image_path = pathStylesDir()+"/"+image_name.toString();
				toReturn.add(new PFile(image_path, 2));	
			}//END FOR LOOP
			
		}
		catch (IOException e) {
		}
		
		return toReturn;
	}
	
	/**
	 * Parse the plist file housing the stamps assets, and builds a list of the
	 * PFile's found as the parsed stamps data
	 * 
	 * @return All the PFile objects for stamps images
	 */
	public ArrayList<PFile> getStampImages() {
		
		ArrayList<PFile> toReturn = new ArrayList<PFile>();
		
		// A missing or unreadable stamps plist yields an empty list.
		try {
			//XXX GET stream for reading stamps plist file
			InputStream stamps_plist = am.open(ASSETS_PLIST_PATH+"/"+STAMPS_ASSETS_PLIST);
			NSArray array_list = parsePList(stamps_plist);
			stamps_plist.close();
			//XXX FILE CLOSED
		
			//XXX ITERATE, begin from index 0
			for (int j=0; j<array_list.count(); j++) {
				//XXX Similar logic to above, construct all the assets for the parsed stamps
				NSString image_name = (NSString) array_list.objectAtIndex(j);
				// Entries are file names only, resolved under the Stamps folder.
				String image_path = pathStampsDir()+"/"+image_name.toString();
				toReturn.add(new PFile(image_path, 2));	
			}//END FOR LOOP
			
		} 
		catch (IOException e) {
		}
		
		return toReturn;
	}
	
	public PFile getBackgroundImage() {
		String full_path = pathBackgroundDir()+"/"+BACKGROUND_FILENAME;
		PFile toReturn = new PFile(full_path, 2);
		return toReturn;
	}
	
	public PFile getPostmarkRectangle() {
		String full_path = pathPostmarkDir()+"/"+POSTMARK_RECTANGLE;
		PFile toReturn = new PFile(full_path, 2);
		return toReturn;
	}
	
	public PFile getPostmarkSquare() {
		String full_path = pathPostmarkDir()+"/"+POSTMARK_SQUARE;
		PFile toReturn = new PFile(full_path, 2);
		return toReturn;
	}
	
	/**
	 * Grab the default style from the plist data
	 * @return
	 */
	public PFile getDefaultStyle() {
		// Re-reads and parses the styles plist on every call.
		PFile toReturn = getStyleImages().get(STYLES_PLIST_DEFAULT_INDEX);
		return toReturn;
	}
	
	/**
	 * Grab the default stamp from the plist data
	 * @return
	 */
	public PFile getDefaultStamp() {
		// Re-reads and parses the stamps plist on every call.
		PFile toReturn = getStampImages().get(STAMPS_PLIST_DEFAULT_INDEX);
		return toReturn;
	}
	
	/**
	 * Get the 'photo selection instructions' image for choosing photos
	 * @return
	 */
	public PFile getInstructionsImage() {
		// Sits directly in the graphics root, not in one of the image subfolders.
		String full_path = ASSETS_GRAPHICS_PATH+"/"+IMAGE_INSTRUCTIONS;
		PFile toReturn = new PFile(full_path, 2);
		return toReturn;
	}
	
	public PFile getDefaultImage() {
		String full_path = ASSETS_GRAPHICS_PATH+"/"+DEFAULT_IMAGE;
		PFile toReturn = new PFile(full_path, 2);
		return toReturn;
	}
	
	
	
	
	
	/* *** PATH HELPER FUNCTIONS *** */
	
	private String pathStampsDir() {
		return ASSETS_GRAPHICS_PATH+"/"+STAMPS_FOLDER;
	}
	
	private String pathPostmarkDir() {
		return ASSETS_GRAPHICS_PATH+"/"+POSTMARK_FOLDER;
	}
	private String pathStylesDir() {
		return ASSETS_GRAPHICS_PATH+"/"+STYLES_FOLDER;
	}
	private String pathPhotosDir() {
		return ASSETS_GRAPHICS_PATH+"/"+PHOTOS_FOLDER;
	}
	private String pathBackgroundDir() {
		return ASSETS_GRAPHICS_PATH+"/"+BACKGROUNDS_FOLDER;
	}
	

}
