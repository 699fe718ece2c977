package com.fenrero.pfclient.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Evaluates a small query language over JSON data.
 * 
 * E.g.
 * 
 * single ( where A is 3 from ( ... ) )
 * get A B as C from ( ... )
 */
public class JSLParser {	
	
	static private interface Executable {
		public void doRun();
	}
	
	/**
	 * -1 means no character has been read yet; next_term uses it to read the first character
	 * instead of resuming.
	 */
	private int cur_index_gbl=-1;
	private char cur_char_gbl;
	private String cur_term_gbl = null;
	/**
	 * Values are names of public methods on this class, looked up by reflection. Verbs take no
	 * arguments and conjunctions take one Field. If a target is renamed or not public, getMethod
	 * fails and the exception is swallowed, so the keyword silently yields nothing.
	 */
	private HashMap<String,String> verbs_gbl,nouns_gbl,conjunctions_gbl;
	private String rule_gbl;
	private Object root_gbl;
	

	/**
	 * in_name is the key read from each source object. out_name is the key written in a
	 * multi-field get result. value is what where compares against, and stays null until an "is"
	 * sets it.
	 */
	private static class Field {
		public String in_name = null;
		public String out_name = null;
		public Object value = null;
	}
	
	/*
	 * Constructor - Set up the basic structures
	 *   
	 *     verbs - these define starting a computation of some 
	 *             type on a table. 
	 *     nouns - these base the computation on some 
	 *             data structure. 
	 *     conjunctions - these perform some sort of computation
	 *             during the design of a get operation        
	 * 
	 *    The name used in the field is converted to name used 
	 *    in the JSON object.
	 *    
	 *    The in_name is used to lookup in the query object. 
	 *    The value is used to compare 
	 */
	public JSLParser(final String rule,final JSONObject root) {
		verbs_gbl = new HashMap<String,String>();
		verbs_gbl.put("single", "resolve_single");
		verbs_gbl.put("get","resolve_get");
		verbs_gbl.put("where","resolve_where");
		verbs_gbl.put("find","resolve_find");
		verbs_gbl.put("tojson","resolve_tojson");
		nouns_gbl = new HashMap<String,String>();
		nouns_gbl.put("from", "resolve_from");
		conjunctions_gbl = new HashMap<String,String>();
		conjunctions_gbl.put("and", "resolve_and");
		conjunctions_gbl.put("is", "resolve_is");
		conjunctions_gbl.put("as", "resolve_as");
		rule_gbl = rule;
		root_gbl = root;

		
	}
	
	/**
	 * Messages are discarded, but their arguments are still built, so toString() calls inside log
	 * arguments still run.
	 */
	public void log(String end_message) { 
		return;
	}
	
	// Perform a logical AND
	public void resolve_and(Field to_modify) {
		
	}
	
	// Perform a logical IS for a field
	public void resolve_is(Field to_modify) {
		log("Starting 'is'...");
		// The operand is either a nested query after "(" or the next bare term as a String. A null
		// result keeps the previous value.
		String eq_var = next_term();
		Object new_value = null;
		
		if(eq_var != null && eq_var.equals("(")) {
			new_value = root_eval();
		}
		else {
			new_value = (Object)cur_term_gbl; 
		}
		
		if(new_value != null) {
			to_modify.value = new_value;
		}
		
		
		log("Ending 'is'.");
	
	}
	
	// Set the output name for a field
	public void resolve_as(Field to_modify) {
		log("Starting as");
		String new_name = null;
		String eq_var = next_term();
		if(eq_var != null && eq_var.equals("(")) {
			new_name = (String) root_eval();
		}
		else {
			new_name = cur_term_gbl; 
		}
		
		// A null or empty name leaves out_name equal to in_name.
		if(new_name != null && !new_name.isEmpty() ) {
			to_modify.out_name = new_name;
		}
		log("Finishing as");
		
	}

