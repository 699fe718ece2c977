/*
 * Creates an object of a given class and fills its public fields from a JSONObject by reflection,
 * matching each field to a JSON key derived from the field name. parseName maps Java field names
 * onto JSON keys, and LoadValuesException signals that no instance could be created.
 */
package com.fenrero.pfclient.util.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectFactory {

    /**
     * target_class needs an accessible no-argument constructor; getFields covers public fields,
     * inherited ones too. Only String, int, boolean, JSONObject and JSONArray fields are filled; a
     * missing key, a type mismatch or a field that cannot be set leaves that field at its default
     * without a log, so partial JSON yields a partly filled object rather than an error.
     */
    public static <T> T loadValues(Class<T> target_class, JSONObject jObj) throws LoadValuesException {
        T new_instance = null;
        try{
            new_instance = target_class.newInstance();
            Field[] oFields = target_class.getFields();

            for(Field f: oFields){
                try{
                    boolean publicField = Modifier.isPublic(f.getModifiers());
                    try{
                        String curName = parseName(f.getName());
                        if (f.getGenericType() == String.class){
                            String s = jObj.getString(curName);
                            f.set(new_instance, s);
                        } else if (f.getGenericType() == int.class){
                            int i = jObj.getInt(curName);
                            f.set(new_instance, i);
                        } else if (f.getGenericType() == boolean.class){
                            boolean b = jObj.getBoolean(curName);
                            f.set(new_instance, b);
                        } else if (f.getGenericType() == JSONObject.class){
                            JSONObject j = jObj.getJSONObject(curName);
                            f.set(new_instance, j);
                        } else if (f.getGenericType() == JSONArray.class){
                            JSONArray j = jObj.getJSONArray(curName);
                            f.set(new_instance, j);
                        }
                    }catch(IllegalAccessException | JSONException e){

                    }

                }catch(Exception e){
                    System.out.println(e);
                    e.printStackTrace();
                }
            }
        }catch(IllegalAccessException | InstantiationException e){

        }

        // Thrown only when the instance itself could not be created, not when single fields
        // failed.
        if (new_instance == null){
            throw new LoadValuesException();
        }
        return new_instance;
    }

    public static String parseName(String name){
        String toReturn = name;
        toReturn = toReturn.replace("$at$", "@");
        toReturn = toReturn.replace("$_$", "");
        return toReturn;
    }

    public static class LoadValuesException extends Exception{

        private static final long serialVersionUID = -7994291930264788743L;

        public LoadValuesException(){
            super("An error has occured while loading values for this object");
        }
    }
}
