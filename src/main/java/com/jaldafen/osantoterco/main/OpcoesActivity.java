/*
 * The notification settings. Each change is stored at once through Fachada.salvaConfig, and the
 * screen shows what Fachada.getConfig reads back.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.dao.Configuracao;

/**
 * Listens to its own three check boxes; each toggle changes one flag in the Configuracao held in
 * mConfig and saves that whole object, so the other two flags are saved along with it as this
 * screen last set them.
 */
public class OpcoesActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private Fachada mFachada;
	/**
	 * Read once in onCreate and changed in place by every toggle, so each save carries all three
	 * flags.
	 */
	private Configuracao mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opcoes);

		mFachada = new Fachada();
		mConfig = mFachada.getConfig(this);

		// The stored flags are ints: 1 shows the box checked, and any other value shows it
		// unchecked.
		configuraOpcao(R.id.cbNotificacao, mConfig.getNotificacao());
		configuraOpcao(R.id.cbNotificacaoMadruga, mConfig.getNotificacaoMadruga());
		configuraOpcao(R.id.cbNotificacaoMsgs, mConfig.getNotificacaoMsgs());
	}

	private void configuraOpcao(int id, int valor) {
		// setChecked runs before the listener is attached, so filling the boxes from storage saves
		// nothing.
		CheckBox checkBox = findViewById(id);
		checkBox.setChecked(valor == 1);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean marcado) {
		int valor = marcado ? 1 : 0;
		if (checkBox.getId() == R.id.cbNotificacao) {
			mConfig.setNotificacao(valor);
		} else if (checkBox.getId() == R.id.cbNotificacaoMadruga) {
			mConfig.setNotificacaoMadruga(valor);
		} else {
			mConfig.setNotificacaoMsgs(valor);
		}
		mFachada.salvaConfig(this, mConfig);
	}
}
