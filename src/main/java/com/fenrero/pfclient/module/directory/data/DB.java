/*
 * Reads the locally stored directory SQLite database in read-only mode and turns its rows into
 * Directory, Category, CategoryGroup, Entity, Property, EntityLocation and Bitmap objects. Query
 * methods open their own handle through open(), check that the shared dir_db field is open, run a
 * query built with String.format from one of the template constants, read the cursor and close
 * again, so no connection is kept between calls. getEntities is the main path: it chains category,
 * filter, search and location joins into one query, then picks each entity's promoted date,
 * address, thumbnail and summary by language.
 */
package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB {
    /**
     * Resolved once in the constructor; each open() opens whatever file sits at this path at that
     * moment.
     */
    private File db_stored_file;
    private Context context;

    public static final String QUERY_getCategory = "SELECT * FROM category WHERE id=%1$d";
    public static final String QUERY_getPropertiesToShow = "SELECT * FROM propertyvalue WHERE entity_id=%1$d AND prop_type NOT IN ('thumbnail', 'icon') order by page_order ";
    public static final String QUERY_getProperties = "SELECT * FROM propertyvalue WHERE entity_id=%1$d order by page_order";
    public static final String QUERY_getCategoryWithEntity = "select category_id from categorizeditem where entity_id=%s";
    public static final String QUERY_getCategoryWithProperty = "select category_id from categorizeditem inner join ( select entity_id from propertyvalue where id='%s' ) as a on a.entity_id = categorizeditem.entity_id;";
    /**
     * Finds the categories that share at least one entity with the given category, dropping
     * top-level ones: table_2 lists the entities in the given category, table_1 lists every
     * category those entities belong to, and the final join keeps only rows with top=0.
     */
    public static final String QUERY_getSubcategoriesForCategory_category = "SELECT * FROM (SELECT DISTINCT category_id FROM categorizeditem AS table_1 INNER JOIN (SELECT entity_id FROM categorizeditem AS table_2 WHERE table_2.category_id=%d) AS result_1 WHERE result_1.entity_id=table_1.entity_id) AS result_2 INNER JOIN category ON category.id=result_2.category_id AND category.top=0";
    public static final String QUERY_getSubcategoreisForCategory_categorygroup = "SELECT * FROM categorygroup WHERE id=%d";
    /**
     * The start template takes a comma-separated id list, so "3,5" yields entities in category 3
     * or 5; each repeat section adds another INNER JOIN that narrows the result further.
     */
    public static final String QUERY_getEntitiesForCategory_start = "SELECT entity.* FROM entity INNER JOIN (SELECT entity_id FROM categorizeditem WHERE category_id in (%1$s)) AS one_cat ON entity.id=one_cat.entity_id";
    public static final String QUERY_getEntitiesForCategory_repeat = "INNER JOIN (SELECT entity_id FROM categorizeditem WHERE category_id IN (%1$s)) AS tb_%2$s ON entity.id=tb_%2$s.entity_id";
    /**
     * After formatting, each %% pair becomes a single percent sign, so a search for abc yields
     * LIKE '%abc%'.
     */
    public static final String QUERY_getEntitiesForCategory_search = "SELECT entity_id FROM entitysearch WHERE body LIKE '%%%1$s%%'";
    public static final String QUERY_getEntitiesForCategory_glue = "SELECT * FROM (%1$s) AS a INNER JOIN (%2$s) AS b ON a.id=b.entity_id";
    /**
     * The LEFT JOIN keeps entities with no matching location, leaving latitude and longitude NULL;
     * only address or latlong properties in en or all are matched to entitylocation rows through
     * for_property_id.
     */
    public static final String QUERY_getEntitiesForCategory_location = "SELECT * FROM (%1$s) AS entity LEFT JOIN (SELECT psimp.entity_id,psimp.value,lsimp.latitude,lsimp.longitude FROM (SELECT entity_id, value, id FROM propertyvalue WHERE prop_type IN ('address', 'latlong') AND lang in ('en', 'all')) AS psimp INNER JOIN (SELECT entity_id,latitude,longitude,for_property_id FROM entitylocation) AS lsimp ON psimp.id=lsimp.for_property_id) AS lcomp ON lcomp.entity_id=entity.id;";
    public static final String QUERY_categoryHasDates = "SELECT * FROM propertydata WHERE prop_types = 'date'";
    public static final String QUERY_categoryHasDistances = "SELECT * FROM propertyvalues" +
            " WHERE prop_types = 'address'";
    public static final String QUERY_getDateProperty = "SELECT * FROM propertyvalue WHERE prop_type='date' AND entity_id=%1$d";
    public static final String QUERY_getPromotedForEntity = "SELECT * FROM propertyvalue WHERE promote=1 AND entity_id=%1$d AND prop_type IN ('short_text', 'text', 'date')";
    public static final String QUERY_getAddressProperty = "SELECT * FROM propertyvalue WHERE prop_type='address' AND entity_id=%1$d";
    public static final String QUERY_getDBImageProperty = "SELECT image FROM prop_image WHERE entity_id=%1$d AND prop_id=%2$d";
    public static final String QUERY_getEntitiesCountForSet = "SELECT id FROM categorizeditem WHERE category_id IN (%1$s)";
    public static final String QUERY_getEntitiesForCategory_dates = "";
    public static final String QUERY_getTopCategories = "SELECT * FROM category WHERE top=1";
    public static final String QUERY_getEntityById = "SELECT * FROM entity WHERE id=%s";
    public static final String QUERY_getEntitiesInSet = "SELECT * FROM entity WHERE id IN (%1$s)";
    public static final String QUERY_getEntityLocationForProperty = "select * from entitylocation where for_property_id=%s;";
    public static final String QUERY_getDirectoryData = "select * from directory";

    /**
     * Replaced by every open() that succeeds and closed by close(), so between calls it may refer
     * to a closed database.
     */
    private SQLiteDatabase dir_db;

    public DB(Context context){
        this.context = context;
        db_stored_file = FileManager.getStoredDBLocation(this.context);
    }

    public Directory getDirectoryData(){
        Directory toReturn = null;
        open();
        if(dir_db != null && dir_db.isOpen()){
            String query_final = QUERY_getDirectoryData;
            Cursor c = dir_db.rawQuery(query_final, null);
            // Only the first row of the directory table is read.
            if(c.moveToFirst()){
                toReturn = new Directory(c);
            }
            c.close();
        }
        close();
        return toReturn;
    }

    public boolean open() {
        boolean open = false;
        try {
            // Any failure is swallowed and false is returned; dir_db then keeps its previous
            // value, which is why callers test both null and isOpen().
            dir_db = SQLiteDatabase.openDatabase(db_stored_file.getAbsolutePath(), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            open = dir_db.isOpen();
        }
        catch (Exception ignored) {
        }
        return open;
    }

    public void close(){
        // Null-safe, so close() can run even when no open() has ever succeeded.
        if(dir_db != null){
            dir_db.close();
        }
    }

    public Category getCategoryWithProperty(int property_id){
        Category toReturn = null;
        open();
        if(dir_db != null && dir_db.isOpen()) {
            String query_final = String.format(QUERY_getCategoryWithProperty, property_id );
            Cursor c = dir_db.rawQuery(query_final, null);
            // When several categories match, only the first row returned is used.
            if (c.moveToFirst()) {
                String col_name = "category_id";
                int col_index = c.getColumnIndex(col_name);
                int col_value = c.getInt(col_index);
                // getCategory calls open() and close() itself, replacing dir_db with a new handle
                // and closing it; restoring the outer handle lets the close() below close the
                // connection this method opened instead of the inner one, which is already closed.
                SQLiteDatabase outer_db = dir_db;
                toReturn = getCategory(col_value);
                dir_db = outer_db;
            }
            c.close();
        }
        close();
        return toReturn;
    }

    public Category getCategoryWithEntity(int entity_id){
        Category toReturn = null;
        open();
        if(dir_db != null && dir_db.isOpen()){
            String query_final = String.format(QUERY_getCategoryWithEntity, entity_id);
            Cursor c = dir_db.rawQuery(query_final, null);
            if(c.moveToFirst()){
                String col_name = "category_id";
                int col_index = c.getColumnIndex(col_name);
                int col_value = c.getInt(col_index);
                SQLiteDatabase outer_db = dir_db;
                // Same handle save and restore as in getCategoryWithProperty, needed because
                // getCategory reassigns and closes dir_db.
                toReturn = getCategory(col_value);
                dir_db = outer_db;
            }
            c.close();
        }
        close();
        return toReturn;
    }

    public Category getCategory(int category_id){
        open();
        Category toReturn = null;
        if(dir_db != null && dir_db.isOpen()) {
            String query_final = String.format(QUERY_getCategory, category_id);
            Cursor c = dir_db.rawQuery(query_final, null);
            if (c.moveToFirst()) {
                toReturn = new Category(c);
            }
            c.close();
        }
        close();
        return toReturn;
    }

    public ArrayList<Category> getTopCategories(){
        open();
        ArrayList<Category> toReturn = new ArrayList<>();
        if(dir_db != null && dir_db.isOpen()) {
            // With no format specifiers in the template, String.format returns it unchanged.
            String query_final = String.format(QUERY_getTopCategories);
            Cursor c = dir_db.rawQuery(query_final, null);
            if (c.moveToFirst()) {
                do{
                    Category cat = new Category(c);
                    toReturn.add(cat);
                }while(c.moveToNext());
            }
            c.close();
        }
        close();
        return toReturn;
    }



    //returns an integer of the amount of items in the set of categories given (as a String x,y,z, etc)
    public int getEntitiesCountForSet(String set_string){
        open();
        int count_return = 0;
        if(dir_db != null && dir_db.isOpen()) {
            // set_string goes straight into the IN list, so "2,5" becomes IN (2,5); the result is
            // the number of matching categorizeditem rows, read from the cursor size.
            String query = String.format(QUERY_getEntitiesCountForSet, set_string);
            Cursor c = dir_db.rawQuery(query, null);
            count_return = c.getCount();
            c.close();
        }
        close();
        return count_return;
    }

    //getEntities used for passing a comma seperated String of category IDs
    public ArrayList<Entity> getEntities(String categories, Collection<Filter> filters, String search){
        ArrayList<Entity> toReturn;
        open();
        if(dir_db != null && dir_db.isOpen()) {
            // The server locale code is used below to prefer promoted properties written in the
            // app's language.
            String locale_code = context.getApplicationContext().getResources().getString(R.string.config_server_locale_code);

            // Example: categories "3,5" gives an inner join against entities categorized as 3 or
            // 5.
            String query = String.format(QUERY_getEntitiesForCategory_start, categories);
            toReturn = new ArrayList<>();
            if(filters != null){
                String glue_string = "%1$s %2$s";
                int i = 0;
                for (Filter f : filters) {
                    // The "-1" filter adds no join, and i is not incremented, so the join aliases
                    // stay consecutive.
                    if(f.has("-1")){
                        //if this is the default "select nothing" filter, skip it
                    }else{
                        String cats = f.catIDString();
                        // Each filter adds one INNER JOIN, so an entity must also belong to at
                        // least one of that filter's categories; for filters "7,8" then "9" the
                        // aliases are tb_0 and tb_1, which keeps each alias unique.
                        String repeat_section = String.format(QUERY_getEntitiesForCategory_repeat, cats, String.valueOf(i));
                        query = String.format(glue_string, query, repeat_section);
                        i++;
                    }
                }
            }
            if(search != null && !search.isEmpty()) {
                //escape quotes so the search text stays inside the SQL string literal
                String search_section = String.format(DB.QUERY_getEntitiesForCategory_search, search.replace("'", "''"));
                // The glue join keeps only entities whose entitysearch body contains the text,
                // exposing the earlier columns as a.* plus b.entity_id.
                query = String.format(DB.QUERY_getEntitiesForCategory_glue, query, search_section);
            }
            // Wrapping last lets the location join apply to whichever query was built above, with
            // or without filters and search.
            query = String.format(DB.QUERY_getEntitiesForCategory_location, query);
            String query_final = query;
            Cursor c = dir_db.rawQuery(query_final, null);
            int cursor_size = c.getCount();
            // With zero rows the empty list created above is returned; null is returned only when
            // the database could not be opened.
            if(cursor_size > 0) {
                toReturn = new ArrayList<>(cursor_size);
                int counter = 0;
                // The default empty JSON array applies when the result has no promoted_summary
                // column, so the scan below finds nothing for any row.
                String promoted_summary_json_string = new JSONArray().toString();
                int promoted_json_index = c.getColumnIndex("promoted_summary");
                if(c.moveToFirst()) {
                    do {
                        Entity curEntity = new Entity();

                        if(promoted_json_index >= 0) {
                            // When the column exists it is reread for every row, so no row
                            // inherits the previous row's summary.
                            promoted_summary_json_string = c.getString(c.getColumnIndex("promoted_summary"));
                        }

                        int entity_id = c.getInt(c.getColumnIndex("id"));
                        curEntity.setID(entity_id);
                        int sort_order = c.getInt(c.getColumnIndex("sort_order"));
                        curEntity.setSortOrder(sort_order);
                        // A name that is not valid JSON leaves the entity's name JSON unset and
                        // the row is still added.
                        try {
                            JSONObject nameJSON = new JSONObject(c.getString(c.getColumnIndex("name")));
                            curEntity.setNameJSON(nameJSON);
                        }catch (JSONException ignored){
                        }

                        // Declared outside the try so that choices made before a parse error or a
                        // null value stopped the scan are still stored on the entity.
                        Property cur_date= null;
                        Property cur_addr =null;
                        Property cur_prom =null;
                        String cur_thumb = null;
                        try {
                            JSONArray promoted_json = new JSONArray(promoted_summary_json_string);
                            for( int p= 0; p< promoted_json.length(); p ++){
                                JSONObject curObj = promoted_json.getJSONObject(p);
                                Property curProp = new Property(curObj);
                                if(curProp.getPropType().equals("date")){
                                    // A property in the locale or in "all" always replaces the
                                    // current choice, while "en" is taken only if nothing is
                                    // chosen yet; with locale fr, [en, fr] ends with fr, [fr, en]
                                    // keeps fr, and [fr, all] ends with all.
                                    if(curProp.getLang().equals(locale_code)||
                                            curProp.getLang().equals("all")||
                                                (curProp.getLang().equals("en") && cur_date == null))
                                        cur_date = curProp;
                                }else if(curProp.getPropType().equals("address")){
                                    if(curProp.getLang().equals(locale_code)||
                                            curProp.getLang().equals("all")||
                                            (curProp.getLang().equals("en") && cur_addr == null))
                                        cur_addr = curProp;
                                }else if(curProp.getPropType().equals("thumbnail")){
                                    Object oVal = curProp.getValue();
                                    String sVal = null;
                                    if(oVal != null)
                                        sVal = (String) oVal;
                                    JSONObject valObj = null;
                                    try{
                                        // The thumbnail value holds a JSON object; only its
                                        // url@android-normal entry is used, and a value that does
                                        // not parse gives no thumbnail URL.
                                        valObj = new JSONObject(sVal);
                                    } catch (JSONException ignored) {}
                                    if(valObj != null && valObj.has("url@android-normal"))
                                        cur_thumb = valObj.optString("url@android-normal", null);
                                }else{
                                    // Every other promoted type becomes the promoted summary
                                    // property, chosen with the same language rule as dates and
                                    // addresses.
                                    if(curProp.getLang().equals(locale_code)||
                                            curProp.getLang().equals("all")||
                                            (curProp.getLang().equals("en") && cur_prom == null))
                                        cur_prom = curProp;
                                }
                            }
                        } catch (JSONException | NullPointerException ignored) {}

                        curEntity.setDateProperty(cur_date);
                        curEntity.setAddressProperty(cur_addr);
                        curEntity.setPromotedProperty(cur_prom);
                        curEntity.setThumbnailURL(cur_thumb);

                        int lat_col_id = c.getColumnIndex("latitude");
                        int long_col_id = c.getColumnIndex("longitude");

                        // A location is set only when both coordinates are non-NULL, meaning the
                        // LEFT JOIN found an entitylocation row.
                        if(c.isNull(lat_col_id) || c.isNull(long_col_id)){

                        }else{
                            float lat_value = c.getFloat(lat_col_id);
                            float long_value = c.getFloat(long_col_id);
                            curEntity.defineLocation(lat_value, long_value);
                        }

                        toReturn.add(curEntity);
                        counter++;
                    } while (c.moveToNext());
                }
            }
            c.close();
            // The close happens only inside the branch where the database opened.
            close();
        }else{
            toReturn = null;
        }
        return toReturn;
    }

    public EntityLocation getEntityLocationForProperty(Property p){
        EntityLocation toReturn = null;
        open();
        if(dir_db != null && dir_db.isOpen()) {
            // Looks up the entitylocation row tied to this property through for_property_id; when
            // several exist, only the first is read.
            String query = String.format(QUERY_getEntityLocationForProperty, p.getID());
            Cursor c = dir_db.rawQuery(query, null);
            if(c.moveToFirst()){
                double latVal = c.getDouble(c.getColumnIndex("latitude"));
                double longVal = c.getDouble(c.getColumnIndex("longitude"));
                toReturn = new EntityLocation(latVal, longVal);
            }
            c.close();
        }
        close();
        return toReturn;
    }

    public Property getPromotedForEntity(int entity_id){
        Property toReturn = null;
        open();
        if(dir_db != null && dir_db.isOpen()) {
            String query = String.format(QUERY_getPromotedForEntity, entity_id);
            Cursor c = dir_db.rawQuery(query, null);
            if(c.moveToFirst()){
                // Only the first matching short_text, text or date property marked promote=1 is
                // returned.
                toReturn = new Property(c);
            }
            c.close();
            close();
        }
        return toReturn;
    }

    //getEntities used for when array of category IDs
    public ArrayList<Entity> getEntities(int[] category_ids, Collection<Filter> filters, String search){
        // Example: {3, 5} becomes "3,5" before being passed on to the String version.
        String ci_string = joinArray(category_ids);
        return getEntities(ci_string, filters, search);
    }

    //get the Properties from a single Entity
    public ArrayList<Property> getProperties(int entity_id) {
        open();
        ArrayList<Property> toReturn = new ArrayList<>();
        if(dir_db != null && dir_db.isOpen()){
            // Properties come back in page_order, including thumbnail and icon types.
            String query_final = String.format(QUERY_getProperties, entity_id);
            Cursor c = dir_db.rawQuery(query_final, null);
            if(c.moveToFirst()){
                do {
                    toReturn.add(new Property(c));
                } while (c.moveToNext());
            }
            c.close();
            close();
        }
        return toReturn;
    }

    public ArrayList<Property> getPropertiesToShow(int entity_id) {
        open();
        ArrayList<Property> toReturn = new ArrayList<>();
        if(dir_db != null && dir_db.isOpen()) {
            // Same as getProperties but drops thumbnail and icon properties, keeping page_order.
            String query_final = String.format(QUERY_getPropertiesToShow, entity_id);
            Cursor c = dir_db.rawQuery(query_final, null);
            if (c.moveToFirst()) {
                do {
                    toReturn.add(new Property(c));
                } while (c.moveToNext());
            }
            c.close();
            close();
        }
        return toReturn;
    }

    public ArrayList<Entity> getEntitiesInSet(String[] set) {
        open();
        ArrayList<Entity> entities = new ArrayList<>();
        if(dir_db != null && dir_db.isOpen()) {
            // The string elements go into the IN list as they are, so they are expected to be
            // entity ids.
            String set_comma_connected = joinArray(set);

            String query = String.format(QUERY_getEntitiesInSet, set_comma_connected);
            Cursor c = dir_db.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    entities.add(new Entity(context, c));
                } while (c.moveToNext());
            }
            c.close();
            close();
        }
        return entities;
    }

    public Entity getEntityById(int entity_id){
        Entity toReturn = null;
        open();
        String query = String.format(QUERY_getEntityById, entity_id);
        if(dir_db != null && dir_db.isOpen()) {
            Cursor c = dir_db.rawQuery(query, null);
            if(c.moveToFirst()){
                toReturn = new Entity(context, c);
            }
            c.close();
            close();
        }
        return toReturn;
    }


    public ArrayList<CategoryGroup> getSubcategoriesForCategory(int categoryID){
        open();
        ArrayList<CategoryGroup> toReturn = null;
        // Caches each group by its id as a string, so every group is loaded at most once per call.
        HashMap<String, CategoryGroup> group_map = new HashMap<>();
        String query = String.format(QUERY_getSubcategoriesForCategory_category, categoryID);
        if(dir_db != null && dir_db.isOpen()) {
            Cursor c = dir_db.rawQuery(query, null);
            if(c.moveToFirst()){
                do{
                    Category cat = new Category(c);
                    CategoryGroup cg = group_map.get(String.valueOf(cat.getGroupID()));
                    if(cg == null){
                        //either create group zero (uncategorized) or load the group from the DB
                        if(cat.getGroupID() == 0){
                            cg = new CategoryGroup(0, null);
                            group_map.put("0", cg);
                        }else{
                            // A group other than zero is read from the categorygroup table the
                            // first time one of its categories appears.
                            String gv_query = String.format(QUERY_getSubcategoreisForCategory_categorygroup, cat.getGroupID());
                            Cursor cg_cursor = dir_db.rawQuery(gv_query, null);
                            if(cg_cursor.moveToFirst()){
                                cg = new CategoryGroup(cg_cursor);
                                group_map.put(String.valueOf(cg.getID()), cg);
                            }
                            cg_cursor.close();
                        }
                    }
                    cg.addCategory(cat);
                }while(c.moveToNext());
            }
            c.close();
            Collection<CategoryGroup> col_cg = group_map.values();
            // The groups come back in HashMap iteration order, not in query order.
            toReturn = new ArrayList<>(col_cg);
        }
        close();
        return toReturn;
    }

    public boolean categoryHasDates(int categoryID){
        boolean toReturn = false;
        open();
        String.format(QUERY_categoryHasDates, categoryID);
        close();
        return toReturn;
    }

    public boolean categoryHasDistances(int categoryID){
        boolean toReturn = false;
        open();
        String.format(QUERY_categoryHasDistances, categoryID);
        close();
        return toReturn;
    }

    public Property getDateProperty(int entityID){
        open();
        // Returns before reaching close() when the database could not be opened.
        if(dir_db == null || !dir_db.isOpen()) return null;
        Property toReturn = null;
        String query = String.format(QUERY_getDateProperty, entityID);
        Cursor c = dir_db.rawQuery(query, null);
        if(c.moveToFirst()){
            toReturn = new Property(c);
        }
        c.close();
        close();
        return toReturn;
    }

    public Property getAddressProperty(int entityID){
        open();
        if(dir_db == null || !dir_db.isOpen()) return null;
        Property toReturn = null;
        String query = String.format(QUERY_getAddressProperty, entityID);
        Cursor c = dir_db.rawQuery(query, null);
        if(c.moveToFirst()){
            toReturn = new Property(c);
        }
        c.close();
        close();
        return toReturn;
    }

    public Bitmap getDBImage(int entityID, int propertyID){
        open();
        if(dir_db == null || !dir_db.isOpen()) return null;
        Bitmap toReturn = null;
        // The first argument fills entity_id and the second fills prop_id.
        String query = String.format(QUERY_getDBImageProperty, entityID, propertyID);
        Cursor c = dir_db.rawQuery(query, null);
        if(c.moveToFirst()){
            int colIndex = c.getColumnIndex("image");
            byte[] imageBlob = c.getBlob(colIndex);
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
            toReturn = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
        }
        c.close();
        close();
        return toReturn;
    }

    /**
     * Joins with commas and no trailing comma: {"4","7"} gives "4,7", and an empty array gives "".
     */
    public static String joinArray(String[] arr) {
        String toReturn = "";
        for(int i = 0; i < arr.length; i++){
            String s = arr[i];
            if(i != arr.length-1){
                toReturn += s + ",";
            }else{
                toReturn += s;
            }
        }
        return toReturn;
    }

    /**
     * Integer version of the join: {4, 7, 9} gives "4,7,9".
     */
    public static String joinArray(int[] arr) {
        String toReturn = "";
        for(int i = 0; i < arr.length; i++){
            String s = String.valueOf(arr[i]);
            if(i != arr.length-1){
                toReturn += s + ",";
            }else{
                toReturn += s;
            }
        }
        return toReturn;
    }

}
