package smi.android.se.datamodel;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import smi.android.imageloader.ImageLoader;
import smi.android.se.SuperExpressActivity;
import smi.android.se.utils.Utils;

/**
 * Wrapper class for XML representation of an article. Given the URL in
 * mDetailedXML it fetches and parses features of an article, such as title,
 * text, author and urls of images.
 * 
 * 
 */
public class Article extends DefaultHandler implements Serializable {

	private static final int CONNECTION_TIMEOUT = 30000;
	private static final long serialVersionUID = 2512879424828192357L;
	private String mCurrentString;
	public String mTitle;
	public String mBrief;
	public Date mDate;
	public String mThumbURL;
	private String mAuthor;
	public String mDetailedXML;
	public String mText;
	public Integer mId;
	public Integer mNumberOfComments;
	public Integer mNumberOfReads;
	private String mCommentsURL;
	private String mMobileArticleURL;
	private ArrayList<String> mImagesURLs = new ArrayList<String>(0);
	private ArrayList<String> mSimilarGalleriesTitles = new ArrayList<String>();
	private ArrayList<String> mSimilarGalleriesURLs = new ArrayList<String>();
	private boolean mIsParsed = false;
	private Boolean mParsingSimilarGalleries = false;

	/**
	 * We implement it to make use of ArrayList's contains method.
	 */
	@Override
	public boolean equals(Object other) {
		// Two articles are equal when their classes match and their mId values are equal; every
		// other field is ignored. Articles built with the default constructor all carry mId -1, so
		// they compare equal to each other.
		return (other.getClass() == this.getClass())
				&& Objects.equals(((Article) other).mId, this.mId);
	}

	/**
	 * Empty constructor.
	 */
	public Article() {
		// The counters start at 0 rather than null so the comparators can unbox them without a
		// null check. An mId of -1 marks an article with no ID.
		mId = -1;
		mNumberOfComments = 0;
		mNumberOfReads = 0;
	}

	/**
	 * DefaultHandler overridden method. Initializes first string buffer.
	 */
	public void startDocument() {
		mCurrentString = new String();
	}

	/**
	 * DefaultHandler overridden method. Checks whether it is start of a list of
	 * similar galleries and resets the string buffer.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Once this list starts, the flag stays set for the rest of the parse, because nothing in
		// this class clears it. Every later TYTUL is then taken as a gallery title.
		if (localName.equals("LISTA_PODOBNYCH_GALERII")) {
			mParsingSimilarGalleries = true;
		}
		// The buffer is reset at every opening tag, so it only holds text after the most recent
		// start tag. Parent text that comes before a child element is lost.
		mCurrentString = new String();
	}

	/**
	 * DefaultHandler overridden method. It accumulatively writes into a string
	 * buffer.
	 */
	public void characters(char ch[], int start, int length)
			throws SAXException {
		String temp = new String(ch, start, length);
		// SAX may deliver one text node in several calls, so each piece is appended. For example,
		// "Ala" and then " ma" give "Ala ma".
		mCurrentString = mCurrentString + temp;
	}

	/**
	 * DefaultHandler overridden method. Reads recognized nodes, and set fields
	 * accordingly.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The flag check keeps article titles apart from gallery titles. Both use the TYTUL
		// element; with the flag set, control falls through to the gallery-title branch below.
		if (localName.equals("TYTUL") && !mParsingSimilarGalleries) {
			mTitle = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("TRESC") || localName.equals("PODPIS")) {
			mText = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("AUTOR")) {
			mAuthor = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_KOMENTARZY")) {
			mCommentsURL = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_AKTYKULU_MOBILE")) {
			mMobileArticleURL = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("ZDJECIE")
				|| localName.equals("LINK_DO_ZDJECIA")) {
			// Empty image elements are skipped, and a URL seen before is not added again.
			// Insertion order is kept: "a", "b", "a" gives ["a", "b"].
			if (mCurrentString.length() > 0) {
				boolean remembered = false;
				for (String iterator : mImagesURLs) {
					if (iterator.equals(mCurrentString)) {
						remembered = true;
						break;
					}
				}
				if (!remembered) {
					mImagesURLs.add(mCurrentString);
				}
			}
			mCurrentString = new String();
		} else if (localName.equals("TYTUL") && mParsingSimilarGalleries) {
			mSimilarGalleriesTitles.add(mCurrentString);
			mCurrentString = new String();
		} else if (localName.equals("LINK") && mParsingSimilarGalleries) {
			mSimilarGalleriesURLs.add(mCurrentString);
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_GALERII")
				&& localName.equals("LINK_DO_ARTYKULU")) {
			mCurrentString = new String();
		}
	}

	/**
	 * DefaultHandler overridden method. Cleans parsed strings, clears the
	 * string buffer and marks the article as parsed.
	 */
	public void endDocument() {
		// This runs only after a complete parse. A parse that throws leaves mIsParsed false, so
		// the next parseDetailedXML call fetches and parses again.
		this.cleanStrings();
		mCurrentString = null;
		mIsParsed = true;
	}

