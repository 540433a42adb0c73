package smi.android.se.datamodel;

import android.content.Context;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import smi.android.se.SuperExpressActivity;
import smi.android.se.utils.Utils;

/**
 * Wrapper class for XML representation of several articles. As a SAX handler
 * it reads simple information from XML structure, such as title, category,
 * brief description and URL to an image. It also keeps the saved articles.
 * 
 * 
 */
public class ArticlesArray extends DefaultHandler {

	private String mCurrentCategory;
	private String mCurrentString;
	private ArrayList<Pair<String, ArrayList<Article>>> mArticlesArray = new ArrayList<Pair<String, ArrayList<Article>>>();
	private ArrayList<Article> mTop10Articles = new ArrayList<Article>();
	private ArrayList<Article> mCommentedArticles = new ArrayList<Article>();
	private ArrayList<Article> mSavedArticles = new ArrayList<Article>();
	private static final int SAVED_ARTICLES_LIMIT = 50;
	private Article mCurrentArticle;
	private Article mMainArticle = new Article();
	private ArrayList<String> mPDFImagesURLs;
	private TreeMap<String, ArrayList<Article>> mArticles = new TreeMap<String, ArrayList<Article>>();
	private String numerWydania;
	private boolean mInNakedTruth = false;
	private String mNakedTruthImageURL;
	private String mNakedTruthText;
	private int mNakedTruthNumber;

	private boolean mIsDownloaded = false;
	private StringBuilder mAllTitles = new StringBuilder();

