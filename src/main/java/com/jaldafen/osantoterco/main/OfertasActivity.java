/*
 * Shows a single offer fetched from a server. After a connectivity check, GetOferta asks OfferRest
 * for the offer on a background thread, and on success ShowOferta downloads the offer image and
 * makes it a link to the product page. Both tasks hold the activity through a WeakReference and
 * skip their result once it has been collected. The offer passes between the tasks through the
 * mOffer field, so it must be set before ShowOferta runs.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.Offer;
import com.jaldafen.osantoterco.http.rest.controllers.OfferRest;
import com.jaldafen.osantoterco.http.rest.controllers.Response;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class OfertasActivity extends Activity 
{
	private ImageView mImageView;
	
	private OfferRest mOfferRest;
	private Offer mOffer;
	
	private Fachada mFachada;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ofertas);
		
		mOfferRest = new OfferRest(this);
		mImageView = findViewById(R.id.imageview);
		
		mFachada = new Fachada();
		
		// Without a connection the dialog's button closes the screen, since there is nothing to
		// show.
		if(mFachada.isInternetconnected(this))
		{
			// Executa tarefa assíncrona para pegar oferta do servidor
			new GetOferta(this).execute();
		}
		else
		{
			// Exibe mensagem de erro de conexão.
			mFachada.showMessageDialog(this, getString(R.string.verifique_sua_conexao), 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
		}
	}
	
	/**
	 * Pega a oferta do servidor
	 */
	private static class GetOferta extends AsyncTask<Void, Void, List<Object>>
	{
		/**
		 * Weak so a pending request does not keep a finished activity in memory.
		 */
		private WeakReference<OfertasActivity> activityReference;
		
		GetOferta(OfertasActivity context)
		{
			activityReference = new WeakReference<OfertasActivity>(context);
		}

		@Override
		protected List<Object> doInBackground(Void... params) 
		{
			OfertasActivity activity = activityReference.get();
			if(activity == null)
			{
				return null;
			}
			// The list is expected to hold a Response at index 0 and the Offer at index 1.
			return activity.mOfferRest.getOffer();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Object> result) 
		{
			OfertasActivity activity = activityReference.get();
			
			if(activity != null)
			{
				// A null result comes from a collected activity or a failed call; an empty one is
				// handled the same way, as an unknown error.
				if(result != null && result.size() > 0)
				{
					Response response = (Response)result.get(0);
			
					// Only status 200 leads to reading the offer; any other code shows the
					// connection dialog but leaves the screen open.
					if(response.getStatusCode() == Constantes.STATUS_SUCCESS)
					{
						activity.mOffer = (Offer)result.get(1);
			
						if(activity.mOffer != null)
						{
							// Started on the UI thread after mOffer is set just above, because
							// ShowOferta reads it.
							new ShowOferta(activity).execute();
						}
						else
						{
							// Exibe mensagem para a qual não há oferta
							activity.mFachada.showMessageDialog(activity, activity.getString(R.string.verifique_sua_conexao), 
									new DialogInterface.OnClickListener() 
									{
										@Override
										public void onClick(DialogInterface dialogInterface, int i) 
										{
											activity.finish();
										}
									});
						}
					}
					else 
					{
						// Exibe mensagem de erro
						activity.mFachada.showMessageDialog(activity, activity.getString(R.string.verifique_sua_conexao));
					}
				}
				else
				{
					// Exibe mensagem de erro desconhecido
					activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
				}
			}
		}
	}
	
	
	/**
	 * Mostra a oferta
	 */
	private static class ShowOferta extends AsyncTask<Void, Void, Bitmap>
	{
		private WeakReference<OfertasActivity> activityReference;
		
		ShowOferta(OfertasActivity context)
		{
			activityReference = new WeakReference<OfertasActivity>(context);
		}

		@Override
		protected Bitmap doInBackground(Void... params) 
		{
			OfertasActivity activity = activityReference.get();
			
			Bitmap bmp = null;
			
			try 
			{
				// Any failure to open the connection or decode the image is caught and printed,
				// leaving bmp null.
				URL url = new URL(activity.mOffer.getImage());
				
				try (InputStream entrada = url.openConnection().getInputStream())
				{
					bmp = BitmapFactory.decodeStream(entrada);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			OfertasActivity activity = activityReference.get();
			
			if(activity == null)
			{
				return;
			}
			
			// The click listener is attached even when result is null, so the product link can
			// still be opened.
			activity.mImageView.setImageBitmap(result);
			
			activity.mImageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// Redireciona para o site de ofertas.
					String url = activity.mOffer.getUrlProduct(); 
					
					Intent i = new Intent(Intent.ACTION_VIEW);
		            i.setData(Uri.parse(url));
		            // Hands the product URL to whatever app handles ACTION_VIEW, usually a
		            // browser.
		            activity.startActivity(i);
				}
			});
		}
	}
}