	// Set the source object
	public Object resolve_from() {
		log("Starting from");
		// Defaults to the root. "from" must already be the current term, because parse_fields
		// stops on it without consuming it. Only "(" followed by a non-null nested query replaces
		// the source; any other term keeps the root.
		Object to_return = (Object) this.root_gbl;
		
		log("Next term is " + cur_term_gbl);
		if(cur_term_gbl != null && cur_term_gbl.equals("from")) {
			log("It's a from term");
			Object new_root = null;
			next_term();
			
			log("Next term is " + cur_term_gbl);
			if(cur_term_gbl != null && cur_term_gbl.equals("(")) {
				new_root = root_eval();
			}
			else {
				log("An error has occured in 'from' statement");
			}
			
			if(new_root != null) {
				to_return = (Object)new_root;
			}
		}

		log(to_return.toString());
		log("Ending from");
		return to_return;
	
	}
	
	// Parse fields
	public ArrayList<Field> parse_fields() {
		ArrayList<Field> fields = new ArrayList<Field>();
		log("Starting 'fields'");
		next_term();
		// Stops at end of input or at the first noun, which is left as the current term for
		// resolve_from.
		while(cur_term_gbl != null && !cur_term_gbl.isEmpty() && nouns_gbl.containsKey(cur_term_gbl) == false) {
			if(conjunctions_gbl.containsKey(cur_term_gbl)) {
				// A conjunction with no field before it is ignored. Otherwise it modifies the most
				// recent field and reads its own operand with next_term.
				if(fields.size() > 0) {
					Field last_element = fields.get(fields.size() - 1);
					String method_name = conjunctions_gbl.get(cur_term_gbl);
					try {
						Method method = this.getClass().getMethod(method_name, Field.class);
						method.invoke(this, last_element);
					} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
							| InvocationTargetException e) {
						
					} 	
				}
			} 
			else {
				if(cur_term_gbl.equals("(")) {
					String value = (String)root_eval();
					Field to_add = new Field();
					to_add.in_name = value;
					to_add.value = null;
					to_add.out_name = value;
					fields.add(to_add);
				} else {
					// Add this element
					Field to_add = new Field();
					to_add.in_name = cur_term_gbl;
					to_add.value = null;
					to_add.out_name = cur_term_gbl;
					fields.add(to_add);
				}
				
			}
			next_term();
		}	
		log("Finishing 'fields'");
		return fields;
	}
	
	
	// Return a single result
	public Object resolve_single() {
		Object o = null;
		log("Starting resolve single");
		// array of JSONObjects
		Object all_search= resolve_where();
		// We got an object back
		if(all_search instanceof JSONArray) {
			JSONArray cur_array = (JSONArray)all_search;
			if(cur_array.length() > 0) {
				try {
					o = cur_array.get(0);
				} catch (JSONException e) {
				}
			} else {
				o = new JSONObject();
			}
		}
		log("Finishing resolve single");
		return o;
	}
	
	// Resolve the get statement 
	public Object resolve_get() {
		Object o = null; 
		log("Starting resolve get");
		ArrayList<Field> fields = parse_fields();
		Object source = resolve_from();
		
		// Return a JSON object with all the fields
		if(source instanceof JSONObject) {
			log("Get: Source is JSONObject");
			JSONObject cur_obj = (JSONObject)source;
			
			// Single fields
			if(fields.size() == 1) {
				log("Get: Single field");
				Field single_field = fields.get(0);
				String key_name = single_field.in_name;
				log("Get: key name is " + key_name);
				try {
					Object result = cur_obj.get(key_name);
					o = result;
				} catch (JSONException e) { }
				
			} 
			// Multiple fields
			else {
				log("Get: Not single field");
				JSONObject return_obj = new JSONObject();
				
				for(Field f : fields) {
					try {
						// A missing key omits only that field from the result object.
						Object result = cur_obj.get(f.in_name);
						return_obj.put(f.out_name,result);
					} catch (JSONException e) { }
				}
				
				o = return_obj;
			}
			
			
		} 
		// Return into a JSONArray
		else if(source instanceof JSONArray) {
			log("Get: Source is JSONArray");
			JSONArray source_array = (JSONArray)source;
			JSONArray return_array = new JSONArray();
			
			for(int i = 0; i < source_array.length(); ++i) {
				JSONObject add_obj = new JSONObject();
				// Any missing key, or an element that is not an object, drops that whole element.
				try {
					JSONObject cur_obj = source_array.getJSONObject(i);
					// Only a single field 
					if(fields.size() == 1) {
						Field single_field = fields.get(0);
						Object result = cur_obj.get(single_field.in_name);
						return_array.put(result);
					}
					else {
						for(Field f : fields) {
							Object result = cur_obj.get(f.in_name);
							add_obj.put(f.out_name,result);
						}
						return_array.put(add_obj);
					}
				} catch (JSONException e) {
				}
			}
			
			o = return_array;
		}
		else {
			// Any other source, including null, gives an empty array.
			o = new JSONArray();
		}
		log("Finishing resolve get");
		return o;
	}

	// Resolve a where statement
	public Object resolve_where() {
		JSONArray return_array = null;
		log("Starting 'where' function...");
		ArrayList<Field> fields = parse_fields();
		Object source = resolve_from();
		
		if(source instanceof JSONArray) {
			return_array  = new JSONArray();
			JSONArray source_array = (JSONArray)source;
			for(int i = 0; i < source_array.length(); ++i) {
				boolean may_add = true;
				try {
					JSONObject cur_obj = source_array.getJSONObject(i);
					for(Field f : fields) {
						Object cur_val = cur_obj.get(f.in_name);
						Object comp_val = f.value;
						// equals is type-sensitive, so a bare term (a String) only matches string
						// values; "3" does not match a numeric 3. A field without "is" has a null
						// value and never matches, so it excludes every element. Elements lacking
						// a key, or not objects, are skipped through the exception.
						if(!cur_val.equals(comp_val)) {
							may_add = false;
						}
					}
					if(may_add) {
						return_array.put(cur_obj);
					}
				} catch (JSONException e) {
				}
			}
		}
		
		log("Finishing 'where' function...");
		
		// Null when the source is not an array.
		return return_array;
	}

	// Find is not implemented; always returns null
	public Object resolve_find() {
		Object to_return = null;
		log("Starting find function...");
		
		log("Finishing 'find' function");
		return to_return;
	}
	
	public Object resolve_tojson() {
		log("tojson : Starting tojson function....");
		Object o = null;
		
		log("tojson : Next term is " + cur_term_gbl);
		// The verb must still be the current term, followed by "(" and a nested query. A String
		// result is parsed as one object. For an array result, strings are parsed and objects
		// kept, while other items and unparsable strings are dropped. Any other result returns
		// null.
		if(cur_term_gbl != null && cur_term_gbl.equals("tojson")) {
			log("tojson : It's a tojson term");
			next_term();
			
			// Check for sub function
			log("tojson : Checking for sub function with " + cur_term_gbl);
			if(cur_term_gbl.equals("(")) {
				log("tojson: Starting sub function evaluation");
				Object result = root_eval();
				log("Back from evaluation in tojson");
				
				// We have either a JSON string or a JSONArray of strings/objects
				if(result instanceof String) {
					log("String object returned");
					try {
						log("tojson: Creating new object");
						JSONObject to_return = new JSONObject((String)result);
						
						// Set the return value
						log("tojson: New object is " + to_return.toString());
						o = to_return;
					} catch (JSONException e) {
						log("tojson: Error creating new object : " + e);
					}
				}
				else if(result instanceof JSONArray) {
					log("tojson : JSONArray object returned");
					JSONArray return_list = new JSONArray();
					JSONArray result_list = (JSONArray)result;
					for(int i=0; i<result_list.length();++i) {
						log("tojson : Item " + i + " being checked");
						
						try {
							Object curObj = result_list.get(i);
							if(curObj instanceof String) {
								log("tojson : Creating JSONObject from string in array");
								JSONObject add_obj = new JSONObject((String)curObj);
								log("tojson : Resulting object is " + add_obj);
								return_list.put(add_obj);
							} else if(curObj instanceof JSONObject) {
								log("tojson : Adding tojson with JSONObject");
								return_list.put(curObj);
							}
						} catch (JSONException e) {
							log("tojson : JSONArray exception : " + e);
						}
						
						
					}
					o = return_list;
				}
			}
			else {
				log("tojson : An error has occured in 'tojson' statement");
			}
		}
		
		log("tojson : Ending to_json function");
		return o;
	}
	
	// Get the next item
	public String next_term() {
		// A term ends at a space or ')', and "(" is a term of its own. Returns null when no
		// characters remain or when ')' comes before any character. E.g. "get A from (x)" gives
		// "get", "A", "from", "(", "x", then null.
		String to_return = null;
		boolean cur_sentinel = false;
		log("Starting next_term");
		
		// Handle the first invocation
		if(cur_index_gbl == -1) {
			// When resuming, the space that ended the last term is still current and is skipped as
			// a leading space. After '(' or ')', the following character is current. Resuming
			// needs a character after the current one, so a lone final character in that position
			// is not read.
			cur_sentinel = advance_char();
		} else {
			cur_sentinel = has_next_char();
		}
		
		cur_term_gbl = null;
		
		
		// While sentinel still advancable
		while(cur_sentinel) {
			if(cur_char_gbl == ' ') {
				if(cur_term_gbl == null || (cur_term_gbl != null && cur_term_gbl.isEmpty())) {
					// Skip leading spaces
				} else {
					// Terminate and return value
					cur_sentinel = false;
				}
			}
			else if(cur_char_gbl == ')') {
				// The ')' is consumed. A ')' with nothing before it returns null, which ends a
				// field list.
				advance_char();
				cur_sentinel = false;
			}
			else {
				if(cur_term_gbl == null || (cur_term_gbl != null && cur_term_gbl.isEmpty())) {
					cur_term_gbl = new String();
					cur_term_gbl += cur_char_gbl;
				} else {
					cur_term_gbl += cur_char_gbl;
				}
				
			}
			
			// An opening ( is a term of its own
			if(cur_char_gbl == '(') {
				// '(' stands alone only when it starts a term; inside a term such as "a(" it stays
				// part of the text.
				if(cur_term_gbl != null && cur_term_gbl.equals("(")) {
					advance_char();
					cur_sentinel = false;
				}
			} 
			
			to_return = cur_term_gbl;
			if(cur_sentinel) {
				cur_sentinel = advance_char();		
			}
			
		}
		log(String.format("Term is >>>> \"%s\" <<<<",cur_term_gbl));
		log("Finishing next_term");
		return to_return;
	}
	
	// Return true if could advance to the next character
	// cur_char_gbl is set to the character read, or '\0' at the end
	public boolean advance_char() { 
		boolean has_next = has_next_char();
		// At the end, cur_char becomes '\0' and the index stays on the last character.
		cur_char_gbl = Character.MIN_VALUE;
		if(has_next == true) {
			++cur_index_gbl;
			cur_char_gbl = rule_gbl.charAt(cur_index_gbl);
		} 
		
		return has_next;
		
	}
	
	// Check if there is a next character
	public boolean has_next_char() {
		boolean result = true;
		
		if(rule_gbl == null || rule_gbl.isEmpty() || (cur_index_gbl + 1 >= rule_gbl.length())) {
			result = false;
		}
		
		return result;
	}
	
	// Get the next character
	public char get_next_char(){ 
		advance_char();
		return cur_char_gbl;
	}
	
	// Check if we are at the end of the query
	public boolean is_end_of_rule() {
		if(cur_index_gbl + 1 == rule_gbl.length()) {
			return true;
		} else {
			return false;
		}
	}
	
	// The root_eval() perform the next evaluation of a rule
	public Object root_eval() {
		Object to_return = null;
		
		log("####################################################");
		log("Starting evaluation...");
		log("####################################################");
		String cur_term = next_term();
		log("Current term is " + cur_term);
		
		if(verbs_gbl.containsKey(cur_term)) {
			String method_name = verbs_gbl.get(cur_term);
			try {
				// getMethod finds only public methods. Reflection failures and exceptions thrown
				// inside a verb are swallowed and give null, as does a term that is not a verb.
				Method method = this.getClass().getMethod(method_name);
				to_return = (Object)method.invoke(this);
			} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {

			} 
		}
		if(to_return != null) {
			log("Result: " + to_return.toString());
		}
		log("####################################################");
		log("Ending evaluation.");
		log("####################################################");
		return to_return;

	}
	
	
	
	// Evaluate the whole rule and return the result
	public Object traverse() {
		// State is never reset, so an instance evaluates its rule once; a second call continues
		// from where the first stopped.
		Object result = root_eval();
		return result;
	}
	
	
}
