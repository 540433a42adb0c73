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

/** The issue's rules: category order and names, the main article, TOP 10, commented and dates. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesArrayTest {

    static String article(int id, String date, int reads, int comments) {
        return "<ARTICLE><ID>" + id + "</ID><TYTUL>A" + id + "</TYTUL><DATA_WYDANIA>" + date + "</DATA_WYDANIA>"
                + "<ILOSC_WYSWIETLEN_ARTYKULU>" + reads + "</ILOSC_WYSWIETLEN_ARTYKULU>"
                + "<ILOSC_KOMENTARZY_POD_ARTYKULEM>" + comments + "</ILOSC_KOMENTARZY_POD_ARTYKULEM></ARTICLE>";
    }

    static ArticlesArray parse(String categories) throws Exception {
        ArticlesArray issue = new ArticlesArray();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(issue);
        reader.parse(new InputSource(new StringReader("<SE WYDANIE=\"x 7\">" + categories + "</SE>")));
        return issue;
    }

    static String titles(ArticlesArray issue, int category) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < issue.articlesSize(category); i++) {
            titles.append(issue.getArticleBrief(category, i).mTitle).append(' ');
        }
        return titles.toString().trim();
    }

    static final String DAY = "2026-12-01 10:00:00";

    @Test
    public void categoriesComeInTheirOrderRenamedAndWithoutTheMainArticle() throws Exception {
        ArticlesArray issue = parse("<CATEGORY NAME=\"ZDROWIE\">" + article(1, DAY, 0, 0) + "</CATEGORY>"
                + "<CATEGORY NAME=\"SPORT\">" + article(2, DAY, 0, 0) + "</CATEGORY>"
                + "<CATEGORY NAME=\"ARTYKUL_GLOWNY\">" + article(3, DAY, 0, 0) + "</CATEGORY>"
                + "<CATEGORY NAME=\"BRAK_KATEGORII\">" + article(4, DAY, 0, 0) + "</CATEGORY>"
                + "<CATEGORY NAME=\"ROZRYWKA\">" + article(5, DAY, 0, 0) + "</CATEGORY>"
                + "<CATEGORY NAME=\"WYDARZENIA\">" + article(6, DAY, 0, 0) + "</CATEGORY>");
        assertEquals(5, issue.categoriesSize());
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            names[i] = issue.getCategoryName(i);
        }
        assertArrayEquals(new String[] {"WYDARZENIA", "GWIAZDY", "SPORT", "INNE INFORMACJE", "ZDROWIE"}, names);
        assertEquals("A3", issue.getMainArticle().mTitle);
        assertEquals("<p> | A6  | A5  | A2  | A4  | A1 </p>", issue.getAllTitles());
        assertEquals("7", issue.getNumerWydania().split(" ")[1]);
        assertArrayEquals(new int[] {2, 0}, issue.getArticle(2));
        assertArrayEquals(new int[] {-1, -1}, issue.getArticle(3));
    }

    @Test
    public void top10IsCutToTenByReadsAndCommentedIsByComments() throws Exception {
        StringBuilder articles = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            articles.append(article(i, DAY, i * 10, 100 - i));
        }
        ArticlesArray issue = parse("<CATEGORY NAME=\"SPORT\">" + articles + "</CATEGORY>"
                + "<CATEGORY NAME=\"ARTYKUL_GLOWNY\">" + article(50, DAY, 999, 999) + "</CATEGORY>");
        assertEquals("TOP 10", issue.getCategoryName(ArticlesArray.INDEX_OF_TOP10));
        assertEquals("A12 A11 A10 A9 A8 A7 A6 A5 A4 A3", titles(issue, ArticlesArray.INDEX_OF_TOP10));
        assertEquals("Komentowane", issue.getCategoryName(ArticlesArray.INDEX_OF_COMMENTED));
        assertEquals("A1 A2 A3 A4 A5 A6 A7 A8 A9 A10 A11 A12", titles(issue, ArticlesArray.INDEX_OF_COMMENTED));
        assertEquals("Zapisane", issue.getCategoryName(ArticlesArray.INDEX_OF_SAVED));
        assertTrue(issue.isFirstInCategory(0, ArticlesArray.INDEX_OF_TOP10));
        assertTrue(issue.isLastInCategory(9, ArticlesArray.INDEX_OF_TOP10));
        assertTrue(issue.isLastInCategory(3, -1));
    }

    @Test
    public void articlesComeNewestFirstByTheirDayOfTheMonth() throws Exception {
        ArticlesArray issue = parse("<CATEGORY NAME=\"SPORT\">" + article(1, "2026-11-30 08:00:00", 0, 0)
                + article(2, "2026-12-17 08:00:00", 0, 0) + article(3, "2026-12-02 08:00:00", 0, 0) + "</CATEGORY>");
        assertEquals("A2 A3 A1", titles(issue, 0));
    }

    @Test
    public void aMalformedIssueLeavesAnEmptyListAndAnEmptyOneIsRead() throws Exception {
        AppHost.server();
        ArticlesHolder.getArticlesHolder().updateArticlesArray("http://localhost:18089/se/img/t1.png",
                RuntimeEnvironment.getApplication().getString(R.string.login),
                RuntimeEnvironment.getApplication().getString(R.string.password));
        ArticlesArray issue = ArticlesHolder.getArticlesHolder().getArticlesArray();
        assertEquals(0, issue.categoriesSize());
        assertFalse(issue.isDownloaded());
        issue = parse("");
        assertEquals(0, issue.categoriesSize());
        assertTrue(issue.isDownloaded());
    }
}
