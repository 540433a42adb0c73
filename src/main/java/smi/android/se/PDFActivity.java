/*
 * Shows the newspaper pages as a Gallery of image URLs, and also sends an analytics event at most
 * once per new issue. The issue string last seen is stored in private shared preferences. Its
 * second space-separated token is compared with the same token of the issue string in
 * ArticlesArray; the event is sent and the new string saved when the stored token is empty or the
 * current number is larger. The gallery is then set up only if a connection is available, using
 * the screen size that SuperExpressActivity keeps in its shared preferences.
 */
package smi.android.se;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import smi.android.ga.GAHelper;
import smi.android.logger.Loger;
import smi.android.se.datamodel.ArticlesHolder;
import smi.android.se.utils.Gallery;
import smi.android.se.utils.Utils;

public class PDFActivity extends Activity
{
	/**
	 * Passed as the gallery's padding, together with the screen width and height.
	 */
	private static final int PADDING = 0;
	private ArrayList<String> mImagesURLs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Loger.e("PdfActivity", "PDFActivity");
		
		SharedPreferences sharedPreferences = getSharedPreferences("ACTUAL_ISSUE_NUMBER_SHAREDPREFERENCES", MODE_PRIVATE);
		
		// The default "0 0 0" splits into three tokens; its second token "0" parses to 0, so any
		// readable issue number above 0 triggers the event on first use.
		String pref_Numer_aktualnego_wydania = sharedPreferences.getString("ACTUAL_ISSUE", "0 0 0");
		String[] splittednumberPref = pref_Numer_aktualnego_wydania.split(" ");
		String numberStringPref = splittednumberPref[1];
		
		// jesli w shared preferences jest zapisany jakis numer
		if (!numberStringPref.equals(""))
		{
			// Parsuj go na intigera
			int numberPref_Numer_aktualnego_wydania = Integer.parseInt(numberStringPref); 
			
			// Utworz zmienna pomocniczą dla wydania pobranego z XML
			int numberWydaniaXML = 0;
			
			// Sprawdz, czy plik XML jest pusty
			if( ArticlesHolder.getArticlesHolder().getArticlesArray().equals("") == false)
			{
				String [] AktualnyXMLnumerWydania = null;
				
				// Sprawdz, czy z pliku XML mozna odczytac wydanie
				if (ArticlesHolder.getArticlesHolder().getArticlesArray().getNumerWydania() != null)
				{						
					try
					{
						AktualnyXMLnumerWydania = ArticlesHolder.getArticlesHolder().getArticlesArray().getNumerWydania().split(" ");
					}
					catch (Exception Exceptionerror)
					{
						Loger.e("PdfActivity", "erro:" + Exceptionerror);
					}
				}
				
				// Sprawdz, czy z pliku XML przeparsowalo sie wydanie
				if(AktualnyXMLnumerWydania != null && AktualnyXMLnumerWydania.length >= 2)
				{
					try
					{
						numberWydaniaXML = Integer.parseInt(ArticlesHolder.getArticlesHolder().getArticlesArray().getNumerWydania().split(" ")[1]);
					}
					catch (NumberFormatException Parserror)
					{
						Loger.e("PdfActivity", "erro:" + Parserror);
					}
				}
			}
			
			// jesli wydanie z pliku XML jest wieksze niz to z shared preferences
			if (numberWydaniaXML > numberPref_Numer_aktualnego_wydania)
			{
				sendGA();			// Wysylaj
				saveIssueNumber(sharedPreferences);
			}
		}
		else
		{
			sendGA();			// Wysylaj
			saveIssueNumber(sharedPreferences);
		}
		
		if (Utils.canConnectToTheWeb())
		{
			setContentView(R.layout.pdf);
	
			mImagesURLs = ArticlesHolder.getArticlesHolder().getArticlesArray().getPDFImagesURLs();
			
			final 		Gallery g = (Gallery) findViewById(R.id.pdf_gallery);
			
			// If the width is missing, SuperExpressActivity is asked to store the screen size
			// before it is read; any value still absent falls back to 0.
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(SuperExpressActivity.SHARED_PREFS, MODE_PRIVATE);
	
			if (!prefs.contains(SuperExpressActivity.SCREEN_WIDTH))
			{
				SuperExpressActivity.getInstance().setPreferences();
			}
			
			int width = prefs.getInt(SuperExpressActivity.SCREEN_WIDTH, 0);
			int height = prefs.getInt(SuperExpressActivity.SCREEN_HEIGHT, 0);
			
			g.setParams(width, height, PADDING);
			g.setImagesURL(mImagesURLs);
		}
		else
		{
			int duration = Toast.LENGTH_SHORT;
			Context context = getApplicationContext();
			Toast.makeText(context, "Wystąpił\u00b8 błąd z połączeniem z sieciowym.", duration).show();			
		}
	}

	private void sendGA()
	{
		// The event label carries the full issue string, so events from different issues can be
		// told apart.
		GAHelper.getInstance().sendEvent("/SuperExpress/PDF", "PDF unikalni", "PDF wydania " + ArticlesHolder.getArticlesHolder().getArticlesArray().getNumerWydania(), " ");	
	}
	
	private void saveIssueNumber(SharedPreferences sharedPreferences)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The full issue string is stored, with commit writing it at once, so the next onCreate
		// compares against this issue.
		editor.putString("ACTUAL_ISSUE", ArticlesHolder.getArticlesHolder().getArticlesArray().getNumerWydania());
		editor.commit();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A screen view is sent on every resume, unlike the once-per-issue event in onCreate.
		GAHelper.getInstance().sendScreen("/SuperExpress/PDF");
	}
	
}
