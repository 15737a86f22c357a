/*
 * Splits a trigger ID of the form name?key=value&key=value into a trigger name and an ordered list
 * of decoded items. Lookups then match items by exact parameter name. Any exception during parsing
 * is swallowed, which keeps whatever had been parsed so far.
 */
package com.norbevia.sds.api;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class TriggerQueryString {

	private Vector items;
	private String triggerName;
	
	public TriggerQueryString (String queryString) {
		try	{
			items = new Vector();
			
			int triggerNameLength= queryString.indexOf("?");
			
			// A "?" at index 0, or no "?" at all, makes the whole string the trigger name.
			if	(triggerNameLength	> 0){
				
				triggerName = queryString.substring(0,triggerNameLength);
				
				String theArgs = queryString.substring(triggerNameLength+1);
				
				StringTokenizer tokenizer=new StringTokenizer(theArgs, "&");
				while (tokenizer.hasMoreTokens())
				{								
					String token= tokenizer.nextToken();					
					int splitter = token.indexOf("=");
					
					// Tokens with no "=", an empty name or an empty value are dropped, so "a=" and
					// "=b" are both ignored.
					if ((splitter	>	0) && (splitter<token.length()-1))
					{
						String name = token.substring(0,splitter);
						String value = token.substring(splitter+1);
						// A truncated escape such as "%4" throws here. The catch below then stops
						// parsing, and the remaining tokens are lost.
						items.add(new Item(name,cmdecode(value)));						
					} 						
				}
				
			}else{
				triggerName = queryString;
			}
			
		}catch (Exception e){			
		}
    }
	
	String getTriggerName(){
		return triggerName;
	}	
	
	List getValues(String param){		
		List x = new Vector();
		for	(int	i=0;	i<items.size();	i++){			
			Item	item=(Item)	items.elementAt(i);			
			if(param.compareTo(item.getName())	==	0)
				x.add(item.getValue());
		}		
		return x;
	}	
	
	Set	getFolders(){
		// Folders come from every "f" parameter; duplicate values collapse into one.
		return new HashSet(getValues("f")); 
	}	
	
	/**
	 * Returns the first match in query order, or null if there is none.
	 */
	String getParameter(String param){		
		for	(int	i=0;	i<items.size();	i++){			
			Item	item=(Item)	items.elementAt(i);			
			if(param.compareTo(item.getName())	==	0)
				return item.getValue();
		}		
		return null;
	}
	
	// Decodes %XX escapes; '+' is left unchanged.
	public static String cmdecode(String s) throws java.lang.NullPointerException {
		// precondition: the value must not be null
		if (s == null)
			throw new java.lang.NullPointerException();
	  
	    StringBuffer sbuf = new StringBuffer(s.length());
	    int ch = -1;
	    for (int i = 0; i < s.length(); i++) {
	    	ch = s.charAt(i);
	    	switch (ch) {
	    		case '%':
	    			// A "%" at the end of the string throws StringIndexOutOfBoundsException.
	    			ch = s.charAt(++i);
	    			// Each hex digit becomes a nibble. A non-hex character is masked to four bits
	    			// instead of being rejected.
	    			int hb = (Character.isDigit((char) ch)
	                   			? ch - '0' : 10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
	    			ch = s.charAt(++i);
	    			int lb = (Character.isDigit((char) ch)
	                   			? ch - '0' : 10 + Character.toLowerCase((char) ch) - 'a') & 0xF;
	    			// For example, "%41" gives hb 4 and lb 1, so b is 0x41, which is "A".
	    			int b = (hb << 4) | lb;
	    			// Each escape yields one char, so multi-byte UTF-8 sequences are not combined.
	    			sbuf.append((char) b);
	    			break;
	    		default:
	    			sbuf.append((char) ch);
	    	}
	    }
	       		
		return sbuf.toString();
	}    

	class Item{
		String Name;
		String Value;

		public	Item(String name,String value){
			Name=name;
			Value=value;
		}

		String getName(){
			return Name;
		}

		String getValue(){
			return Value;
		}
	}	
}
