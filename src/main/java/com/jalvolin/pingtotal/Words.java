/*
 * Holds a few menu and alert labels in English, French and Spanish and returns the one matching
 * the device language. get rebuilds the nested key-to-language maps through make on every call,
 * then looks up the key and the language. make replaces each entry with a fresh map, so repeated
 * calls leave the same contents.
 */
package com.jalvolin.pingtotal;

import java.util.HashMap;
import java.util.Locale;

public class Words {
	Words(){}
	
	private static HashMap<String, HashMap<String, String>> text = new HashMap<String, HashMap<String, String>>();
	
	public static String get(String key){
		make();
		// Any language other than the three stored falls back to English; for example, "de"
		// returns the "en" text. The key must be one that make stores.
		String language = Locale.getDefault().getLanguage();		
		if (!language.equals("en") && !language.equals("fr") && !language.equals("es"))
			language = "en";		
		return text.get(key).get(language);
	}

	public static void make(){
		/** Menu Options **/
		text.put("about", new HashMap<String, String>());
		text.get("about").put("en", "About");
		text.get("about").put("fr", "À propos de");
		text.get("about").put("es", "Acerca de");

		text.put("exit", new HashMap<String, String>());
		text.get("exit").put("en", "Exit");
		text.get("exit").put("fr", "Sortie");
		text.get("exit").put("es", "Salir");
		
		/** Alerts **/
		text.put("cancel", new HashMap<String, String>());
		text.get("cancel").put("en", "Cancel");
		text.get("cancel").put("fr", "Annuler");
		text.get("cancel").put("es", "Cancelar");
		
		text.put("paste", new HashMap<String, String>());
		text.get("paste").put("en", "Paste");
		text.get("paste").put("fr", "Coller");
		text.get("paste").put("es", "Pegar");
		
		/** App **/
		text.put("options", new HashMap<String, String>());
		text.get("options").put("en", "Options");
		text.get("options").put("fr", "Options");
		text.get("options").put("es", "Opciones");
	}
}
