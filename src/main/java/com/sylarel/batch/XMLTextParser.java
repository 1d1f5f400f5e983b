/*
 * Scans an XML document held in a StringBuffer one character at a time and turns it into callbacks
 * that a subclass implements: element start, each attribute, the end of a start tag, text runs and
 * end tags. Namespace prefixes are dropped from element and attribute names and comments are
 * removed. CDATA is copied raw into text. Entity and character references are resolved through a
 * table that starts with the five predefined entities and grows with ENTITY declarations found in
 * the input. parseXML drives the scan and calls replaceEntityReference, which returns the index
 * where scanning resumes, while the entity table, error buffers and bad-file flag live in fields
 * shared across calls. Any exception, such as reading past the last character, ends the parse and
 * marks the file bad instead of propagating.
 */
package com.sylarel.batch;

import java.util.Hashtable;

/**
 * For each start tag a subclass receives setInitElementState first, then addAttributeToHashtable
 * once per attribute in document order, then setBeginTagFinishState; a self-closed tag gets no
 * setEndTagFinishState call.
 */
public abstract class XMLTextParser {
	/**
	 * When errorCheck is true, parseXML appends a readable trace to outputText, so outputText must
	 * be assigned before parsing; a null buffer throws at the first trace and the parse ends as a
	 * bad file.
	 */
	boolean useChartAttributes, showHashtables, errorCheck;
	StringBuffer outputText;
	/**
	 * Stays null unless a caller assigns it; while null, every parse or conversion message is
	 * dropped.
	 */
	StringBuffer errorMessages = null;
	/**
	 * Set to true when an exception ends parseXML; nothing in this class sets it back to false, so
	 * a reused instance keeps reporting a bad file.
	 */
	boolean fileIsBad = false;

	public XMLTextParser() {
		errorMessages = null;
	}

	/**
	 * Called with the end tag's name after its last ':' ("</ns:item>" gives "item"); scanning
	 * stops on the next character, normally '>', which the outer loop then steps over.
	 */
	protected abstract void setEndTagFinishState(String elementName);

	protected abstract void setInitElementState(String elementName);

	/**
	 * Called once per attribute with its prefix dropped and references in the value resolved; a
	 * repeated attribute name is passed again each time it appears.
	 */
	protected abstract void addAttributeToHashtable(String attributeName, String attributeValue);

	/**
	 * finishThisElement is true only for a tag ending "/>", so "<br/>" reports "br" with true and
	 * no end-tag call follows.
	 */
	protected abstract void setBeginTagFinishState(String elementName, boolean finishThisElement);

	/**
	 * Receives one run of character data, which may hold CDATA content, resolved references and
	 * whitespace after a removed comment; "x<!--c-->y" arrives as the single run "xy".
	 */
	protected abstract void addDataBetweenTags(String data);

