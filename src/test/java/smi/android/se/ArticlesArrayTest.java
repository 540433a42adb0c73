/*
 * Checks ArticlesArray directly. parse builds an issue by feeding a small XML string through a SAX
 * parser, with the ArticlesArray as content handler. One test also goes through the ArticlesHolder
 * download path against the stub server. Together they cover the end of a category, an unknown id,
 * and how a body that is not an issue and an issue with no categories set isDownloaded.
 */
package smi.android.se;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.host.AppHost;

/** The issue's rules that the screens do not reach: a category's end, an unknown id, a malformed issue. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesArrayTest {

    /**
     * Builds an ARTICLE element that carries only an ID.
     */
    static String article(int id) {
        return "<ARTICLE><ID>" + id + "</ID></ARTICLE>";
    }

    static ArticlesArray parse(String categories) throws Exception {
        ArticlesArray issue = new ArticlesArray();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(issue);
        // The categories are wrapped in an SE root element with a WYDANIE attribute, so parse("")
        // yields a well-formed issue with no categories.
        reader.parse(new InputSource(new StringReader("<SE WYDANIE=\"x 7\">" + categories + "</SE>")));
        return issue;
    }

    @Test
    public void theLastArticleEndsItsCategoryAndAnUnknownIdIsInNone() throws Exception {
        ArticlesArray issue = parse("<CATEGORY NAME=\"SPORT\">" + article(1) + article(2) + "</CATEGORY>");
        // With two articles in category 0, position 0 is not the last one and position 1 is.
        assertFalse(issue.isLastInCategory(0, 0));
        assertTrue(issue.isLastInCategory(1, 0));
        // getArticle returns a pair of ints. An id found in no category gives {-1, -1}.
        assertArrayEquals(new int[] {-1, -1}, issue.getArticle(99));
    }

    @Test
    public void aMalformedIssueLeavesAnEmptyListAndAnEmptyOneIsRead() throws Exception {
        // Starts the stub server. The URL passed to updateArticlesArray points at a PNG image, so
        // the body is not an issue. The holder's array then has no categories and is not marked
        // downloaded.
        AppHost.server();
        ArticlesHolder.getArticlesHolder().updateArticlesArray("http://localhost:18089/se/img/t1.png",
                RuntimeEnvironment.getApplication().getString(R.string.login),
                RuntimeEnvironment.getApplication().getString(R.string.password));
        ArticlesArray issue = ArticlesHolder.getArticlesHolder().getArticlesArray();
        assertEquals(0, issue.categoriesSize());
        assertFalse(issue.isDownloaded());
        // A well-formed but empty issue, by contrast, counts as downloaded.
        issue = parse("");
        assertEquals(0, issue.categoriesSize());
        assertTrue(issue.isDownloaded());
    }
}
