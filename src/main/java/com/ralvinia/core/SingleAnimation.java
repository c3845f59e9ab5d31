/*
 * Parses an animation's raw XML with a pull parser. Each closing duration tag adds a frame, and a
 * closing sound tag makes a PlayMusic. Callers then read both through the getters.
 */
package com.ralvinia.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One animation read from its raw XML: <frame> elements in playing order, each a <file> (an
 * asset name without ".jpg") followed by its <duration> in ms, and an optional <sound> that names
 * a raw resource.
 */
public class SingleAnimation 
{
	private Vector<AnimSingleFrame> frames=new Vector<AnimSingleFrame>();
	private PlayMusic playMusic;

	public void readAnimation(int rawId,Context context)
	{
		// text holds the latest TEXT event, so at the end tag of an element with text it is that
		// element's content; fileName carries over until the next file tag.
		String text=null,fileName=null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			InputStream inputStream = context.getResources().openRawResource(rawId);
			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType == XmlPullParser.END_TAG)
				{
					if(xpp.getName().equals("file"))
					{
						fileName=text;
					}
					else if(xpp.getName().equals("duration"))
					{
						// A duration before any file tag gives a frame with a null name. parseInt
						// is not caught here, so non-numeric text throws NumberFormatException out
						// of this method.
						frames.add(new AnimSingleFrame(fileName, Integer.parseInt(text)));
					}
					else if(xpp.getName().equals("sound"))
					{
						// getIdentifier gives 0 when no raw resource has that name; a later sound
						// tag replaces the earlier PlayMusic.
						int soundId = context.getResources().getIdentifier(text, "raw", context.getPackageName());
						playMusic=new PlayMusic(1.0f, soundId, context);
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{
					text = xpp.getText();
				}
				eventType = xpp.next();
			}
			inputStream.close();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Vector<AnimSingleFrame> getFrames() {
		return frames;
	}

	public PlayMusic getPlayMusic() {
		return playMusic;
	}
}