	public void parseXML(StringBuffer readXMLsb) {
		// Rebuilding the table first drops entities declared by an earlier parse and resets
		// longestEntityLength to 5.
		initEntityReferenceAttributes();
		int charIndex = 0;
		// An empty buffer gives -1 here, so the first charAt throws and the parse ends with
		// fileIsBad set.
		int lastXMLCharIndex = readXMLsb.length() - 1;
		char thisChar = ' ';
		StringBuffer tempReadBuffer = new StringBuffer();
		StringBuffer tempAttributeNameBuffer = new StringBuffer();
		StringBuffer tempAttributeValueBuffer = new StringBuffer();
		StringBuffer tempTextBuffer = new StringBuffer();
		StringBuffer tempEntityNameBuffer = new StringBuffer();
		StringBuffer tempEntityValueBuffer = new StringBuffer();
		String thisTagName = "", thisAttributeName = "";
		StringBuffer tempReferenceEntityBuffer = new StringBuffer();
		

		try {
			do {
				thisChar = readXMLsb.charAt(charIndex);

				// Only '<' not followed by '!' is a tag; "<!" goes to the text branch, which
				// handles comments, CDATA, ENTITY, DOCTYPE and other declarations. A '<' as the
				// last character makes this lookahead throw.
				if (thisChar == '<' && readXMLsb.charAt(charIndex + 1) != '!') {
					charIndex++;
					thisChar = readXMLsb.charAt(charIndex);

					if (thisChar == '/') { // this is an 'end' tag, meaning next
											// there is the name of the tag that
											// will end.
						charIndex++;
						thisChar = readXMLsb.charAt(charIndex);
						tempReadBuffer = new StringBuffer("");

						while (Character.isLetterOrDigit(thisChar) || thisChar == ':' || thisChar == '_' || thisChar == '.' || thisChar == '-') {
							if (thisChar == ':') {
								tempReadBuffer.setLength(0);
								charIndex++;
								thisChar = readXMLsb.charAt(charIndex);
							} else {
								tempReadBuffer.append(thisChar);
								charIndex++;
								thisChar = readXMLsb.charAt(charIndex);
							}
						}

						thisTagName = tempReadBuffer.toString().trim();

						setEndTagFinishState(thisTagName);

						if (errorCheck)
							outputText.append("This is a '" + thisTagName + "' end tag.\n\n");

					} else { // this is a start tag, meaning next there is the
								// tag name, then some number of attributes.
						if (Character.isLetterOrDigit(thisChar) || thisChar == '_' || thisChar == '.' || thisChar == '-') {
							tempReadBuffer.setLength(0);

							boolean finishThisElement = false;
							// this is the tag name of this node.
							while (Character.isLetterOrDigit(thisChar) || thisChar == ':' || thisChar == '_' || thisChar == '.' || thisChar == '-') {
								if (thisChar == ':') {
									tempReadBuffer.setLength(0);
									charIndex++;
									thisChar = readXMLsb.charAt(charIndex);
								} else {
									tempReadBuffer.append(thisChar);
									charIndex++;
									thisChar = readXMLsb.charAt(charIndex);
								}
							}
							thisTagName = tempReadBuffer.toString();

							setInitElementState(thisTagName);

							if (errorCheck)
								outputText.append("This is a '" + thisTagName + "' start element tag.\n");

							// Characters that cannot start a name, such as spaces, '=' and '/',
							// are stepped over at the bottom of this loop.
							while (thisChar != '>') {
								// Reset on each pass so the flag survives only when '/' is right
								// before '>'. For "<br/>", the name loop stops on '/', this pass
								// sets the flag and moves onto '>', and the loop ends.
								finishThisElement = false;
								if (Character.isLetterOrDigit(thisChar) || thisChar == '_' || thisChar == '-' || thisChar == '.') {
									tempAttributeNameBuffer.setLength(0);
									tempAttributeValueBuffer.setLength(0);
									while (Character.isLetterOrDigit(thisChar) || thisChar == ':' || thisChar == '_' || thisChar == '.' || thisChar == '-') {
										if (thisChar == ':') {
											tempAttributeNameBuffer.setLength(0);
											charIndex++;
											thisChar = readXMLsb.charAt(charIndex);
										} else {
											tempAttributeNameBuffer.append(thisChar);
											charIndex++;
											thisChar = readXMLsb.charAt(charIndex);
										}
									}

									// The value starts at the first quote of either kind found
									// next, so anything between name and quote, including '=', is
									// ignored.
									thisAttributeName = tempAttributeNameBuffer.toString();

									// get the value of that attribute either 
									// in single or double quotes
									while (thisChar != '\'' && thisChar != '\"') {
										charIndex++;
										thisChar = readXMLsb.charAt(charIndex);
									}

									// The opening quote picks the closing one, so the other kind
									// may appear inside, as in title='say "hi"'.
									if (thisChar == '\'') {
										charIndex++;
										thisChar = readXMLsb.charAt(charIndex);
										while (thisChar != '\'') {
											if (thisChar == '&') {
												charIndex = replaceEntityReference(readXMLsb, tempAttributeValueBuffer, thisChar, charIndex, tempReferenceEntityBuffer);
												thisChar = readXMLsb.charAt(charIndex);
											} else {
												tempAttributeValueBuffer.append(readXMLsb.charAt(charIndex));
												charIndex++;
												thisChar = readXMLsb.charAt(charIndex);
											}
										}

									} else {

										charIndex++;
										thisChar = readXMLsb.charAt(charIndex);
										while (thisChar != '\"') {
											if (thisChar == '&') {
												charIndex = replaceEntityReference(readXMLsb, tempAttributeValueBuffer, thisChar, charIndex, tempReferenceEntityBuffer);
												thisChar = readXMLsb.charAt(charIndex);
											} else {
												tempAttributeValueBuffer.append(readXMLsb.charAt(charIndex));
												charIndex++;
												thisChar = readXMLsb.charAt(charIndex);
											}
										}

									}
									// put the attribute name and value into the attributes hashtable.
									addAttributeToHashtable(thisAttributeName, tempAttributeValueBuffer.toString());

									if (errorCheck)
										outputText.append("\t'" + thisAttributeName + "' = '" + tempAttributeValueBuffer + "' \n");

								}

								// this could be a '/>' type of ending tag, so check for that there.
								if (thisChar == '/' && readXMLsb.charAt(charIndex + 1) == '>') {
									finishThisElement = true;
								}
								charIndex++;
								thisChar = readXMLsb.charAt(charIndex);
							}

							if (errorCheck)
								outputText.append('\n');
							setBeginTagFinishState(thisTagName, finishThisElement);

						} else {
							// Both skips below stop at lastXMLCharIndex, so an unclosed
							// declaration at the end of the input ends the scan without throwing.
							if (thisChar == '?') {
								// XML declaration, skipped up to its '>'
								while (thisChar != '>' && charIndex < lastXMLCharIndex) {
									charIndex++;
									thisChar = readXMLsb.charAt(charIndex);
								}
								if (errorCheck)
									outputText.append("<?XML DEFINITION?>\n\n");
							} else {// any other declaration or malformed tag, skipped up to its '>'
								while (thisChar != '>' && charIndex < lastXMLCharIndex) {
									charIndex++;
									thisChar = readXMLsb.charAt(charIndex);
								}
								if (errorCheck)
									outputText.append("<!DTD Definition>\n\n");
							}
						}
					}

				} else {
					///////////////////////////////////////////////////////////
					if (thisChar == '\n' || thisChar == '\t' || thisChar == '\r' || thisChar == '>' || thisChar == ' ') {
						// Separators and the '>' left by a tag branch are consumed one at a time
						// here, so whitespace never starts a text run, though whitespace inside a
						// run is kept.
						charIndex++;
						thisChar = readXMLsb.charAt(charIndex);
					} else {

						tempTextBuffer.setLength(0);
						// Text runs until the next tag or the last character; a "<!" inside text
						// is taken in.
						while (charIndex < lastXMLCharIndex && (thisChar != '<' || readXMLsb.charAt(charIndex + 1) == '!')) {
							if (thisChar == '<') { // this could be a comment.
								charIndex++;
								thisChar = readXMLsb.charAt(charIndex);

								if (thisChar == '!' && readXMLsb.charAt(charIndex + 1) == '-') {
									// This is a comment. skip past its closing "--"
									boolean isComment = true;
									charIndex++;
									if (readXMLsb.charAt(charIndex) == '-') {
										while (isComment == true) {
											charIndex++;
											if (readXMLsb.charAt(charIndex) == '-') {
												charIndex++;
												if (readXMLsb.charAt(charIndex) == '-') {
													isComment = false;
													if (errorCheck)
														outputText.append("<!--Comment Removed-->\n\n");
												}
											}
										}
									}
									// The loop leaves charIndex on the second dash of the first
									// closing "--", so adding 2 lands just past '>'. For
									// "<!--c-->" it stops on index 6 and resumes at 8.
									charIndex += 2;
									thisChar = readXMLsb.charAt(charIndex);
									// continue bypasses the append below, so nothing of the
									// comment reaches the text.
									continue;

								} else if (readXMLsb.charAt(charIndex + 1) == '[' && readXMLsb.charAt(charIndex + 2) == 'C' && 
										readXMLsb.charAt(charIndex + 3) == 'D' && readXMLsb.charAt(charIndex + 4) == 'A' && 
										readXMLsb.charAt(charIndex + 5) == 'T' && readXMLsb.charAt(charIndex + 6) == 'A' && 
										readXMLsb.charAt(charIndex + 7) == '[') {

									// charIndex is on '!', offsets 1 to 7 spell "[CDATA[", and +8
									// lands on the first content character. Content is copied
									// without resolving references, so "<![CDATA[a&amp;b]]>" adds
									// "a&amp;b".
									charIndex += 8;// CDATA GRAPH Block

									while ((readXMLsb.charAt(charIndex) != ']' || readXMLsb.charAt(charIndex + 1) != ']' || readXMLsb.charAt(charIndex + 2) != '>') && charIndex + 3 < lastXMLCharIndex) {
										tempTextBuffer.append(readXMLsb.charAt(charIndex++));
									}
									charIndex += 3;

									thisChar = readXMLsb.charAt(charIndex);
									continue;
								} 
								 // ENTITY in DTD
								else if (readXMLsb.charAt(charIndex + 1) == 'E' && readXMLsb.charAt(charIndex + 2) == 'N' && 
										readXMLsb.charAt(charIndex + 3) == 'T' && readXMLsb.charAt(charIndex + 4) == 'I' && 
										readXMLsb.charAt(charIndex + 5) == 'T' && readXMLsb.charAt(charIndex + 6) == 'Y') {
									// Offsets 1 to 6 spell "ENTITY", so +7 lands on the character
									// after it.
									charIndex += 7;
									thisChar = readXMLsb.charAt(charIndex);
									tempEntityNameBuffer.setLength(0);
									tempEntityValueBuffer.setLength(0);
									boolean isCorrect = false;

									while (thisChar != '>') {
										// Every name character before the quoted value is added
										// to the name. In "<!ENTITY copy 'c'>" the name is "copy".
										if (Character.isLetterOrDigit(thisChar) || thisChar == '_' || thisChar == '.' || thisChar == '-') {
											tempEntityNameBuffer.append(thisChar);
										}
										if (thisChar == '%') {// parameter entities are not supported.
											isCorrect = false;
											break;
										} else if (thisChar == '\'') {
											// isCorrect turns true only once a quoted value is
											// read; references in the value are resolved now, so
											// the stored value holds their replacements.
											isCorrect = true;
											charIndex++;
											thisChar = readXMLsb.charAt(charIndex);
											while (thisChar != '\'') {
												if (thisChar == '&') {
													charIndex = replaceEntityReference(readXMLsb, tempEntityValueBuffer, thisChar, charIndex, tempReferenceEntityBuffer);
													thisChar = readXMLsb.charAt(charIndex);
												} else {
													tempEntityValueBuffer.append(thisChar);
													charIndex++;
													thisChar = readXMLsb.charAt(charIndex);
												}
											}

										} else if (thisChar == '\"') {
											isCorrect = true;
											charIndex++;
											thisChar = readXMLsb.charAt(charIndex);
											while (thisChar != '\"') {
												if (thisChar == '&') {
													charIndex = replaceEntityReference(readXMLsb, tempEntityValueBuffer, thisChar, charIndex, tempReferenceEntityBuffer);
													thisChar = readXMLsb.charAt(charIndex);
												} else {
													tempEntityValueBuffer.append(thisChar);
													charIndex++;
													thisChar = readXMLsb.charAt(charIndex);
												}
											}
										}
										charIndex++;
										thisChar = readXMLsb.charAt(charIndex);
									}
									// A later declaration of the same name replaces the earlier
									// value, and a longer name raises longestEntityLength so
									// replaceEntityReference can read it.
									if (isCorrect == true && tempEntityNameBuffer.length() > 0) {
										entityRefAttributes.put(tempEntityNameBuffer.toString(), tempEntityValueBuffer.toString());
										if (tempEntityNameBuffer.length() > longestEntityLength) {
											longestEntityLength = tempEntityNameBuffer.length();
										}
									}
									// step over the declaration's closing '>'
									charIndex++;
									thisChar = readXMLsb.charAt(charIndex);
									continue;
								} else if (readXMLsb.charAt(charIndex + 1) == 'D' && readXMLsb.charAt(charIndex + 2) == 'O' && readXMLsb.charAt(charIndex + 3) == 'C') {
									// +8 steps over "!DOCTYPE" only; the rest, such as the root
									// name and an internal subset, is read by this same loop, so
									// ENTITY declarations inside are registered and other
									// characters enter the text run.
									charIndex += 8;// DOCTYPE
									
									thisChar = readXMLsb.charAt(charIndex);
									continue;
								} else {

									if (readXMLsb.charAt(charIndex + 1) == '[') {
										while (readXMLsb.charAt(charIndex) != ']' || readXMLsb.charAt(charIndex + 1) != ']' || readXMLsb.charAt(charIndex + 2) != '>') {
											charIndex++;
										}
										charIndex += 3;
										thisChar = readXMLsb.charAt(charIndex);
									} else {// is a bad element closing, ignored
										while (thisChar != '>') {
											charIndex++;
											thisChar = readXMLsb.charAt(charIndex);
										}
									}
								}
							} else if (thisChar == '&') {// entity or character reference
								// An unknown reference leaves only '&', and the name after it is
								// read on as text.
								charIndex = replaceEntityReference(readXMLsb, tempTextBuffer, thisChar, charIndex, tempReferenceEntityBuffer);
								thisChar = readXMLsb.charAt(charIndex);
								continue;
							}

							tempTextBuffer.append(thisChar);
							charIndex++;
							thisChar = readXMLsb.charAt(charIndex);
						}
						
						addDataBetweenTags(tempTextBuffer.toString());
					}
				}
				///////////////////////////////////////////////////////////////////////
			} while (charIndex < lastXMLCharIndex);
		} catch (Exception e) { 
			// Many reads look ahead past charIndex without a bound check, so running off the end
			// lands here; callbacks already made are not undone.
			if (errorMessages != null)
				errorMessages.append("Unpredictable end of file (.pcxml) or error in appearance file. (" + e + ") \n");
			fileIsBad = true;
		}

	}

