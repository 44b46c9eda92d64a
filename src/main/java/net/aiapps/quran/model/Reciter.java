/*
 * Parses res/xml/reciters.xml into a new table of readers on every call. A reciter element opens a
 * Reciter, and each recitation element after it is attached to that most recent reader. A
 * recitation's server address is the server string resource joined to its folder attribute, and
 * Recitation builds its Sora entries from that address. StoreManager calls GetReciters on each
 * lookup, so callers get fresh objects every time.
 */
package net.aiapps.quran.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dravivik.alijaber.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Hashtable;

/** A reader and his recitations, read from res/xml/reciters.xml. */
public class Reciter {

	private final String name;
	private final Hashtable<String, Recitation> recitations = new Hashtable<String, Recitation>();

	private Reciter(String name) {
		this.name = name;
	}

	/**
	 * The readers keyed by id; the id is also the folder under Quranex where a reader's downloads
	 * are kept.
	 */
	public static Hashtable<String, Reciter> GetReciters(Context context) {
		Hashtable<String, Reciter> reciters = new Hashtable<String, Reciter>();
		String server = context.getString(R.string.server);
		XmlResourceParser parser = context.getResources().getXml(R.xml.reciters);
		try {
			Reciter reciter = null;
			// Only start tags are acted on. A recitation element therefore needs a reciter element
			// before it in the file.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("reciter")) {
					reciter = new Reciter(parser.getAttributeValue(null, "name"));
					reciters.put(parser.getAttributeValue(null, "id"), reciter);
				} else if (parser.getName().equals("recitation")) {
					reciter.recitations.put(parser.getAttributeValue(null, "id"),
							new Recitation(parser.getAttributeValue(null, "name"),
									server + parser.getAttributeValue(null, "folder"),
									parser.getAttributeIntValue(null, "count", 0)));
				}
			}
		} catch (XmlPullParserException e) {
			// Both checked parser failures are rethrown unchecked, so callers need no handling of
			// their own; the finally block still closes the parser.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			parser.close();
		}
		return reciters;
	}

	/** The recitations keyed by id. */
	public Hashtable<String, Recitation> getRecitations() {
		return recitations;
	}

	public String getName(Context context) {
		return name;
	}
}
