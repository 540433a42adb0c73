/*
 * Shows a picture and an SMS instruction taken from the current ArticlesArray. onCreate wires only
 * the back button and hides the right-hand buttons. onResume fills in the image and text each time
 * the screen becomes visible, so content that was refreshed meanwhile is picked up.
 */
package smi.android.se;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import smi.android.imageloader.ImageLoader;
import smi.android.se.datamodel.ArticlesArray;
import smi.android.se.datamodel.ArticlesHolder;

public class NakedTruthActivity  extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nakedtruth);

		final ImageButton leftButton = (ImageButton) findViewById(R.id.panel_left);
		leftButton.setBackgroundResource(R.drawable.btn_wstecz);
		// Unlike the other screens, the back listener is always attached here, without checking
		// canPopActivity.
		leftButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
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


		ImageButton rightbutton1 = (ImageButton) findViewById(R.id.panel_right1);
		rightbutton1.setVisibility(View.INVISIBLE);
		ImageButton rightbutton2 = (ImageButton) findViewById(R.id.panel_right2);
		rightbutton2.setVisibility(View.INVISIBLE);
	
	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		ArticlesArray articlesArray = ArticlesHolder.getArticlesHolder().getArticlesArray();
		
		// With no ArticlesArray loaded, nothing is filled in and the views keep their layout
		// defaults.
		if (articlesArray != null)
		{
			String text = articlesArray.getNakedTruthText();
			// Concatenation with an empty string turns whatever getNakedTruthNumber returns into
			// text.
			String smsNumber = "" + articlesArray.getNakedTruthNumber();
			
			ImageView imageView = (ImageView) findViewById(R.id.nakedtruth_img);
			String url = articlesArray.getNakedTruthImageURL();
			
			ImageLoader loader = ImageLoader.getInstance();
			ImageLoader.ImageLoaderCallback imageLoaderCallback = loader.new ImageLoaderCallback(url, imageView);
			// The image download starts even when the text below is missing.
			loader.downloadBitmap(imageLoaderCallback);
			
			// The sentence is built from fixed pieces: the intro, then the SMS text, then " na nr
			// " and the number, then the closing clause. Without text, the view keeps its layout
			// default.
			if(text != null)
			{
				TextView tv = (TextView) findViewById(R.id.nakedthuth_text);	        	
	            String message = "Wyślij teraz SMS o treści: ";
	            String beforeNumber = " na nr ";
	            String afterNumber = ", a dostaniesz moje zdjęcie z dzisiejszej gazety MMSem.";
	            
	            message = message + text;
	            message = message + beforeNumber;
	            message = message + smsNumber;
	            message = message + afterNumber;

	            tv.setText(message);	            
			}
		}
	}
}