	/**
	 * Called with charIndex on '&'. On a match it appends the replacement and returns the index
	 * just past ';'. Otherwise it appends only '&' and returns the index just after '&', so the
	 * caller reads the rest, such as "nbsp;" from "&nbsp;", as ordinary text.
	 * tempReferenceEntityBuffer is scratch space and the incoming thisChar is overwritten at once.
	 */
	private int replaceEntityReference(StringBuffer readXMLsb, StringBuffer toAppendBuffer, char thisChar, int charIndex, StringBuffer tempReferenceEntityBuffer) {
		charIndex++;
		thisChar = readXMLsb.charAt(charIndex);

		if (thisChar == '#') {// numeric character reference
			boolean isCorrectNumber = true, isInDigits = true;
			tempReferenceEntityBuffer.setLength(0);

			short digitCounter = 1;
			thisChar = readXMLsb.charAt(charIndex + digitCounter);
			// Hex digits are checked only with isLetterOrDigit, so "&#xZZ;" is consumed; parseInt
			// then throws, the catch records a message, and nothing is appended.
			if (thisChar == 'x' || thisChar == 'X') {//hexadecimal
				digitCounter += 1;
				thisChar = readXMLsb.charAt(charIndex + digitCounter);
				while (isCorrectNumber == true && digitCounter < 8 && isInDigits == true) {
					if (thisChar == ';' && digitCounter >= 3) {
						isInDigits = false;
					} else if (!Character.isLetterOrDigit(thisChar)) {
						isCorrectNumber = false;
					}
					digitCounter++;
					if (isInDigits == true) {
						tempReferenceEntityBuffer.append(thisChar);
						thisChar = readXMLsb.charAt(charIndex + digitCounter);
					}
				}
				// Worked example: "&#x41;" collects "41", digitCounter ends at 5, and charIndex
				// moves from '#' to just past ';'. The appended character is 'A'.
				if (isCorrectNumber == true && thisChar == ';') {
					// The extra step covers a ';' reached only as the loop hits its count limit.
					// With six digits, as in "&#x10FFFF;", ';' sits at offset 8 from '#',
					// digitCounter ends at 8, and 1 + 8 moves charIndex just past it.
					if (isCorrectNumber == true && isInDigits == true) {
						charIndex++;
					}
					charIndex += digitCounter;
					try {//this replaces entity references for special characters inside text.
						// appendCodePoint throws for a value above the Unicode range, which this
						// catch records as well.
						toAppendBuffer.appendCodePoint(Integer.parseInt(new String(tempReferenceEntityBuffer), 16));
					} catch (Exception e) {
						if (errorMessages != null)
							errorMessages.append("An error was caught converting the base 16 double byte character '" + tempReferenceEntityBuffer + "' to unicode. (" + e + ") \n");
					}

					readXMLsb.charAt(charIndex);// fails when the reference ends the input
				} else {
					toAppendBuffer.append('&');
				}
			} else {//decimal
				// Decimal digits start at offset 1 and the loop stops at offset 7, so at most 5
				// digits are accepted. For example, "&#65;" gives 'A'.
				while (isCorrectNumber == true && digitCounter < 7 && isInDigits == true) {
					if (thisChar == ';' && digitCounter >= 2) {
						isInDigits = false;
					} else if (!Character.isDigit(thisChar)) {
						isCorrectNumber = false;
					}
					digitCounter++;
					if (isInDigits == true) {
						tempReferenceEntityBuffer.append(thisChar);
						thisChar = readXMLsb.charAt(charIndex + digitCounter);
					}
				}
				if (isCorrectNumber == true && thisChar == ';') {
					// With six digits, as in "&#123456;", the loop ends on ';' at offset 7 without
					// marking it, and this step plus a digitCounter of 7 lands just past ';'.
					if (isCorrectNumber == true && isInDigits == true) {
						charIndex++;
					}
					charIndex += digitCounter;
					try {//this replaces entity references for special characters inside text.
						toAppendBuffer.appendCodePoint(Integer.parseInt(new String(tempReferenceEntityBuffer), 10));
					} catch (Exception e) {
						if (errorMessages != null)
							errorMessages.append("An error was caught converting the base 10 character '" + tempReferenceEntityBuffer + "' to unicode. (" + e + ") \n");
					}

					readXMLsb.charAt(charIndex);// fails when the reference ends the input
				} else {
					toAppendBuffer.append('&');
				}
			}
		} else {
			tempReferenceEntityBuffer.setLength(0);
			short digitCounter = 0;
			// Reads at most longestEntityLength + 1 characters, so a name with no ';' in reach
			// cannot match, and "&;" gives an empty name that never matches.
			while (thisChar != ';' && digitCounter <= longestEntityLength) {
				tempReferenceEntityBuffer.append(thisChar);
				digitCounter++;
				thisChar = readXMLsb.charAt(charIndex + digitCounter);
			}

			String entityName = tempReferenceEntityBuffer.toString();
			// The lookup is case-sensitive, so "&AMP;" is left as text.
			if (entityRefAttributes.containsKey(entityName)) {
				toAppendBuffer.append((String) entityRefAttributes.get(entityName));
				// digitCounter is the name length, so "&amp;" moves charIndex from 'a' to just
				// past ';'.
				charIndex += digitCounter + 1;// skip past the ';'
			} else {
				toAppendBuffer.append('&');
			}

		}
		return charIndex;
		
	}

	/**
	 * Starts at 5 and grows only when a longer ENTITY name is registered.
	 */
	int 		longestEntityLength ;
	Hashtable 	entityRefAttributes;
	/**
	 * Seeds the five predefined XML entities; declarations met during parsing are added to the
	 * same table.
	 */
	public void initEntityReferenceAttributes() {

		longestEntityLength = 5;

		entityRefAttributes = new Hashtable(); //the special entity references with their values
		entityRefAttributes.put("amp", "&");
		entityRefAttributes.put("apos", "\'");
		entityRefAttributes.put("quot", "\"");
		entityRefAttributes.put("gt", ">");
		entityRefAttributes.put("lt", "<");

	}
}
