package smi.android.se.datamodel;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import smi.android.logger.Loger;

/**
 * Holds all articles from the XML file
 */
public class ArticlesHolder {
    /**
     * Created eagerly when the class loads, so every caller shares one instance and there is no
     * lazy-init race.
     */
    private static ArticlesHolder mInstance = new ArticlesHolder();
    private ArticlesArray mArticlesArray = null;

    private ArticlesHolder()
    {
    	mArticlesArray = new ArticlesArray();
    }
    
    /**
     * Returns the shared ArticleHolder class instance
     * @return the shared instance
     */
    public static ArticlesHolder getArticlesHolder()
    {
        return mInstance;
    }

    /**
     * Returns an array with all articles
     * @return the array with all articles
     */
    public synchronized ArticlesArray getArticlesArray()
    {
        return mArticlesArray;
    }    

    /**
     * Updates the content of the aray with all articles depending on the XML document contents
     */
    public synchronized void updateArticlesArray(String xmlURL, String login, String password)
    {
        // Parsing fills a separate array and only the last line publishes it. Readers of
        // getArticlesArray therefore keep the previous array while a download runs.
        ArticlesArray newArticlesArray = new ArticlesArray();

        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser         = factory.newSAXParser();
            XMLReader reader         = parser.getXMLReader();
            final URL url            = new URL(xmlURL);

            // Do not resolve external entities of the downloaded document
            try
            {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
                // the parser does not support these features
            }

            // This sets the default for the whole process. Only connections to the feed's host and
            // port get these credentials; any other that asks gets none.
            final int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (!url.getHost().equalsIgnoreCase(getRequestingHost()) || getRequestingPort() != port) {
                        return null;
                    }
                    return new PasswordAuthentication(login, password.toCharArray());
                }
            });
            
            // ArticlesArray is itself the SAX handler and collects the articles while parse runs.
            reader.setContentHandler(newArticlesArray);
            InputStream input = url.openStream();
            try
            {
                reader.parse(new InputSource(input));
            }
            finally
            {
                input.close();
            }
        }
        catch (Exception e)
        {
        	Loger.e("ArticlesHolder", "Error : " + e);
            e.printStackTrace();
        }

        // This also runs after an exception. The array then holds whatever was parsed before the
        // failure, possibly nothing.
        mArticlesArray = newArticlesArray;
    }
}
