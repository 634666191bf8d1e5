/*
 * Feedback form that sends the subject, comment and star rating by email. onCreate fills the
 * subject with a default text that depends on whether the podometer version is running; in that
 * version the header banner image is also changed. On Envoyer, onClick reads both fields, appends
 * the rating to the body, opens a mail-app chooser for a plain-text message, then closes the form
 * with the shared transition.
 */
package com.minotro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

public class Commentaire extends Activity implements View.OnClickListener {

	/**
	 * Subject and body of the message, filled in onClick.
	 */
	String s,c;
	int note;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commentaire);

		// This local s hides the field of the same name and only holds the default subject.
		String s;
        
	    // Constitution de l'objet

	    EditText edit = (EditText)findViewById(R.id.Sujet);

	    if(ObmeZa.EstVersionPodometre(this)) {
            Button linfo = (Button) findViewById(R.id.bandeau);
            linfo.setBackgroundResource(R.drawable.upperbarfeedback_ex);
            s = getResources().getString(R.string.CommentaireApplicationTapCheck);
        }
        else s = getResources().getString(R.string.CommentaireApplication);

	    edit.setText(s);

	    Button btn1 = (Button) findViewById(R.id.Envoyer);
        btn1.setOnClickListener(this);		
	}

	@Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() ==  R.id.Envoyer) {
			// Envoi par email
			
			// Constitution de l'objet
        
	        EditText edit = (EditText)findViewById(R.id.Sujet);
			
			s = edit.getText().toString();

	        edit = (EditText)findViewById(R.id.Commentaire);
			
			c = edit.getText().toString();

	        RatingBar r = (RatingBar)findViewById(R.id.ratingBar);
			
			// getRating returns a float, so a rating of 3.5 stars appends "Note : 3.5/5" after a
			// blank line.
			c += "\r\n\r\nNote : "+r.getRating()+"/5";

			// Appel de l'application email
			String cr;

			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			final String[] mailto = { "contact@feedback.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, s);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,c);
			cr = "TapSant\u00e9";

			startActivity(Intent.createChooser(emailIntent, cr));
			// Closes the form through onBackPressed so that the same exit animation is played.
			this.onBackPressed();
		}
	}
}
