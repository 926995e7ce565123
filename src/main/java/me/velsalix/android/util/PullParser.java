/*
 * Converts a list of TextStyle objects to and from XML. Each entry is a div with an optional style
 * attribute, wrapping span elements that each have a style attribute and text. save writes this
 * form and getTextStyles reads it back. getTextStyles also turns a span found outside any div into
 * an entry holding just that span.
 */
package me.velsalix.android.util;

import android.util.Xml;

import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import me.velsalix.android.model.SpanStyle;
import me.velsalix.android.model.TextStyle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullParser {
	/**
	 * The writer is flushed and closed at the end, so the caller cannot write to it afterwards.
	 */
	public static void save(List<TextStyle> textStyles, Writer writer) throws Throwable {	
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		for (TextStyle textStyle : textStyles) {
			serializer.startTag(null, "div");
			if (textStyle.getStyle() != null) {
				serializer.attribute(null, "style", textStyle.getStyle().toString());
			}
			List<SpanStyle> span = textStyle.getDiv();
			for (SpanStyle spanStyle : span) {
				serializer.startTag(null, "span");
				serializer.attribute(null, "style", spanStyle.getStyle().toString());
				serializer.text(spanStyle.getSpan());
				serializer.endTag(null, "span");
			}
			serializer.endTag(null, "div");
		}
		serializer.endDocument();
		writer.flush();
		writer.close();
	}
	public static List<TextStyle> getTextStyles(String xmlString) throws Throwable {  
		List<TextStyle> textStyles = null;  
		TextStyle textStyle = null;  
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(new StringReader(xmlString));  
		int eventType = parser.getEventType();  
		while (eventType != XmlPullParser.END_DOCUMENT) {  
			switch (eventType) {  
				case XmlPullParser.START_DOCUMENT:  
					// START_DOCUMENT is the parser's first event, so the list exists before any
					// tag is handled.
					textStyles = new ArrayList<TextStyle>();  
					break;  
				case XmlPullParser.START_TAG:  
					String name = parser.getName();  
					if ("div".equals(name)) {  
						textStyle = new TextStyle();  
						if (parser.getAttributeCount() > 0) {
							// Only the first attribute is read, whatever its name, so style has to
							// come first.
							textStyle.setStyle(parser.getAttributeValue(0));  
						}
					}
					if (textStyle != null) {  
						if ("span".equals(name)) {  
							List<SpanStyle> span = textStyle.getDiv();
							SpanStyle spanStyle = new SpanStyle();
							spanStyle.setStyle(parser.getAttributeValue(0));
							// nextText returns the span's text and leaves the parser on the span's
							// end tag. As a result, the END_TAG case below only ever acts on div.
							spanStyle.setSpan(parser.nextText());
							span.add(spanStyle);
							textStyle.setDiv(span);
						}  
					}
					else {
						if ("span".equals(name)) {
							textStyle = new TextStyle();  
							List<SpanStyle> span = textStyle.getDiv();
							SpanStyle spanStyle = new SpanStyle();
							spanStyle.setStyle(parser.getAttributeValue(0));
							spanStyle.setSpan(parser.nextText());
							span.add(spanStyle);
							textStyle.setDiv(span);
							textStyles.add(textStyle); 
							textStyle = null;
						}	
					}
					break;  
				case XmlPullParser.END_TAG:  
					if ("div".equals(parser.getName())) {  
						textStyles.add(textStyle); 
						textStyle = null;
					}  
					break;  
				default:  
					break;  
			}  
			eventType = parser.next();  
		} 
		return textStyles;
	}
}
