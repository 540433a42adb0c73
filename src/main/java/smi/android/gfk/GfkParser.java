/*
 * Parses the content-id XML from Gfk into a Result as an AsyncTask. The document must have a
 * mediaID child. contentID elements under contentIDMapping are mapped onto Gfk.ESCREEN values by
 * their numeric id attribute. Gfk subclasses this task to receive the Result in onPostExecute.
 */
package smi.android.gfk;

import com.zehfernando.data.xml.XML;

import java.util.ArrayList;
import java.util.HashMap;

import gartevo.concurrent.AsyncTask;

public class GfkParser extends AsyncTask<String, Void, GfkParser.Result>{

    @Override
    protected Result doInBackground(String data) {
        Result result = new Result();
        // Line breaks are stripped before parsing, so text values come back without them. Gfk
        // passes only non-null responses, which matters because replaceAll on null would throw.
        XML xml = new XML(data.replaceAll("\n", "").replaceAll("\r", ""));

        // Without mediaID the mapping is skipped and an empty Result is returned, which Gfk treats
        // as ids not yet loaded.
        if (xml.getChild("mediaID") != null) {
            result.mediaID = xml.getChild("mediaID").getText();

            XML wrapper = xml.getChild("contentIDMapping");

            if (wrapper != null) {
                ArrayList<XML> items = wrapper.getChildren("contentID");
                if (items != null) {
                    for (XML item : items) {
                        String contentID;
                        // -1 marks a missing id attribute, so the item is skipped by the check
                        // below.
                        int id = -1;

                        contentID = item.getText();
                        if (item.getAttribute("id") != null) {
                            id = item.getAttribute("id").getTextAsInt();
                        }

                        // Ids 0 to 12 follow the declaration order of ESCREEN, e.g. id 2 maps to
                        // ARTICLE and id 12 to REGISTER. Any other id is ignored, and a repeated
                        // id keeps the last contentID seen.
                        if (id > -1 && contentID != null) {
                            switch (id) {
                                case 0:
                                    result.data.put(Gfk.ESCREEN.START, contentID);
                                    break;
                                case 1:
                                    result.data.put(Gfk.ESCREEN.RECOMMENDED, contentID);
                                    break;
                                case 2:
                                    result.data.put(Gfk.ESCREEN.ARTICLE, contentID);
                                    break;
                                case 3:
                                    result.data.put(Gfk.ESCREEN.ARTICLE_COMMENT, contentID);
                                    break;
                                case 4:
                                    result.data.put(Gfk.ESCREEN.PDF_PAGE, contentID);
                                    break;
                                case 5:
                                    result.data.put(Gfk.ESCREEN.TOP_10, contentID);
                                    break;
                                case 6:
                                    result.data.put(Gfk.ESCREEN.HELP, contentID);
                                    break;
                                case 7:
                                    result.data.put(Gfk.ESCREEN.SAVED, contentID);
                                    break;
                                case 8:
                                    result.data.put(Gfk.ESCREEN.SECTIONS, contentID);
                                    break;
                                case 9:
                                    result.data.put(Gfk.ESCREEN.COMMENTED, contentID);
                                    break;
                                case 10:
                                    result.data.put(Gfk.ESCREEN.PROGRAM_TV, contentID);
                                    break;
                                case 11:
                                    result.data.put(Gfk.ESCREEN.ABOUT_APP, contentID);
                                    break;
                                case 12:
                                    result.data.put(Gfk.ESCREEN.REGISTER, contentID);
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * data is created empty in the constructor, so Gfk can call putAll on it without a null check.
     * mediaID stays null when the document has none.
     */
    public static class Result {
        public final HashMap<Gfk.ESCREEN, String> data;
        public String mediaID;

        public Result() {
            data = new HashMap<Gfk.ESCREEN, String>();
        }
    }
}
