package smi.android.se.datamodel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML file with URLs of PDF pages imgaes
 */
public class PDFParser extends DefaultHandler{
	private ArrayList<String> mImagesURLs;
	private String mCurrentString;
	
	/**
	 * Called on the start of parsing process
	 */
	@Override
	public void startDocument()  { 
		// Both fields are reset per document, so one instance can parse again. Before the first
		// parse getImagesURLs returns null.
		mImagesURLs = new ArrayList<String>();
		mCurrentString = new String();
	}

	/**
	 * Called at the start of every XML element. The buffer starts empty, so text between elements
	 * is not taken into the next URL.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mCurrentString = new String();
	}

	/**
	 * Called on parsing process with the character data of elements
	 */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	String s = new String(ch, start, length);
    	// SAX may split one element's text over several calls, so chunks are appended until the
    	// element ends.
    	mCurrentString = mCurrentString + s;
    }   
    
    /**
     * Called at the end of every XML element
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		// Only the end of a ZDJECIE element stores the buffered text as one URL and starts an
		// empty buffer.
		if (localName.equals("ZDJECIE"))
        {
			mImagesURLs.add(mCurrentString);
			mCurrentString = new String();
        }
    }

	/**
	 * Returns the array with URLs of generated PDF pages images
	 * @return the array with URLs of images
	 */
	public ArrayList<String> getImagesURLs() 
	{
		return mImagesURLs;
	}

}
