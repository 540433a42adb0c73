/*
 * Shows the about-app screen: it records a screen view, sets up the shared top panel with only the
 * back button possibly active, fills in a fixed description text, and makes a link line open the
 * browser. The back button works only when SuperExpressActivity has an activity to pop.
 */
package smi.android.se;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import smi.android.gfk.Gfk;

public class InfoScreen extends Activity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen view is recorded before the layout is set, once per creation.
		Gfk.getInstance().trackSreen(Gfk.ESCREEN.ABOUT_APP);
		
		setContentView(R.layout.info_screen);

		final ImageButton leftButton = (ImageButton) findViewById(R.id.panel_left);
		leftButton.setBackgroundResource(R.drawable.btn_wstecz);
		// When nothing can be popped, the button is left without a listener and keeps the
		// visibility set in the layout.
		if (SuperExpressActivity.getInstance().canPopActivity())
		{
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						leftButton.setBackgroundResource(R.drawable.btn_wstecz);
						SuperExpressActivity.getInstance().popActivity();				
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						leftButton.setBackgroundResource(R.drawable.btn_wstecz_on);
					}
					
					return true;
				}
			});
		}
		
		// The other panel items are hidden, because this screen offers no actions besides going
		// back.
		ImageButton rightButton1 = (ImageButton) findViewById(R.id.panel_right1);
		rightButton1.setVisibility(View.INVISIBLE);
		
		ImageView image = (ImageView) findViewById(R.id.panel_img);
		image.setVisibility(View.INVISIBLE);
		
		ImageButton rightbutton2 = (ImageButton) findViewById(R.id.panel_right2);
		rightbutton2.setVisibility(View.INVISIBLE);

		TextView text = (TextView) findViewById(R.id.info_text);
		// The platform line separator builds the blank lines between the paragraphs of the
		// description.
		String newLine = System.getProperty("line.separator");
		text.setText("\"Super Express\" to pierwszy w Polsce program, który pozwala na " +
				"czytanie Super Expressu bezpośrednio na ekranie każdego urządzenia z " +
				"systemem Android. Program daje nieograniczony dostęp do wszystkich treści " +
				"SE - plotek, wydarzeń z kraju i ze świata, kroniki kryminalnej, felietonów. " +
				"Aplikacja łączy zalety wydania papierowego (porządek treści) i portalu SE.pl " +
				"(elementy społecznościowe, komentarze)."+ newLine + newLine + "Pozdrawiają" + newLine + "redakcja Super Expressu i SE.pl" +
				newLine + newLine + "Super Express v. 1.0");
		
		TextView link = (TextView) findViewById(R.id.info_link);
		// The link text is styled from HTML; opening it is done by the touch listener below.
		link.setText(Html.fromHtml("<a href=\"http://www.studio.example\">Developed by: Sample Studio Sp. z o. o.</a>"));
		link.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The browser opens on ACTION_UP only; returning true consumes all touches on this
				// view.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
				    startActivity(browserIntent);
				}
				return true;
			}
		});
	}
}
