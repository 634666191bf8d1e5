/*
 * Shows one help page in a WebView, chosen by the "TypeInfo" extra. The banner button gets a
 * matching background image and title. Each case loads a local asset page in French or English,
 * depending on ObmeZa.Francais. Going back closes the screen with a custom exit animation.
 */
package com.minotro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

public class Infomedicale  extends Activity {

	private int TypeInfo;
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.infomed);
		WebView Info = (WebView) findViewById(R.id.info);

		int IdImage = 0;
		String Titre;
		
		
		// If the extra is missing, the value is -1, which matches no type code and falls to the
		// default help page.
		TypeInfo = getIntent().getIntExtra("TypeInfo", -1);
		
		Button Btn = (Button) findViewById(R.id.bandeau);
		// The codes are 1, 2, 4, 8, 16 and 32. Each code picks a fr_ asset when
		// ObmeZa.Francais returns true and an en_ asset otherwise.
		switch ( TypeInfo )	{
		case DataItem.TYPE_BALANCE:
			IdImage = R.drawable.upperbarpoids;
			Titre = getResources().getString(R.string.poids);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_poids.htm");
			else 
				Info.loadUrl("file:///android_asset/en_poids.htm");
			break;
		case DataItem.TYPE_GLUCOMETRE:
			IdImage = R.drawable.upperbarglycemie;
			Titre = getResources().getString(R.string.glycemie);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_glycemie.htm");
			else 
				Info.loadUrl("file:///android_asset/en_glycemie.htm");
			break;
		case DataItem.TYPE_THERMOMETRE:
			IdImage = R.drawable.upperbartemperature;
			Titre = getResources().getString(R.string.temperature);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_temperature.htm");
			else 
				Info.loadUrl("file:///android_asset/en_temperature.htm");
			break;
		case DataItem.TYPE_TENSIOMETRE:
			IdImage = R.drawable.upperbartensionarterielle;
			Titre = getResources().getString(R.string.tensionarterielle);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_tension.htm");
			else 
				Info.loadUrl("file:///android_asset/en_tension.htm");
			break;
		case DataItem.TYPE_PODOMETRE:
			IdImage = R.drawable.upperbaractivite;
			Titre = getResources().getString(R.string.activite);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_podometre.htm");
			else 
				Info.loadUrl("file:///android_asset/en_podometre.htm");
			break;
		case DataItem.TYPE_CARDIO:
			IdImage = R.drawable.upperbarpulsations;
			Titre = getResources().getString(R.string.cardio);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_cardio.htm");
			else 
				Info.loadUrl("file:///android_asset/en_cardio.htm");
			break;
		default:
			IdImage = R.drawable.upperbarhelp_ex;
			Titre = getResources().getString(R.string.aide);
			if (ObmeZa.Francais(this))
				Info.loadUrl("file:///android_asset/fr_aide.htm");
			else 
				Info.loadUrl("file:///android_asset/en_aide.htm");
			break;
		}
		// Each branch, including the default, assigns both IdImage and Titre, so the banner is
		// always set before these calls.
		Btn.setBackgroundResource( IdImage );
		Btn.setText(Titre);
	}

	@Override
	public void onBackPressed() { 
		finish();
    	// This runs right after finish() so that the R.anim.in and R.anim.out transition replaces
    	// the default one when the screen closes.
    	overridePendingTransition(R.anim.in, R.anim.out);

	}
}