	/**
	 * Saved articles are loaded here and any failure is swallowed, so construction never fails
	 * because of storage. mSavedArticles may end up partly filled.
	 */
	public ArticlesArray() {
		try {
			readArticles();
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * DefaultHandler overridden method. Initializes string buffer.
	 * 
	 */
	public void startDocument() {
		mCurrentString = new String();
	}

	/**
	 * DefaultHandler overridden method. Initializes new entry in mArticles
	 * hashmap.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("SE")) {
			numerWydania = attributes.getValue("WYDANIE");
		} else if (localName.equals("ARTICLE") || localName.equals("GALLERY")) {
			// Fields are filled in by endElement until the matching closing tag, which files the
			// article under its category.
			mCurrentArticle = new Article();
		} else if (localName.equals("CATEGORY")) {
			// Display names are remapped before any article is filed, so articles land under the
			// new names.
			mCurrentCategory = attributes.getValue("NAME");
			if (mCurrentCategory.equals("ROZRYWKA")) {
				mCurrentCategory = "GWIAZDY";
			} else if (mCurrentCategory.equals("BRAK_KATEGORII")) {
				mCurrentCategory = "INNE INFORMACJE";
			}
		} else if (localName.equals("NAGA_PRAWDA")) {
			// Inside this block LINK_DO_MINIATURY does not overwrite the current article's
			// thumbnail.
			mInNakedTruth = true;
		}
		mCurrentString = new String();
	}

	/**
	 * DefaultHandler overridden method. It accumulatively writes into a string
	 * buffer.
	 */
	public void characters(char ch[], int start, int length)
			throws SAXException {
		String temp = new String(ch, start, length);
		mCurrentString = mCurrentString + temp;
	}

	/**
	 * DefaultHandler overridden method. Reads recognized nodes, and set fields
	 * accordingly.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("ID")) {
			// The text must be bare digits. Surrounding whitespace makes parseInt throw, which
			// aborts the whole parse.
			mCurrentArticle.mId = Integer.parseInt(mCurrentString);
			mCurrentString = new String();
		} else if (localName.equals("TYTUL")) {
			mCurrentArticle.mTitle = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("DATA_WYDANIA")) {
			DateFormat format;
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// If parsing fails, mDate stays null. Date sorting of that category then throws,
				// and the category keeps document order.
				mCurrentArticle.mDate = format.parse(mCurrentString);
			} catch (ParseException e) {
				// Date is left unset
			}
			mCurrentString = new String();
		} else if (localName.equals("OPIS")) {
			mCurrentArticle.mBrief = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_MINIATURY") && !mInNakedTruth) {
			mCurrentArticle.mThumbURL = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_GLOWNEGO_ZDJECIA")) {
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_PELNEGO_ARTYKULU")) {
			mCurrentArticle.mDetailedXML = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("ILOSC_WYSWIETLEN_ARTYKULU")) {
			mCurrentArticle.mNumberOfReads = Integer.parseInt(mCurrentString);
			mCurrentString = new String();
		} else if (localName.equals("ILOSC_KOMENTARZY_POD_ARTYKULEM")) {
			mCurrentArticle.mNumberOfComments = Integer
					.parseInt(mCurrentString);
			mCurrentString = new String();
		} else if (localName.equals("ARTICLE") || localName.equals("GALLERY")) {
			// The article goes under the last CATEGORY seen. With no category yet, the key is null
			// and TreeMap.put throws NullPointerException.
			mCurrentArticle.cleanStrings();
			ArrayList<Article> categoryArticles;
			categoryArticles = mArticles.get(mCurrentCategory);
			if (categoryArticles == null) {
				categoryArticles = new ArrayList<Article>();
			}
			categoryArticles.add(mCurrentArticle);
			mArticles.put(mCurrentCategory, categoryArticles);
			mCurrentString = new String();
		} else if (localName.equals("PDF")) {
			// The PDF list is fetched and parsed right here, which blocks the outer parse. On
			// failure mPDFImagesURLs keeps its earlier value, null at first.
			try {
				URL url = new URL(mCurrentString);
				PDFParser pdfParser = new PDFParser();
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
						.getXMLReader();
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setContentHandler(pdfParser);
				InputStream input = url.openStream();
				try {
					xr.parse(new InputSource(input));
				} finally {
					input.close();
				}
				mPDFImagesURLs = pdfParser.getImagesURLs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCurrentString = new String();
		} else if (localName.equals("LINK_DO_ZDJECIA")) {
			// This is taken as the naked-truth image wherever it appears; the last one in the
			// document wins.
			mNakedTruthImageURL = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("TRESC_SMS")) {
			mNakedTruthText = mCurrentString;
			mCurrentString = new String();
		} else if (localName.equals("NUMER_PREMIUM_DO_WYSLANIA_SMS")) {
			mNakedTruthNumber = Integer.parseInt(mCurrentString);
			mCurrentString = new String();
		} else if (localName.equals("NAGA_PRAWDA")) {
			mInNakedTruth = false;
		}
	}

	/**
	 * DefaultHandler overridden method. Sorts articles, extracts the main
	 * article, limits the top 10 list and collects all titles.
	 */
	public void endDocument() {
		mCurrentString = null;
		mCurrentCategory = null;
		mCurrentArticle = null;
		// This must run first, because mArticlesArray is only filled here and the index lookup
		// below reads it.
		sortArticles();
		int index = this.getCategoryIndex(NAME_OF_MAIN_CATEGORY);
		// getCategoryIndex returns categoriesSize() for a missing name. A category only exists
		// once it holds an article, so index 0 is valid.
		if (index != this.categoriesSize()) {
			try {
				mMainArticle = this.getArticleFull(index, 0);
			} catch (SocketTimeoutException e) {
				// Do nothing if main article cannot be fetched
			}
			// The main category is dropped from the list, so it is not counted among the
			// categories or their titles.
			mArticlesArray.remove(index);
		}

		// Limit top10 to at most 10 articles
		while (mTop10Articles.size() >= 11) {
			mTop10Articles.remove(10);
		}

		mAllTitles.setLength(0);
		// The result looks like "<p> | A  | B </p>".
		mAllTitles.append("<p>");
		for (int i = 0; i < categoriesSize(); ++i) {
			int articlesInCurrentCategory = articlesSize(i);
			for (int j = 0; j < articlesInCurrentCategory; ++j) {
				Article article = getArticleBrief(i, j);
				mAllTitles.append(" | " + article.mTitle + " ");
			}
		}
		mAllTitles.append("</p>");
		mIsDownloaded = true;
	}

	private static void sortArticlesByComments(ArrayList<Article> findLatest) {
		try {
			Collections.sort(findLatest, new Comparator<Article>() {
				@Override
				public int compare(Article lhs, Article rhs) {
					return lhs.compareByNumberOfComments(rhs);
				}

			});
		} catch (Exception e) {
			// Do nothing; just don't sort if something goes wrong
		}
	}

	private static void sortArticlesByReads(ArrayList<Article> findPopular) {
		try {
			Collections.sort(findPopular, new Comparator<Article>() {
				@Override
				public int compare(Article lhs, Article rhs) {
					return lhs.compareByNumberOfReads(rhs);
				}

			});
		} catch (Exception e) {
			// Do nothing; just don't sort if something goes wrong
			e.printStackTrace();
		}
	}

	private static void sortArticlesByDate(ArrayList<Article> ar) {
		try {
			Collections.sort(ar, new Comparator<Article>() {
				@Override
				public int compare(Article lhs, Article rhs) {
					// rhs goes first, so the newest articles come first.
					return rhs.compareByDate(lhs);
				}
			});
		} catch (Exception e) {
			// Do nothing; just don't sort if something goes wrong
		}
	}

	/**
	 * Sorts articles according to their date of publication. It sorts all
	 * articles in the ArrayList and then puts both as a pair in the ArrayList
	 * (mArticleArray).
	 */
	private void sortArticles() {
		// Known categories come first in this fixed order, and the rest follow in TreeMap key
		// order. The main category is listed, but it is neither date-sorted nor added to TOP 10 or
		// Komentowane.
		String[] categories = { "WYDARZENIA", "GWIAZDY", "POLITYKA", "SPORT",
				"OPINIE", "ZAGRANICA", "WARSZAWA" };
		for (String category : categories) {
			if (mArticles.containsKey(category)) {
				ArrayList<Article> ar = mArticles.get(category);
				// The same Article objects are shared across these lists, so fully parsing one
				// updates it everywhere.
				mCommentedArticles.addAll(ar);
				mTop10Articles.addAll(ar);
				sortArticlesByDate(ar);
				mArticlesArray
						.add(new Pair<String, ArrayList<Article>>(category, ar));
				mArticles.remove(category);
			}
		}

		for (String category : mArticles.keySet()) {
			ArrayList<Article> ar = mArticles.get(category);
			if (!category.equals(NAME_OF_MAIN_CATEGORY)) {
				mCommentedArticles.addAll(ar);
				mTop10Articles.addAll(ar);
				sortArticlesByDate(ar);
			}
			mArticlesArray
					.add(new Pair<String, ArrayList<Article>>(category, ar));
		}

		sortArticlesByComments(mCommentedArticles);
		sortArticlesByReads(mTop10Articles);

		// From here on endElement cannot file articles, so one instance parses only one article
		// list.
		mArticles = null;
	}

	/**
	 * 
	 * @return True if the list was downloaded correctly (this does not mean its
	 *         content is non-empty).
	 */
	public boolean isDownloaded() {
		return mIsDownloaded;
	}

	/**
	 * 
	 * @return The number of categories.
	 */
	public int categoriesSize() {
		return mArticlesArray.size();
	}

	/* What follows are kinds of categories */
	public static final int INDEX_OF_TOP10 = -2;
	/**
	 * These values are negative so they never clash with list indexes. INDEX_OF_OTHER is handled
	 * only in getArticleFull.
	 */
	public static final int INDEX_OF_COMMENTED = -3;
	public static final int INDEX_OF_SAVED = -4;
	public static final int INDEX_OF_OTHER = -5;
	public static final String NAME_OF_TOP10 = "TOP 10";
	public static final String NAME_OF_COMMENTED = "Komentowane";
	public static final String NAME_OF_SAVED = "Zapisane";

	private static final String NAME_OF_MAIN_CATEGORY = "ARTYKUL_GLOWNY";

	/**
	 * 
	 * @param category
	 *            Category's index in mArticlesArray. Can also be one of
	 *            INDEX_OF_TOP10, INDEX_OF_COMMENTED, INDEX_OF_SAVED.
	 * @return Name of such category.
	 */
	public String getCategoryName(int category) {
		if (category == INDEX_OF_TOP10) {
			return NAME_OF_TOP10;
		} else if (category == INDEX_OF_COMMENTED) {
			return NAME_OF_COMMENTED;
		} else if (category == INDEX_OF_SAVED) {
			return NAME_OF_SAVED;
		}
		return mArticlesArray.get(category).first;
	}

	/**
	 * 
	 * @param category
	 *            Category's name.
	 * @return categoriesSize() if category does not exist else category's
	 *         index in mArticlesArray. Can also be one of constants above.
	 */
	public int getCategoryIndex(String category) {
		int i = 0;
		// This compares references, so only the constants themselves match, not equal strings
		// built elsewhere.
		if (category == NAME_OF_TOP10) {
			return INDEX_OF_TOP10;
		} else if (category == NAME_OF_COMMENTED) {
			return INDEX_OF_COMMENTED;
		} else if (category == NAME_OF_SAVED) {
			return INDEX_OF_SAVED;
		}
		for (i = 0; i < mArticlesArray.size(); ++i) {
			if (mArticlesArray.get(i).first.equals(category)) {
				return i;
			}
		}
		// When the name is not found, i equals mArticlesArray.size() here.
		return i;
	}

	/**
	 * 
	 * @param category
	 *            Category's name.
	 * @return Number of articles in specified category.
	 */
	public int articlesSize(String category) {
		int index = this.getCategoryIndex(category);
		return articlesSize(index);
	}

	/**
	 * 
	 * @param category
	 *            Category's index in mArticlesArray. May also be one of
	 *            constants above.
	 * @return Number of articles in specified category.
	 */
	public int articlesSize(int category) {
		if (category == INDEX_OF_TOP10) {
			return mTop10Articles.size();
		} else if (category == INDEX_OF_COMMENTED) {
			return mCommentedArticles.size();
		} else if (category == INDEX_OF_SAVED) {
			return mSavedArticles.size();
		} else {
			// Passing the not-found index from getCategoryIndex throws IndexOutOfBoundsException.
			return mArticlesArray.get(category).second.size();
		}
	}

	/**
	 * 
	 * @param articleIndex
	 *            Article's index in its category.
	 * @param category
	 *            Category's index in mArticles or one of constants above.
	 * @return True if the article is first in its category.
	 */
	public boolean isFirstInCategory(int articleIndex, int category) {
		// A category of -1 is treated as a one-item list, so the item is both first and last.
		return ((articleIndex == 0) || (category == -1));
	}

	/**
	 * 
	 * @param articleIndex
	 *            Article's index in its category.
	 * @param category
	 *            Category's index in mArticles or one of constants above.
	 * @return True if the article is last in its category.
	 */
	public boolean isLastInCategory(int articleIndex, int category) {
		return ((category == -1) || (articleIndex == articlesSize(category) - 1));
	}

	/**
	 * Retrieves a simple description of an article.
	 * 
	 * @param category
	 *            Category's name.
	 * @param articleIndex
	 *            Index of the article.
	 * @return Simply parsed article.
	 */
	public Article getArticleBrief(String category, int articleIndex) {
		int categoryIndex = this.getCategoryIndex(category);
		return getArticleBrief(categoryIndex, articleIndex);
	}

	/**
	 * Retrieves a simple description of an article.
	 * 
	 * @param category
	 *            Category's index in mArticles or one of constants above.
	 * @param articleIndex
	 *            Index of the article.
	 * @return Simply parsed article.
	 */
	public Article getArticleBrief(int category, int articleIndex) {
		if (category == INDEX_OF_TOP10) {
			return mTop10Articles.get(articleIndex);
		} else if (category == INDEX_OF_COMMENTED) {
			return mCommentedArticles.get(articleIndex);
		} else if (category == INDEX_OF_SAVED) {
			return mSavedArticles.get(articleIndex);
		} else {
			return mArticlesArray.get(category).second.get(articleIndex);
		}
	}

	/**
	 * Retrieves full information about an article, by parsing more-than-brief
	 * XML.
	 * 
	 * @param category
	 *            Category's name.
	 * @param articleIndex
	 *            Index of the article.
	 * @return The article, fully parsed unless its XML could not be fetched.
	 * 
	 * @throws SocketTimeoutException
	 *             When connection timed out.
	 */
	public Article getArticleFull(String category, int articleIndex)
			throws SocketTimeoutException {
		int categoryIndex = this.getCategoryIndex(category);
		return getArticleFull(categoryIndex, articleIndex);
	}

	/**
	 * Retrieves full information about an article, by parsing more-than-brief
	 * XML.
	 * 
	 * @param category
	 *            Category's index in mArticles or one of constants above.
	 * @param articleIndex
	 *            Index of the article.
	 * @return The article, fully parsed unless its XML could not be fetched.
	 * 
	 * @throws SocketTimeoutException
	 *             When connection timed out.
	 */
	public Article getArticleFull(int category, int articleIndex)
			throws SocketTimeoutException {
		Article article;
		if (category == INDEX_OF_TOP10) {
			article = mTop10Articles.get(articleIndex);
		} else if (category == INDEX_OF_COMMENTED) {
			article = mCommentedArticles.get(articleIndex);
		} else if (category == INDEX_OF_SAVED) {
			article = mSavedArticles.get(articleIndex);
		} else if (category == INDEX_OF_OTHER) {
			// A blank article has a null mDetailedXML, so parsing fails and the unparsed article
			// is returned.
			article = new Article();
		} else {
			article = mArticlesArray.get(category).second.get(articleIndex);
		}

		try {
			article.parseDetailedXML();
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			return article;
		}
		return article;
	}

	public Article getMainArticle() {
		return mMainArticle;
	}

	public String getAllTitles() {
		return mAllTitles.toString();
	}

	public ArrayList<String> getPDFImagesURLs() {
		return mPDFImagesURLs;
	}

	public String getNumerWydania() {
		return numerWydania;
	}

	public String getNakedTruthImageURL() {
		return mNakedTruthImageURL;
	}

	public String getNakedTruthText() {
		return mNakedTruthText;
	}

	public int getNakedTruthNumber() {
		return mNakedTruthNumber;
	}

	public class ArticleAlreadySaved extends Exception {
		private static final long serialVersionUID = 4444454829918743775L;
	}

	public class TooManySavedArticlesException extends Exception {
		private static final long serialVersionUID = -986856480868658583L;
	}

	/*
	 * Deal with articles deserialization/serialization.
	 */
	public void saveArticle(Article article) throws IOException,
			TooManySavedArticlesException, ArticleAlreadySaved {
		if ((article == null) || (article.mId == null)) {
			return;
		}
		String nameOfTheFile = Utils.fileNameForArticle(article.mId);
		Context context = SuperExpressActivity.getInstance()
				.getApplicationContext();

		ArrayList<String> all = Utils.savedArticlesFileNames();
		// The duplicate check comes before the limit, so saving an already saved article at the
		// limit reports ArticleAlreadySaved.
		if (all.contains(nameOfTheFile)) {
			throw (new ArticleAlreadySaved());
		}
		if (all.size() >= SAVED_ARTICLES_LIMIT) {
			throw (new TooManySavedArticlesException());
		}

		FileOutputStream fos = context.openFileOutput(nameOfTheFile,
				Context.MODE_PRIVATE);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(article);
			os.close();
		} finally {
			fos.close();
		}
		// saveAllImages blocks this thread until the image callbacks arrive. Its wait releases
		// this monitor too.
		synchronized (article) {
			article.saveAllImages();
		}
	}

	public void eraseArticle(Article article) {
		if ((article == null) || (article.mId == null)) {
			return;
		}
		String nameOfTheFile = Utils.fileNameForArticle(article.mId);
		Context context = SuperExpressActivity.getInstance()
				.getApplicationContext();
		// The article file is deleted before its images.
		context.deleteFile(nameOfTheFile);
		article.deleteAllImages();
	}

	public void readArticles() throws Exception {
		mSavedArticles.clear();
		Context context = SuperExpressActivity.getInstance()
				.getApplicationContext();
		ArrayList<String> names = Utils.savedArticlesFileNames();
		for (String name : names) {
			// The first file that fails to read stops loading; articles read before it stay in the
			// list.
			FileInputStream fis = context.openFileInput(name);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				Article article = (Article) is.readObject();
				mSavedArticles.add(article);
				is.close();
			} finally {
				fis.close();
			}
		}
	}

	public boolean isArticleSaved(Article current) {
		ArrayList<String> filesNames = Utils.savedArticlesFileNames();
		String nameOfTheCurrentFile = Utils.fileNameForArticle(current.mId);
		return filesNames.contains(nameOfTheCurrentFile);
	}

	public ArrayList<Article> getSavedArticles() {
		return mSavedArticles;
	}

	public int[] getArticle(int id_article) {
		// index 0 - category
		// index 1 - article number in the category
		int[] result = { -1, -1 };
		for (int i = 0; i < categoriesSize(); i++) {
			for (int j = 0; j < articlesSize(i); j++) {
				Article article = getArticleBrief(i, j);
				// mId is unboxed, so values are compared. Only regular categories are searched,
				// and {-1, -1} is returned when nothing matches.
				if (article.mId == id_article) {
					result[0] = i;
					result[1] = j;
					return result;
				}
			}
		}
		return result;
	}

}
