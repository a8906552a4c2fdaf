package com.jalretra.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public abstract class StringUtil {

  /**
   * Replace all occurrences of <code>oldChar</code> with 
   * <code>newChar</code>.
   * @param oldString string to be operated upon
   * @param oldChar old character
   * @param newChar new character to replace oldChar
   */
  public static String replace(String oldString, char oldChar, char newChar) {
	return oldString.replace(oldChar, newChar);
  }
  
  /**
   * Replace all occurrences of <code>oldChar</code> with 
   * <code>newChars</code>.
   * @param oldString string to be operated upon
   * @param oldChar old character
   * @param newChars new strings (s) to replace oldChar
   */
  public static String replace(String oldString, char oldChar, String newChars) {
    int len = oldString.length();
    int i = -1;
    char[] value = oldString.toCharArray();
    // Finds the first occurrence. If there is none, the original string is returned without
    // copying.
    while ((++i < len) && (value[i] != oldChar)) { }

    if (i < len) {
      // For example, replace("a-b", '-', "--") gives "a--b".
      StringBuffer buf = (new StringBuffer()).append(value, 0, i);

      while (i < len) {
	char c = value[i];
	if (c == oldChar) {
	  buf.append(newChars);
	}
	else {
	  buf.append(c);
	}
	i++;
      }
      return buf.toString();
    }
    return oldString;
  }
  

  /**
   * Replace all occurrences of needed substring with another string.
   * @param oldString string to be operated upon
   * @param badPart  part to remove
   * @param newPart  replacement for removed
   */
  public static String replace(String oldString, String badPart, 
			       String newPart) {

    String newString = new String();

    try{
      // Matches are replaced left to right without overlap, so ("aaa", "aa", "-") gives "-a". A
      // null argument is caught below, and oldString is returned.
      int next = oldString.indexOf(badPart);

      if (next == -1) {    // bad part not found, don't do anything.
	return oldString;
      }

      String tmpString = oldString;
      int rlen = badPart.length();

      while (next != -1) {
	newString += ((tmpString.substring(0,next))+newPart);
	tmpString = tmpString.substring(next+rlen);
	next = tmpString.indexOf(badPart);
      }
      newString += tmpString;

    } catch (NullPointerException e) {
      newString = oldString;
    }
    return newString;
  }
  
  /**
   * Replace the first occurrence of a given string with another string.
   * @param oldString string to be operated upon
   * @param findThis  part to remove
   * @param replaceWithThis  replacement for removed
   */
  public static String replaceFirst(String oldString, String findThis, 
		       String replaceWithThis) {

    String newString = new String();

    try{
      // Only the first match is replaced. Null arguments return oldString.
      int next = oldString.indexOf(findThis);

      if (next == -1) {    // bad part not found, don't do anything.
	return oldString;
      }

      String tmpString = oldString;
      int rlen = findThis.length();

      newString += ((tmpString.substring(0,next))+replaceWithThis);
      tmpString = tmpString.substring(next+rlen);

      newString += tmpString;

    } catch (NullPointerException e) {
      newString = oldString;
    }
    return newString;
  }

  /**
   * Strip all occurrences of <code>badChar</code>.
   * @param oldString string to be operated upon
   * @param badChar to remove
   */
  public static String strip(String oldString, char badChar) {
    int len = oldString.length();
    int i = -1;
    int found = 0;
    char[] value = oldString.toCharArray();
    while ((++i < len) && (value[i] != badChar)) { }

    if (i < len) {
      // Kept characters are shifted left within buf by the number of removed ones, so
      // strip("a,b,,c", ',') gives "abc".
      char[] buf = new char[len];

      // copy the part before the first bad character
      for (int j=0;j<i;j++) {
	buf[j] = value[j];
      }

      while (i < len) {
	char c = value[i];
	if (c == badChar) {
	  found++;
	}
	else {
	  buf[i-found] = value[i];
	}
	i++;
      }
      return new String(buf, 0, len-found);
    }
    return oldString;
  }

  /**
   * Splits a string apart into its parts based on a specified delimiter.
   *
   * @param delim delimiter to match against
   * @param line  String to split apart
   *
   * @return A Vector that contains the String elements
   */
  public static Vector split(char delim, String line) {
    return split(delim, line, 0);
  }

  /**
   * Splits a string apart into its parts based on a specified delimiter.
   *
   * @param delim delimiter to match against
   * @param line  String to split apart
   * @param maxTokens maximum number of tokens to return, less than 1 for no limit
   *
   * @return A Vector that contains the String elements
   */
  public static Vector split(char delim, String line, int maxTokens) {
    if (line == null) {
      return new Vector();
    }

    int len = line.length();
    int i = -1;
    char[] value = line.toCharArray();
    Vector tokens = new Vector();

    // Adjacent delimiters give empty tokens, and a trailing delimiter gives a trailing empty
    // token: "a,,b," gives ["a", "", "b", ""]. A line without the delimiter, including "", gives
    // one token.
    while ((++i < len) && (value[i] != delim)) { }

    if (i < len) {
      int last = -1;
      int foundDelims = 0;
      int maxDelims = maxTokens - 1;
      boolean ignoreMax = maxTokens < 1;

      // After maxTokens-1 delimiters, the rest of the line becomes the last token, delimiters
      // included. "a,b,c" with maxTokens 2 gives ["a", "b,c"].
      while ((i < len) && (ignoreMax || foundDelims < maxDelims)) {
	if (value[i] == delim) {
	  foundDelims++;
	  tokens.add(new String(value, last+1, i-last-1));
	  last = i;
	}
	i++;
      }
      if (last < len) {
	tokens.add(new String(value,last+1,(len-last-1)));
      }
    }
    else {
      tokens.add(line);
    }

    return tokens;
  }
  
  public static Vector split2(char delim, String line){
  	return split2(delim, line, 0);
  }
  
   /**
   * Splits a string apart into its parts based on a specified delimiter.
   * If there are two or more delimiters (delim) together, assume only 1
   * was meant - ex.  x,y,,z  would simply be split into x,y,z
   * NOT into x,y,empty string,z, as in function split.
   * 
   * @param delim delimiter to match against
   * @param line  String to split apart
   * @param maxTokens maximum number of tokens to return, less than 1 for no limit
   *
   * @return A Vector that contains the String elements
   */
  public static Vector split2(char delim, String line, int maxTokens) {
    if (line == null) {
      return new Vector();
    }

    int len = line.length();
    int i = 0;
    char[] value = line.toCharArray();
    Vector tokens = new Vector();

      int last = -1;
      int foundDelims = 0;
	  int maxDelims = maxTokens-1;
	  boolean ignoreMax = maxTokens < 1;
	  // Starting lastChar at delim means leading delimiters are skipped as well, so ",,a" gives
	  // ["a"]. A trailing delimiter still yields a trailing empty token: "a," gives ["a", ""].
	  char lastChar = delim; // to handle two immediately adjacent delimiters

      while ((i < len) && (ignoreMax || (foundDelims < maxDelims))) {
		if (value[i] == delim) {
			if (lastChar != delim) {
				foundDelims++;
				tokens.add(new String(value, last+1, i-last-1));
				last = i;
			}
			else
				last++;
		}
		lastChar = value[i];
		i++;
      }
      if (last < len) {
	tokens.add(new String(value,last+1,(len-last-1)));
      }

    return tokens;
  }
  
  /**
    * Split a string apart into its parts based on a specified delimiter.
    * If there are two or more delimiters together, this method will regard them as separate.
    * For example: x,y,,z will be broken into 4 Strings: x and y, "", z.
    * 
    * @param str  String to split apart
    * @param delimiterChar delimiter to match against
    *
    * @return A List that contains the String elements
    */
  public static List split(String str, char delimiterChar){
  	String[] substrs;
  	if (null == str){
  		return null;
  	}
  	// String.split drops trailing empty strings, so "a,b,," gives [a, b]. Pattern.quote makes
  	// characters such as '.' or '|' split literally. The returned list is fixed-size, and unlike
  	// the Vector versions, null input returns null.
  	substrs = str.split(Pattern.quote(String.valueOf(delimiterChar)));
  	return Arrays.asList(substrs);
  }



}