	/**
	 * Fetches the XML using current string contained in mDetailedXML and parses
	 * it using self as a handler.
	 * 
	 * @throws SAXException
	 *             When XML parsing fails
	 * @throws ParserConfigurationException
	 *             Parser is not configured properly
	 * @throws FactoryConfigurationError
	 *             SAXParserFactory failed to obtain an implementation of parser
	 * @throws IOException
	 */
	public void parseDetailedXML() throws SAXException,
			ParserConfigurationException, FactoryConfigurationError,
			IOException {
		// After a successful parse this method does nothing, so each article is fetched at most
		// once.
		if (!mIsParsed) {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
					.getXMLReader();
			// With these features off, entity references to external resources are not resolved.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// mDetailedXML must be an absolute URL. A null or malformed value throws
			// MalformedURLException, which is an IOException.
			URL sourceUrl = new URL(mDetailedXML);
			URLConnection connection = sourceUrl.openConnection();
			// 30000 ms gives a 30 s limit on connecting; this only sets the connect timeout.
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			InputStream input = connection.getInputStream();
			xr.setContentHandler(this);
			try {
				xr.parse(new InputSource(input));
			} finally {
				input.close();
			}
		}
	}

	/**
	 * 
	 * @return Author of the article.
	 */
	public String getAuthor() {
		return mAuthor;
	}

	/**
	 * 
	 * @return Number of links to images related to current article.
	 */
	public int imagesSize() {
		return mImagesURLs.size();
	}

	/**
	 * 
	 * @param imageIndex
	 *            Index of an image from mImagesURL table.
	 * @return URL to a specified image.
	 */
	public String getImageURL(int imageIndex) {
		return mImagesURLs.get(imageIndex);
	}

	public String getMobileURL() {
		return mMobileArticleURL;
	}

	/**
	 * 
	 * @return Link to the page, which contains comments to the article.
	 */
	public String getCommentsURL() {
		return mCommentsURL;
	}

	/**
	 * 
	 * @return Number of similar galleries.
	 */
	public int similarGalleriesSize() {
		return mSimilarGalleriesURLs.size();
	}

	/**
	 * 
	 * @param index
	 *            Index of similar gallery.
	 * @return Title of similar gallery.
	 */
	public String getSimilarGalleryTitle(int index) {
		// Titles and URLs are paired by position in their lists. similarGalleriesSize counts the
		// URL list.
		return mSimilarGalleriesTitles.get(index);
	}

	/**
	 * 
	 * @param index
	 *            Index of similar gallery.
	 * @return URL to similar gallery.
	 */
	public String getSimilarGalleryURL(int index) {
		return mSimilarGalleriesURLs.get(index);
	}

	/**
	 * Removes unnecessary whitespace.
	 */
	public void cleanStrings() {
		mTitle = Utils.cleanString(mTitle);
		mBrief = Utils.cleanString(mBrief);
		mAuthor = Utils.cleanString(mAuthor);
	}

	public boolean isFullyDownloaded() {
		return mIsParsed;
	}

	/*
	 * Following methods deal with storing images of saved articles.
	 */
	private int mNumberOfSavedImages = 0;

	/**
	 * The thumbnail URL always comes last, even when it is null, so the size is image count + 1.
	 * For example, 3 image URLs give 4 entries.
	 */
	private ArrayList<String> allImages() {
		ArrayList<String> ret = new ArrayList<String>(mImagesURLs);
		ret.add(mThumbURL);
		return ret;
	}

	/**
	 * This is synchronized so counting and notifying share the monitor that saveAllImages waits
	 * on. With 3 image URLs plus the thumbnail (4 entries), waiters are woken on the 4th callback.
	 */
	synchronized private void onImageSaved() {
		mNumberOfSavedImages++;
		if (mNumberOfSavedImages == allImages().size()) {
			// synchronize to notify threads waiting in saveAllImages
			// (download can take quite long)
			this.notifyAll();
		}
	}

	/**
	 * Initiates ImageLoader in every image belonging to an article and creates
	 * callback for each of them.
	 */
	public void saveAllImages() {
		// One download is started per entry, the thumbnail included; each callback counts one
		// image as saved.
		ArrayList<String> images = allImages();
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoader.ImageLoaderCallback listener;
		for (String imageURL : images) {
			listener = imageLoader.new ImageLoaderCallback(
					imageURL) {
				@Override
				public void callback(Bitmap bmp) {
					onImageSaved();
				}
			};
			imageLoader.downloadBitmap(listener);
		}

		// Calling wait() until all images are saved
		// onImageSaved will call notifyAll(), which will wake all threads
		synchronized (this) {
			// The count is checked while holding the lock, so a notify cannot slip in between the
			// check and the wait. An interrupt ends the wait without any signal.
			if (mNumberOfSavedImages < allImages().size()) {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Attempts to remove from storage all images belonging to an article.
	 */
	public void deleteAllImages() {
		// Each image is deleted on its own, so a failure on one still lets the rest be attempted.
		ArrayList<String> images = allImages();
		for (String imageURL : images) {
			Context context = SuperExpressActivity.getInstance()
					.getApplicationContext();
			try {
				context.deleteFile(Utils.fileNameForImage(imageURL));
			} catch (Exception e) {
				// The image might not be stored; skip it.
				continue;
			}
		}
	}

	/**
	 * Articles with more reads sort first. Equality compares intValue, because == on two Integer
	 * objects compares references.
	 */
	public int compareByNumberOfReads(Article other) {
		if (this.mNumberOfReads > other.mNumberOfReads) {
			return -1;
		} else if (this.mNumberOfReads.intValue() == other.mNumberOfReads.intValue()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Articles with more comments sort first. A null count fails on unboxing.
	 */
	public int compareByNumberOfComments(Article other) {
		if (this.mNumberOfComments > other.mNumberOfComments) {
			return -1;
		} else if (this.mNumberOfComments < other.mNumberOfComments) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Dates sort oldest first. A null mDate on either side throws NullPointerException.
	 */
	public int compareByDate(Article other) {
		return (this.mDate.compareTo(other.mDate));
	}
}
