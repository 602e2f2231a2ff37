/*
 * Runs the signed-in home screen: a two-tab view pager of public messages, a side drawer menu, and
 * the network tasks that feed them. onCreate checks the stored user, starts push-token
 * registration and builds the drawer and pager. onStart checks for a newer app version. onResume
 * re-checks the stored login flag, reloads the token flag, rebuilds the pager and registers two
 * broadcast receivers that onPause unregisters. The public enviaPedido, enviaMsgPbGcm and getMsgPb
 * start static AsyncTasks that hold the activity weakly and report back through the shared
 * mFachada, msgPbRest, progress dialog and page-0 fragment.
 */
package com.jaldafen.osantoterco.http.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.gcm.RegistrationIntentService;
import com.jaldafen.osantoterco.http.adapter.HomePageAdapter;
import com.jaldafen.osantoterco.http.adapter.PageAdapterHome;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.entities.Version;
import com.jaldafen.osantoterco.http.rest.controllers.MsgPbRest;
import com.jaldafen.osantoterco.http.rest.controllers.Response;
import com.jaldafen.osantoterco.http.rest.controllers.VersionRest;
import com.jaldafen.osantoterco.http.utilitarios.Utils;
import com.jaldafen.osantoterco.main.OpcoesActivity;
import com.jaldafen.osantoterco.main.PrincipalActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TelaHome extends FragmentActivity {

	/**
	 * Both the version check and the message tasks reach the page-0 fragment through this pager
	 * and its adapter, so the two fields are replaced together each time criaViewPager runs.
	 */
	private ViewPager mViewPager;

	private HomePageAdapter mHomePageAdapter;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private Fachada mFachada;
	private ProgressDialog mProgressDialog;	
	/**
	 * True from onStart until onPause. Update dialogs are shown only while it is set, so a version
	 * reply that arrives after the screen has paused shows nothing.
	 */
	private boolean mActive;
	private User user;
	private static final String TAG = "TelaHome";
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Mirrors the stored "sentTokenToServer" value. The registration receiver and onResume reload
	 * it; onCreate reads it before either has run.
	 */
	private boolean sentToken = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_home);                                

		mFachada = new Fachada();
		msgPbRest = new MsgPbRest(this);
		mProgressDialog = Utils.getProgressDialog(this);

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.left_drawer);
		
		try {
			// Any load failure is only printed, which leaves user null and routes to the login
			// screen below.
			user = (User) mFachada.load(this, "usuario");
		} catch (ClassNotFoundException | IOException e1) {
			e1.printStackTrace();
		}
		if (user == null){
			startActivity(new Intent(this, TelaLogin.class));
			finish();
		} else {
			// A stored user with an empty name is sent to the profile screen to fill it in.
			if (user.getNome().isEmpty()){
				startActivity(new Intent(this, TelaPerfil.class));
				finish();
			}
		}
		
		// The registration service is started while the token flag is false, which is always its
		// value at this point in onCreate.
		if (!sentToken) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			Log.d(TAG, "Iniciando RegistrationIntentService: ");
			startService(intent);
		}else {
			startActivity(new Intent(this, TelaLogin.class));
			finish();
		}

		// Runs when the registration service announces "registrationComplete" on the local
		// broadcast manager, registered in onResume. It refreshes the token flag from storage
		// rather than from the intent.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					sentToken = (boolean) mFachada.load(TelaHome.this, "sentTokenToServer");
					Log.d(TAG, "Sent Token: " + sentToken);
				} catch (ClassNotFoundException | IOException e) {
					e.printStackTrace();
				}
			}
		};

		// The order of these labels fixes the positions handled by the switch below: 0 home, 1
		// profile, 2 my messages, 3 blocked users, 4 options, 5 update check, 6 sign out.
		ArrayList<String> lista = new ArrayList<>();
		lista.add(getString(R.string.tela_inicial));
		lista.add(getString(R.string.perfil));
		lista.add(getString(R.string.minhas_msgs));
		lista.add(getString(R.string.usuarios_bloqueados));
		lista.add(getString(R.string.opcoes));
		lista.add(getString(R.string.atualizar));
		lista.add(getString(R.string.sair));

		PageAdapterHome adapter = new PageAdapterHome(this, lista);
		mDrawerList.setAdapter(adapter);

		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				switch (position){
					case 0:
						mDrawerLayout.closeDrawers();
						startActivity(new Intent(TelaHome.this, PrincipalActivity.class));
						finish();
						break;
						
					case 1:
						mDrawerLayout.closeDrawers();
						startActivity(new Intent(TelaHome.this, TelaPerfil.class));
						break;
					
					case 2:
						startActivity(new Intent(TelaHome.this,MinhasMsgsActivity.class));
						break;

					case 3:
						mDrawerLayout.closeDrawers();
						startActivity(new Intent(TelaHome.this,TelaUsuariosBloqueados.class));
						break;

					case 4:
						mDrawerLayout.closeDrawers();
						startActivity(new Intent(TelaHome.this, OpcoesActivity.class));
						break;
						
					case 5:
						mDrawerLayout.closeDrawers();
						// Passing true makes the check also report when no newer version exists,
						// unlike the silent check in onStart.
						verifyUpdates(true);
						break;

					case 6:
						mDrawerLayout.closeDrawers();
						AlertDialog.Builder alert = new AlertDialog.Builder(TelaHome.this);
						alert.setTitle(getString(R.string.atencao));
						alert.setMessage(getString(R.string.tem_certeza_deseja_sair));
						alert.setNegativeButton(getString(android.R.string.no), null);
						alert.setPositiveButton(getString(android.R.string.yes),
												new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog,
									int which) {
					            try {
									// Signing out logs out of the social login and stores false
									// under "isLogado", the flag onResume checks before letting
									// the user stay on this screen.
									LoginManager.getInstance().logOut();
									mFachada.salva(TelaHome.this, false, "isLogado");
									startActivity(new Intent(TelaHome.this,TelaLogin.class));
									finish();
								} catch (IOException e) {
									e.printStackTrace();
								}
					        }
					    });
					    
						alert.show();
						break;
						
					default:
						break;
				}
			}
		});

		criaViewPager();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mActive = true;
		// Silent check: a dialog appears only when the server version is newer.
		verifyUpdates(false);
	}

	/**
	 * Registered for the global "atualizaView" action in onResume. The "message" extra is read but
	 * only the pager rebuild and notification cancel in updateView take effect.
	 */
	final private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			updateView();
		}
	};

	@SuppressLint("StaticFieldLeak")
	private void verifyUpdates(final boolean showDialogNoUpdate) {

		if (mFachada.isInternetconnected(this)) {
			AsyncTask<Void, Void, List<Object>> task = new AsyncTask<Void, Void, List<Object>>() {
				@Override
				protected List<Object> doInBackground(Void... params) {

					// Returns a list whose element 0 is the Response and, on success, element 1 is
					// a list of Version objects; the first of these is used.
					return new VersionRest(TelaHome.this)
																	.getVersionById("1");
				}

				@Override
				protected void onPostExecute(List<Object> list) {
					try {
						if (list != null && list.size() > 0) {
							Response response = (Response) list.get(0);
							if (response.getStatusCode() == Constantes.STATUS_SUCCESS) {
								Version version = ((List<Version>) list.get(1)).get(0);    
			
								int versionNet = version.getValue();
								int versionLocal = mFachada.getLocalCurrentVersion(TelaHome.this);
			
								// For example, server 12 against local 11 offers the update, while
								// 11 against 11 shows the no-update notice only when the user
								// asked for it from the drawer.
								if (versionNet > versionLocal) {
									if (mActive)
										showUpdateDialog (getString(R.string.pedido_de_atualizacao),true);
								} else {
									if (showDialogNoUpdate && mActive) {
										showUpdateDialog (getString(R.string.no_update),false);
									}
								}
							}
						}
					} catch (NumberFormatException e) {
						Log.d("currentVersion", e.toString());
					}
					// Runs after showUpdateDialog has returned, so the progress dialog shown there
					// is dismissed here once this reply is handled.
					mProgressDialog.dismiss();
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mFachada.showMessage(this, getString(R.string.verifique_sua_conexao));							
		}
	}

	/**
	 * Built as non-cancelable, so it closes only through its buttons. With showButtons the user
	 * can open the store listing or cancel, and cancel finishes the activity; otherwise a single
	 * OK just closes it.
	 */
	private void showUpdateDialog(final String message, boolean showButtons) {
		mProgressDialog.show();
		AlertDialog.Builder alert = new AlertDialog.Builder(TelaHome.this);
		alert.setTitle(getString(R.string.informacao));
		alert.setCancelable(false);
        alert.setMessage(message);
        if (showButtons){
            alert.setPositiveButton(getString(R.string.atualizar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                	
                    final String appPackageName = "com.jaldafen.osantoterco";
                    String url = "https://play.google.com/store/apps/details?id="
									+ appPackageName;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            alert.setNeutralButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    finish();
                }
            });
        } else {
        	alert.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                }
            });        	
        }
        alert.show();
	}

	private void criaViewPager() {
		// A new adapter is made on every call, because updateView calls this again from onResume
		// and from the "atualizaView" broadcast.
		mHomePageAdapter = new HomePageAdapter(getSupportFragmentManager());

		mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(mHomePageAdapter);

		final ActionBar actionBar = getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Swiping the pager selects the matching action-bar tab, and the tab listener below moves
		// the pager to a selected tab, keeping the two in step both ways.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mViewPager.setCurrentItem(tab.getPosition());
			}
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
		};

		// Tabs are added only when none exist yet, so repeated calls do not duplicate the two
		// tabs.
		if (actionBar.getTabCount() == 0) {
			actionBar.addTab(actionBar.newTab().setText(getString(R.string.mensagens_da_semana))
								.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText(getString(R.string.mensagens_recebidas))
								.setTabListener(tabListener));
		}
	}

	/**
	 * A WeakReference keeps the task from holding the activity after it is destroyed; the
	 * background work and onPostExecute check the reference for null.
	 */
	private static class EnviaPedidoTask extends AsyncTask<Void, Void, List<Object>> {
		private MensagemPublica mMsgPb;
		private WeakReference<TelaHome> activityReference;

		/**
		 * Keeps the message to post and only a weak reference to the activity.
		 */
		EnviaPedidoTask(TelaHome context, MensagemPublica msgPb) {
			mMsgPb = msgPb;
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TelaHome activity = activityReference.get();
			// Shows the progress dialog that onPostExecute dismisses once the reply is handled.
			activity.mProgressDialog.show();
		}

		@Override
		protected List<Object> doInBackground(Void... params) {
			TelaHome activity = activityReference.get();
			if (activity == null) return null;

			return activity.msgPbRest.postMsgPb(mMsgPb);
		}

		@Override
		protected void onPostExecute(List<Object> list) {
			TelaHome activity = activityReference.get();
			if (activity != null) {
				// On success, element 1 of the reply is the posted message as returned by the
				// server.
				if (list != null && list.size() > 0) {
					Response response = (Response) list.get(0);
					if (response.getStatusCode() == Constantes.STATUS_SUCCESS) {
						activity.mFachada.showMessage(activity, activity.getString(R.string.pedido_enviado));

						MensagemPublica msg = (MensagemPublica) list.get(1);

						activity.clearFields();

						// The stored messages plus the new one are reversed before display. For
						// example, stored [A, B] plus new C becomes [C, B, A]. When nothing is
						// stored the fragment list is left as it is.
						ArrayList<MensagemPublica> listMsg = activity.mFachada
																	.listaTodasMsgPublicas(activity);
						if (listMsg != null && listMsg.size() > 0) {
							MensagemPbFragment fragment = (MensagemPbFragment)activity
									.mHomePageAdapter.instantiateItem(activity.mViewPager, 0);
							if (fragment != null) {
								listMsg.add(msg);
								Collections.reverse(listMsg);
								fragment.updateListView(listMsg);
							}
						}
						// After a successful post, a second task asks the server to push the
						// message out.
						activity.enviaMsgPbGcm(msg);
					} else {
						activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
					}
				} else {
					activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
				}
				activity.mProgressDialog.dismiss();
			}
		}
	}	

	public void enviaPedido(MensagemPublica msgPb){
		new EnviaPedidoTask(this, msgPb).execute();
	}

	/**
	 * Asks the server to push a posted message. It shows nothing on success and the error message
	 * when the reply is missing or not a success.
	 */
	private static class EnviaMsgPbGcmTask extends AsyncTask<Void, Void, List<Object>>{

		private MensagemPublica mMsgPb;
		private WeakReference<TelaHome> activityReference;

		EnviaMsgPbGcmTask(TelaHome context, MensagemPublica msgPb) {
			mMsgPb = msgPb;
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected List<Object> doInBackground(Void... params) {
			TelaHome activity = activityReference.get();
			if (activity == null) return null;
			return activity.msgPbRest.postSendMsgPbGcm(mMsgPb);
		}

		@Override
		protected void onPostExecute(List<Object> list) {
			TelaHome activity = activityReference.get();
			if (activity != null){
				if (list != null && list.size() > 0) {
					Response response = (Response) list.get(0);
					if (response.getStatusCode() != Constantes.STATUS_SUCCESS) {
						activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
					}
				} else {
					activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
				}				
			}
		}
	}

	public void enviaMsgPbGcm(MensagemPublica msgPb){
		new EnviaMsgPbGcmTask(this, msgPb).execute();
	}

	private static class GetMsgPbTask extends AsyncTask<Void, Void, List<Object>> {

		private WeakReference<TelaHome> activityReference;

		GetMsgPbTask(TelaHome context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected List<Object> doInBackground(Void... params) {
			TelaHome activity = activityReference.get();
			if (activity == null) return null;
			return activity.msgPbRest.getMsgPb();
		}

		@Override
		protected void onPostExecute(List<Object> list) {
			TelaHome activity = activityReference.get();
			if (activity != null){
				// When the reply list is null or empty nothing is shown; a non-success status
				// shows the error message.
				if (list != null && list.size() > 0) {
					MensagemPbFragment fragment = activity.getMensagemPbFragment();
					Response response = (Response) list.get(0);
	
					if (response.getStatusCode() == Constantes.STATUS_SUCCESS) {
						ArrayList<MensagemPublica> listMsg = (ArrayList<MensagemPublica>) list
																					.get(1);
						if (listMsg != null && !listMsg.isEmpty()) {
							// Messages received are shown first and then each is written to local
							// storage through mFachada.
							fragment.updateListView(listMsg);
							for (MensagemPublica msg: listMsg) {
								activity.mFachada.insertMsgPublica(activity, msg);
							}
						} else {
							// An empty success reply makes the fragment show its empty-state image
							// instead of a list.
							fragment.setImageViewVisibility(View.VISIBLE);
						}
					} else {
						activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
					}
				}
			}
		}
	}

	public void getMsgPb(){
		new GetMsgPbTask(this).execute();
	}

	private void clearFields() {
		MensagemPbFragment fragment = getMensagemPbFragment();
		fragment.clearFields();
	}

	private MensagemPbFragment getMensagemPbFragment(){
		// Asks the adapter for the item at position 0, the first tab's message fragment. The
		// fragment-update paths in the tasks here all go through position 0.
		return (MensagemPbFragment) mHomePageAdapter.instantiateItem(mViewPager, 0);
	}

	/**
	 * Assigned in onCreate before any task can run; every background task posts or reads messages
	 * through it.
	 */
	private MsgPbRest msgPbRest;
	@Override
	protected void onResume() {
		super.onResume();
		
		boolean isLogado = false;
		try {
			// When loading fails the flag stays false, so the user is sent to the login screen.
			isLogado = (boolean) mFachada.load(this, "isLogado");
		} catch (ClassNotFoundException | IOException e) {
			e.printStackTrace();
		}
		if (!isLogado) {
			startActivity(new Intent(this, TelaLogin.class));
			finish();
		}
		
		try {
			sentToken = (boolean) mFachada.load(this, "sentTokenToServer");
		} catch (Exception e){
			e.printStackTrace();
			// Any failure to read the token flag stores false so later loads find a value.
			try {
				mFachada.salva(this, false, "sentTokenToServer");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		updateView();
		// Both receivers are registered here and unregistered in onPause, so they listen only
		// while the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		registerReceiver(mMessageReceiver, new IntentFilter("atualizaView"));
	}

	private void updateView() {
		criaViewPager();
		mFachada.cancelaNotificacao(this, Constantes.NOTIFICATION_ID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tela_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected;
		// The home button toggles the drawer: it closes it when open and opens it otherwise. Other
		// items fall through to the default handling.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			isSelected = true;
		} else {
			isSelected = super.onOptionsItemSelected(item);
		}
		return isSelected;
	}
}
